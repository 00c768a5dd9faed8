// Stand-in for MPAndroidChart's value formatter (the served library is not available): turns a bar's value
// into the text drawn above it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

public interface ValueFormatter {
    String getFormattedValue(float value, BarEntry entry, int dataSetIndex, BarChart chart);
}
