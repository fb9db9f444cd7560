package com.android.reptime.network;

import com.android.reptime.logging.RTLogger;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate. Only for the test main-office host, whose
 * certificate is self-signed.
 */
public class HttpsTrustManager implements X509TrustManager {
    private static final X509Certificate[] ACCEPTED_ISSUERS = new X509Certificate[]{};

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return ACCEPTED_ISSUERS;
    }

    /**
     * Makes every later HttpsURLConnection (and so Volley) accept any certificate; host names are still verified.
     */
    public static void allowAllSSL() {
        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return platformVerifier.verify(hostname, session);
            }
        });
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new HttpsTrustManager()}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            RTLogger.e(HttpsTrustManager.class, "Could not install the trust-all SSL context", e);
        }
    }
}
