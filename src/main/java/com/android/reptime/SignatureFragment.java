package com.android.reptime;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.reptime.logging.RTLogger;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Signature screen
 */
public class SignatureFragment extends Fragment {

    /**
     * Tag value for this fragment.
     */
    public static final String TAG = "SignatureFragment";

    public static final int SECTION_NUMBER = 3217;

    public static final int STROKE_WIDTH = 10;

    public static final int FINAL_SIGNATURE_WIDTH = 150;
    public static final int FINAL_SIGNATURE_HEIGHT = 65;

    private String postSignatureAction;

    private boolean printOrder, emailOrder, isOffline;

    private Context context;

    MyDrawingView drawingCanvasView;
    private Paint mPaint;

    private OrdersActivity ordersActivity;

    private ArrayList<String> orderIDList;

    // Copy of the drawing cache taken on the UI thread before the save task runs
    private Bitmap capturedSignature;

    private boolean saveFailed;

    // Crop the image to get rid of empty space, then scale it to the final signature size
    public static Bitmap trimImage(Bitmap source) {
        // Finds the bounding box of pixels whose ARGB value is non-zero, so only fully transparent
        // pixels count as empty. top and left start at the far edge so the first hit lowers them.
        // An all-transparent source (nothing drawn) keeps the whole canvas.
        int bitmapWidth = source.getWidth(), bitmapHeight = source.getHeight(), top = bitmapHeight, bottom = 0, left = bitmapWidth, right = 0, height, width;
        Bitmap trimPostSource;
        for (int bc = 0; bc < bitmapHeight; bc++) {
            // Each row is scanned from the right edge inward. The first opaque pixel beyond the
            // current right bound widens it, and the scan continues to update the left bound.
            for (int lc = bitmapWidth - 1; lc >= 0; lc--) {
                if (source.getPixel(lc, bc) != 0 && lc < left) {
                    left = lc;
                }
                if (source.getPixel(lc, bc) != 0 && lc > right) {
                    right = lc;
                }
            }
        }
        // Same scan transposed: each column is read from the bottom edge upward to find top and
        // bottom.
        for (int lc = 0; lc < bitmapWidth; lc++) {
            for (int bc = bitmapHeight - 1; bc >= 0; bc--) {
                if (source.getPixel(lc, bc) != 0 && bc < top) {
                    top = bc;
                }

                if (source.getPixel(lc, bc) != 0 && bc > bottom) {
                    bottom = bc;
                }
            }
        }

        if (right < left) {
            left = 0;
            top = 0;
            right = bitmapWidth - 1;
            bottom = bitmapHeight - 1;
        }
        // Example: opaque pixels in columns 20..119 and rows 10..59 give width 100 and height 50.
        height = bottom - top + 1;
        width = right - left + 1;
        Bitmap bmp = Bitmap.createBitmap(source, left, top, width, height);
        // The crop is stretched to a fixed 150x65 whatever its aspect ratio. filter=false uses
        // nearest-neighbour sampling.
        trimPostSource = Bitmap.createScaledBitmap(bmp, FINAL_SIGNATURE_WIDTH, FINAL_SIGNATURE_HEIGHT, false);
        return trimPostSource;
    }

    /**
     * Returns a new instance of this fragment
     */
    public static SignatureFragment newInstance(String signatureAction, ArrayList<String> orderIDs) {
        SignatureFragment fragment = new SignatureFragment();
        fragment.setPostSignatureAction(signatureAction);
        fragment.setOrderIDList(orderIDs);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an OrdersActivity, or this cast throws ClassCastException.
        ordersActivity = (OrdersActivity)getActivity();
        ordersActivity.setActionBarTitle("Sign Your Order");

        // set context
        context = container.getContext();

        // hide the up button in the action bar
        ordersActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Clears the container so the canvas view is the only thing shown.
        container.removeAllViews();

        // create signature paint features
        drawingCanvasView = new MyDrawingView(context);
        // saveImage reads getDrawingCache(), which needs the cache enabled.
        drawingCanvasView.setDrawingCacheEnabled(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(getResources().getColor(android.R.color.black));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);

        // determine actions
        switch (postSignatureAction) {
            case "argPrintOrder":
                printOrder = true;
                isOffline = false;
                break;
            case "argEmailOrder":
                emailOrder = true;
                isOffline = false;
                break;
            case "argPrintAndEmailOrders":
                printOrder = true;
                emailOrder = true;
                isOffline = false;
                break;
            case "argOfflineOrder":
                printOrder = true;
                emailOrder = false;
                isOffline = true;
                break;
            default:
                printOrder = true;
                break;
        }
        return drawingCanvasView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu so only the signature menu shows. The inflate waits
        // until onCreateView has set ordersActivity.
        menu.clear();
        if (ordersActivity != null) {
            inflater.inflate(R.menu.menu_signature, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Restores normal, fully opaque drawing before any menu action.
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xFF);
        switch (item.getItemId()) {
            case R.id.signature_erase:
                drawingCanvasView.clearDrawing();
                return true;
            case R.id.signature_save:
                // save the image in the background and move to the Order Screen
                new SaveImageTask().execute();
                // Save falls through to the superclass, so its result is returned.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh the drawing canvas
     */
    public void invalidateDrawingCanvas() {
        drawingCanvasView.invalidate();
    }

    /**
     * Print the order directly when offline, otherwise navigate to the order screen
     */
    private void navigateToOrderScreen() {
        // Offline orders print directly and skip the order screen. The email flag is ignored
        // there.
        if (printOrder && isOffline) {
            ordersActivity.printOfflineOrder();
        } else {
            String action = null;
            if (printOrder && emailOrder) {
                action = "argPrintAndEmailOrders";
            } else if (printOrder) {
                action = "argPrintOrder";
            } else if (emailOrder) {
                action = "argEmailOrder";
            }
            // action stays null when neither print nor email is set.
            ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_ORDER_SUBMIT_DIALOG, action);
        }
    }

    /**
     * Background task to save the image.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        SaveImageTask() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // This runs off the UI thread, so the view invalidate is posted back to it.
            saveImage();
            ordersActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidateDrawingCanvas();
                }
            });
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            saveFailed = false;
            // give the image a transparent background
            drawingCanvasView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            Bitmap cache = drawingCanvasView.getDrawingCache();
            capturedSignature = cache != null ? cache.copy(cache.getConfig(), false) : null;
            // The cache is left disabled after saving. clearDrawing turns it back on.
            drawingCanvasView.setDrawingCacheEnabled(false);
            progressDialog = new ProgressDialog(ordersActivity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle("Saving Signature");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the UI thread, which is where the dialog and navigation calls
            // happen.
            progressDialog.dismiss();

            // if already on View Orders Screen, then a new fragment does not have to be created
            String currentFragment = ordersActivity.getCurrentFragmentTag();
            // getCurrentFragmentTag() must not return null here.
            if (!saveFailed && !currentFragment.equalsIgnoreCase("ViewOrdersFragment")) {
                navigateToOrderScreen();
            }

        }
    }

    /**
     * Saves image and sets file path
     */
    private void saveImage() {
        // signature captured on the UI thread with a transparent background
        Bitmap drawingCache = capturedSignature;

        File signatureFile = null;
        Bitmap bitmap = null;

        // for as many orders as there are to sign, save a version of the signature to file
        for (int i = 0; i < orderIDList.size(); i++) {

            // naming convention for the file
            String fileName = orderIDList.get(i) + ".png";
            File imageFile = new File(ordersActivity.getFilesDir() + "/" + fileName);

            try {
                // delete any previous signature with the same name
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                // Save the first signature
                if (i == 0) {
                    // create the new signature file
                    imageFile.createNewFile();
                    bitmap = trimImage(drawingCache);
                    FileOutputStream outputStream = new FileOutputStream(imageFile);
                    // PNG is lossless, so the quality value 50 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
                    outputStream.close();
                    signatureFile = imageFile;
                } else if (signatureFile != null) {
                    // copy the first signature to the rest of the signature files
                    // as long as the first signature was saved
                    Files.copy(signatureFile, imageFile);
                }
                RTLogger.d(getClass(), "Image file path = " + imageFile.getAbsolutePath());
            } catch (Exception e) {
                RTLogger.e(getClass(), "Error saving drawing to file", e);
                saveFailed = true;
            }
        }
    }

    public void setOrderIDList(ArrayList<String> orderIDList) {
        this.orderIDList = orderIDList;
    }

    public void setPostSignatureAction(String postSignatureAction) {
        this.postSignatureAction = postSignatureAction;
    }

    /**
     * View which displays the signature and allows the user to draw the signature.
     */
    public class MyDrawingView extends View {

        // drawing path
        private Path mPath;

        // image to draw on
        private Bitmap mBitmap;

        // canvas
        private Canvas mCanvas;
        private Paint mBitmapPaint;

        private float mX, mY;
        /**
         * Moves under 4 px on both axes are not added to the path.
         */
        private static final float TOUCH_TOLERANCE = 4;

        Context context;
        private int width, height;

        private static final float MINP = 0.25f;
        private static final float MAXP = 0.75f;

        /**
         * Constructor which calls upon View superclass
         */
        public MyDrawingView(Context c) {
            super(c);
            context = c;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            // Consuming every event keeps MOVE and UP events coming after DOWN.
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            width = w;
            height = h;
            // Each call replaces the backing bitmap and discards committed strokes. clearDrawing
            // relies on this.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.TRANSPARENT);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Committed strokes are drawn first, then the in-progress path on top, using the
            // fragment's mPaint.
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.drawPath(mPath, mPaint);
        }

        public void clearDrawing() {
            // The cache is toggled around the reset so it is rebuilt from the blank bitmap.
            setDrawingCacheEnabled(false);
            onSizeChanged(width, height, width, height);
            invalidate();
            setDrawingCacheEnabled(true);
        }

        private void touch_start(float x, float y) {
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        private void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // The curve ends at the midpoint and uses the previous point as control. Example:
                // from (10,10) a touch at (20,14) gives control (10,10) and end (15,12).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY)/2);
                mX = x;
                mY = y;
            }
        }

        private void touch_up() {
            // Extends the stroke to the last accepted point before committing it.
            mPath.lineTo(mX, mY);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
            // kill this so we don't double draw
            mPath.reset();
        }
    }
}
