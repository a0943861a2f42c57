// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// a y axis (left or right side of a bar chart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
