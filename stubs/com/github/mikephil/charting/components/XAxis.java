// Stand-in for MPAndroidChart's XAxis (not served by any registry): the x axis and where its labels go.
package com.github.mikephil.charting.components;

/**
 * The x axis of a chart.
 */
public class XAxis extends AxisBase {

    /** Where the x axis labels are drawn. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
