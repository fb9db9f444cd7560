package com.android.reptime.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.android.reptime.tblObjects.Catalog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Image helpers: Base64 encoding for preferences and catalog pictures through Universal Image
 * Loader.
 */
public class ImageUtil {

    /**
     * Returns the bitmap as Base64 PNG text.
     */
    public static String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Shows the item's picture: the downloaded copy (CatalogImageGenerator) when it is on the
     * device, otherwise the remote picture URL.
     */
    public static void setUpItemImage(Context context, ImageView imageView, Catalog item,
                                      DisplayImageOptions options, ImageLoadingListener listener) {
        String localPath = item.getLocalPicturePath(context);
        String uri;
        if (!StringUtil.isEmptyString(localPath) && new File(localPath).exists()) {
            uri = "file://" + localPath;
        } else {
            uri = item.getPicturePath();
        }
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }
}
