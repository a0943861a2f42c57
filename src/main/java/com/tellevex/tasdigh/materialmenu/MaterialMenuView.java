/*
 * View that owns one MaterialMenuDrawable, centres it at its intrinsic 24 dp size, and draws it.
 * setIconState and getDrawable let callers set the drawable's offset, and the drawable redraws
 * this view through its callback.
 */
package com.tellevex.tasdigh.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** Clickable action-bar view that shows a {@link MaterialMenuDrawable} centred in its bounds. */
public class MaterialMenuView extends View {

    private final MaterialMenuDrawable drawable;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new MaterialMenuDrawable(getResources());
        // With the view as callback, invalidateSelf in the drawable invalidates this view,
        // together with verifyDrawable below.
        drawable.setCallback(this);
        setClickable(true);
    }

    public MaterialMenuDrawable getDrawable() {
        return drawable;
    }

    /** Snaps the icon to the burger or the arrow. */
    public void setIconState(MaterialMenuDrawable.IconState state) {
        drawable.setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW,
                state == MaterialMenuDrawable.IconState.ARROW ? 1f : 0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 48 dp square, a larger touch area around the 24 dp icon.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int iw = drawable.getIntrinsicWidth(), ih = drawable.getIntrinsicHeight();
        // Example at density 1 with a 48 × 48 view: the bounds are 12 to 36 on both axes, centring
        // the 24 × 24 icon.
        drawable.setBounds((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the owned drawable lets its invalidations reach this view.
        return who == drawable || super.verifyDrawable(who);
    }
}
