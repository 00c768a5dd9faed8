// Stand-in for MPAndroidChart's legend (the served library is not available): one coloured square and
// label per data set, under the chart. Only the members the app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
