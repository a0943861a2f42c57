// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// bars at their x values, bar width from BarData, one colour per bar, the formatted value on top,
// the axes with their labels, grid lines and limit lines; a tap on a bar highlights it and calls
// the listener's onValueSelected(entry, highlight). The stand-in neither drags nor zooms.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;

public class BarChart extends Chart {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final DecimalFormat labelFormat = new DecimalFormat("#.##");
    private BarData data;
    // Content area and value ranges, worked out by computeGeometry() for drawing and for taps.
    private float left, top, right, bottom, xMin, xMax, yMin, yMax;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDragEnabled(boolean enabled) {
        // No dragging in the stand-in.
    }

    public void setScaleEnabled(boolean enabled) {
        // No zooming in the stand-in.
    }

    public void setScaleYEnabled(boolean enabled) {
        // No zooming in the stand-in.
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // No zooming in the stand-in.
    }

    @Override
    protected boolean hasData() {
        return data != null && !data.getDataSets().isEmpty() && data.getDataSets().get(0).getEntryCount() > 0;
    }

    /** Works out the value ranges and the content area; false when there is no room to draw. */
    private boolean computeGeometry() {
        // Only the first data set is measured, drawn and hit here, whereas the library's BarChart
        // handles every set in BarData.
        BarDataSet set = data.getDataSets().get(0);
        float barWidth = data.getBarWidth();
        float dataXMin = Float.MAX_VALUE, dataXMax = -Float.MAX_VALUE, dataYMin = 0, dataYMax = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            dataXMin = Math.min(dataXMin, e.getX());
            dataXMax = Math.max(dataXMax, e.getX());
            dataYMin = Math.min(dataYMin, e.getY());
            dataYMax = Math.max(dataYMax, e.getY());
        }
        xMin = xAxis.getAxisMinimum(dataXMin - barWidth / 2);
        xMax = xAxis.getAxisMaximum(dataXMax + barWidth / 2);
        yMin = axisLeft.getAxisMinimum(dataYMin);
        yMax = axisLeft.getAxisMaximum(dataYMax > dataYMin ? dataYMax + (dataYMax - dataYMin) * 0.1f : dataYMin + 1);
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;

        // Content area: the view less padding, extra offsets and room for labels.
        float axisTextSize = dp(10), margin = dp(8);
        left = getPaddingLeft() + extraLeft + margin;
        right = getWidth() - getPaddingRight() - extraRight - margin;
        top = getPaddingTop() + extraTop + margin;
        bottom = getHeight() - getPaddingBottom() - extraBottom - margin;
        paint.setTextSize(axisTextSize);
        float yLabelWidth = paint.measureText(labelFormat.format(yMax)) + dp(5);
        if (axisLeft.isEnabled()) left += yLabelWidth;
        if (axisRight.isEnabled()) right -= yLabelWidth;
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom -= paint.getFontSpacing() + dp(4);
            else top += paint.getFontSpacing() + dp(4);
        }
        if (set.isDrawValuesEnabled()) {
            paint.setTextSize(dp(set.getValueTextSize()));
            top += paint.getFontSpacing();
        }
        return right > left && bottom > top;
    }

    @Override
    protected void drawChart(Canvas canvas, float phaseY) {
        if (!computeGeometry()) return;
        BarDataSet set = data.getDataSets().get(0);
        float barWidth = data.getBarWidth();

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dp(1));
        drawYAxis(canvas, axisLeft, left, Paint.Align.RIGHT, left - dp(5));
        drawYAxis(canvas, axisRight, right, Paint.Align.LEFT, right + dp(5));
        drawXAxis(canvas);

        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry e = set.getEntryForIndex(i);
            float x0 = px(e.getX() - barWidth / 2), x1 = px(e.getX() + barWidth / 2);
            float yTop = py(yMin + (e.getY() - yMin) * phaseY), yBase = py(Math.max(yMin, Math.min(yMax, 0f)));
            paint.setColor(set.getColor(i));
            canvas.drawRect(x0, Math.min(yTop, yBase), x1, Math.max(yTop, yBase), paint);
            if (highlight != null && highlight.getX() == e.getX()) {
                paint.setColor(Color.argb(120, 0, 0, 0));
                canvas.drawRect(x0, Math.min(yTop, yBase), x1, Math.max(yTop, yBase), paint);
            }
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, 0, viewPortHandler)
                        : labelFormat.format(e.getY());
                // Value labels are always black here, whereas the library colours them with the
                // data set's value text colour.
                paint.setColor(Color.BLACK);
                paint.setTypeface(set.getValueTypeface());
                paint.setTextSize(dp(set.getValueTextSize()));
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text, (x0 + x1) / 2, Math.min(yTop, yBase) - dp(4), paint);
            }
        }

        for (LimitLine line : axisLeft.getLimitLines()) drawLimitLine(canvas, line);
        for (LimitLine line : axisRight.getLimitLines()) drawLimitLine(canvas, line);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float lineX, Paint.Align align, float textX) {
        float step = step(axis, yMax - yMin);
        paint.setTypeface(axis.getTypeface());
        paint.setTextSize(dp(10));
        paint.setTextAlign(align);
        for (float v = (float) Math.ceil(yMin / step) * step; v <= yMax + step / 1000; v += step) {
            if (axis.isDrawGridLinesEnabled()) {
                // Grid lines, labels and the axis line use fixed colours here, whereas the library
                // takes them from the axis settings.
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, py(v), right, py(v), paint);
            }
            if (axis.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                // Axis labels always use the #.## format here, whereas the library passes them
                // through the axis's value formatter.
                canvas.drawText(labelFormat.format(v), textX, py(v) - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
        if (axis.isEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(lineX, top, lineX, bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        float step = step(xAxis, xMax - xMin);
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = atBottom ? bottom : top;
        paint.setTypeface(xAxis.getTypeface());
        paint.setTextSize(dp(10));
        for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax + step / 1000; v += step) {
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px(v), top, px(v), bottom, paint);
            }
            if (xAxis.isEnabled()) {
                paint.setColor(Color.DKGRAY);
                float h = paint.getFontSpacing() / 2 + dp(4);
                drawCentredText(canvas, labelFormat.format(v), px(v), atBottom ? lineY + h : lineY - h);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(left, lineY, right, lineY, paint);
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line) {
        if (line.getLimit() < yMin || line.getLimit() > yMax) return;
        float y = py(line.getLimit());
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(dp(line.getLineWidth()));
        canvas.drawLine(left, y, right, y, paint);
        paint.setStrokeWidth(dp(1));
        if (line.getLabel() != null && !line.getLabel().isEmpty()) {
            paint.setColor(line.getTextColor());
            paint.setTextSize(dp(line.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), right - dp(4), y - dp(4), paint);
        }
    }

    /** Label spacing: range / label count rounded to one significant digit (above 5 goes to 10). */
    private static float step(AxisBase axis, float range) {
        double raw = range / axis.getLabelCount();
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        long digit = Math.round(raw / magnitude);
        double step = digit > 5 ? 10 * magnitude : Math.max(1, digit) * magnitude;
        return (float) Math.max(step, axis.getGranularity());
    }

    private float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void onTap(float x, float y) {
        if (!hasData() || !computeGeometry()) return;
        BarEntry hit = null;
        if (x >= left && x <= right && y >= top && y <= bottom) {
            BarDataSet set = data.getDataSets().get(0);
            float xValue = xMin + (x - left) / (right - left) * (xMax - xMin);
            for (int i = 0; i < set.getEntryCount() && hit == null; i++) {
                if (Math.abs(set.getEntryForIndex(i).getX() - xValue) <= data.getBarWidth() / 2) hit = set.getEntryForIndex(i);
            }
        }
        // A second tap on the highlighted bar selects it again here, whereas the library clears
        // the highlight and calls onNothingSelected.
        highlight = hit == null ? null : new Highlight(hit.getX(), hit.getY(), 0);
        invalidate();
        if (selectionListener == null) return;
        if (hit != null) selectionListener.onValueSelected(hit, highlight);
        else selectionListener.onNothingSelected();
    }
}
