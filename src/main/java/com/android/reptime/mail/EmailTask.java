/*
 * Emails the order copies in three steps of an AsyncTask. onPreExecute shows a modal progress
 * dialog on the UI thread. doInBackground gets the list of PDF paths for the orders from the saved
 * sync address and mails each path in turn, printing it as well when asked. onPostExecute closes
 * the dialog, then either marks the orders sent and calls the listener, or shows an alert. The
 * constructor fields are the shared state, and the Boolean result is the only value handed from
 * the background thread back to the UI thread.
 */
package com.android.reptime.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.pdf.OrderPdfGrabber;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.EmailUtil;
import com.android.reptime.util.PrinterUtil;

import java.util.ArrayList;

/**
 * Fetches the order PDFs from the sync server and emails each one to the customer by SMTP. On
 * success the orders are marked as sent and the listener is told.
 */
public class EmailTask extends AsyncTask<Void, Void, Boolean> {

    /** Told after the copies have been sent. */
    public interface EmailTaskListener {
        void onEmailSent();
    }

    /**
     * The same short body goes with every mail, since the attached PDF carries the order content.
     */
    private static final String EMAIL_BODY = "See Attachment for order copy";

    private OrdersActivity ordersActivity;
    private ArrayList<Orders> orderList;
    private EmailTaskListener listener;
    private boolean isAlsoPrint;
    private String fromEmail, toEmail, ccEmail, subject;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the task must be started with
     * execute for the dialog to exist when it is dismissed.
     */
    private ProgressDialog progressDialog;

    /**
     * @param isAlsoPrint also send each fetched PDF to the printer
     */
    public EmailTask(OrdersActivity ordersActivity, ArrayList<Orders> orderList, EmailTaskListener listener,
                     boolean isAlsoPrint, String fromEmail, String toEmail, String ccEmail, String subject) {
        this.ordersActivity = ordersActivity;
        this.orderList = orderList;
        this.listener = listener;
        this.isAlsoPrint = isAlsoPrint;
        this.fromEmail = fromEmail;
        this.toEmail = toEmail;
        this.ccEmail = ccEmail;
        this.subject = subject;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ordersActivity);
        // Only taps outside the dialog are blocked, so the user cannot dismiss it by accident
        // while mail is going out.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Emailing orders. Please wait.");
        progressDialog.show();
    }

    /**
     * Returns false when no PDF came back or a mail could not be sent.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        OrderPdfGrabber grabber = new OrderPdfGrabber(ActivityUtil.getSyncIP(ordersActivity), ordersActivity);
        ArrayList<String> pdfList = grabber.getPDFAllOrders(orderList);
        // The grabber is disposed before the result is checked, so it is released on the empty
        // path as well.
        grabber.dispose();
        // A null or empty list means nothing is mailed, and the user gets the failure alert.
        if (pdfList == null || pdfList.isEmpty()) {
            return false;
        }
        try {
            // Mails go out one at a time in list order. If the third of five throws, the first two
            // have already been sent, but the result is still false and no order is marked as
            // sent.
            for (String pdfPath : pdfList) {
                EmailUtil.emailFromSMTP(ordersActivity, toEmail, fromEmail, ccEmail, subject, EMAIL_BODY, pdfPath);
                // Each PDF is printed only after its mail call returns, and an exception from
                // either call ends the loop.
                if (isAlsoPrint) {
                    PrinterUtil.sendToPrinter(pdfPath, ordersActivity);
                }
            }
        } catch (Exception e) {
            // The cause is only logged; the user sees the generic alert.
            RTLogger.e(getClass(), "Error emailing order copy", e);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        super.onPostExecute(sent);
        progressDialog.dismiss();
        if (sent) {
            // Orders are marked as sent before the toast and the listener, so the listener runs
            // after that state is updated.
            ordersActivity.markOrdersAsSent();
            Toast.makeText(ordersActivity, "Order copy emailed to " + toEmail, Toast.LENGTH_SHORT).show();
            listener.onEmailSent();
        } else {
            new AlertDialog.Builder(ordersActivity)
                    .setTitle("Order copy not sent")
                    .setMessage("The order copy could not be generated or emailed. Please retry later.")
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
