package com.android.reptime.reports;

import android.content.Context;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.util.StringUtil;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Chart marker that shows the selected point's value as a dollar amount, centred above the point.
 */
public class DollarValueMarkerView extends MarkerView {

    private TextView txtValue;

    /**
     * @param context The context of the chart.
     * @param layoutResource The marker layout; it must hold the TextView marker_view_value_text.
     */
    public DollarValueMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        txtValue = (TextView) findViewById(R.id.marker_view_value_text);
    }

    /**
     * Shows the Y value (the monthly order total) of the selected entry as currency.
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        txtValue.setText(StringUtil.formatCurrency(e.getY()));
        super.refreshContent(e, highlight);
    }

    /**
     * Centres the marker horizontally and places it above the point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
