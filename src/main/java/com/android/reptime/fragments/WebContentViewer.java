/*
 * Shows HTML content in a full-screen dialog WebView. When the page has loaded, it either starts a
 * system print job or renders the page to a PDF and emails it. The redirect, loadingFinished and
 * actionStarted flags make onPageFinished start that action only once, after the last page of a
 * load chain. In email mode, PdfPrint writes the PDF to the order report directory. Its listener
 * then picks sender and copy addresses from shared preferences and runs EmailFileTask in the
 * background. The email path casts the context to OrdersActivity for the file name, subject and
 * marking orders sent. Any dismissal, including one forced by onPause, deletes the file named by
 * the filePathToDelete argument.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.pdf.OrderPdfGrabber;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.AlertUtil;
import com.android.reptime.util.EmailUtil;
import com.android.reptime.util.StringUtil;

import java.io.File;

public class WebContentViewer extends DialogFragment {
    public static final int SECTION_NUMBER = 9718;
    public static final String TAG = "View Data";

    /**
     * Argument key for the HTML loaded into the WebView. The next two keys hold the path of a file
     * to delete on dismissal and the email-mode flag.
     */
    private static final String ARG_HTML_CONTENT = "argHTML";
    private static final String ARG_FILE_TO_DELETE = "argFilePathToDelete";
    private static final String ARG_EMAIL = "argEmail";

    private Button printButton;
    private Button emailButton;
    private WebView webView;
    private String emailAddress;
    /**
     * True unless the email flag is present and true. It decides what onPageFinished does once
     * loading completes.
     */
    private boolean shouldCreatePrintJob;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_content, container);

        initFields(rootView);
        initFieldValues();
        initListeners();
        // The flag is set after the load has been started. It is read in onPageFinished, which the
        // WebView calls after this method returns.
        if(!getArguments().containsKey(ARG_EMAIL) || !getArguments().getBoolean(ARG_EMAIL)){
            shouldCreatePrintJob = true;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the viewer. The dismissal then runs onDismiss, which removes
        // the temporary file.
        this.dismiss();
        super.onPause();
    }

    private void initFields(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.web_content_web_view);
        printButton = (Button) rootView.findViewById(R.id.web_content_print_button);
        emailButton =(Button) rootView.findViewById(R.id.web_content_email_button);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    String mime = "text/html";
    String encoding = "utf-8";
    /**
     * redirect marks that a new URL was requested before the current load finished.
     * loadingFinished tracks whether a load is still in progress.
     */
    boolean redirect = false;
    boolean loadingFinished = true;
    // Set once the print or email action has been started for this viewer.
    boolean actionStarted = false;

    private void initFieldValues() {
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The page stays hidden in print mode. Only the email branch of onPageFinished makes it
        // visible.
        webView.setVisibility(View.INVISIBLE);
        emailButton.setVisibility(View.GONE);
        printButton.setVisibility(View.GONE);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL request that arrives while a page is still loading counts as a redirect.
                // The URL is then loaded in this same WebView.
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                loadingFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Normal load: onPageStarted clears loadingFinished, and this call sets it again
                // and falls through. Redirect: the first finish sees redirect true, clears it and
                // returns. The finish of the final page then passes.
                if (!redirect) {
                    loadingFinished = true;
                }

                if (!loadingFinished || redirect) {
                    redirect = false;
                    return;
                }
                // Later page finishes, for example after a redirect chain, start no second print
                // job or email.
                if (actionStarted) {
                    return;
                }
                actionStarted = true;
                if (shouldCreatePrintJob) {
                    createWebPrintJob(webView);
                } else {
                    webView.setVisibility(View.VISIBLE);
                    // run() is called directly, so the click happens at once on this thread. It
                    // starts createAndEmailPdfPrintJob.
                    new Runnable() {
                        @Override
                        public void run() {
                            emailButton.callOnClick();
                        }
                    }.run();
                }
            }
        });

        // The HTML is loaded with no base URL, as text/html in UTF-8. Completion arrives through
        // the client above.
        webView.loadDataWithBaseURL(null, getArguments().getString(ARG_HTML_CONTENT), mime, encoding, null);
    }

    private void initListeners() {
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWebPrintJob(webView);
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAndEmailPdfPrintJob();
            }
        });
    }


    private void createWebPrintJob(WebView webView) {
        // The print path runs only on Lollipop or later. Older versions only show a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //create object of PrintManager
            PrintManager printManager = (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);
            //create object of print adapter
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("OrderCopy.pdf");
            //start the print job under its name
            printManager.print((getString(R.string.app_name) +  " Print Test"), printAdapter, new PrintAttributes.Builder().build());
        } else {
            Toast.makeText(getContext(), "Print job has been canceled! ", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Renders the page as an A4 PDF at 600 dpi with no margins. The file name comes from
     * OrdersActivity, and the file is written to the order report directory. Emailing starts from
     * the PdfPrint listener once printing finishes.
     */
    private void createAndEmailPdfPrintJob() {
        String jobName = getString(R.string.app_name) + " Document";
        // Create a PrintAttributes object to configure the PDF
        PrintAttributes pdfPrintAttrs = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();

        final File path = new File(OrderPdfGrabber.ORDER_REPORT_DIRECTORY);
        // Create an instance of the Android Pdf Print class
        PdfPrint print = new PdfPrint(pdfPrintAttrs);
        String fileName = null;
        print.setPdfPrintListener(new PdfPrint.PdfPrintListener() {
            @Override
            public boolean onPrintFinished(File file, String fileName) {
                // This fileName is the listener's parameter from PdfPrint, which shadows the local
                // one. Returning false reports a missing file or a failed email.
                if (fileName != null && file != null) {
                    try {
                        emailPdfOrderCopy(fileName, path);
                    } catch (Exception ex) {
                        RTLogger.e(getClass(), "Error emailing PDF Copy");
                        return false;
                    }
                } else {
                    RTLogger.e(getClass(), "Error emailing PDF Copy");
                    return false;
                }
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //create name for PDF file
            String pdfFileName = ((OrdersActivity) getContext()).getPdfFileName() + ".pdf";
            fileName = pdfFileName;

            print.print(webView.createPrintDocumentAdapter(jobName), path, pdfFileName);
        }
        // fileName is assigned only on the Lollipop branch, so this error dialog appears only on
        // older versions.
        if (fileName == null) {
            AlertUtil.showMessageDialog("Error generating order copy", "PDF Could Not Be Generated", getContext());
        }
    }

    private void emailPdfOrderCopy(String finalFileName, final File path) {
        //Set up default values to fill in the email goodies.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        final EditText inputEmail = new EditText(getContext());
        // When the preference equals "Order Writer Email" (also the default), the order writer
        // address is the sender and the global address is the copy. Any other value swaps the two.
        String defaultPreference = sharedPref.getString(getString(R.string.preference_senders_email_key), "Order Writer Email");

        String emailFrom, emailCc;
        if(defaultPreference.equals("Order Writer Email")){
            emailFrom = sharedPref.getString(getContext().getString(R.string.preference_order_writer_email_key), "");
            emailCc = sharedPref.getString(getContext().getString(R.string.preference_mo_global_email_key), "");
        } else {
            emailFrom = sharedPref.getString(getContext().getString(R.string.preference_mo_global_email_key), "");
            emailCc = sharedPref.getString(getContext().getString(R.string.preference_order_writer_email_key), "");
        }
        final String finalEmailFrom = emailFrom;
        final String finalEmailTo = emailAddress;
        final String finalEmailCc = emailCc;
        final String subject = ((OrdersActivity)getContext()).getSubjectString();

        // With no sender, the user is asked to enter one. With no recipient, the user is told to
        // add one and nothing is sent. Otherwise the mail goes out at once.
        if (StringUtil.isEmptyString(finalEmailFrom)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Email Address")
                    .setView(inputEmail)
                    .setMessage("We're sorry, there is no email address on file for the salesperson. Please add this users email address or press OK to use 'orders@orderdesk.example'. Note: You won't be getting any replies if you use 'orders@orderdesk.example'.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            String value = inputEmail.getText().toString();
                            // A typed address is saved only when it is not empty; without one the
                            // mail goes from the address the message names.
                            if (!StringUtil.isEmptyString(value)) {
                                ActivityUtil.savePreference(getContext(), getString(R.string.preference_order_writer_email_key), value);
                            } else {
                                value = "orders@orderdesk.example";
                            }
                            // The attachment path is the report directory plus "/" plus the PDF
                            // name from PdfPrint.
                            new EmailFileTask(finalEmailTo, value, finalEmailCc, subject, "See Attachment for order copy")
                                    .execute(path + "/" + finalFileName);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (StringUtil.isEmptyString(finalEmailTo)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Email Address")
                    .setMessage("We're sorry, there is no email address on file. Go to Customer Edit Window and add a valid email address for the Shipping Location. Then retry sending orders again. ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                        }
                    }).show();
        } else {
            new EmailFileTask(finalEmailTo, finalEmailFrom, finalEmailCc, subject, "See Attachment for order copy")
                    .execute(path + "/" + finalFileName);
        }
    }

    /**
     * Sends the PDF by SMTP off the main thread. The result is "" on success and null on any
     * failure, and onPostExecute reports it.
     */
    private class EmailFileTask extends AsyncTask<String, String, String> {
        String toEmail, fromEmail, ccEmail, subject, message;

        public EmailFileTask(String toEmail, String fromEmail, String ccEmail, String subject, String message) {
            this.toEmail = toEmail;
            this.fromEmail = fromEmail;
            this.ccEmail = ccEmail;
            this.subject = subject;
            this.message = message;
        }

        @Override
        protected String doInBackground(String... filePath) {
            try {
                File file = new File(filePath[0]);

                // A file counts as ready only if it exists and is longer than 100 bytes. If not,
                // the task checks again after 2 s and then after 3 s, about 5 s in all, before
                // giving up.
                if (file.exists() && file.length() > 100) {
                    EmailUtil.emailFromSMTP(getContext(), toEmail, fromEmail, ccEmail, subject, message, filePath[0]);
                } else {
                    // Sleep then try again;
                    Thread.sleep(2000);
                    if (file.exists() && file.length() > 100) {
                        EmailUtil.emailFromSMTP(getContext(), toEmail, fromEmail, ccEmail, subject, message, filePath[0]);
                    } else {
                        // Sleep then try again;
                        Thread.sleep(3000);
                        if (file.exists() && file.length() > 100) {
                            EmailUtil.emailFromSMTP(getContext(), toEmail, fromEmail, ccEmail, subject, message, filePath[0]);
                        } else {
                            RTLogger.e(getClass(), "File does not exist or does not have content: Exists = " + file.exists() + ", Length=" + file.length());
                            return null;
                        }
                    }
                }
                return "";
            } catch (Exception e) {
                RTLogger.e(getClass(), "Error sending email", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result shows an error. Otherwise the host's orders are marked as sent and
                // the recipient is named. The viewer is dismissed in either case.
                if (result == null) {
                    AlertUtil.showMessageDialog("Error Sending Email", "Your email could not be sent at this time", getContext());
                } else {
                    ((OrdersActivity) getContext()).markOrdersAsSent();
                    AlertUtil.showMessageDialog("Email Sent",
                            "Your email was sent to " + this.toEmail,
                            getContext());
                }
            } catch (Exception e) {
                RTLogger.e(getClass(), "Error showing dialog", e);
            }
            WebContentViewer.this.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Deletes the file whose path was passed as filePathToDelete. A null path or a missing
        // file is skipped.
        if (getArguments().containsKey(ARG_FILE_TO_DELETE)) {
            String path = getArguments().getString(ARG_FILE_TO_DELETE);
            if (path != null) {
                File file = new File(path);

                if (file.exists()) {
                    file.delete();
                }
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;

        // The dialog window is sized to the full display width and height.
        getDialog().getWindow().setLayout(width, height);
        super.onStart();
    }

    /**
     * The email address is kept in a field rather than in the arguments Bundle, unlike the other
     * three values.
     */
    public static WebContentViewer newInstance(String htmlContent, String filePathToDelete, boolean emailOnCurrentPage, String emailAddress) {
        WebContentViewer rtw = new WebContentViewer();
        Bundle args = new Bundle();
        args.putString(ARG_HTML_CONTENT, htmlContent);
        args.putString(ARG_FILE_TO_DELETE, filePathToDelete);
        args.putBoolean(ARG_EMAIL, emailOnCurrentPage);

        rtw.setEmailAddress(emailAddress);
        rtw.setArguments(args);
        return rtw;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Returns this so the call can be chained.
     */
    public WebContentViewer setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }
}
