/*
 * FrameLayout whose measured height is its content height times expansion, which runs from 0 to 1.
 * setExpanded drives expansion, either at once or through a ValueAnimator, and every step calls
 * requestLayout so onMeasure applies the new height. The layout is GONE whenever it is collapsed
 * and at rest.
 */
package com.tellevex.tasdigh.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout that shows its content only while expanded. It starts collapsed (GONE); expand() and
 * collapse() animate the height once the layout is on screen and switch at once before that.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION_MS = 300;

    /**
     * expanded is the target state and changes immediately. expansion is the current height
     * fraction and follows it.
     */
    private boolean expanded;
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        // Repeated expand or collapse calls are ignored.
        if (expand == expanded) return;
        expanded = expand;
        // A running animation is cancelled before a new one starts, so two animators never write
        // expansion at once.
        if (animator != null) animator.cancel();
        // The layout must be VISIBLE before expanding, or it would not be measured or drawn while
        // it grows.
        if (expand) setVisibility(VISIBLE);
        boolean onScreen = ViewCompat.isAttachedToWindow(this) && getParent() instanceof View
                && ViewCompat.isLaidOut((View) getParent());
        if (!onScreen) {
            setExpansion(expand ? 1f : 0f);
            return;
        }
        // The animation starts from the current expansion, so reversing midway continues from the
        // current height without a jump.
        animator = ValueAnimator.ofFloat(expansion, expand ? 1f : 0f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also ends the animation. Checking expanded here stops a collapse
                // cancelled by a new expand from hiding the layout.
                if (!expanded) setVisibility(GONE);
            }
        });
        animator.start();
    }

    private void setExpansion(float value) {
        expansion = value;
        // A collapse that finishes at 0, instantly or animated, hides the layout.
        if (!expanded && value == 0f) setVisibility(GONE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: content measured at 200 px with expansion 0.5 gives a height of 100 px.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
