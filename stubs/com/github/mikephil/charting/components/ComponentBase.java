// Stand-in for MPAndroidChart's ComponentBase (not served by any registry): the enabled flag and text style
// shared by axes, legend and description.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Enabled flag, text size and typeface of a chart component.
 */
public class ComponentBase {

    private boolean enabled = true;
    private float textSize;
    private Typeface typeface;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** @param textSize The text size in pixels. */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
