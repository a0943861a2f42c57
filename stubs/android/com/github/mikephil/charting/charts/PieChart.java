// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// a ring of slices in the data set's colours, the formatted values on the slices, a hole and a
// translucent circle around it. The stand-in neither rotates nor highlights slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart {

    /**
     * The hole is fixed at half the radius here; the library also defaults to 50 percent but lets
     * callers change it through setHoleRadius.
     */
    private static final float HOLE_RADIUS_PERCENT = 50f;

    private ChartData<IPieDataSet> data;
    private boolean drawSliceText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float transparentCircleRadiusPercent = 55f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes any ChartData of pie data sets, PieData included (the app passes both). */
    public void setData(ChartData<IPieDataSet> data) {
        this.data = data;
        invalidate();
    }

    public ChartData<IPieDataSet> getData() {
        return data;
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        // The stand-in pie does not spin, so there is no drag deceleration to set.
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    @Override
    protected boolean hasData() {
        return data != null && !data.getDataSets().isEmpty() && data.getDataSets().get(0).getEntryCount() > 0;
    }

    @Override
    protected void drawChart(Canvas canvas, float phaseY) {
        IPieDataSet set = data.getDataSets().get(0);
        float left = getPaddingLeft() + extraLeft, top = getPaddingTop() + extraTop;
        float width = getWidth() - getPaddingRight() - extraRight - left;
        float height = getHeight() - getPaddingBottom() - extraBottom - top;
        float cx = left + width / 2, cy = top + height / 2;
        float radius = Math.min(width, height) / 2 - dp(set.getSelectionShift());
        if (radius <= 0) return;
        float holeRadius = drawHole ? radius * HOLE_RADIUS_PERCENT / 100f : 0f;
        RectF outer = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF inner = new RectF(cx - holeRadius, cy - holeRadius, cx + holeRadius, cy + holeRadius);

        float total = 0;
        int visible = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float y = set.getEntryForIndex(i).getY();
            if (y > 0) {
                total += y;
                visible++;
            }
        }
        if (total <= 0) return;
        // The gap between slices, as an angle at the outer edge; a single slice has no gap.
        float gap = visible > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;

        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        float[] mids = new float[set.getEntryCount()];
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f * phaseY;
            mids[i] = angle + sweep / 2;
            if (sweep > 0) {
                paint.setColor(set.getColor(i));
                canvas.drawPath(slice(cx, cy, radius, holeRadius, outer, inner,
                        angle + gap / 2, Math.max(0f, sweep - gap)), paint);
            }
            angle += sweep;
        }

        if (drawHole) {
            Path ring = new Path();
            ring.setFillType(Path.FillType.EVEN_ODD);
            ring.addCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, Path.Direction.CW);
            ring.addCircle(cx, cy, holeRadius, Path.Direction.CW);
            paint.setColor(Color.argb(105, 255, 255, 255));
            canvas.drawPath(ring, paint);
            if (Color.alpha(holeColor) > 0) {
                paint.setColor(holeColor);
                canvas.drawCircle(cx, cy, holeRadius, paint);
            }
        }

        // The values (and, when enabled, the labels) sit in the middle of the ring.
        float labelRadius = drawHole ? (radius + holeRadius) / 2 : radius * 0.64f;
        paint.setTypeface(set.getValueTypeface());
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            if (entry.getY() <= 0) continue;
            double rad = Math.toRadians(mids[i]);
            float x = cx + (float) (labelRadius * Math.cos(rad)), y = cy + (float) (labelRadius * Math.sin(rad));
            String text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(entry.getY(), entry, 0, viewPortHandler)
                    : String.valueOf(entry.getY());
            // Values are always drawn in black here, which is the library's default value colour;
            // the library lets each data set choose its own.
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(set.getValueTextSize()));
            if (drawSliceText && entry.getLabel() != null) {
                float lineHeight = paint.getFontSpacing();
                drawCentredText(canvas, text, x, y - lineHeight / 2);
                paint.setColor(Color.WHITE);
                paint.setTextSize(dp(13));
                drawCentredText(canvas, entry.getLabel(), x, y + lineHeight / 2);
            } else {
                drawCentredText(canvas, text, x, y);
            }
        }
    }

    private static Path slice(float cx, float cy, float radius, float holeRadius, RectF outer, RectF inner,
                              float start, float sweep) {
        Path path = new Path();
        if (sweep >= 359.99f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            if (holeRadius > 0) path.addCircle(cx, cy, holeRadius, Path.Direction.CW);
            return path;
        }
        path.arcTo(outer, start, sweep);
        if (holeRadius > 0) path.arcTo(inner, start + sweep, -sweep);
        else path.lineTo(cx, cy);
        path.close();
        return path;
    }
}
