/*
 * Feeds an already-written PDF file to the Android print framework. The threaded base adapter asks
 * this class for a layout job and a write job. The layout job reports a document with an unknown
 * page count, and the write job streams the file named through setFileName into the destination
 * descriptor that the framework supplies. setFileName has to be called before the framework
 * requests a write, because the name is captured when the write job is built.
 */
package com.android.reptime.print;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends ThreadedPrintDocumentAdapter {
    private String fileName;

    public PdfDocumentAdapter(Context context) {
        super(context);
    }

    @Override
    LayoutJob buildLayoutJob(PrintAttributes oldAttributes,
                             PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal,
                             PrintDocumentAdapter.LayoutResultCallback callback,
                             Bundle metadata) {
        return (new PdfLayoutJob(oldAttributes, newAttributes,
                cancellationSignal, callback, metadata));
    }

    @Override
    WriteJob buildWriteJob(PageRange[] pages,
                           ParcelFileDescriptor destination,
                           CancellationSignal cancellationSignal,
                           PrintDocumentAdapter.WriteResultCallback callback, Context ctxt) {
        // The current fileName is copied into each write job when the job is created, so a later
        // setFileName call does not affect a job that is already built.
        return (new PdfWriteJob(pages, destination,
                cancellationSignal, callback, ctxt, fileName));
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private static class PdfLayoutJob extends
            ThreadedPrintDocumentAdapter.LayoutJob {
        PdfLayoutJob(PrintAttributes oldAttributes,
                     PrintAttributes newAttributes,
                     CancellationSignal cancellationSignal,
                     PrintDocumentAdapter.LayoutResultCallback callback, Bundle extra) {
            super(oldAttributes, newAttributes, cancellationSignal, callback,
                    extra);
        }

        @Override
        public void run() {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
            } else {
                PrintDocumentInfo.Builder builder;

                // The page count is reported as unknown rather than counted from the file.
                builder = new PrintDocumentInfo.Builder("RepTime");
                builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                        .build();
                // The second argument tells the framework whether the layout changed. It is true
                // whenever the new print attributes differ from the old ones, for example after
                // the user picks another paper size.
                callback.onLayoutFinished(builder.build(),
                        !newAttributes.equals(oldAttributes));
            }
        }
    }

    private static class PdfWriteJob extends ThreadedPrintDocumentAdapter.WriteJob {
        PdfWriteJob(PageRange[] pages, ParcelFileDescriptor destination,
                    CancellationSignal cancellationSignal,
                    PrintDocumentAdapter.WriteResultCallback callback,
                    Context context, String filename) {
            super(pages, destination, cancellationSignal, callback, context, filename);
        }

        @Override
        public void run() {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(fileName);
                out = new FileOutputStream(destination.getFileDescriptor());

                // Copies the file in 16 KB chunks. read returns -1 at end of file, which ends the
                // loop, and the cancellation check after each chunk lets a cancel stop the copy
                // part way through.
                byte[] buf = new byte[16384];
                int size;

                while ((size = in.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                    out.write(buf, 0, size);
                }

                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                } else {
                    // All pages are reported as written, whatever ranges were requested, since the
                    // whole file is copied.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                }
            } catch (Exception e) {
                // Any failure while opening or copying, including a missing file, is reported as a
                // failed write with the exception's message.
                callback.onWriteFailed(e.getMessage());

                Log.e(getClass().getSimpleName(), "Exception printing PDF", e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(),
                            "Exception cleaning up from printing PDF",
                            e);
                }
            }
        }
    }
}
