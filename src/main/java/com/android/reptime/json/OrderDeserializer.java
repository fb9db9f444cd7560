/*
 * Turns order JSON into Orders objects in two independent ways. The static parseJson reads a full
 * order with org.json, hands the nested customer and each detail's originalItem to Gson, and
 * builds the OrderDetail list through getDetailFromObject. The Jackson deserialize method instead
 * reads the top-level object as a tree and copies only its string and number fields into the order
 * by name through setProperty.
 */
package com.android.reptime.json;

import android.util.Log;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeserializer extends JsonDeserializer<Orders> {
    /**
     * Builds one line item. size, style, color and itemNotes are optional and stay unset when
     * absent. qty and originalItem are required, so a missing one throws JSONException and aborts
     * the whole parseJson call.
     */
    private static OrderDetail getDetailFromObject(JSONObject jsonObject, Gson gson) throws JSONException {
        OrderDetail detail = new OrderDetail();
        if (jsonObject.has("size")) {
            detail.setSize(jsonObject.getString("size"));
        }
        if (jsonObject.has("style")) {
            detail.setStyle(jsonObject.getString("style"));
        }
        if (jsonObject.has("color")) {
            detail.setColor(jsonObject.getString("color"));
        }
        if (jsonObject.has("itemNotes")) {
            detail.setItemNotes(jsonObject.getString("itemNotes"));
        }
        detail.setQty(jsonObject.getLong("qty"));
        Catalog item = gson.fromJson(jsonObject.getJSONObject("originalItem").toString(), Catalog.class);
        detail.setOriginalItem(item);
        return detail;
    }

    public static Orders parseJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        Orders order = new Orders();
        // Counts only the top-level keys of the order object.
        Log.d("OrderDeserializer","Found " + json.length() + " json values to parse");
        Gson gson = new Gson();
        try {
            // The customer object is tried first. If it is missing or Gson cannot map it, the
            // error is logged and only customerID is kept, and that key must then be present or
            // JSONException escapes.
            Customer customer = gson.fromJson(json.getJSONObject("customer").toString(), Customer.class);
            order.setCustomer(customer);
        }catch(Exception e) {
            RTLogger.e("OrderDeserializer", "error setting customer fields",e);
            order.setCustomerID(json.getLong("customerID"));
        }
        try {
            // The ship-to id is optional: any failure is logged and the order keeps its default
            // value.
            order.setCustomerShipID(json.getLong("customerShipID"));
        } catch(Exception e) {
            RTLogger.e("OrderDeserializer", "error setting customer fields",e);
        }
        // The details array is required. Each element must be a JSON object, since the cast fails
        // on anything else, and an empty array gives an empty detail list.
        JSONArray detailArray = json.getJSONArray("details");
        ArrayList<OrderDetail> details = new ArrayList<OrderDetail>();
        for(int i = 0;i<detailArray.length();i++) {
            OrderDetail detail = getDetailFromObject((JSONObject) detailArray.get(i),gson);
            details.add(detail);
        }
        order.setDetails(details);
        return order;
    }

    @Override
    public Orders deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        ObjectCodec oc = p.getCodec();
        JsonNode node = oc.readTree(p);
        Orders order = new Orders();
        Iterator<String> fieldNames = node.fieldNames();
        while(fieldNames.hasNext()) {
            String fieldName = fieldNames.next();
            // Only top-level string and number fields are copied. Objects, arrays, booleans and
            // nulls are skipped, so nested customer or detail data is not read on this path.
            if(node.get(fieldName).getNodeType() == JsonNodeType.STRING) {
                order.setProperty(fieldName,node.get(fieldName).textValue());
            } else if(node.get(fieldName).getNodeType() == JsonNodeType.NUMBER) {
                // A number that differs from its long truncation is stored as a double, for example
                // 2.5 against 2. A whole value such as 7.0 is stored as the long 7.
                double d = node.get(fieldName).asDouble();
                long i = node.get(fieldName).asLong();
                if( d != (double) i) {
                    order.setProperty(fieldName,node.get(fieldName).doubleValue());
                } else {
                    order.setProperty(fieldName,node.get(fieldName).longValue());
                }
            }
        }
        return order;
    }
}
