// Stand-in for MPAndroidChart's y axis (the served library is not available): a value axis at the left or
// right of the chart, with horizontal grid lines. Only the members the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
