/*
 * Renders printable HTML copies of orders by filling one Chunk template with values from each
 * Orders object and from the local SQLite database, then joining one rendering per order.
 * generateOrderCopy drives the work: for every order it sets the timestamp, company options,
 * bill-to and ship-to customer, manufacturer, salesperson, totals and terms, and the line-item
 * list. It also adds a signature image when a path was given through setSignatureImageSrc.
 * initTemplate must be called first, because the no-argument generateOrderCopy refuses to run
 * without a loaded chunk. The same chunk serves every order, so each order's keys overwrite or
 * unset the values left by the previous order.
 */
package com.android.reptime.pdf;

import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.OrderType;
import com.android.reptime.images.CatalogImageGenerator;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Options;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Purpose: create copy of order to send out for printing.
 * Uses HTML templates from the Chunk template library.
 */

public class OrderHtmlCopy {

    private static final String TEMPLATE_FILE = "order_copy";
    private static final String TEMPLATE_PATH = "themes";
    private Context context;
    /**
     * Built by initTemplate and reused for every order in the list, so a key set while rendering
     * one order stays set for later orders unless it is overwritten or unset.
     */
    private Chunk htmlChunk;
    private ArrayList<Orders> orderList;
    /**
     * Optional file path of a buyer signature image; when set, the same image is placed on every
     * order in the list.
     */
    private String signatureImageSrc;

    public OrderHtmlCopy(ArrayList<Orders> orders, Context context) {
        this.orderList = orders;
        this.context = context;
    }

    /**
     * Uses the chunk prepared by initTemplate; calling this before initTemplate throws instead of
     * rendering.
     */
    public String generateOrderCopy() throws Exception {
        if (htmlChunk == null) throw new Exception("Chunk field not initialized. Have you called initTemplates?");
        return generateOrderCopy(htmlChunk);
    }

    /**
     * Fills and renders the template once per order and appends each rendering, so two orders
     * yield two complete HTML documents back to back and an empty list yields an empty string.
     */
    public String generateOrderCopy(Chunk template) {
        String result = "";
        for (Orders order : orderList) {
            setTimeStamp(template);
            setCompanyParams(template, order);
            setCustomerParams(template, order);
            setManufacturerParams(template, order);
            setSalespersonParams(template, order);
            setOrderParams(template, order);
            setOrderDetailParams(template, order);
            if(signatureImageSrc != null) {
                // random query parameter keeps the web view from showing a cached signature
                int cacheKey = new Random().nextInt(7000000) + 1000000;
                String imageTag = "<img src=\"file://" + signatureImageSrc + "?cacheKey="
                        + cacheKey + "\" class=\"buyer_signature\" />";
                template.set("buyer_image_tag", imageTag);
                template.set("signature", "true");
            } else {
                template.set("signature", "false");
            }
            result += template.toString();
        }
        return result;
    }

    private void setTimeStamp(Chunk template) {
        // Hour, minute and second are not zero-padded, so five minutes and seven seconds past
        // three in the afternoon prints as "3:5:7" followed by the PM marker; the device default
        // locale chooses that marker's text.
        SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yyyy h:m:s aaa", Locale.getDefault());
        String strDate = sdfDate.format(Calendar.getInstance().getTime());
        template.set("time_stamp", strDate);
    }

    /**
     * Reads every row of the Options table for each order and copies the six recognised company
     * settings. Names are lowercased first, so "CompanyName" matches "companyname". Other names
     * are ignored, and when a name repeats, the last row wins. Phone and fax values go through
     * StringUtil.formatPhoneNumber.
     */
    private void setCompanyParams(Chunk template, Orders order) {
        ArrayList options = SQLiteHandler.getInstance(context).getAllInTable(Options.class.getSimpleName(), null, null,
                new Options());
        for (ITable option : (ArrayList<ITable>) options) {
            Options curOption = (Options) option;
            switch (curOption.getName().toLowerCase()) {
                case "companyname":
                    template.set("company_name", curOption.getValue());
                    break;
                case "companyaddress":
                    template.set("company_address", curOption.getValue());
                    break;
                case "companycsz":
                    template.set("company_csz", curOption.getValue());
                    break;
                case "companyphone":
                    template.set("company_phone", StringUtil.formatPhoneNumber(curOption.getValue()));
                    break;
                case "companyfax":
                    template.set("company_fax", StringUtil.formatPhoneNumber(curOption.getValue()));
                    break;
                case "companywebsite":
                    template.set("company_website", curOption.getValue());
                    break;
            }
        }
    }

    /**
     * Bill-to values come from getCustomer and ship-to values from getCustomerShip. A null phone
     * or fax is unset rather than skipped, because the chunk is shared across orders and would
     * otherwise still show the previous order's number.
     */
    private void setCustomerParams(Chunk template, Orders order) {
        template.set("bill_to_customer_name", order.getCustomer().getCustomerName());
        template.set("bill_to_address", order.getCustomer().getAddressString());
        if (order.getCustomer().getPhoneNumber() != null)
            template.set("bill_to_phone", StringUtil.formatPhoneNumber(order.getCustomer().getPhoneNumber()));
        else
            template.unset("bill_to_phone");
        if (order.getCustomer().getFax() != null)
            template.set("bill_to_fax", StringUtil.formatPhoneNumber(order.getCustomer().getFax()));
        else
            template.unset("bill_to_fax");
        template.set("bill_to_csz", order.getCustomer().getCSZString());
        template.set("bill_to_email", order.getCustomer().getEmail());
        template.set("ship_to_customer_name", order.getCustomerShip().getCustomerName());
        template.set("ship_to_address", order.getCustomerShip().getAddressString());
        if (order.getCustomerShip().getPhoneNumber() != null)
            template.set("ship_to_phone", StringUtil.formatPhoneNumber(order.getCustomerShip().getPhoneNumber()));
        else
            template.unset("ship_to_phone");
        if (order.getCustomerShip().getFax() != null)
            template.set("ship_to_fax", StringUtil.formatPhoneNumber(order.getCustomerShip().getFax()));
        else
            template.unset("ship_to_fax");
        template.set("ship_to_csz", order.getCustomerShip().getCSZString());
        template.set("ship_to_email", order.getCustomerShip().getEmail());
    }

    private void setManufacturerParams(Chunk template, Orders order) {
        template.set("manufacturer_name", order.getManufacturer().getManufacturerName());
    }

    private void setSalespersonParams(Chunk template, Orders order) {
        // The order's OrderWriterCode is matched against the SalespersonID column of the
        // Salespeople table.
        Salesperson salesperson = getSalesperson(order.getOrderWriterCode());
        template.set("order_writer", salesperson.getSalespersonName());
        template.set("order_writer_phone", StringUtil.formatPhoneNumber(salesperson.getPhoneNumber()));
        template.set("order_writer_email", salesperson.getEmail());
    }

    private void setOrderParams(Chunk template, Orders order) {
        setTermsParams(template, order);
        template.set("po", order.getPo());
        template.set("order_date", RT_DateFormater.format(order.getOrderDate()));
        template.set("ship_date", RT_DateFormater.format(order.getShipDate()));
        template.set("cancel_date", RT_DateFormater.format(order.getCancelDate()));
        template.set("order_code", order.getOrderCode());
        template.set("ship_via", order.getShipVia());
        template.set("special_instructions", order.getSpecialInstructions());
        template.set("comments", order.getNotes());
        template.set("accept_back_orders", order.isAcceptBackOrders() ? "YES" : "NO");
        template.set("order_total", StringUtil.formatCurrency(order.getOrderTotal()));
        // With a positive discount, the template gets the raw total multiplied by one minus the
        // percentage divided by 100, left unformatted, unlike order_subtotal and order_total.
        // Otherwise both discount keys are set to zero, so the template always finds them and no
        // earlier order's values remain.
        if(order.getOrderDiscount() > 0) {
            template.set("order_discount", order.getRawOrderTotal() * (1 - order.getOrderDiscount() / 100));
            template.set("order_discount_percent", order.getOrderDiscount());
        }
        else {
            template.set("order_discount", 0);
            template.set("order_discount_percent", 0);
        }
        template.set("order_subtotal", StringUtil.formatCurrency(order.getRawOrderTotal()));
        // Compared case-insensitively with the enum constant's name; any other order type gets the
        // thank-you message.
        if (order.getOrderType().equalsIgnoreCase(OrderType.QUOTES.name()))
            template.set("order_footer_message", "This is a Quote and still needs confirmation. Thank you.");
        else
            template.set("order_footer_message", "Thank you for your order!");
    }

    /**
     * Besides the line-item list, this sums quantities over all details and picks the layout key.
     * It is "picture_scs" when at least one line has size, color or style and at least one has a
     * local picture; "scs" or "picture" when only one kind occurs; otherwise "normal". For
     * example, two lines where only the first hasSCS and only the second has a picture still give
     * "picture_scs".
     */
    private void setOrderDetailParams(Chunk template, Orders order) {
        template.set("details", makeDetailListMap(order.getDetails()));
        new CatalogImageGenerator(context);
        String filetype = "normal";
        long totalQty = 0;
        boolean hasSCS = false;
        boolean hasPicture = false;
        for (OrderDetail detail : order.getDetails()) {
            totalQty += detail.getQty();
            if(detail.hasSCS())
                hasSCS = true;
            if (!StringUtil.isEmptyString(detail.getOriginalItem().getLocalPicturePath()))
                hasPicture = true;
        }
        if(hasSCS && hasPicture)
            filetype = "picture_scs";
        else if(hasSCS)
            filetype = "scs";
        else if(hasPicture)
            filetype = "picture";
        template.set("item_count", totalQty);
        template.set("filetype", filetype);
    }

    /**
     * Returns whatever getSingleFromCursor builds from the rows matching the given code.
     */
    private Salesperson getSalesperson(String salespersonCode) {
        Cursor c = SQLiteHandler.getInstance(context).query("Salespeople", null,
                "SalespersonID=?", new String[]{salespersonCode});
        return (Salesperson) new Salesperson().getSingleFromCursor(c, new Salesperson());
    }

    /**
     * The terms text is the order's terms, then " *" with the last four characters of a stored
     * card number. It then adds the expiry date from the first CustomerTerms row with that card
     * number and customer ID, when the date is not empty. For example, terms "CC" with a card
     * ending 1234 becomes "CC *1234" before the expiry. A failed lookup is logged, and the text
     * built so far is still set.
     */
    private void setTermsParams(Chunk template, Orders order) {
        String termsDetail = order.getTerms();
        if (order.getCardNumber() != null) {
            termsDetail += " *" + StringUtil.right(order.getCardNumber(), 4);
            // query cardterms for exp date
            try {
                ArrayList<CustomerTerms> termsList = (ArrayList<CustomerTerms>) SQLiteHandler.getInstance(context).getAllInTable
                        (CustomerTerms.class.getCanonicalName(), new String[]{"CardNumber", "CustomerID"},
                                new String[]{order.getCardNumber(), String.valueOf(order.getCustomerID())});
                if (termsList != null && termsList.size() > 0) {
                    String expDate = termsList.get(0).getExpDate();
                    if (!StringUtil.isEmptyString(expDate))
                        termsDetail += " " + expDate;
                }
            } catch (Exception e) {
                RTLogger.e(getClass(), "Error getting Exp Date", e);
            }
        }
        template.set("terms", termsDetail);
    }

    /**
     * Builds one map per order detail, in list order, for the template's detail loop; the keys
     * must match the names the order_copy template reads.
     */
    private ArrayList<HashMap<String, Object>> makeDetailListMap(ArrayList<OrderDetail> orderDetails) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        for (OrderDetail detail : orderDetails) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("catalog_number", detail.getOriginalItem().getCatalogNumber());
            map.put("unit_price", detail.getOriginalItem().getUnitPrice());
            // Size, color and style pass through StringUtil.nullToString and are joined with
            // single spaces; only the style part is trimmed.
            map.put("scs", StringUtil.nullToString(detail.getSize()) + " " +
                    StringUtil.nullToString(detail.getColor()) + " " +
                    StringUtil.nullToString(detail.getStyle()).trim());
            map.put("description", detail.getOriginalItem().getDescription());
            map.put("total", detail.getItemTotal());
            map.put("qty", detail.getQty());
            map.put("unit_qty", detail.getOriginalItem().getUnitQty());
            map.put("upc_code", detail.getOriginalItem().getProductCode());
            // Added only for a positive discount; a 5 percent discount adds " (-5%)", and other
            // lines carry no such key.
            if(detail.getItemDiscount() > 0)
                map.put("item_discount_html", " (-" + detail.getItemDiscount() + "%)");
            String path = detail.getOriginalItem().getLocalPicturePath();
            // A null local path falls back to a bundled raw resource image, while the surrounding
            // link always points at getPicturePath.
            if(path == null)
                path = "android_res/raw/missing_item_picture_image.png";
            String imageTag = "<a href=\"" + detail.getOriginalItem().getPicturePath()
                    + "\"><img src=\"file://" + path
                    + "\" class=\"item_image\" height=\"35\" width =\"35\" /></a>";
            map.put("image_tag", imageTag);
            result.add(map);
        }
        return result;
    }

    public ArrayList<Orders> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<Orders> orderList) {
        this.orderList = orderList;
    }

    /**
     * The "file#snippet" path asks Chunk for the snippet named order_copy inside the order_copy
     * template file, loaded through AndroidTemplates; this must run before the no-argument
     * generateOrderCopy.
     */
    public void initTemplate() throws IOException {
        AndroidTemplates templateProvider = new AndroidTemplates(context);
        Theme theme = new Theme(templateProvider);
        String path = TEMPLATE_FILE + "#" + TEMPLATE_FILE;
        htmlChunk = theme.makeChunk(path);
    }

    public void setSignatureImageSrc(String signatureImageSrc) {
        this.signatureImageSrc = signatureImageSrc;
    }
}
