// Stand-in for MPAndroidChart's IMarker (not served by any registry): what a chart needs from the view it shows
// over a selected entry.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A marker drawn at the selected entry.
 */
public interface IMarker {

    /** @return The offset in pixels of the marker's top-left corner from the entry's point. */
    MPPointF getOffset();

    /** Shows the given entry. */
    void refreshContent(Entry e, Highlight highlight);

    /** Draws the marker for the point (posX, posY) in pixels. */
    void draw(Canvas canvas, float posX, float posY);
}
