/*
 * Binds catalog items from a cursor into either a list row or a grid cell, chosen by viewMode at
 * construction. newView inflates the layout for the mode. bindView reads the current row into a
 * Catalog, fills the text and loads the picture through ImageUtil with the shared display options.
 * It also marks items that are already on the order or in the wish set. The on-order IDs and
 * favorites can be swapped later through setItemsInOrder and updateFavorites, and rows only
 * reflect the change when they are bound again.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.ImageUtil;
import com.android.reptime.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class CatalogAdapter extends CursorAdapter {

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading, and later loads of
     * the same URI show it straight away. The URI list is static, so every adapter in the process
     * shares it, and it never shrinks.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A load that yields no bitmap is neither animated nor recorded, so a later successful
            // load of that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Values for viewMode. newView inflates the list row only for 0 and the grid cell otherwise,
     * while bindView fills grid fields only for 1.
     */
    public static final int VIEW_MODE_LIST = 0;
    public static final int VIEW_MODE_GRID = 1;
    /**
     * Image view of the row bound most recently; refreshImages works on this one view.
     */
    ImageView picture;
    private int viewMode = VIEW_MODE_LIST;
    private DisplayImageOptions displayImageOptions;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Record IDs of items already on the order; null means no row is highlighted.
     */
    private ArrayList<Long> currentItems;
    private boolean showCheckbox = true;
    private ArrayList<Long> wishListItems;
    /**
     * Holds the wish list IDs for constant-time lookups in bindView. It stays null unless the
     * five-argument constructor runs, and while it is null no favorite icon is shown.
     */
    HashSet<Long> wishSet;

    /**
     * This constructor and the next one build no image options, no on-order IDs and no wish set.
     */
    public CatalogAdapter(Context context, Cursor c) {
        super(context, c, 0);
        viewMode = VIEW_MODE_LIST;
    }

    public CatalogAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        viewMode = VIEW_MODE_LIST;
    }

    /**
     * Full setup: list or grid mode, on-order IDs and the wish set. The image options show the
     * placeholder while loading, for an empty URI and on failure, with memory and disk caching.
     * wishListItems must not be null, because its items are copied into wishSet.
     */
    public CatalogAdapter(Context context, Cursor c, ArrayList<Long> currentItems,
                          int viewMode, ArrayList<Long> wishListItems) {
        super(context, c, 0);
        this.viewMode = viewMode;
        this.currentItems = currentItems;
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.missing_item_picture_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.missing_item_picture_image) // resource or drawable
                .showImageOnFail(R.drawable.missing_item_picture_image) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        this.wishListItems = wishListItems;
        wishSet = new HashSet<>();
        wishSet.addAll(this.wishListItems);
    }

    /**
     * Same as the five-argument constructor but without a wish set, so no favorite icon is ever
     * shown.
     */
    public CatalogAdapter(Context context, Cursor c, ArrayList<Long> currentItems,
                          int viewMode) {
        super(context, c, 0);
        this.viewMode = viewMode;
        this.currentItems = currentItems;
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.missing_item_picture_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.missing_item_picture_image) // resource or drawable
                .showImageOnFail(R.drawable.missing_item_picture_image) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Keeps list mode and sets only the checkbox flag. It builds no image options, on-order IDs or
     * wish set.
     */
    public CatalogAdapter(Context context, Cursor c, boolean showCheckbox) {
        super(context, c, 0);
        this.showCheckbox = showCheckbox;
        viewMode = VIEW_MODE_LIST;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View ret;
        // viewMode 0 gives the list row; every other value, including VIEW_MODE_GRID, gives the
        // grid cell.
        if (viewMode == 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ret = inflater.inflate(R.layout.list_item_template_catalog, parent, false);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            ret = inflater.inflate(R.layout.list_item_template_catalog_grid, parent, false);
        }
        return ret;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Reads the cursor's current row into a Catalog; CursorAdapter has already moved the
        // cursor to this row.
        Catalog currentItem = (Catalog) new Catalog().getSingleFromCursor(cursor, new Catalog());

        TextView catalogNumber = (TextView) view.findViewById(R.id.catalog_select_item_catalog_number);
        LinearLayout l = (LinearLayout) view.findViewById(R.id.list_background);
        TextView desc, mfg, unitPrice, minimum;
        TextView text = (TextView) view.findViewById(R.id.catalog_select_item_in_order_text);
        ImageView layer = (ImageView) view.findViewById(R.id.catalog_select_item_image_in_order_overlay);
        ImageView favoriteIcon = (ImageView) view.findViewById(R.id.favorites_image);
        // Views are recycled, so the on-order overlay and the picture are reset first and only
        // turned on again below when this item needs them.
        layer.setVisibility(View.INVISIBLE);
        picture = (ImageView) view.findViewById(R.id.catalog_select_item_image);
        picture.setVisibility(View.GONE);

        boolean forOrder = this.showCheckbox;

        catalogNumber.setText(currentItem.getCatalogNumber());

        // Any mode other than 1 takes the list branch, which fills more fields than the grid cell.
        if (viewMode != 1) {
            desc = (TextView) view.findViewById(R.id.catalog_select_item_description);
            mfg = (TextView) view.findViewById(R.id.catalog_select_item_manufacturer);
            unitPrice = (TextView) view.findViewById(R.id.catalog_select_item_unit_price);
            minimum = (TextView) view.findViewById(R.id.catalog_select_item_minimum);

            // The description is cut with StringUtil.left to 50 characters on tablets and 25 on
            // phones; the grid branch uses 15.
            if (ActivityUtil.isTablet(context)) {
                desc.setText(StringUtil.left(currentItem.getDescription(), 50));
            } else {
                desc.setText(StringUtil.left(currentItem.getDescription(), 25));
            }

            // The manufacturer view's tag picks the text. A tag equal to large_screen, ignoring
            // case, shows the full name, while any other tag, an empty tag or no tag shows the
            // code.
            if (mfg.getTag() != null) {

                if (!StringUtil.isEmptyString(mfg.getTag().toString())) {
                    if (mfg.getTag().toString().equalsIgnoreCase("large_screen")) {
                        mfg.setText(String.valueOf(currentItem.getManufacturerName(context)));
                    } else {
                        mfg.setText(String.valueOf(currentItem.getManufacturerCode(context)));
                    }
                } else {
                    mfg.setText(String.valueOf(currentItem.getManufacturerCode(context)));
                }

            } else {
                mfg.setText(String.valueOf(currentItem.getManufacturerCode(context)));
            }

            // Formatted as currency for the default locale, so 12.5 shows as $12.50 in a US
            // locale.
            unitPrice.setText(NumberFormat.getCurrencyInstance().format(currentItem.getUnitPrice()));
            minimum.setText(String.valueOf(currentItem.getMinimum()));

            // The picture is shown and loaded only when the item has a picture path; otherwise it
            // stays GONE from the reset above.
            if (!StringUtil.isEmptyString(currentItem.getPicturePath())) {
                //Image loading goes through the Universal Image Loader.
                picture.setVisibility(View.VISIBLE);
                ImageUtil.setUpItemImage(context, picture, currentItem, displayImageOptions, (ImageLoadingListener) animateFirstListener);
            }

            // Items on the order get the translucent blue background and the On Order label. Other
            // items get color 0 (transparent) and a hidden label, which clears state left from a
            // recycled row.
            if (currentItems != null && currentItems.contains(currentItem.getRecordID())) {
                l.setBackgroundResource(R.color.rt_blue_trans_alpha);
                text.setVisibility(View.VISIBLE);
                text.setText("On Order");
            } else {
                l.setBackgroundColor(0);
                text.setVisibility(View.GONE);
            }

            // With no wish set, the icon is always hidden.
            if (wishSet != null && wishSet.contains(currentItem.getRecordID()))
                favoriteIcon.setVisibility(View.VISIBLE);
            else
                favoriteIcon.setVisibility(View.GONE);
        } else {
            // In grid mode the picture is loaded and shown whether or not a picture path is set,
            // so the empty-URI placeholder from displayImageOptions covers items without one.
            if (picture != null) {
                desc = (TextView) view.findViewById(R.id.catalog_select_item_description);
                desc.setText(StringUtil.left(currentItem.getDescription(), 15));
                mfg = (TextView) view.findViewById(R.id.catalog_select_item_manufacturer);
                if (mfg.getTag() != null) {
                    if (!StringUtil.isEmptyString(mfg.getTag().toString())) {
                        if (mfg.getTag().toString().equalsIgnoreCase("large_screen")) {
                            mfg.setText(String.valueOf(currentItem.getManufacturerName(context)));
                        } else {
                            mfg.setText(String.valueOf(currentItem.getManufacturerCode(context)));
                        }
                    } else {
                        mfg.setText(String.valueOf(currentItem.getManufacturerCode(context)));
                    }
                } else {
                    mfg.setText(String.valueOf(currentItem.getManufacturerCode(context)));
                }
                ImageUtil.setUpItemImage(context, picture, currentItem, displayImageOptions, animateFirstListener);
                unitPrice = (TextView) view.findViewById(R.id.catalog_select_item_unit_price);
                unitPrice.setText(NumberFormat.getCurrencyInstance().format(currentItem.getUnitPrice()));
                picture.setVisibility(View.VISIBLE);

            }
            // This only turns the overlay on; the reset above made it INVISIBLE, so items not on
            // the order keep it hidden.
            if (currentItems != null) {
                if (currentItems.contains(currentItem.getRecordID())) {
                    layer.setVisibility(View.VISIBLE);
                }
            }

            if (wishSet != null && wishSet.contains(currentItem.getRecordID()))
                favoriteIcon.setVisibility(View.VISIBLE);
            else
                favoriteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only on picture, the image view from the most recent bindView, whichever item that was.
     */
    public void refreshImages(Catalog catalog) {
        if (!StringUtil.isEmptyString(catalog.getPicturePath())) {
            picture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the on-order IDs; rows show the change the next time they are bound.
     */
    public void setItemsInOrder(ArrayList<Long> itemsInOrder) {
        this.currentItems = itemsInOrder;
    }

    /**
     * Replaces the favorite IDs in place. It needs wishSet, which only the five-argument
     * constructor creates.
     */
    public void updateFavorites(ArrayList<Long> favoriteIDs) {
        wishSet.clear();
        wishSet.addAll(favoriteIDs);
    }
}
