/*
 * Renders one HTML page for a customer's wish list with the Chunk template library. The page shows
 * the company name, customer name, notes, the salesperson's contact details, and one row per
 * wished item. Each item is read from the Catalog table by its catalog and manufacturer IDs, and
 * the layout key switches to "picture" when any item has a picture. initTemplate must run before
 * the no-argument generateWishListCopy, which throws otherwise.
 */
package com.android.reptime.pdf;

import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.tblObjects.WishList;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Purpose: create copy of a wish list to send out for printing.
 * Uses HTML templates from the Chunk template library.
 */

public class WishListCopy {
    private static final String TEMPLATE_FILE = "wish_list";
    /**
     * Used as both the link target and the image source for any catalog item without a picture
     * path.
     */
    private static final String MISSING_IMAGE_PATH = "https://images.example/Images/missing_item_picture_image.png";
    private Context context;
    private String salespersonID;
    private ArrayList<WishList> wishLists;
    private Chunk htmlChunk;
    private String notes;
    private String customerName;

    public WishListCopy(ArrayList<WishList> wishLists, String customerName,
                        String salespersonID, String notes, Context context) {
        this.wishLists = wishLists;
        this.salespersonID = salespersonID;
        this.context = context;
        this.notes = notes;
        this.customerName = customerName;
    }

    public String generateWishListCopy() throws Exception {
        if (htmlChunk == null)
            throw new Exception("Chunk field not initialized. Have you called initTemplates?");
        return generateWishListCopy(htmlChunk);
    }

    /**
     * Unlike the order copy, this renders once for the whole list; a later call on the same chunk
     * overwrites the keys set by an earlier one.
     */
    public String generateWishListCopy(Chunk template) {
            String result = "";
            setInfoParams(template);
            setSalespersonParams(template, salespersonID);
            setWishListParams(template, wishLists);
            result += template.toString();
        return result;
    }

    private void setInfoParams(Chunk template) {
        template.set("company_name", ActivityUtil.getCompanyName(context));
        template.set("customer_name", customerName);
        template.set("notes", notes);
    }

    private void setWishListParams(Chunk template, ArrayList<WishList> wishLists) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<>();
        String filetype = "normal";
        for (WishList curWish : wishLists) {
            Cursor c = SQLiteHandler.getInstance(context).query("Catalog", null,
                    "RecordID=? and ManufacturerID=?",
                    new String[]{curWish.getCatalogID() + "", curWish.getManufacturerID() + ""});
            // Builds the item from the Catalog rows whose RecordID and ManufacturerID match the
            // wish entry.
            Catalog catalog = (Catalog) new Catalog().getSingleFromCursor(c, new Catalog());
                HashMap<String, Object> map = new HashMap<>();
                map.put("manufacturer_name", catalog.getManufacturerName(context));
                map.put("catalog_number", catalog.getCatalogNumber());
                map.put("description", catalog.getDescription());
                map.put("product_code", catalog.getProductCode());
                map.put("minimum", catalog.getMinimum());
                map.put("unit_price", catalog.getUnitPrice());
                String path = catalog.getPicturePath();
                boolean isPictureExist = false;
                // An empty or missing picture path makes both the link and the image point at
                // MISSING_IMAGE_PATH. One item with a picture is enough to set the file type to
                // "picture" for the whole list.
                if(!StringUtil.isEmptyString(path)){
                    isPictureExist = true;
                    filetype = "picture";
                } else {
                    path = MISSING_IMAGE_PATH;
                }
                String imagePath = path;
                if(!isPictureExist)
                    imagePath = MISSING_IMAGE_PATH;
                String imageTag = "<a href=" + path + " >" +
                        "<img src=" + imagePath + " />" +
                        "</a>";
                map.put("image_tag", imageTag);
                result.add(map);
        }
        template.set("file_type", filetype);
        // Both keys, spelled as here, must match the names the wish_list template reads.
        template.set("whistListDetails", result);
    }


    /**
     * The "file#snippet" path asks Chunk for the snippet named wish_list inside the wish_list
     * template file; this must run before the no-argument generateWishListCopy.
     */
    public void initTemplate() throws IOException {
        AndroidTemplates templateProvider = new AndroidTemplates(context);
        Theme theme = new Theme(templateProvider);
        String path = TEMPLATE_FILE + "#" + TEMPLATE_FILE;
        htmlChunk = theme.makeChunk(path);
    }

    /**
     * The salesperson is looked up by SalespersonID, and the phone number is passed through
     * StringUtil.formatPhoneNumber before it is set.
     */
    private void setSalespersonParams(Chunk template, String salespersonID) {
        Salesperson salesperson = getSalesperson(salespersonID);
        template.set("salesperson_name", salesperson.getSalespersonName());
        template.set("salesperson_phone", StringUtil.formatPhoneNumber(salesperson.getPhoneNumber()));
        template.set("salesperson_email", salesperson.getEmail());
    }

    private Salesperson getSalesperson(String salespersonCode) {
        Cursor c = SQLiteHandler.getInstance(context).query("Salespeople", null,
                "SalespersonID=?",  new String[]{salespersonCode});
        return (Salesperson) new Salesperson().getSingleFromCursor(c, new Salesperson());
    }

    public void setWishLists(ArrayList<WishList> wishLists) {
        this.wishLists = wishLists;
    }
}
