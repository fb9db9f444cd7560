// Stand-in for MPAndroidChart's BarChart (not served by any registry): the app only looks it up and gives it no
// data, so it shows the chart base's "No chart data available." text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bar chart.
 */
public class BarChart extends BarLineChartBase {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
