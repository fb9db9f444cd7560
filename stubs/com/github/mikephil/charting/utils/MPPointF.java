// Stand-in for MPAndroidChart's MPPointF (not served by any registry): a float x/y pair, e.g. a marker offset.
package com.github.mikephil.charting.utils;

/**
 * A point in pixels.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
