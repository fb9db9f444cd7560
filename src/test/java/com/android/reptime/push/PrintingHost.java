/*
 * Supplies Robolectric with a print service and a printable WebView, so print and PDF jobs run in
 * tests. `Spooler` shadows `PrintManager.print`: it writes each job through `PdfPrint` into a
 * spool folder on external storage and records each written file. `PdfWebView` shadows `WebView`:
 * it reports each page load as successful, and its print adapter writes the page's text, stripped
 * of markup, into a one-paragraph PDF with iText. `printed()` waits for the first spooled file,
 * removes it and returns its text. Each job is therefore read once, oldest first.
 */
package com.android.reptime.push;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the print and PDF jobs need of the device and Robolectric leaves out: a print service and a
 * WebView that finishes loading and lays its page out for printing.
 */
public class PrintingHost {

    /** The print service: spools each job's document to a file, as the printer gets it. */
    @Implements(PrintManager.class)
    public static class Spooler {
        /**
         * Files spooled so far and not yet read; `printed()` removes from the front. A
         * synchronized wrapper, because the print listener adds while the test thread polls.
         */
        static final List<File> printed = Collections.synchronizedList(new ArrayList<File>());

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
            PdfPrint spool = new PdfPrint(attributes);
            spool.setPdfPrintListener((file, fileName) -> printed.add(file));
            // Names the file by the list's current size, so the first job spooled in a test
            // becomes `0.pdf`.
            spool.print(document, new File(Environment.getExternalStorageDirectory(), "spool"), printed.size() + ".pdf");
            return null;
        }
    }

    /** A WebView whose page finishes loading and prints as PDF pages holding the page's text. */
    @Implements(WebView.class)
    public static class PdfWebView extends ShadowWebView {

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Fires the page client's success callbacks, so code waiting for the page to finish
            // goes on to print.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(final String name) {
            // Drops each style block (lazily, across lines) and each tag, turns `&nbsp;` into a
            // space and collapses whitespace. For example, `<td>A-100</td><td>3</td>` becomes "
            // A-100 3 ".
            final String text = getLastLoadDataWithBaseURL().data.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ")
                    .replaceAll("&nbsp;", " ").replaceAll("\\s+", " ");
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal signal,
                                     LayoutResultCallback callback, Bundle extras) {
                    // Layout finishes at once with the job name and reports the content as
                    // changed, so `onWrite` follows.
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                                    WriteResultCallback callback) {
                    // Writes straight into the descriptor the print framework gives. Closing the
                    // stream after closing the document completes the file.
                    try (FileOutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        Document document = new Document();
                        PdfWriter.getInstance(document, out);
                        document.open();
                        document.add(new Paragraph(text));
                        document.close();
                        // The whole text is one paragraph, so every page that iText produced is
                        // reported.
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (Exception e) {
                        // A failed write is passed to the framework with the exception's text
                        // instead of being thrown.
                        callback.onWriteFailed(e.toString());
                    }
                }
            };
        }
    }

    /** The text of the next job the printer gets. */
    static String printed() throws Exception {
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each time, so about 5 s
        // plus idle time. If nothing arrives, `remove(0)` throws.
        for (int wait = 0; wait < 500 && Spooler.printed.isEmpty(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return text(Files.readAllBytes(Spooler.printed.remove(0).toPath()));
    }

    /** The text of a PDF's pages. */
    static String text(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        // iText numbers pages from 1 up to the page count, and a newline separates each page's
        // text.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        return text.toString();
    }
}
