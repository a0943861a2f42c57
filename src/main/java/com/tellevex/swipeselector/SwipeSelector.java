/*
 * Shows one entry as text and tracks a horizontal drag by hand instead of using a pager.
 * onTouchEvent moves the page with the finger and reports dragging and idle states to a ViewPager
 * listener. On release it selects the neighbour once the drag has passed a threshold. selectItemAt
 * rebinds the texts and calls onPageSelected only when the index actually changed; setItems resets
 * to index 0 without notifying.
 */
package com.tellevex.swipeselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one {@link SwipeItem} at a time (title over description). A horizontal swipe moves to the
 * neighbouring item the way a ViewPager pages: finger to the left shows the next index, finger to
 * the right the previous one. The page listener gets the item index as the position.
 */
public class SwipeSelector extends FrameLayout {

    private final LinearLayout page;
    private final TextView titleView;
    private final TextView descriptionView;
    private final int touchSlop;
    /**
     * Starts empty, so getSelectedItem returns null and bind shows blank text until setItems is
     * called.
     */
    private SwipeItem[] items = new SwipeItem[0];
    /**
     * Index into items; selectItemAt keeps it in range and setItems resets it to 0.
     */
    private int selected;
    private ViewPager.OnPageChangeListener listener;
    private float downX;
    private boolean dragging;

    public SwipeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        descriptionView = new TextView(context);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descriptionView.setTextColor(Color.parseColor("#757575"));
        page.addView(titleView);
        page.addView(descriptionView);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setItems(SwipeItem... items) {
        this.items = items;
        // No onPageSelected is sent here, even when the index moves back to 0.
        selected = 0;
        bind();
    }

    public void selectItemAt(int position) {
        // Out-of-range positions are ignored without error; with no items, every position is.
        if (position < 0 || position >= items.length) return;
        boolean changed = position != selected;
        selected = position;
        bind();
        if (changed && listener != null) listener.onPageSelected(position);
    }

    public SwipeItem getSelectedItem() {
        return items.length == 0 ? null : items[selected];
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void bind() {
        SwipeItem item = getSelectedItem();
        titleView.setText(item == null ? "" : item.title);
        descriptionView.setText(item == null ? "" : item.description);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Measured from the last down point. On ACTION_DOWN the value is stale and is not used.
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                // Returning true for the down event claims the gesture, so the following moves and
                // the up reach this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop counts as a tap rather than a drag, so small
                // jitter does not move the page.
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (listener != null) listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    boolean hasNeighbour = dx < 0 ? selected < items.length - 1 : selected > 0;
                    // Toward a missing neighbour the page moves only a third of the finger
                    // distance; for example, dx 90 px at the last item shows 30 px.
                    page.setTranslationX(hasNeighbour ? dx : dx / 3);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return true;
                dragging = false;
                int target = selected;
                // Example: width 600 px and slop 16 give max(32, 100) = 100 px needed to change
                // the item.
                float threshold = Math.max(2 * touchSlop, getWidth() / 6f);
                // A cancelled gesture never changes the item; the page only slides back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (dx < -threshold && selected < items.length - 1) target = selected + 1;
                    else if (dx > threshold && selected > 0) target = selected - 1;
                }
                if (target != selected) {
                    // The new item slides in from the side the finger moved away from.
                    page.setTranslationX(dx < 0 ? getWidth() : -getWidth());
                    selectItemAt(target);
                }
                page.animate().translationX(0).setDuration(200).start();
                if (listener != null) listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                return true;
            default:
                return true;
        }
    }
}
