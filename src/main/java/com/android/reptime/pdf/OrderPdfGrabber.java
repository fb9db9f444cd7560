/*
 * Fetches server-generated order PDFs over a TCP socket and saves them as files under
 * ORDER_REPORT_DIRECTORY. getPDFAllOrders builds an encrypted JSON request per order and calls
 * getOrderPDF. getOrderPDF connects, sends the request as one line, and reads one encrypted line
 * holding the byte count. It then acknowledges with an empty line and copies that many bytes into
 * the file. The socket, its streams and the file stream are fields shared by these steps; each
 * attempt opens them, and dispose closes them. getOrderPDF returns either the saved file path or a
 * short status code, retrying a short transfer until MAX_RETRY_COUNT is reached.
 */
package com.android.reptime.pdf;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.android.reptime.R;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.JasyptUtil;
import com.google.common.io.Files;
import com.google.common.primitives.Ints;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.SocketFactory;

import org.apache.commons.io.IOUtils;

/**
 * Purpose: grab Order PDF from server and
 * save it to a file on the device.
 */

public class OrderPdfGrabber {

    public static final String ORDER_REPORT_DIRECTORY =
            Environment.getExternalStorageDirectory() + "/RT_Order_Reports/";
    /**
     * Counted by retryCount, which is never reset, so the three retries are shared by every
     * getOrderPDF call on one instance, including all orders in one getPDFAllOrders run.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Status strings that getOrderPDF returns instead of a file path; each is a single character,
     * which is how getPDFAllOrders tells them apart from a path.
     */
    private static final String ERROR_MAX_RETRY = "3";
    private static final String ERROR_TIMEOUT_EXCEPTION = "1";
    private static final String ERROR_OTHER = "0";
    private static final String ERROR_DIRECTORY_NOT_CREATED = "2";
    private static final String KEY_JSON_ORDER_ID = "keyOrderID";
    private static final String KEY_JSON_PRINT_ORDER_FROM_PHONE = "keyPrintOrderFromPhone";
    private static final String KEY_JSON_SHOW_UPC = "keyShowUPC";
    private String serverIP;
    private BufferedReader bufferedReaderFromServer;
    private PrintWriter outWriter;
    private FileOutputStream pdfOutputStream;
    private int retryCount = 0;
    private Context context;
    private InputStream socketInputStream;
    private OutputStream socketOutputStream;
    private static final String KEY_JSON_SIGNATURE = "keySignature";
    Socket clientSocket;

    public OrderPdfGrabber(String serverIP, Context context) {
        this.serverIP = serverIP;
        this.context = context;
    }

    /**
     * Null checks let this run after a failure partway through setup, closing only what was
     * opened.
     */
    private void closeStreamsAndWriters() throws IOException {
        if (pdfOutputStream != null)
            pdfOutputStream.close();
        if (socketInputStream != null)
            socketInputStream.close();
        if (outWriter != null)
            outWriter.close();
        if (socketOutputStream != null)
            socketOutputStream.close();
    }

    /**
     * SocketFactory.createSocket(host, port) already returns a connected socket, so the connect
     * branch only runs if that socket reports unconnected or closed. The 120000 ms read timeout
     * makes a stalled read throw SocketTimeoutException after two minutes.
     */
    @NonNull
    private Socket connectToServer(String serverIP) throws IOException {
        //Initialise Client Socket
        clientSocket = SocketFactory.getDefault().createSocket(serverIP, 16843);

        //Set the timeout for the Client Socket
        clientSocket.setSoTimeout(120000);
        if (!clientSocket.isConnected() || clientSocket.isClosed()) {
            //Connect to the specified IP Address and Port
            clientSocket.connect(new InetSocketAddress(serverIP, 16843), 120000);
        }
        return clientSocket;
    }

    /**
     * Each close is attempted separately and failures are only logged, so this can run after any
     * failure, even before a socket exists.
     */
    public void dispose() {
        try{
            closeStreamsAndWriters();
        }catch (Exception e){
            RTLogger.e(getClass(), "Error disposing streams and writers", e);
        }
        try {
            clientSocket.close();
        } catch (Exception e){
            RTLogger.e(getClass(), "Error closing socket", e);
        }
    }


    /**
     * Sends the request, names the target file, waits for the encrypted byte count, acknowledges
     * it, then copies exactly that many bytes; the result is the file path, "-1" for a
     * non-positive or unreadable count, or one of the single-character error codes.
     */
    public String getOrderPDF(String serverIP, String JsonToSend, String alternateID)
            throws SocketTimeoutException {
        if (retryCount >= MAX_RETRY_COUNT) {
            RTLogger.e(getClass(), "Max number of pdf gets reached");
            return ERROR_MAX_RETRY;
        }
        try {
            Socket socket = connectToServer(serverIP);
            initStreamsAndWriters(socket);
            RTLogger.d(this.getClass().getSimpleName(), "Connected='" + socket.isConnected() + "' to server at " + serverIP);
            writeToServer(JsonToSend, outWriter);
            String fileName = ORDER_REPORT_DIRECTORY;
            // An order found by AlternateID is saved as "PO_<po> - <date>.pdf", with slashes in
            // the date replaced by dashes so they do not add path separators; an unknown ID gives
            // "orderReport<id>.pdf".
            Cursor c = SQLiteHandler.getInstance(context).query("Orders", new String[]{"PO", "OrderDate"},
                    "AlternateID=?", new String[]{alternateID});
            if (c.getCount() > 0) {
                fileName += "PO_" + c.getString(0) + " - " + c.getString(1).replace("/", "-") + ".pdf";
                SQLiteHandler.getInstance(context).closeCursor(c);
            }
            else {
                SQLiteHandler.getInstance(context).closeCursor(c);
                fileName += "orderReport" + alternateID + ".pdf";
            }
            //check if base directory exists
            File checkDir = new File(ORDER_REPORT_DIRECTORY);
            // When the report directory is missing, it is created as the parent of the target
            // file; if that fails, "2" is returned before any response is read.
            if(!checkDir.isDirectory()) {
                checkDir = new File(fileName);
                if(!checkDir.getParentFile().mkdirs()){
                    return ERROR_DIRECTORY_NOT_CREATED;
                }
            }
            RTLogger.d(getClass(), "Waiting for server response");
            // Blocks until a line arrives or the read timeout fires. The decrypted text goes to
            // Ints.tryParse, which returns null for non-numeric text, so anything other than a
            // positive integer leads to "-1".
            String response = bufferedReaderFromServer.readLine();
            response = JasyptUtil.decryptString(response);
            Integer iResponse = Ints.tryParse(response);
            if (iResponse != null && iResponse > 0) {
                pdfOutputStream = new FileOutputStream(fileName, false);
                // The empty line tells the server to start sending the PDF; the one-second pause
                // comes before the copy begins.
                writeToServer("", outWriter);
                Thread.sleep(1000);
                boolean writeSuccessful = writeToPdfFile(iResponse);
                // A short copy closes the streams and sends the same request again over a new
                // connection; once three retries are used, the nested call returns "3".
                if (!writeSuccessful) {
                    RTLogger.e(getClass(), "PDF not written successfully, retrying get process now " +
                    "(attempt #" + retryCount + ")");
                    retryCount++;
                    closeStreamsAndWriters();
                    return getOrderPDF(serverIP, JsonToSend, alternateID);
                }
                closeStreamsAndWriters();
                socket.close();
            } else {
                return "-1";
            }
            return fileName;
        }catch (Exception e) {
            RTLogger.e("NetworkUtil", "Exception during pdf creation", e);
            // A timeout maps to "1" and any other exception to "0"; the finally block runs dispose
            // on every return path, including after success, where the streams and socket were
            // already closed.
            return e instanceof SocketTimeoutException ? ERROR_TIMEOUT_EXCEPTION : ERROR_OTHER;
        } finally {
            dispose();
        }
    }

    /**
     * Returns the saved paths in order of the orders. An order whose result is a single character
     * or "-1" is left out, and that code goes into noPDF. The method returns null if building any
     * request throws.
     */
    public ArrayList<String> getPDFAllOrders(ArrayList<Orders> orders) {
        Gson gson = new Gson();
        HashMap<String,Object> jsonMap = new HashMap<>();
        ArrayList<String> pdfToPrintList = new ArrayList<>();
        boolean showUPC = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.preference_is_print_UPC_key), false );
        HashSet<String> noPDF = new HashSet<>();
        try {
            for(Orders order : orders){
                String strAlternateId = order.getAlternateID();
                jsonMap.clear();
                // Both keys and values are encrypted with JasyptUtil; the print-from-phone flag is
                // always 1, and the UPC flag is added only when the preference is on.
                jsonMap.put(JasyptUtil.encryptString(KEY_JSON_ORDER_ID),JasyptUtil.encryptString(strAlternateId));
                jsonMap.put(JasyptUtil.encryptString(KEY_JSON_PRINT_ORDER_FROM_PHONE),JasyptUtil.encrypt(1));
                // A signature saved as "<alternateID>.png" in the app's files directory is sent as
                // encrypted bytes when it exists.
                File sigFile = new File(context.getFilesDir()+"/" +strAlternateId+".png");
                if(sigFile.exists())
                    jsonMap.put(JasyptUtil.encryptString(KEY_JSON_SIGNATURE),JasyptUtil.encrypt(Files.toByteArray(sigFile)));
                if (showUPC)jsonMap.put(JasyptUtil.encryptString(KEY_JSON_SHOW_UPC),JasyptUtil.encrypt(1));
                String responseJSON = gson.toJson(jsonMap);
                //grab pdf from the server, save to file location on tablet
                //then add that location to pdfToPrintList, or count of unsuccessfully
                //retrieved pdfs
                String strResponse;
                RTLogger.d("Grabbing PDF for order with alt id: " + strAlternateId, responseJSON);
                strResponse = getOrderPDF(serverIP,responseJSON, strAlternateId);
                // A file path passes; "0", "1", "2" and "3" fail the length test, and "-1" fails
                // the second test.
                if(strResponse.length() > 1 && !"-1".equals(strResponse)) {
                    pdfToPrintList.add(strResponse);
                } else {
                    noPDF.add(strResponse);
                }

            }
        } catch (Exception e) {
            RTLogger.e("PrintAllOrders", "Couldn't print orders", e);
            return null;
        }
        return pdfToPrintList;
    }

    private void initStreamsAndWriters(Socket socket) throws IOException {
        //Initialise the stream
        socketOutputStream = socket.getOutputStream();
        socketInputStream = socket.getInputStream();
        //Initialise the writer to send the message to the server.
        outWriter = new PrintWriter(socketOutputStream);
        //Initialise buffered reader to read from server
        bufferedReaderFromServer = new BufferedReader(new InputStreamReader(socketInputStream));
    }

    /**
     * IOUtils.copyLarge with offset 0 and length iResponse copies at most iResponse bytes and
     * returns the count. The transfer succeeds only when every byte arrives; if 5000 bytes are
     * announced and the stream ends after 4800, this returns false.
     */
    private boolean writeToPdfFile(int iResponse) throws IOException {
        return IOUtils.copyLarge(socketInputStream, pdfOutputStream,
                0, iResponse) == iResponse;
    }

    /**
     * Each message is newline-terminated and flushed at once so the server's line read sees it
     * without waiting.
     */
    private void writeToServer(final String message, final PrintWriter printWriter) {
        printWriter.write(message);
        printWriter.write("\n");
        printWriter.flush();

    }
}
