/*
 * Takes one catalog item through execute. doInBackground asks CatalogImageGenerator for a local
 * file path and decodes it into a bitmap, and onPostExecute puts the bitmap in the view on the UI
 * thread.
 */
package com.android.reptime.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.android.reptime.images.CatalogImageGenerator;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.util.StringUtil;

import java.lang.ref.WeakReference;

/**
 * Downloads a catalog item's picture (CatalogImageGenerator keeps a local copy) and shows it in
 * the image view, if that view still exists.
 */
public class ImageDownloaderTask extends AsyncTask<Catalog, Void, Bitmap> {
    private Context context;
    /**
     * Held weakly, so a pending download does not keep a closed screen's view in memory.
     */
    private WeakReference<ImageView> imageViewReference;

    public ImageDownloaderTask(Context context, ImageView imageView) {
        this.context = context;
        this.imageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(Catalog... items) {
        // Only the first item passed to execute is used.
        String localPath = new CatalogImageGenerator(context).createImage(items[0]);
        // An empty path yields null, and the view keeps whatever it showed before.
        if (StringUtil.isEmptyString(localPath)) {
            return null;
        }
        return BitmapFactory.decodeFile(localPath);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        // A file that fails to decode also gives null, so the view is left unchanged.
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
