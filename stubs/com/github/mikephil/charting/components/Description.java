// Stand-in for MPAndroidChart's Description (not served by any registry): the chart description, which callers
// only switch off; this stand-in has no description text to draw.
package com.github.mikephil.charting.components;

/**
 * The description component of a chart.
 */
public class Description extends ComponentBase {
}
