// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the data of a bar chart; the bar width is in x units, default 0.85.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
