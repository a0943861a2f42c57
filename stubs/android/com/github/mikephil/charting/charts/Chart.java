// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves:
// the common part of PieChart and BarChart: a plain View that draws its data in onDraw with a
// y animation, and reports taps. Extra offsets are in dp.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected float extraLeft, extraTop, extraRight, extraBottom;
    protected Highlight highlight;
    protected OnChartValueSelectedListener selectionListener;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private boolean touchEnabled = true;
    private long animationStart;
    private int animationDuration;
    private Easing.EasingOption easing;
    private float downX, downY;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Null or empty clears the highlight. */
    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight is kept here, while the library keeps the whole array it is
        // given.
        highlight = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = dp(left);
        extraTop = dp(top);
        extraRight = dp(right);
        extraBottom = dp(bottom);
        invalidate();
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        this.easing = easing;
        animationDuration = durationMillis;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    /** Linear. */
    public void animateY(int durationMillis) {
        animateY(durationMillis, null);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Draws {@code text} centred on (x, y). */
    protected void drawCentredText(Canvas canvas, String text, float x, float y) {
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }

    protected abstract boolean hasData();

    /** Draws the data, with the values scaled by {@code phaseY} (0..1) of the running animation. */
    protected abstract void drawChart(Canvas canvas, float phaseY);

    /** A tap at (x, y) in view coordinates. */
    protected void onTap(float x, float y) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(null);
            paint.setTextSize(dp(12));
            paint.setColor(Color.rgb(247, 189, 51));
            drawCentredText(canvas, "No chart data available.", getWidth() / 2f, getHeight() / 2f);
            return;
        }
        float phase = 1f;
        if (animationDuration > 0) {
            float t = (SystemClock.uptimeMillis() - animationStart) / (float) animationDuration;
            if (t < 1f) {
                phase = Easing.apply(easing, Math.max(0f, t));
                postInvalidateOnAnimation();
            }
        }
        drawChart(canvas, phase);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return super.onTouchEvent(event);
        // This stub recognises only a tap that stays within the touch slop, while the library's
        // chart touch listeners also handle drag and zoom gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    onTap(event.getX(), event.getY());
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
