// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// a horizontal line at a value; line width and text size in dp.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {

    private final float limit;
    private final String label;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        // The width is stored without limits here, while the library clamps it to between 0.2 and
        // 12 dp.
        lineWidth = width;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
