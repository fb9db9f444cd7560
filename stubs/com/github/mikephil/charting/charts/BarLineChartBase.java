// Stand-in for MPAndroidChart's chart base class (not served by any registry): a plain View that keeps the data,
// axes, legend, description and marker it is given and draws the axes and legend simply with a Canvas.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * A chart with an x axis, left and right y axes and a legend. Without data it shows "No chart data available.".
 */
public class BarLineChartBase extends View {

    protected ChartData<? extends IDataSet> data;
    protected final float density;
    protected final RectF content = new RectF();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Animation progress along x (share of entries drawn) and y (scale of values), 0 to 1. */
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected Highlight highlight;

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private IMarker marker;
    private boolean drawGridBackground = true;
    private boolean autoScaleMinMaxEnabled;
    private boolean scaleXEnabled = true;
    private boolean touchEnabled = true;
    private float borderWidth = 1f;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        legend.setTextSize(11f * density);
        description.setTextSize(8f * density);
        xAxis.setTextSize(10f * density);
        axisLeft.setTextSize(10f * density);
        axisRight.setTextSize(10f * density);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Draws a light grey background behind the plotted area when true. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Kept as given; this chart does not zoom, so the y range always covers all the data. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        autoScaleMinMaxEnabled = enabled;
    }

    /** Kept as given; this chart does not zoom. */
    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    /** When true, touching the chart selects the nearest entry and shows the marker there. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Kept as given; this chart draws no border. */
    public void setBorderWidth(float width) {
        borderWidth = width;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    /** Draws the data growing from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Draws the values rising from zero over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Sets the data, clears the selection and redraws. */
    protected void setChartData(ChartData<? extends IDataSet> data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /** @return The x pixel of an x value (valid after the last onDraw). */
    protected float toPixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    /** @return The y pixel of a y value, scaled by the y animation (valid after the last onDraw). */
    protected float toPixelY(float y) {
        return content.bottom - (y * phaseY - yMin) / (yMax - yMin) * content.height();
    }

    /**
     * Works out the ranges and the plotted area, then draws the grid background, axes and legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(null);
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12f * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        xMin = data.getXMin();
        xMax = Math.max(data.getXMax(), xMin + 1f);
        yMin = axisLeft.getAxisMinimum(data.getYMin());
        yMax = Math.max(axisLeft.getAxisMaximum(data.getYMax()), yMin + 1f);

        float gap = 4f * density;
        float xLabelHeight = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() + gap : 0;
        float legendHeight = legend.isEnabled() ? legend.getTextSize() + 2 * gap : 0;
        content.set(gap + labelWidth(axisLeft), gap, getWidth() - gap - labelWidth(axisRight),
                getHeight() - gap - legendHeight);
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            content.top += xLabelHeight;
        } else {
            content.bottom -= xLabelHeight;
        }

        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas, gap);
        drawYAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, content.left - gap);
        drawYAxis(canvas, axisRight, content.right, Paint.Align.LEFT, content.right + gap);
        if (legend.isEnabled()) {
            drawLegend(canvas, gap);
        }
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        applyTextStyle(axis);
        return paint.measureText(axis.getFormattedLabel(axis.getAxisMaximum(data.getYMax()))) + 4f * density;
    }

    private void applyTextStyle(AxisBase axis) {
        paint.setTextSize(axis.getTextSize());
        paint.setTypeface(axis.getTypeface());
    }

    private void drawXAxis(Canvas canvas, float gap) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? content.bottom : content.top;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        for (float value : xAxis.getLabelValues(xMin, xMax)) {
            float x = toPixelX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                applyTextStyle(xAxis);
                paint.setTextAlign(Paint.Align.CENTER);
                float labelY = bottom ? lineY + gap + xAxis.getTextSize() : lineY - gap;
                canvas.drawText(xAxis.getFormattedLabel(value), x, labelY, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, lineY, content.right, lineY, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float labelX) {
        if (!axis.isEnabled()) {
            return;
        }
        float min = axis.getAxisMinimum(data.getYMin());
        float max = Math.max(axis.getAxisMaximum(data.getYMax()), min + 1f);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        for (float value : axis.getLabelValues(min, max)) {
            float y = content.bottom - (value - min) / (max - min) * content.height();
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                applyTextStyle(axis);
                paint.setTextAlign(align);
                canvas.drawText(axis.getFormattedLabel(value), labelX, y + axis.getTextSize() / 3f, paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
        }
    }

    /** One colour box and label per data set, along the bottom edge. */
    private void drawLegend(Canvas canvas, float gap) {
        paint.setTextSize(legend.getTextSize());
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        float size = legend.getTextSize();
        float x = content.left;
        float y = getHeight() - gap;
        for (IDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            canvas.drawRect(x, y - size, x + size, y, paint);
            x += size + gap;
            paint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), x, y, paint);
            x += paint.measureText(set.getLabel()) + 3 * gap;
        }
    }

    /**
     * Draws the highlight line and the marker of the selected entry. Subclasses call it after their data.
     */
    protected void drawMarker(Canvas canvas) {
        if (highlight == null) {
            return;
        }
        float x = toPixelX(highlight.getX());
        float y = toPixelY(highlight.getY());
        paint.setColor(data.getDataSets().get(highlight.getDataSetIndex()).getHighLightColor());
        paint.setStrokeWidth(density);
        canvas.drawLine(x, content.top, x, content.bottom, paint);
        if (marker != null) {
            marker.draw(canvas, x, y);
        }
    }

    /**
     * With touch enabled, a touch selects the entry whose point is nearest and refreshes the marker for it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || content.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            Entry nearest = null;
            int nearestSet = 0;
            double nearestDistance = Double.MAX_VALUE;
            List<? extends IDataSet> sets = data.getDataSets();
            for (int s = 0; s < sets.size(); s++) {
                for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                    Entry entry = sets.get(s).getEntryForIndex(i);
                    double distance = Math.hypot(toPixelX(entry.getX()) - event.getX(),
                            toPixelY(entry.getY()) - event.getY());
                    if (distance < nearestDistance) {
                        nearest = entry;
                        nearestSet = s;
                        nearestDistance = distance;
                    }
                }
            }
            if (nearest != null) {
                highlight = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
                if (marker != null) {
                    marker.refreshContent(nearest, highlight);
                }
                invalidate();
            }
        }
        return true;
    }
}
