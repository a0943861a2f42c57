/*
 * Horizontal linear layout manager that, after every scroll and layout pass, scales each child by
 * its distance from the centre unless scalingDisabled is set. Smooth scrolls go through one
 * LinearSmoothScroller that is made once and kept. A speed set with setScrollSpeed() is used for a
 * single speed calculation, after which the default of 1200 ms per inch returns.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;
import android.view.View;

public class Customlayoutmanager extends LinearLayoutManager {

    /**
     * A boxed Boolean; the one-argument constructor sets false, and passing null to the other
     * constructor would throw when scrolling unboxes it.
     */
    Boolean scalingDisabled;
    private Context context;
    private LinearSmoothScroller smoothScroller;

    private float millisPerInch;
    private boolean hasCustomSpeed;

    public Customlayoutmanager(Context context) {
        super(context);
        this.context = context;
        this.scalingDisabled = false;
    }

    public Customlayoutmanager(Context context, Boolean scalingDisabled) {
        super(context);
        this.context = context;
        this.scalingDisabled = scalingDisabled;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Turning off predictive animations keeps RecyclerView from doing a pre-layout pass for
        // item animations under this manager.
        return false;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (scalingDisabled) {
            // With scaling disabled, children keep whatever scale they last had, and only the
            // plain scroll runs.
            return super.scrollHorizontallyBy(dx, recycler, state);
        }
        if (getOrientation() == HORIZONTAL) {
            // The scroll runs first, so the decorated left and right edges read below already
            // reflect the new offset.
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            // Scale is 1 - 0.35 * min(d1, distance) / d1. With getWidth() = 1000: mid is 500 and d1
            // is 350; a child centred at 500 gets 1.0, at 325 it gets 0.825, and at 150 or further
            // it gets the minimum of 0.65.
            float mid = getWidth() / 2.0f;
            float d1 = 0.7f * mid;
            for (int i = 0; i < getChildCount(); ++i) {
                View child = getChildAt(i);
                float childMid = ((getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f);
                float scale =
                        1.0f + (-0.35000002f * Math.min(d1, Math.abs(mid - childMid)) / d1);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            // In vertical orientation, horizontal scrolling is refused by reporting 0 pixels
            // consumed.
            return 0;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When scaling is disabled, the extra call just passes a dx of 0 to the plain scroll.
        super.onLayoutChildren(recycler, state);
        // With dx 0 the scaling loop runs again after super.onLayoutChildren, so children are
        // scaled before the first scroll.
        scrollHorizontallyBy(0, recycler, state);
    }

    @Override
    public boolean isSmoothScrolling() {
        // False both before the first smooth scroll and after the scroller stops running.
        return smoothScroller != null && smoothScroller.isRunning();
    }

    public void setScrollSpeed(float millisecondsPerInch) {
        hasCustomSpeed = true;
        // Only the next speed calculation uses this value; calculateSpeedPerPixel then clears
        // hasCustomSpeed.
        millisPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView,
                                         RecyclerView.State state,
                                         final int position) {
        // While isSmoothScrolling() is true the running scroller is retargeted instead of
        // replaced; while smoothScroller is null, isSmoothScrolling() is false, so it is never
        // null below.
        if (isSmoothScrolling()) {
            System.out.println("happened !");
        } else {
            smoothScroller = new LinearSmoothScroller(context) {
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    float speed = 1200;
                    if (hasCustomSpeed) {
                        speed = millisPerInch;
                        hasCustomSpeed = false;
                    }
                    // Returns milliseconds per pixel: the default 1200 ms per inch on a 480 dpi
                    // screen gives 2.5 ms per pixel.
                    return speed / displayMetrics.densityDpi;
                }

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // Direction vectors come from LinearLayoutManager, so they follow its
                    // orientation and layout direction.
                    return Customlayoutmanager.this.computeScrollVectorForPosition(targetPosition);
                }

                @Override
                protected int getHorizontalSnapPreference() {
                    // SNAP_TO_ANY scrolls only as far as needed to bring the target fully into
                    // view, instead of aligning it to a fixed edge.
                    return SNAP_TO_ANY;
                }
            };
        }
        System.out.println("SmothScrolling called !");
        // The same scroller object is retargeted and restarted, so a running scroll takes the new
        // position.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

}
