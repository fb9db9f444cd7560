/*
 * Wraps the platform's default X509 trust manager and forwards every check to it, except the
 * socket and engine server checks. Those two skip validation when the handshake's peer host equals
 * TEST_HOST, ignoring case. allowAllSSL builds a TLS context around the wrapper and installs its
 * socket factory as the HttpsURLConnection default. It must be called before the connections it
 * should affect are opened.
 */
package com.android.reptime.network;

import com.android.reptime.logging.RTLogger;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trust manager that accepts every certificate of the test main-office host, whose certificate is
 * self-signed. Every other host's certificate is checked by the platform's trust manager.
 */
public class HttpsTrustManager extends X509ExtendedTrustManager {
    /**
     * Compared, ignoring case, with the host name the client connected to.
     */
    private static final String TEST_HOST = "test.orderhost.example";

    /**
     * The first trust manager from a default factory built on the system trust store.
     */
    private final X509ExtendedTrustManager platform;

    private HttpsTrustManager(X509ExtendedTrustManager platform) {
        this.platform = platform;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        platform.checkClientTrusted(chain, authType, socket);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        platform.checkClientTrusted(chain, authType, engine);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // This form has no socket or engine and so no session, so it always runs the full platform
        // check, even for the test host.
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
        // Casts to SSLSocket and reads the in-progress handshake session. A peer host of
        // "TEST.orderhost.example" matches and the chain is accepted unchecked; any other host
        // goes to the platform check.
        if (!isTestHost(((SSLSocket) socket).getHandshakeSession()))
            platform.checkServerTrusted(chain, authType, socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
        if (!isTestHost(engine.getHandshakeSession()))
            platform.checkServerTrusted(chain, authType, engine);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }

    /**
     * A null session, or a null peer host (equalsIgnoreCase(null) is false), counts as not the
     * test host, so the full check runs.
     */
    private static boolean isTestHost(SSLSession session) {
        return session != null && TEST_HOST.equalsIgnoreCase(session.getPeerHost());
    }

    /**
     * Makes every later HttpsURLConnection (and so Volley) accept any certificate of the test host;
     * other hosts' certificates and all host names are still verified (the default host name
     * verifier is left as it is).
     */
    public static void allowAllSSL() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            factory.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and the factory's first
            // trust manager is wrapped.
            context.init(null, new TrustManager[]{new HttpsTrustManager((X509ExtendedTrustManager) factory.getTrustManagers()[0])},
                    new SecureRandom());
            // Connections opened before this call keep their old socket factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // On failure the previous default socket factory stays in place.
            RTLogger.e(HttpsTrustManager.class, "Could not install the test host's SSL context", e);
        }
    }
}
