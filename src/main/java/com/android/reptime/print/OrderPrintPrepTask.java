/*
 * Downloads any catalog item pictures that are missing from the device for the orders in an order
 * copy, then builds the copy's HTML and hands it to the activity for display. onPreExecute shows a
 * progress dialog, and doInBackground fetches each missing image and saves its local path.
 * onProgressUpdate replaces the dialog message for each item, and onPostExecute dismisses the
 * dialog and navigates to the web content view. The email flag is set in the background and read
 * after completion, which relies on AsyncTask running those callbacks in order.
 */
package com.android.reptime.print;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.android.reptime.OrdersActivity;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.images.CatalogImageGenerator;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.pdf.OrderHtmlCopy;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.StringUtil;

import java.io.File;

public class OrderPrintPrepTask extends AsyncTask<Boolean, String, String> {
    OrdersActivity ordersActivity;
    OrderHtmlCopy orderHtmlCopy;
    private File signatureFile;
    private ProgressDialog progressDialog;
    private Boolean isEmail;

    public OrderPrintPrepTask(OrdersActivity ordersActivity, OrderHtmlCopy orderHtmlCopy, File signatureFile) {
        this.ordersActivity = ordersActivity;
        this.orderHtmlCopy = orderHtmlCopy;
        this.signatureFile = signatureFile;
    }

    @Override
    protected String doInBackground(Boolean... strings) {
        // Only the first argument is read, so execute must be given at least one Boolean; it is
        // passed on to navigation in onPostExecute.
        isEmail = strings[0];
        // With no network, no images are fetched and null is returned, but onPostExecute still
        // builds and shows the copy.
        if (!NetworkUtil.isNetworkAvailable(ordersActivity)) {
            return null;
        }
        int updatedOrders = 0;
        CatalogImageGenerator catalogImageGenerator = new CatalogImageGenerator(ordersActivity);
        for (Orders orders : orderHtmlCopy.getOrderList()) {
            for (OrderDetail orderDetail : orders.getDetails(ordersActivity)) {
                    // An item qualifies only when it has a server picture path but no local one,
                    // so items already on the device, and items with no picture at all, are
                    // skipped.
                    if (!StringUtil.isEmptyString(orderDetail.getOriginalItem().getPicturePath()) &&
                            StringUtil.isEmptyString(orderDetail.getOriginalItem().getLocalPicturePath(ordersActivity))) { // item has a picture that is missing from the device
                        this.publishProgress("Fetching Image for Catalog Number: " + orderDetail.getOriginalItem().getCatalogNumber());
                        String path = catalogImageGenerator.createImage(orderDetail.getOriginalItem());
                        // An empty path means no image was created, so the item is left unchanged
                        // and is not written back.
                        if (!StringUtil.isEmptyString(path)) {
                            orderDetail.getOriginalItem().setLocalPicturePath(path);
                            updatedOrders += SQLiteHandler.getInstance(ordersActivity).update(orderDetail.getOriginalItem());
                        }
                    }
            }
        }
        return updatedOrders + "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ordersActivity);
        progressDialog.setMessage("Preparing order for printing. Please wait.");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            progressDialog.dismiss();
            String html = orderHtmlCopy.generateOrderCopy();
            html = ordersActivity.removeFinalPageBreak(html);
            ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_DISPLAY_WEB_CONTENT, html, signatureFile.getAbsolutePath(), isEmail);
        } catch (Exception e) {
            RTLogger.e(getClass(), "Error generating order copy", e);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage(values[0]);
    }
}
