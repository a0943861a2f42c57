// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the bars of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
