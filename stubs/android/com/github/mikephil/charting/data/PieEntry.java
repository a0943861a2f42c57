// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// one pie slice.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        super(0f, value, null);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
