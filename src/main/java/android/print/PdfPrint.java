package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Writes a PrintDocumentAdapter's output (e.g. a WebView's) to a PDF file without the print UI.
 * It sits in android.print because the layout and write callback constructors are not public.
 */
public class PdfPrint {
    private static final String TAG = "PdfPrint";
    private final PrintAttributes printAttributes;
    private PdfPrintListener pdfPrintListener;

    /** Told when the file has been written. */
    public interface PdfPrintListener {
        boolean onPrintFinished(File file, String fileName);
    }

    public PdfPrint(PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    public void setPdfPrintListener(PdfPrintListener pdfPrintListener) {
        this.pdfPrintListener = pdfPrintListener;
    }

    /**
     * Lays out and writes all pages to dir/fileName (dir is created if needed), then calls the
     * listener. The adapter does the work on the main thread's callbacks, so call this from it.
     */
    public void print(final PrintDocumentAdapter printAdapter, final File dir, final String fileName) {
        printAdapter.onStart();
        printAdapter.onLayout(null, printAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final File file = new File(dir, fileName);
                final ParcelFileDescriptor output;
                try {
                    dir.mkdirs();
                    output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    Log.e(TAG, "Could not open " + file, e);
                    printAdapter.onFinish();
                    return;
                }
                printAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close(output);
                                printAdapter.onFinish();
                                pdfPrintListener.onPrintFinished(file, fileName);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                close(output);
                                printAdapter.onFinish();
                                Log.e(TAG, "Writing " + file + " failed: " + error);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                printAdapter.onFinish();
                Log.e(TAG, "Layout failed: " + error);
            }
        }, null);
    }

    private static void close(ParcelFileDescriptor output) {
        try {
            output.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not close the PDF file", e);
        }
    }
}
