/*
 * Drawable for the action-bar menu icon. A single offset from 0 to 2 sets both the shape and the
 * rotation. draw() turns the offset into morph, which is 0 for the burger and 1 for the arrow, and
 * rotates the canvas by offset × 180°. MaterialMenuView owns it and sets the offset.
 */
package com.tellevex.tasdigh.materialmenu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The menu icon of the action bar: three lines (burger) that turn into an arrow while the drawer
 * opens. The transformation offset runs 0 = burger, 1 = arrow, 2 = burger again; the icon turns
 * half a circle per unit, so closing the drawer keeps turning the same way.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState { BURGER, ARROW }

    public enum Transformation { BURGER_ARROW }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Always kept between 0 and 2 by setTransformationOffset.
     */
    private float offset;

    MaterialMenuDrawable(Resources resources) {
        density = resources.getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2 * density);
    }

    public void setTransformationOffset(Transformation transformation, float value) {
        // Out-of-range values are clamped. An unchanged value causes no redraw.
        float clamped = Math.max(0f, Math.min(2f, value));
        if (clamped != offset) {
            offset = clamped;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX(), cy = getBounds().exactCenterY();
        float half = 9 * density, gap = 6 * density, head = 6.5f * density;
        // morph is 0 for the burger and 1 for the arrow (tip on the left before the turn).
        float morph = offset <= 1f ? offset : 2f - offset;
        float left = cx - half, right = cx + half;
        canvas.save();
        // At offset 1 the canvas turns 180°, so the arrow tip, drawn on the left, points right. At
        // offset 2 the full turn leaves the burger as it started.
        canvas.rotate(offset * 180f, cx, cy);
        // The middle line starts one dp further right as the arrow forms, so its round cap does
        // not stick past the tip.
        canvas.drawLine(left + morph * density, cy, right, cy, paint);
        for (int side = -1; side <= 1; side += 2) {
            // With density 1 and morph 0, the outer lines run from (left, cy∓6) to (right, cy∓6),
            // making three parallel lines. With morph 1 they run from (left, cy) to (left+6.5,
            // cy∓6.5), making 45° arrowheads that meet at the tip.
            float startY = cy + side * gap * (1 - morph);
            float endX = right + (left + head - right) * morph;
            float endY = cy + side * (gap + (head - gap) * morph);
            canvas.drawLine(left, startY, endX, endY, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(24 * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(24 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
