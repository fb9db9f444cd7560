// Stand-in for MPAndroidChart's ColorTemplate (not served by any registry): colour helpers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * Colour helpers for charts.
 */
public class ColorTemplate {

    /**
     * @param hex A colour written as "#RRGGBB".
     * @return The opaque colour int.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
