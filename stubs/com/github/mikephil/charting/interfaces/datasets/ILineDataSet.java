// Stand-in for MPAndroidChart's ILineDataSet (not served by any registry): what LineChart reads from a line series.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set drawn as a line with a circle on each entry.
 */
public interface ILineDataSet extends IDataSet {

    /** @return The line width in dp. */
    float getLineWidth();

    /** @return The circle radius in dp. */
    float getCircleRadius();

    int getCircleColor();
}
