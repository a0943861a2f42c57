// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the data of a bar chart. b(float) = setBarWidth (in x units, default 0.85).
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }

    /** setBarWidth */
    public void b(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
