/*
 * Custom view that draws three dots in a row, each growing and shrinking over a 750 ms cycle. The
 * dot sizes come from the time since startTime, and every frame asks for the next one. show()
 * restarts the cycle and makes the view visible, and hide() sets it to GONE.
 */
package com.tellevex.tasdigh.aviLoading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Loading indicator: three dots that pulse one after another while the view is shown. */
public class AVLoadingIndicatorView2 extends View {

    private static final long PERIOD_MS = 750;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = SystemClock.uptimeMillis();

    public AVLoadingIndicatorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#0B7A84"));
    }

    public void show() {
        // Resetting startTime starts each show at the same point in the pulse.
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 60 × 20 dp. At that size w/6 and h/2 are both 10 dp, so the
        // full-size dots just touch.
        setMeasuredDimension(resolveSize(Math.round(60 * density), widthMeasureSpec),
                resolveSize(Math.round(20 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxRadius = Math.min(w / 6f, h / 2f);
        // elapsed is the fraction of the current 750 ms cycle, from 0 up to just under 1.
        float elapsed = (SystemClock.uptimeMillis() - startTime) % PERIOD_MS / (float) PERIOD_MS;
        for (int i = 0; i < 3; i++) {
            // Each dot grows and shrinks once per period, a third of a period after the one before.
            float phase = (elapsed - i / 3f + 1f) % 1f;
            // Example at elapsed 0: dot 0 has phase 0 and scale 1. Dots 1 and 2 have phase 2/3 and
            // 1/3, so |cos| is 0.5 and the scale is 0.65. The smallest scale, 0.3, comes at phase
            // 0.5.
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.cos(Math.PI * phase));
            // Dot centres sit at 1/6, 3/6 and 5/6 of the padded width.
            canvas.drawCircle(getPaddingLeft() + w * (2 * i + 1) / 6f, getPaddingTop() + h / 2f,
                    maxRadius * scale, paint);
        }
        // Drawing stops by itself once the view is hidden or detached.
        postInvalidateOnAnimation();
    }
}
