// Stand-in for MPAndroidChart's LineChart (not served by any registry): keeps the LineData it is given and draws
// each data set as a line with circles, scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

/**
 * A line chart.
 */
public class LineChart extends BarLineChartBase {

    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat("#,##0.##");

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the lines to show and redraws. */
    public void setData(LineData data) {
        setChartData(data);
    }

    /**
     * Draws axes and legend, then each line up to the x animation progress, then the marker.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        for (ILineDataSet set : ((LineData) data).getDataSets()) {
            int count = Math.round(set.getEntryCount() * phaseX);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(toPixelX(entry.getX()), toPixelY(entry.getY()));
                } else {
                    path.lineTo(toPixelX(entry.getX()), toPixelY(entry.getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(9f * density);
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = toPixelX(entry.getX());
                float y = toPixelY(entry.getY());
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawText(VALUE_FORMAT.format(entry.getY()), x,
                            y - set.getCircleRadius() * density - 2f * density, paint);
                }
            }
        }
        drawMarker(canvas);
    }
}
