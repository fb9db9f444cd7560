// Stand-in for MPAndroidChart's YAxis (not served by any registry): a left or right y axis.
package com.github.mikephil.charting.components;

/**
 * A y axis; the chart has one on each side.
 */
public class YAxis extends AxisBase {
}
