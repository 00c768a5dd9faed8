// Stand-in for MPAndroidChart's axis base (the served library is not available): an axis that may draw
// grid lines across the chart. Only the members the app calls.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
