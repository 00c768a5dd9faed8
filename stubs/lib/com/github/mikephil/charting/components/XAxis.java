// Stand-in for MPAndroidChart's x axis (the served library is not available): the bar labels, drawn above
// or below the bars. Only the members the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /** Where the labels go; BOTH_SIDED and the INSIDE variants are drawn as their outer side. */
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
