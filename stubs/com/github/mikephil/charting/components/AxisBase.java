// Stand-in for MPAndroidChart's AxisBase (not served by any registry): the settings shared by the x and y axes,
// and the label values they lead to.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * Range, labels, lines and label format of an axis.
 */
public class AxisBase extends ComponentBase {

    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("#,##0.##");

    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private IAxisValueFormatter valueFormatter;
    private Float axisMinimum;
    private Float axisMaximum;

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /**
     * @param count The number of labels.
     * @param force true: exactly count labels from the minimum to the maximum; false: about count labels at a
     *              rounded interval.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    /** Fixes the lowest value of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    /** Fixes the highest value of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** @return The fixed minimum, or dataMin when none was set. */
    public float getAxisMinimum(float dataMin) {
        return axisMinimum != null ? axisMinimum : dataMin;
    }

    /** @return The fixed maximum, or dataMax when none was set. */
    public float getAxisMaximum(float dataMax) {
        return axisMaximum != null ? axisMaximum : dataMax;
    }

    /**
     * @return The values that get a label between min and max.
     */
    public float[] getLabelValues(float min, float max) {
        if (labelCount < 2) {
            return new float[]{min};
        }
        float interval = (max - min) / (labelCount - 1);
        float first = min;
        if (!forceLabels) {
            float magnitude = (float) Math.pow(10, Math.floor(Math.log10(interval)));
            interval = (float) Math.ceil(interval / magnitude) * magnitude;
            first = (float) Math.ceil(min / interval) * interval;
        }
        int count = forceLabels ? labelCount : (int) Math.floor((max - first) / interval) + 1;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i * interval;
        }
        return values;
    }

    /**
     * @return The label text of value, from the value formatter if one was set.
     */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : DEFAULT_FORMAT.format(value);
    }
}
