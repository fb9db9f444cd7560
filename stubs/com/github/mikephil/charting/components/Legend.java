// Stand-in for MPAndroidChart's Legend (not served by any registry): the legend under a chart, one colour box and
// label per data set.
package com.github.mikephil.charting.components;

/**
 * The legend of a chart.
 */
public class Legend extends ComponentBase {
}
