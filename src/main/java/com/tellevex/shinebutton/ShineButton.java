/*
 * Draws a five-pointed star whose fill shows a checked flag. After a click that checks it, and
 * only when the shine is enabled, eight fading dots move outward. performClick flips the state,
 * stamps the animation start and then lets View run the listener. onDraw paints the star and,
 * while the stamp is set, draws the frame for the elapsed fraction and schedules the next frame
 * itself until 400 ms have passed.
 */
package com.tellevex.shinebutton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A star that can be checked. A click toggles the checked state first and then runs the click
 * listener, so the listener reads the new state from {@link #isChecked()}. After {@link #init}
 * a click that checks the star also sends a short shine of sparks around it.
 */
public class ShineButton extends View {

    private static final long SHINE_MS = 400;
    private static final int OFF_COLOR = Color.parseColor("#BDBDBD");
    private static final int ON_COLOR = Color.parseColor("#FFC107");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private boolean checked;
    private boolean shineEnabled;
    /**
     * -1 means no shine is running; otherwise it holds the uptime at which the shine began.
     */
    private long shineStart = -1;

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** Turns on the shine shown when a click checks the star. */
    public void init(Activity activity) {
        // Any non-null activity enables the shine; the activity itself is not kept.
        shineEnabled = activity != null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Setting the state from code stops a running shine.
        shineStart = -1;
        invalidate();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        // Stamped after setChecked, because setChecked resets the stamp to -1.
        if (checked && shineEnabled) shineStart = SystemClock.uptimeMillis();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40 dp, for example 120 px at density 3, unless the parent's measure spec forces
        // another size.
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A five-pointed star filling 70% of the smaller side, leaving room for the sparks.
        float cx = w / 2f, cy = h / 2f, outer = Math.min(w, h) * 0.35f, inner = outer * 0.45f;
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Steps of 36 degrees starting at minus 90, so i = 0 is the top point. Even i lie on
            // the outer radius and odd i on the inner one.
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawPath(star, paint);
        if (shineStart < 0) return;
        // Example: 100 ms in, t is 0.25, so alpha is 191 and the dots sit at 0.6125 times reach.
        float t = (SystemClock.uptimeMillis() - shineStart) / (float) SHINE_MS;
        if (t >= 1f) {
            // Clearing the stamp makes later draws skip the shine until the next checking click.
            shineStart = -1;
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, reach = Math.min(cx, cy);
        // This only dims the dot frame; the next onDraw's setColor restores full alpha for the
        // star.
        paint.setAlpha(Math.round(255 * (1f - t)));
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * i / 4;
            float r = reach * (0.5f + 0.45f * t);
            canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)),
                    reach * 0.08f, paint);
        }
        // The next frame is requested only while the shine runs, so redrawing stops once t reaches
        // 1.
        postInvalidateOnAnimation();
    }
}
