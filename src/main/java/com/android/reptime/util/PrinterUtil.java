package com.android.reptime.util;

import android.app.Activity;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;

import com.android.reptime.print.PdfDocumentAdapter;

import java.io.File;

/**
 * Sends PDF files to the Android print framework.
 */
public class PrinterUtil {

    /**
     * Opens the system print dialog for the PDF at pdfPath. May be called from any thread.
     */
    public static void sendToPrinter(final String pdfPath, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                PdfDocumentAdapter adapter = new PdfDocumentAdapter(activity);
                adapter.setFileName(pdfPath);
                printManager.print(new File(pdfPath).getName(), adapter, new PrintAttributes.Builder().build());
            }
        });
    }
}
