// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the bars of a bar chart. a(boolean) = setDrawValues, b(float) = setValueTextSize (dp).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /** setDrawValues */
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    /** setValueTextSize */
    public void b(float size) {
        setValueTextSize(size);
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
