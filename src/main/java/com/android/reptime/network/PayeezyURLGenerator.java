package com.android.reptime.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the link to a Payeezy hosted payment page.
 */
public class PayeezyURLGenerator {

    /**
     * Returns the https payment-form URL on host for the merchant login.
     */
    public static String generateURL(String host, String merchant) throws UnsupportedEncodingException {
        return "https://" + host + "/payment?x_login=" + URLEncoder.encode(merchant, "UTF-8")
                + "&x_show_form=PAYMENT_FORM";
    }
}
