// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// an axis of a bar chart.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;
    private float granularity;
    private int labelCount = 6;
    private Float axisMinimum;
    private Float axisMaximum;
    private Typeface typeface;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        // Only the lower bound of 2 is kept here; the library also caps the label count at 25.
        labelCount = Math.max(2, count);
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public float getGranularity() {
        return granularity;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /** The set minimum, or {@code auto} when none was set. */
    public float getAxisMinimum(float auto) {
        return axisMinimum != null ? axisMinimum : auto;
    }

    /** The set maximum, or {@code auto} when none was set. */
    public float getAxisMaximum(float auto) {
        return axisMaximum != null ? axisMaximum : auto;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }
}
