// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the slices of a pie; slice space and selection shift in dp.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {

    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) {
        // The space is stored without limits here, while the library clamps it to between 0 and 20
        // dp.
        sliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }

    @Override
    public float getSelectionShift() {
        return selectionShift;
    }
}
