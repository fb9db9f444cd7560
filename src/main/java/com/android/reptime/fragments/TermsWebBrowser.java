/*
 * Opens a payment page for an order in the device browser, and for some portal types also inside a
 * WebView in this near-full-screen dialog. newInstance packs a parameter, a term type, a portal
 * type and, optionally, the order into the arguments, and onCreate unpacks them into fields.
 * onCreateView builds the URL: portal type 2 gets a hosted payment URL built from the order, its
 * customer and its ship-to record, and any other type gets one from the URL generator class. A
 * non-empty URL is first handed to an external ACTION_VIEW activity. Only for types other than 2
 * is it also loaded in the WebView, whose clients log load, HTTP, SSL and console events.
 */
package com.android.reptime.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.network.PayeezyURLGenerator;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.StringUtil;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class TermsWebBrowser extends DialogFragment {
    public static final String TAG = "TermsWebBrowser";
    /**
     * Argument keys shared by the newInstance factories and onCreate, so each key must match on
     * both sides.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_TERM_TYPE = "termTypeParam";
    private static final String ARG_PAYMENT_PORTAL_PARAM = "paymentPortalParam";
    private static final String ARG_ORDER_PARAM = "orderParam";

    public static final int SECTION_NUMBER = 9980;

    private String mParam1;
    private String termType;
    /**
     * Read with Bundle.getInt, so it is 0 when the argument was not supplied; only the value 2
     * selects the hosted-payment branch.
     */
    private int paymentPortalType;
    /**
     * Only the four-argument newInstance stores an order, and the hosted-payment branch of
     * onCreateView reads from it.
     */
    private Orders order;

    /**
     * Found in onCreateView from the inflated layout, so these are null before it runs.
     */
    WebView webview;
    TextView termView;
    View parentView;
    /**
     * Read only by onButtonPressed, which does nothing while it is null; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    public TermsWebBrowser() {
        // Required empty public constructor
    }

    /**
     * Unlike TermsFragment, attaching does not require the host to implement a listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            termType = getArguments().getString(ARG_TERM_TYPE);
            paymentPortalType = getArguments().getInt(ARG_PAYMENT_PORTAL_PARAM);
            order = (Orders) getArguments().getSerializable(ARG_ORDER_PARAM);
        }
    }

    /**
     * Drops the dialog title, as TermsFragment does.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        // Determine the screen width & height
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Set the width & height for the DialogFragment
        int newWidth = width;
        // Full screen width and 40 pixels less than the screen height, so a 1080 by 1920 screen
        // gives a 1080 by 1880 dialog.
        int newHeight = height - 40;
        getDialog().getWindow().setLayout(newWidth, newHeight);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stays empty if URL building fails, and an empty URL makes the view return without
        // opening or loading anything.
        String url = "";
        if (this.paymentPortalType == 2) {
            try {
                Customer customer = order.getCustomer(getContext());
                CustomerShip customerShip = order.getCustomerShip(getContext());

                // Both leading parameters are URL-encoded as UTF-8. The total sent is never below
                // 10.0, so a 7.5 order sends 10.0 while a 25.0 order sends 25.0. If encoding
                // throws on this line, url keeps its empty value.
                url = "https://payments.example/hosted-payment" + "?orderReferenceNumber=" + URLEncoder.encode(order.getOrderLink(), "UTF-8") +
                        "&orderTotal=" + URLEncoder.encode(String.valueOf((order.getOrderTotal() >= 10.0) ? order.getOrderTotal() : 10.0d), "UTF-8");
                // Each ship-to and bill-to field is appended only when StringUtil reports it
                // non-empty, so a blank field leaves its parameter out rather than sending an
                // empty value.
                if (!StringUtil.isEmptyString(customerShip.getCustomerName())) {
                    url += "&shipName=" + URLEncoder.encode(customerShip.getCustomerName(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customerShip.getAddress1())) {
                    url += "&shipStreetAddress=" + URLEncoder.encode(customerShip.getAddress1(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customerShip.getAddress2())) {
                    url += "&shipStreetAddress2=" + URLEncoder.encode(customerShip.getAddress2(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customerShip.getCity())) {
                    url += "&shipCity=" + URLEncoder.encode(customerShip.getCity(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customerShip.getStateProv())) {
                    url += "&shipState=" + URLEncoder.encode(customerShip.getStateProv(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customerShip.getZipPostal())) {
                    url += "&shipPostCode=" + URLEncoder.encode(customerShip.getZipPostal(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customerShip.getEmail())) {
                    url += "&shipEmail=" + URLEncoder.encode(customerShip.getEmail(), "UTF-8");
                }
                // Bill-to parameters come from the Customer record, and ship-to ones from
                // CustomerShip.
                if (!StringUtil.isEmptyString(customer.getCustomerName())) {
                    url += "&billName=" + URLEncoder.encode(customer.getCustomerName(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customer.getAddress1())) {
                    url += "&billStreetAddress=" + URLEncoder.encode(customer.getAddress1(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customer.getAddress2())) {
                    url += "&billStreetAddress2=" + URLEncoder.encode(customer.getAddress2(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customer.getCity())) {
                    url += "&billCity=" + URLEncoder.encode(customer.getCity(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customer.getStateProv())) {
                    url += "&billState=" + URLEncoder.encode(customer.getStateProv(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customer.getZipPostal())) {
                    url += "&billPostCode=" + URLEncoder.encode(customer.getZipPostal(), "UTF-8");
                }
                if (!StringUtil.isEmptyString(customer.getEmail())) {
                    url += "&billEmail=" + URLEncoder.encode(customer.getEmail(), "UTF-8");
                }
            } catch (java.io.UnsupportedEncodingException e) {
                RTLogger.e(getClass(), "Error encoding URL", e);
            }
        } else {
            try {
                // Any exception from the generator is logged and leaves url empty.
                url = PayeezyURLGenerator.generateURL("google.com", "ACME");
            } catch (Exception e) {
                RTLogger.e(getClass(), "Error generating URL", e);
            }
        }

        parentView = inflater.inflate(R.layout.fragment_terms_web_browser, container, false);
        webview = (WebView) parentView.findViewById(R.id.web_view);
        termView = (TextView) parentView.findViewById(R.id.pay_term);
        termView.setVisibility(View.GONE);

        if (StringUtil.isEmptyString(url)) {
            return parentView;
        }

        // A non-empty URL is opened in an external activity through an ACTION_VIEW intent,
        // whatever the portal type.
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));

        // The hosted payment page is shown only in the external browser
        if (this.paymentPortalType == 2){
            return parentView;
        }

        // These callbacks only log. The SDK checks guard calls that exist only from those API
        // levels.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // WebResourceError's code and description need API 23, so older devices log a
                // generic line.
                if (Build.VERSION.SDK_INT >= 23) {
                    RTLogger.e(getClass(), "Error in webview client. (Status Code: " + error.getErrorCode() + ") " + error.getDescription());
                } else {
                    RTLogger.e(getClass(), "Error in webview client. ");
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= 21) {
                    RTLogger.e(getClass(), "Error in webview client. (Status Code: " + errorResponse.getStatusCode() + ") " + errorResponse.getReasonPhrase());
                }
                // The error body is read as UTF-8 text for the log, and the finally block closes
                // the stream quietly whether or not reading succeeded.
                InputStream response = null;
                try {
                    response = errorResponse.getData();

                    RTLogger.e(getClass(), "Error in webview client." + "" + ((response != null) ? IOUtils.toString(response, "UTF-8") : "No Data"));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(response);
                }
            }

            // Logs the SSL error type and cancels the load, so the page that raised the
            // certificate error is not shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                RTLogger.e(getClass(), "SSL Error with webview client: " + error.getPrimaryError());
                handler.cancel();
            }
        };
        webview.setWebViewClient(webViewClient);
        // Sends page console output to the debug log, with its source and line.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                RTLogger.d(getClass(), cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return super.onConsoleMessage(cm);
            }
        });
        // Clears the cache and history before loading, so each opening starts without pages or
        // stored resources from earlier loads.
        webview.clearCache(true);
        webview.clearHistory();
        WebSettings settings = webview.getSettings();
        // JavaScript is enabled before loadUrl so the page's scripts run on the first load.
        settings.setJavaScriptEnabled(true);
        webview.loadUrl(url);
        RTLogger.d(getClass(), "Loading URL: " + url);
        return parentView;
    }

    /**
     * Stores the term type as its string form. The portal type is not stored, so onCreate reads 0.
     */
    public static TermsWebBrowser newInstance(String param1, Serializable termType) {
        TermsWebBrowser fragment = new TermsWebBrowser();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_TERM_TYPE, termType.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parses the portal's string form as an integer with Ints.tryParse before storing it. No order
     * is stored, so portal type 2 from this factory has no order to build from.
     */
    public static TermsWebBrowser newInstance(String param1, Serializable termType, Serializable paymentPortal) {
        TermsWebBrowser fragment = new TermsWebBrowser();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_TERM_TYPE, termType.toString());
        args.putInt(ARG_PAYMENT_PORTAL_PARAM, Ints.tryParse(paymentPortal.toString()));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The only factory that stores the order, which the portal type 2 branch needs.
     */
    public static TermsWebBrowser newInstance(String param1, Serializable termType, Serializable paymentPortal, Serializable order) {
        TermsWebBrowser fragment = new TermsWebBrowser();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_TERM_TYPE, termType.toString());
        args.putInt(ARG_PAYMENT_PORTAL_PARAM, Ints.tryParse(paymentPortal.toString()));
        args.putSerializable(ARG_ORDER_PARAM, order);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public hook that lets callers holding this fragment close the dialog.
     */
    public void dismissBrowser(){
        dismiss();
    }



    /**
     * Forwards the URI to the listener and closes the dialog; while no listener is set it does
     * nothing and the dialog stays open.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
            dismiss();
        }
    }

    /**
     * Callback for hosts that receive the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
