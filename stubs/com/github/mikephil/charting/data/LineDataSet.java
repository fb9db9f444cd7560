// Stand-in for MPAndroidChart's LineDataSet (not served by any registry): keeps its entries, label and styling.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * The entries of one line and how it is drawn.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int color = Color.DKGRAY;
    private int circleColor = Color.DKGRAY;
    private int highLightColor = Color.GRAY;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        // A null entries list is kept as given, so getEntryCount and the min/max scans then throw;
        // the library's data set puts an empty list in its place.
        this.entries = entries;
        this.label = label;
    }

    /** @param lineWidth The width in dp. */
    public void setLineWidth(float lineWidth) {
        // Any width is stored as given, where the library clamps it to the range 0 to 10 dp.
        this.lineWidth = lineWidth;
    }

    /** @param circleRadius The radius in dp. */
    public void setCircleRadius(float circleRadius) {
        // Any radius is stored, where the library ignores a radius below 1 dp and logs an error.
        this.circleRadius = circleRadius;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getHighLightColor() {
        return highLightColor;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (Entry entry : entries) {
            min = Math.min(min, entry.getX());
        }
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            max = Math.max(max, entry.getX());
        }
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry entry : entries) {
            min = Math.min(min, entry.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry entry : entries) {
            max = Math.max(max, entry.getY());
        }
        return max;
    }
}
