/*
 * Serialises a list of orders into one JSON object of the form {"Orders": [...]} for upload.
 * buildJSON passes each order to createJSONObjectFromOrder, which nests a customer with its
 * contacts, the ship-to customer, the manufacturer and the line items, each built by its own
 * create method from records fetched through the Context. Calendar dates go out as "yyyy-MM-dd"
 * strings through formatDate, while timestamps go out as whole seconds since the epoch, with -1
 * marking a missing one; phone numbers go out as digits-only numbers. Many fields the device
 * doesn't track get fixed zeros or false, or are dropped by putting null.
 */
package com.android.reptime.json;

import android.content.Context;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.google.common.primitives.Longs;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketTimeOrderJSONBuilder {
    /**
     * The builder keeps the caller's list, so changes made to it before buildJSON appear in the
     * output.
     */
    private final ArrayList<Orders> orderList;
    private final Context context;
    /**
     * Formats with ASCII digits, as the server reads them, whatever the device's locale.
     */
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public MarketTimeOrderJSONBuilder(ArrayList<Orders> orderList, Context context) {
        this.orderList = orderList;
        this.context = context;
    }

    /**
     * An order whose conversion throws JSONException is logged and left out, so the array can be
     * shorter than orderList; runtime exceptions are not caught and abort the whole build. An
     * empty list gives {"Orders": []}, and null comes back only if the outer put fails.
     */
    public JSONObject buildJSON() {
        JSONObject jsonOrders = new JSONObject();
        JSONObject tempOrder;
        ArrayList<JSONObject> orders = new ArrayList<>();
        for (Orders o : orderList) {
            try {
                tempOrder = createJSONObjectFromOrder(o);
                orders.add(tempOrder);
            } catch (JSONException e) {
                RTLogger.e(getClass(), "Error creating Order JSON", e);

                continue;
            }

        }

        try {
            jsonOrders = new JSONObject().put("Orders", new JSONArray(orders));
        } catch (JSONException e) {
            jsonOrders = null;
            RTLogger.e(getClass(), "Orders Object Could Not Be Created", e);
        }

        return jsonOrders;
    }

    /**
     * Every contact gets the current time in seconds for dateAdded and dateModified rather than a
     * stored date. Returns null when the customer has no contacts, which makes the caller's put
     * drop the customerContacts key instead of sending an empty array.
     */
    private JSONArray createCustomerContactsJSONFromCustomer(Customer c, String deviceID) throws JSONException {
        ArrayList<JSONObject> contacts = new ArrayList<>();
        JSONObject tempContact;

        for (ITable t : c.getContacts(context)) {
            // Each ITable from getContacts is cast to CustomerContact, so any other row type here
            // throws ClassCastException.
            CustomerContact cc = (CustomerContact) t;
            tempContact = new JSONObject();

            tempContact.put("recordID", cc.getOriginalID());
            tempContact.put("cellPhone", fixPhoneNumber(cc.getPhoneNumberAlternate()));
            tempContact.put("contactName", cc.getContactName());
            tempContact.put("contactSalesperson", cc.getSalesperson());
            tempContact.put("dateAdded", System.currentTimeMillis() / 1000);
            tempContact.put("dateModified", System.currentTimeMillis() / 1000);
            tempContact.put("email", cc.getEmail());
            tempContact.put("fax", fixPhoneNumber(cc.getFax()));
            tempContact.put("homePhone", fixPhoneNumber(cc.getPhoneNumber()));
            // formatDate returns null for a missing date, and org.json's put removes the key for a
            // null value, so such fields are absent from the output rather than sent as JSON null.
            tempContact.put("lastContact", formatDate(cc.getLastContactDate()));
            tempContact.put("nextContact", formatDate(cc.getNextContactDate()));
            tempContact.put("notes", cc.getNotes());
            tempContact.put("recordDeleted", false);
            tempContact.put("title", cc.getTitle());
            tempContact.put("userModified", deviceID);
            tempContact.put("workPhone", fixPhoneNumber(cc.getPhoneNumber()));
            contacts.add(tempContact);
        }

        return contacts.size() == 0 ? null : new JSONArray(contacts);
    }

    /**
     * Wraps a division object built from the customer's division name; recordID is put as null, so
     * that key is left out.
     */
    private JSONObject createCustomerDivisionJSONFromCustomer(Customer c, String deviceID) throws JSONException {
        JSONObject customerDivision = new JSONObject();

        customerDivision.put("recordID", null);
        customerDivision.put("division", createDivisionJSONFromDivision(c.getDivisionName(), deviceID));
        customerDivision.put("recordDeleted", false);
        customerDivision.put("dateAdded", System.currentTimeMillis()/1000);
        customerDivision.put("dateModified", System.currentTimeMillis()/1000);
        customerDivision.put("userModified", deviceID);

        return customerDivision;
    }

    /**
     * active is the inverse of isLead, and the mktTimeKey argument, the order writer code in the
     * shown caller, fills userModified here and in every contact.
     */
    private JSONObject createCustomerJSONFromOrder(Customer c, String mktTimeKey) throws JSONException {
        JSONObject customer = new JSONObject();

        customer.put("recordID", c.getOriginalID());
        customer.put("active", !c.isLead());
        // alert is one of several keys put as null and so left out of the customer object.
        customer.put("alert", null);
        customer.put("billAddress1", c.getAddress1());
        customer.put("billAddress2", c.getAddress2());
        customer.put("billCity", c.getCity());
        customer.put("billCountry", c.getCountry());
        customer.put("billEmail", c.getEmail());
        customer.put("billPhone", fixPhoneNumber(c.getPhoneNumber()));
        customer.put("billFax", fixPhoneNumber(c.getFax()));
        customer.put("billStateProv", c.getStateProv());
        customer.put("billZip", c.getZipPostal());
        customer.put("billCustomerName", c.getCustomerName());
        customer.put("dateAdded", System.currentTimeMillis()/1000);
        customer.put("dateModified", System.currentTimeMillis()/1000);
        customer.put("notes", null);
        customer.put("origins", null);
        customer.put("primaryPhone", fixPhoneNumber(c.getPhoneNumber()));
        customer.put("recordDeleted", false);
        customer.put("sendMethod", null);
        customer.put("userModified", mktTimeKey);
        customer.put("webAddress", null);
        customer.put("customerContacts", createCustomerContactsJSONFromCustomer(c, mktTimeKey));
        customer.put("customerDivisions", null);

        return customer;
    }

    /**
     * The ship-to record is always marked active with customerType "SHIP"; its phone number fills
     * both shipPhone and shipPrimaryPhone.
     */
    private JSONObject createCustomerShipJSONFromOrder(CustomerShip cs, String mktTimeKey) throws JSONException {
        JSONObject customerShip = new JSONObject();

        customerShip.put("recordID", cs.getOriginalID());
        customerShip.put("active", true);
        customerShip.put("alert", null);
        customerShip.put("shipAddress1", cs.getAddress1());
        customerShip.put("shipAddress2", cs.getAddress2());
        customerShip.put("shipCity", cs.getCity());
        customerShip.put("shipCountry", cs.getCountry());
        customerShip.put("shipEmail", cs.getEmail());
        customerShip.put("shipPhone", fixPhoneNumber(cs.getPhoneNumber()));
        customerShip.put("shipPrimaryPhone", fixPhoneNumber(cs.getPhoneNumber()));
        customerShip.put("shipFax", fixPhoneNumber(cs.getFax()));
        customerShip.put("shipStateProv", cs.getStateProv());
        customerShip.put("shipZip", cs.getZipPostal());
        customerShip.put("shipCustomerName", cs.getCustomerName());
        customerShip.put("dateAdded", System.currentTimeMillis()/1000);
        customerShip.put("dateModified", System.currentTimeMillis()/1000);
        customerShip.put("notes", null);
        customerShip.put("origins", null);
        customerShip.put("customerType", "SHIP");
        customerShip.put("customerAssignments", null);
        customerShip.put("recordDeleted", false);
        customerShip.put("userModified", mktTimeKey);

        return customerShip;
    }

    /**
     * recordID and description are null, so only the name, timestamps, deleted flag and user key
     * reach the output.
     */
    private JSONObject createDivisionJSONFromDivision(String divisionName, String mktTimeKey) throws JSONException {
        JSONObject division = new JSONObject();

        division.put("recordID", null);
        division.put("divisionName", divisionName);
        division.put("dateAdded", System.currentTimeMillis()/1000);
        division.put("dateModified", System.currentTimeMillis()/1000);
        division.put("description", null);
        division.put("recordDeleted", false);
        division.put("userModified", mktTimeKey);

        return division;
    }

    /**
     * recordID comes from the alternate ID, and custDateSent is a seconds count (or -1) from
     * dateToBigInt, while the cancel, order and ship dates are date strings. dateViewed and
     * mfgDateSent use the same -1 "not set" marker, and the order writer code is passed down as
     * the user key for every nested object.
     */
    private JSONObject createJSONObjectFromOrder(Orders o) throws JSONException {
        JSONObject order = new JSONObject();
        order.put("recordID", o.getAlternateID());
        order.put("acceptBackOrder", o.isAcceptBackOrders());
        order.put("cancelDate", formatDate(o.getCancelDate()));
        order.put("custDateSent", dateToBigInt(o.getSentToCust()));
        order.put("dateAdded", System.currentTimeMillis()/1000);
        order.put("dateModified", System.currentTimeMillis()/1000);
        order.put("dateViewed", -1);
        // handling, mfgCommission, orderStatus, repCommission and shipping are sent as 0 for every
        // order.
        order.put("handling", 0);
        order.put("mfgCommission", 0);
        order.put("mfgDateSent", -1);
        order.put("mfgOrderNumber", null);
        order.put("newAccount", o.isNewAccount());
        order.put("notes", o.getNotes());
        order.put("orderCode", o.getOrderCode());
        order.put("orderDate", formatDate(o.getOrderDate()));
        order.put("orderDiscount", o.getOrderDiscount());
        order.put("orderStatus", 0);
        order.put("orderTotal", o.getOrderTotal(context));
        order.put("orderType", o.getOrderType());
        order.put("po", o.getPo());
        order.put("recordDeleted", false);
        order.put("repCommission", 0);
        order.put("seasonal", o.getSeason());
        order.put("shipAccount", null);
        order.put("shipDate", formatDate(o.getShipDate()));
        order.put("shipping", 0);
        order.put("specialInstructions", o.getSpecialInstructions());
        order.put("terms", o.getTerms());
        order.put("orderWriterCode", o.getOrderWriterCode());
        order.put("userModified", o.getOrderWriterCode());
        order.put("customerContact", o.getBuyerName());
        order.put("federalTaxNo", null);
        order.put("stateTaxNo", null);
        order.put("shortCardNumber", o.getCardNumber());
        // A JSONException from any nested builder propagates and drops this whole order in
        // buildJSON.
        order.put("customer", createCustomerJSONFromOrder(o.getCustomer(context), o.getOrderWriterCode()));
        order.put("customerShip", createCustomerShipJSONFromOrder(o.getCustomerShip(context), o.getOrderWriterCode()));
        order.put("manufacturer", createManufacturerJSONFromOrder(o.getManufacturer(context), o.getOrderWriterCode()));
        order.put("orderDetail", createOrderDetailsJSONFromOrder(o.getDetails(context), o.getOrderWriterCode()));
        order.put("division", null);
        order.put("shipVia", null);

        return order;
    }

    /**
     * country is fixed to "U.S.", the manufacturer name fills both "manufacturer" and "name", and
     * fax is sent as stored while phone goes through fixPhoneNumber.
     */
    private JSONObject createManufacturerJSONFromOrder(Manufacturer m, String mktTimeKey) throws JSONException {
        JSONObject manufacturer = new JSONObject();

        manufacturer.put("recordID", m.getOriginalID());
        manufacturer.put("active", true);
        manufacturer.put("connected", null);
        manufacturer.put("address1", m.getAddress());
        manufacturer.put("address2", null);
        manufacturer.put("city", m.getCity());
        manufacturer.put("country", "U.S.");
        manufacturer.put("dateAdded", System.currentTimeMillis()/1000);
        manufacturer.put("dateModified", System.currentTimeMillis()/1000);
        manufacturer.put("email", m.getEmail());
        manufacturer.put("fax", m.getFax());
        manufacturer.put("manufacturer", m.getManufacturerName());
        manufacturer.put("notes", null);
        manufacturer.put("phone", fixPhoneNumber(m.getPhone()));
        manufacturer.put("recordDeleted", false);
        manufacturer.put("stateProv", m.getStateProv());
        manufacturer.put("userModified", mktTimeKey);
        manufacturer.put("zip", m.getZipPostal());
        manufacturer.put("sourceID", null);
        manufacturer.put("exportMethod", null);
        manufacturer.put("manufacturerContacts", null);
        manufacturer.put("manufacturerDivisions", null);
        manufacturer.put("customerManufacturer", null);
        manufacturer.put("orders", null);
        manufacturer.put("catalog", null);
        manufacturer.put("manufacturerTerms", null);
        manufacturer.put("manufacturerTerritories", null);
        manufacturer.put("salespersonManufacturer", null);
        manufacturer.put("manufacturerExport", null);
        // The minimum order amounts are sent as 0.0 and valid as false for every manufacturer.
        manufacturer.put("minReOrderAmt", 0.0);
        manufacturer.put("minOrderAmt", 0.0);
        manufacturer.put("poNumberingScheme", null);
        manufacturer.put("customerNumberRequired", null);
        manufacturer.put("name", m.getManufacturerName());
        manufacturer.put("valid", false);
        manufacturer.put("globalId", null);
        manufacturer.put("mfgId", m.getManufacturerCode());

        return manufacturer;
    }

    /**
     * enteredID is the zero-based position in detailList, so the first line is 0 and the third is
     * 2; catalog number, description, unit price and unit quantity come from the detail's original
     * item. An empty list gives an empty array, unlike contacts.
     */
    private JSONArray createOrderDetailsJSONFromOrder(ArrayList<OrderDetail> detailList, String userID) throws JSONException {
        JSONObject tempDetail;
        ArrayList<JSONObject> orderDetailsList = new ArrayList<>();
        int i = 0;
        for (OrderDetail od : detailList) {
            tempDetail = new JSONObject();
            // Like the order itself, each detail's recordID is its alternate ID.
            tempDetail.put("recordID", od.getAlternateID());
            tempDetail.put("catalogNumber", od.getOriginalItem().getCatalogNumber());
            tempDetail.put("dateAdded", System.currentTimeMillis()/1000);
            tempDetail.put("dateModified", System.currentTimeMillis()/1000);
            tempDetail.put("description", od.getOriginalItem().getDescription());
            tempDetail.put("enteredID", i++);
            tempDetail.put("itemDiscount", od.getItemDiscount());
            tempDetail.put("qty", od.getQty());
            tempDetail.put("recordDeleted", false);
            tempDetail.put("unitPrice", od.getOriginalItem().getUnitPrice());
            tempDetail.put("unitQty", od.getOriginalItem().getUnitQty());
            tempDetail.put("userModified", userID);
            tempDetail.put("size", od.getSize());
            tempDetail.put("color", od.getColor());
            tempDetail.put("style", od.getStyle());
            // itemTotal is read from the detail, not recomputed from qty, unitPrice and
            // itemDiscount.
            tempDetail.put("itemTotal", od.getItemTotal());

            orderDetailsList.add(tempDetail);
        }

        return new JSONArray(orderDetailsList);
    }

    /**
     * Converts milliseconds to whole seconds by integer division, e.g. 90,500 ms becomes 90; a
     * null date gives -1.
     */
    private BigInteger dateToBigInt(Date d) {
        return d == null ? BigInteger.valueOf(-1) : BigInteger.valueOf(d.getTime() / 1000);
    }

    /**
     * Keeps only digits, then parses as a long, e.g. "(555) 123-4567" or "555.123.4567" becomes
     * 5551234567. Null input gives -1, and Guava's tryParse also yields -1 here for an empty string
     * or a value too large for a long.
     */
    private BigInteger fixPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return BigInteger.valueOf(-1);
        }
        // Every non-digit is stripped, including a leading plus, so "+1 555 123 4567" parses as
        // 15551234567.
        Long parsed = Longs.tryParse(phoneNumber.replaceAll("[^\\d]", ""));
        // Unparseable numbers (empty, too long) are treated like a missing one
        return parsed == null ? BigInteger.valueOf(-1) : BigInteger.valueOf(parsed);
    }

    /**
     * Formats in the device's default time zone; a null date returns null, which drops the key
     * when put.
     */
    private String formatDate(Date d) {
        return d == null ? null : dateFormatter.format(d);
    }
}
