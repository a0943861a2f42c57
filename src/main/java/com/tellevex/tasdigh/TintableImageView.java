/*
 * Keeps an ImageView's color filter in step with its drawable state, taking colors from a
 * ColorStateList given in XML or through setColorFilter(ColorStateList).
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Recolors its image from a ColorStateList for the current drawable state. The list is read from
 * attribute index 0 of R.styleable.TintableImageView.
 */
public class TintableImageView extends android.support.v7.widget.AppCompatImageView {
    /**
     * Null when the attribute is absent or the one-argument constructor is used;
     * drawableStateChanged then leaves the filter alone.
     */
    private ColorStateList tint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        tint = a.getColorStateList(R.styleable.TintableImageView_tintColorList);
        a.recycle();
    }

    private void applyTint() {
        // Colors not matched by the current state fall back to 0.
        setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    private void refreshTint() {
        setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful lists are re-applied, since a stateless list gives the same color for
        // every state.
        if (tint != null && tint.isStateful()) {
            refreshTint();
            applyTint();
        }
    }

    /**
     * Stores the list so later state changes reuse it, then applies the color for the current
     * state at once.
     */
    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }
}
