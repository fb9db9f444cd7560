package com.android.reptime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Network state and the plain socket link to the main-office sync host.
 */
public class NetworkUtil {
    /** Port of the main-office socket service (the one OrderPdfGrabber also talks to). */
    private static final int SYNC_SERVER_PORT = 16843;
    private static final int CONNECT_TIMEOUT_MS = 30000;

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Writes the packet as one line to the sync host's socket service. Returns true once it is
     * written; connection and write failures throw.
     */
    public static boolean sendToServer(String hostOrIP, String packet) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(hostOrIP, SYNC_SERVER_PORT), CONNECT_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write((packet + "\n").getBytes(Charset.forName("UTF-8")));
            out.flush();
        } finally {
            socket.close();
        }
        return true;
    }
}
