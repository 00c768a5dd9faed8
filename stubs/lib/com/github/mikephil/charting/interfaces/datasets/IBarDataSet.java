// Stand-in for MPAndroidChart's bar data set interface (the served library is not available): what the
// chart reads from a set of bars to draw them.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    /** The colour of the bar at index; the colours repeat when there are fewer than bars. */
    int getColor(int index);

    /** Null when the values are drawn as plain numbers. */
    ValueFormatter getValueFormatter();

    /** The share of each bar's slot left empty between bars, in percent. */
    float getBarSpacePercent();
}
