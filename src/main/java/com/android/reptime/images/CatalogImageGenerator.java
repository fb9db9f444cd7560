/*
 * Downloads a catalog item's picture over HTTP or HTTPS into a per-manufacturer images directory
 * on the device and records the saved path on the Catalog object. createImage percent-encodes the
 * URL's last path segment, validates the item's stored picture path, picks the directory key and
 * hands the URL to createImageFileFromURL, which fetches the body and writes it under the name
 * taken from the URL path. The returned value is whatever local path the Catalog holds afterward,
 * so a failed download leaves any earlier local path in place.
 */
package com.android.reptime.images;

import android.content.Context;
import android.net.Uri;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.validator.routines.UrlValidator;

public class CatalogImageGenerator {
    private Context context;

    public CatalogImageGenerator(Context context) {
        this.context = context;
    }

    /**
     * Returns null without any network access when the picture path is empty or not a valid
     * http/https URL.
     */
    public String createImage(Catalog i) {
        String url = i.getPicturePath();
        if (StringUtil.isEmptyString(url)) {
            return null;
        }

        // Only the last segment is encoded, e.g. ".../img/red shoe.jpg" becomes
        // ".../img/red%20shoe.jpg"; String.replace swaps every occurrence of the segment text in
        // the URL, not just the final one.
        Uri u = Uri.parse(url);
        String enc = Uri.encode(u.getLastPathSegment());
        if (u.getLastPathSegment() != null) {
            url = url.replace(u.getLastPathSegment(), enc);
        }

        // Validation reads the unencoded path from the Catalog, not the encoded url built above.
        if (!isValidImageURL(i)) return null;

        // Files go under a directory keyed by the global ID when there is one, and by the
        // manufacturer code otherwise.
        if (!StringUtil.isEmptyString(i.getManufacturerGlobalID(context))) {
            try {
                String imageLocation = createImageFileFromURL(url, i.getManufacturerGlobalID(context));
                String thumbLocation = createImageFileFromURL(url, i.getManufacturerGlobalID(context));
                if (imageLocation != null) i.setLocalPicturePath(imageLocation);
            } catch (IOException e) {
                RTLogger.e(getClass(), "Error getting picture for " + i.getCatalogNumber(), e);
            }
        } else {
            try {
                String imageLocation = createImageFileFromURL(url, i.getManufacturerCode(context));
                if (imageLocation != null) i.setLocalPicturePath(imageLocation);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return i.getLocalPicturePath();
    }

    /**
     * An empty or null path is rejected before the validator runs; only the http and https schemes
     * pass.
     */
    public boolean isValidImageURL(Catalog i) {
        String urlP = i.getPicturePath();
        String[] schemes = {"http", "https"};
        UrlValidator val = new UrlValidator(schemes);
        return !StringUtil.isEmptyString(urlP) && val.isValid(urlP);
    }

    /**
     * Returns the saved path, or null when the directory can't be found or created, the URL is on
     * the excluded host, the server answers anything but 200, or the body length differs from
     * Content-Length; connection and stream failures surface as IOException.
     */
    private String createImageFileFromURL(String httpURL, String manufacturerID) throws IOException {

        File imagesDir = ActivityUtil.getCatalogImagesDir(manufacturerID, context);

        if (imagesDir != null && !imagesDir.exists()) {
            if (!imagesDir.mkdirs()) return null;
        } else if (imagesDir == null) {
            return null;
        }

        // Images hosted on this server are never downloaded
        if (httpURL != null && httpURL.contains("sync-vendor.example")) return null;

        URL u = new URL(httpURL);
        // URL.getPath keeps percent escapes, so "/img/red%20shoe.jpg" names the file
        // "red%20shoe.jpg", and an existing file with that name is overwritten.
        String fileName = u.getPath().substring(u.getPath().lastIndexOf('/') + 1);
        HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // The 5000 ms limit covers only establishing the connection.
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            // A non-200 answer returns before any file is created.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File catalogFile = new File(imagesDir, fileName);
            FileOutputStream fileOutput = new FileOutputStream(catalogFile);
            int totalSize;
            int downloadedSize = 0;
            try {
                InputStream inputStream = urlConnection.getInputStream();
                try {
                    totalSize = urlConnection.getContentLength();
                    byte[] buffer = new byte[1024];
                    int bufferLength;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                    }
                } finally {
                    inputStream.close();
                }
            } finally {
                fileOutput.close();
            }
            // A short or long body still leaves the file on disk, but its path is not returned.
            // When no Content-Length is reported, the downloaded body is accepted as is.
            if (totalSize < 0 || downloadedSize == totalSize) {
                return catalogFile.getPath();
            }

            return null;
        } finally {
            urlConnection.disconnect();
        }
    }
}
