// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// an axis of a bar chart. Short names as the app calls them: b(boolean) = setDrawGridLines,
// d(float) = setGranularity, c(int) = setLabelCount, c(float) = setAxisMinimum (two different
// methods: c(10) is a label count), b(float) = setAxisMaximum, a(Typeface) = setTypeface,
// a(LimitLine) = addLimitLine; a(boolean) = setEnabled comes from ComponentBase.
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

    /** setDrawGridLines */
    public void b(boolean enabled) {
        drawGridLines = enabled;
    }

    /** setGranularity */
    public void d(float granularity) {
        this.granularity = granularity;
    }

    /** setLabelCount */
    public void c(int count) {
        labelCount = Math.max(2, count);
    }

    /** setAxisMinimum */
    public void c(float min) {
        axisMinimum = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
        axisMaximum = max;
    }

    /** setTypeface */
    public void a(Typeface typeface) {
        this.typeface = typeface;
    }

    /** addLimitLine */
    public void a(LimitLine line) {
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
