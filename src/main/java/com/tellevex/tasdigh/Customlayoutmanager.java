package com.tellevex.tasdigh;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.p0;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Linear layout manager that, in horizontal orientation, shrinks children as they move away from
 * the middle.
 */
public class Customlayoutmanager extends LinearLayoutManager {

    Boolean scalingDisabled;
    private Context context;
    private p0 smoothScroller;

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
    public boolean u() {
        return false;
    }

    @Override
    public int a(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        // scalingDisabled is a Boolean and is unboxed here, so a null passed to the second
        // constructor throws.
        if (scalingDisabled) {
            return super.a(dx, recycler, state);
        }
        // 0: horizontal orientation
        if (J() == 0) {
            int scrolled = super.a(dx, recycler, state);
            // Scale is 1 - 0.35 * min(d1, distance) / d1. With q() = 1000: mid is 500 and d1 is
            // 350; a child centred at 500 gets 1.0, at 325 it gets 0.825, and at 150 or further it
            // gets the minimum of 0.65.
            float mid = q() / 2.0f;
            float d1 = 0.7f * mid;
            for (int i = 0; i < e(); ++i) {
                View child = c(i);
                float childMid = ((i(child) + f(child)) / 2.0f);
                float scale =
                        1.0f + (-0.35000002f * (Math.min(d1, Math.abs(mid - childMid)) - 0.0f) / (d1 - 0.0f));
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        } else {
            return 0;
        }
    }

    @Override
    public void e(RecyclerView.v recycler, RecyclerView.a0 state) {
        super.e(recycler, state);
        // With dx 0 the scaling loop runs again after super.e, so children are scaled before the
        // first scroll.
        a(0, recycler, state);
    }

    @Override
    public boolean w() {
        return smoothScroller != null && smoothScroller.e();
    }

    public void setScrollSpeed(float millisecondsPerInch) {
        hasCustomSpeed = true;
        millisPerInch = millisecondsPerInch;
    }

    public void scrollToPositionSmoothly(RecyclerView recyclerView,
                                         RecyclerView.a0 state,
                                         final int position) {
        // While w() is true the running scroller is retargeted instead of replaced; while
        // smoothScroller is null, w() is false, so it is never null below.
        if (w()) {
            System.out.println("happened !");
        } else {
            smoothScroller = new p0(context) {
                @Override
                protected float a(DisplayMetrics displayMetrics) {
                    // Default 1200 ms per inch over densityDpi, for example 1200 / 480 = 2.5. A
                    // custom speed is consumed on first use, so setScrollSpeed affects only one
                    // computation.
                    float speed = 1200;
                    if (hasCustomSpeed) {
                        speed = millisPerInch;
                        hasCustomSpeed = false;
                    }
                    return speed / displayMetrics.densityDpi;
                }

                @Override
                public PointF a(int targetPosition) {
                    return Customlayoutmanager.this.i(targetPosition);
                }

                @Override
                protected int j() {
                    return 0;
                }
            };
        }
        System.out.println("SmothScrolling called !");
        smoothScroller.c(position);
        b(smoothScroller);
    }

}
