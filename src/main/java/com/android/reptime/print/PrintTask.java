/*
 * Fetches PDF copies of a list of orders from the sync server and sends them to the printer,
 * merging several PDFs into one file first. onPreExecute shows a cancelable progress dialog, and
 * doInBackground downloads and prints. onPostExecute dismisses the dialog, releases the grabber,
 * and then either shows a server-unavailable alert or deletes the orders' signature images. The
 * background step reports its outcome through its string result: an empty string for success, one
 * of the two error constants, or null for an unexpected failure. Only success leads to signature
 * deletion.
 */
package com.android.reptime.print;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;

import com.android.reptime.OrdersActivity;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.pdf.OrderPdfGrabber;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.PrinterUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSmartCopy;

import java.io.File;
import java.io.FileOutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class PrintTask extends AsyncTask<String, Integer, String> {

    /**
     * This is also returned when the grabber yields no PDFs at all, so the alert appears for a
     * null or empty list as well.
     */
    private static final String ERROR_SOCKET_TIMEOUT = "The server timed out during the data transfer";
    private static final String ERROR_FILE_NOT_FOUND = "PDF file was not created";

    private OrdersActivity ordersActivity;
    private ProgressDialog progressDialog;
    private OrderPdfGrabber orderPdfGrabber;
    private ArrayList<Orders> orderList;
    private boolean taskCanceled = false;

    public PrintTask(OrdersActivity ordersActivity, ArrayList<Orders> orderList) {
        this.ordersActivity = ordersActivity;
        setOrderList(orderList);
    }

    @Override
    protected String doInBackground(String... strings) {
        String SERVER_IP = ActivityUtil.getSyncIP(ordersActivity);

        orderPdfGrabber = new OrderPdfGrabber(SERVER_IP, ordersActivity);
        ArrayList<String> orderPdfList = orderPdfGrabber.getPDFAllOrders(getOrderList());
        // Two or more PDFs are merged before printing, exactly one is printed directly, and a null
        // or empty list is treated as a server timeout.
        if (orderPdfList != null && orderPdfList.size() > 1) {
            try {
                Document document = new Document();
                SQLiteHandler sqLiteHandler = SQLiteHandler.getInstance(ordersActivity);
                // The merged file is named from the OrderDate of the first order in the list,
                // looked up by that order's RecordID.
                Cursor cursor = sqLiteHandler.query("Orders", new String[]{"OrderDate"}, "RecordID=?", new String[]{getOrderList().get(0).getRecordID() + ""});
                String attachmentName = null;
                if (cursor.getCount() > 0) {
                    String orderDate = cursor.getString(0);
                    SQLiteHandler.getInstance(ordersActivity).closeCursor(cursor);
                    cursor = SQLiteHandler.getInstance(ordersActivity).query("Options", new String[]{"OriginalID"}, null, null, null, null, null, "1");
                    String schoolId;
                    if (cursor.getCount() > 0) {
                        schoolId = cursor.getString(0);
                    } else {
                        schoolId = "";
                    }
                    SQLiteHandler.getInstance(ordersActivity).closeCursor(cursor);
                    // Slashes, backslashes and dots in the school ID become spaces, and slashes in
                    // the date become dashes. For example, school ID "S/1.2", date "d/m" and three
                    // PDFs give "S 1 2 d-m_3.pdf".
                    attachmentName = schoolId.replace("/", " ").replace("\\", " ").replace(".", " ") + " " + orderDate.replace("/", "-") + "_" + orderPdfList.size() + ".pdf";
                } else {
                    SQLiteHandler.getInstance(ordersActivity).closeCursor(cursor);
                }
                String filePath = OrderPdfGrabber.ORDER_REPORT_DIRECTORY + attachmentName;

                FileOutputStream outputStream = new FileOutputStream(filePath);
                PdfReader reader = null;
                try {
                    // PdfSmartCopy appends each source document's pages in list order and shares
                    // identical resources between them; the document must be open before the first
                    // addDocument.
                    PdfCopy copy = new PdfSmartCopy(document, outputStream);
                    document.open();
                    for (String source : orderPdfList) {
                        RTLogger.d(getClass().getSimpleName(), source);
                        reader = new PdfReader(source);
                        copy.addDocument(reader);
                        // Each reader is closed as soon as its pages are copied and then set to
                        // null, so the finally block only closes a reader left open by an
                        // exception.
                        reader.close();
                        reader = null;
                    }
                    document.close();
                    copy.close();
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    outputStream.close();
                }
                File file = new File(filePath);
                if ((file).exists()) {
                    PrinterUtil.sendToPrinter(filePath, ordersActivity);
                } else {
                    return ERROR_FILE_NOT_FOUND;
                }

            } catch (SocketTimeoutException e) {
                // A timeout while reading the PDFs maps to the timeout message. Any other
                // exception returns null, which also shows the alert.
                RTLogger.e(getClass(), "Socket Timeout getting Order PDF", e);
                return ERROR_SOCKET_TIMEOUT;
            } catch (Exception e) {
                RTLogger.e(getClass().getSimpleName(), "Unexpected error sending pdf to printer", e);
                // Null triggers the alert in onPostExecute, so signatures are kept after this
                // path.
                return null;
            }
        }  else if (orderPdfList != null && orderPdfList.size() == 1) {
            // A single PDF needs no merge, so the downloaded file itself is printed if it exists.
            File file = new File(orderPdfList.get(0));
            if ((file).exists()) {
                PrinterUtil.sendToPrinter(orderPdfList.get(0), ordersActivity);
            }
            else {
                return ERROR_FILE_NOT_FOUND;
            }
        }
        else {
            return ERROR_SOCKET_TIMEOUT;
        }
        return "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ordersActivity);
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog but a touch outside it cannot, so the task stops only on an
        // explicit cancel.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // actually cancel the task
                cancel(true);
                // cancel(true) interrupts the background thread, and AsyncTask then skips
                // onPostExecute, so the dialog is dismissed here instead.
                taskCanceled = true;
                dialog.dismiss();
            }
        });

        progressDialog.setMessage("Printing orders. Please wait.");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        progressDialog.dismiss();
        // The grabber is created only once doInBackground runs, so it is checked for null before
        // dispose.
        if (orderPdfGrabber != null) {
            orderPdfGrabber.dispose();
        }

        // Every failure shows the same server-unavailable alert and leaves the signature images in
        // place.
        if (s == null || s.equals(ERROR_SOCKET_TIMEOUT) || s.equals(ERROR_FILE_NOT_FOUND)) {
            ordersActivity.runOnUiThread(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(ordersActivity)
                            .setTitle("Order copy not generated")
                            .setMessage("The Main Office server is currently unavailable. Please retry sending orders later on. You may continue to enter new orders and submit all orders once the server is back up.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                            }}).show();
                }
            });
        } else {
            deleteSignatureIfExists();
        }
    }

    private void deleteSignatureIfExists() {
        for (Orders orders : orderList) {
            String alternateID = orders.getAlternateID();
            // Signatures are stored as the alternate ID plus ".png" in the app's files directory.
            // The delete result is only logged, so a failed deletion does not stop the loop.
            File signatureFile = new File(ordersActivity.getFilesDir() + "/" + alternateID + ".png");
            if (signatureFile.exists()) {
                RTLogger.d(getClass(), "Deleting signature for " + alternateID + " = " + signatureFile.delete());
            }
        }
    }


    public ArrayList<Orders> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<Orders> orderList) {
        this.orderList = orderList;
    }
}
