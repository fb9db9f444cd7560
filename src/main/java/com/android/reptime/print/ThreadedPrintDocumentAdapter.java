/*
 * Turns each onLayout and onWrite call from the print framework into a job, built by the subclass,
 * and queues it on a single-thread executor. The framework call returns at once, and the job later
 * reports through the callback it carries, from the worker thread. onFinish shuts the executor
 * down. Jobs already queued still run, but the executor takes no new work, so the adapter cannot
 * take more layout or write calls after finishing.
 */
package com.android.reptime.print;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PrintDocumentAdapter that runs layout and write work on a background thread. Subclasses build
 * the jobs; each job reports to the framework callback it was given.
 */
public abstract class ThreadedPrintDocumentAdapter extends PrintDocumentAdapter {
    /**
     * Handed to every write job; layout jobs do not receive it.
     */
    private final Context context;
    /** One thread, so jobs run in the order the framework asked for them. */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(1);

    /**
     * Package-private, so subclasses must be in this package.
     */
    abstract LayoutJob buildLayoutJob(PrintAttributes oldAttributes,
                                      PrintAttributes newAttributes,
                                      CancellationSignal cancellationSignal,
                                      PrintDocumentAdapter.LayoutResultCallback callback,
                                      Bundle metadata);

    abstract WriteJob buildWriteJob(PageRange[] pages,
                                    ParcelFileDescriptor destination,
                                    CancellationSignal cancellationSignal,
                                    PrintDocumentAdapter.WriteResultCallback callback,
                                    Context context);

    ThreadedPrintDocumentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle extras) {
        // The Future is discarded, and submit keeps any exception thrown by the job inside that
        // Future. A job that fails must therefore call its callback itself, or the framework is
        // never told.
        threadPool.submit(buildLayoutJob(oldAttributes, newAttributes, cancellationSignal, callback, extras));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // Passes the adapter's own context, since the framework's onWrite supplies none.
        threadPool.submit(buildWriteJob(pages, destination, cancellationSignal, callback, context));
    }

    @Override
    public void onFinish() {
        // shutdown does not interrupt the running job. A job still running can check its
        // CancellationSignal to stop early.
        threadPool.shutdown();
        super.onFinish();
    }

    /** Layout work; run() must end with one of the callback's methods. */
    abstract static class LayoutJob implements Runnable {
        PrintAttributes oldAttributes;
        PrintAttributes newAttributes;
        CancellationSignal cancellationSignal;
        PrintDocumentAdapter.LayoutResultCallback callback;
        /**
         * The framework's layout metadata bundle, passed in as buildLayoutJob's metadata argument.
         */
        Bundle extras;

        LayoutJob(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                  CancellationSignal cancellationSignal,
                  PrintDocumentAdapter.LayoutResultCallback callback, Bundle extras) {
            this.oldAttributes = oldAttributes;
            this.newAttributes = newAttributes;
            this.cancellationSignal = cancellationSignal;
            this.callback = callback;
            this.extras = extras;
        }
    }

    /** Write work for the pages into destination; run() must end with one of the callback's methods. */
    abstract static class WriteJob implements Runnable {
        PageRange[] pages;
        ParcelFileDescriptor destination;
        CancellationSignal cancellationSignal;
        PrintDocumentAdapter.WriteResultCallback callback;
        Context context;
        /**
         * Not taken from any framework argument; buildWriteJob must supply it when it builds the
         * job.
         */
        String fileName;

        WriteJob(PageRange[] pages, ParcelFileDescriptor destination,
                 CancellationSignal cancellationSignal,
                 PrintDocumentAdapter.WriteResultCallback callback, Context context, String fileName) {
            this.pages = pages;
            this.destination = destination;
            this.cancellationSignal = cancellationSignal;
            this.callback = callback;
            this.context = context;
            this.fileName = fileName;
        }
    }
}
