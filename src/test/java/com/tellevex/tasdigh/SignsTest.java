/*
 * Opens the road-sign list from the dashboard and narrows it with the type spinner. It then stars
 * the first sign shown and finds that sign alone on the starred screen's first tab.
 */
package com.tellevex.tasdigh;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The road signs, filtered by type, and a starred sign in the starred items. */
public class SignsTest extends AppTestBase {

    @Test
    public void signsFilterByTypeAndAStarredSignShowsInTheStarredItems() throws Exception {
        DashboardActivity dashboard = startApp();
        // Right after the start the signs button may be missing or have no listener yet, so the
        // click waits for both.
        waitUntil("the signs button", () -> {
            View signs = dashboard.findViewById(R.id.dash_frag3_tablo_ll);
            return signs != null && signs.hasOnClickListeners();
        });
        dashboard.findViewById(R.id.dash_frag3_tablo_ll).performClick();
        TabloActivity tablo = next(dashboard, TabloActivity.class);
        RecyclerView list = tablo.findViewById(R.id.activity_tablo_recycler_view);
        // All 8 signs show before any filter is applied.
        assertEquals(8, list.getAdapter().getItemCount());

        // Type 2, "تابلوهای انتظامی": the two prohibitory signs of the seed.
        ((Spinner) tablo.findViewById(R.id.activity_tablo_cats_sp)).setSelection(2);
        // The selection's callback runs only when the main looper idles, and the list needs a
        // layout before its rows exist to be read.
        shadowOf(getMainLooper()).idle();
        layOut(list);
        assertEquals(2, list.getAdapter().getItemCount());
        String shown = textOf(list);
        assertTrue(shown, shown.contains("ورود ممنوع") && shown.contains("توقف ممنوع"));
        assertFalse(shown, shown.contains("بیمارستان"));

        // Row 0 of the filtered list shows sign a11 and the type 2 tag.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(R.drawable.a11, iconOf(row.findViewById(R.id.sign_tablo_items_image)));
        assertEquals(R.drawable.tag_tablo_2_entezami, iconOf(row.findViewById(R.id.sign_tablo_items_category)));
        row.findViewById(R.id.sign_tablo_items_star).performClick();
        // Finishing the sign screen leaves the dashboard in front for the starred screen.
        tablo.finish();

        dashboard.findViewById(R.id.dash_frag3_star_ll).performClick();
        StarActivity star = next(dashboard, StarActivity.class);
        ((TabLayout) star.findViewById(R.id.activity_star_tabs)).getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        RecyclerView starred = star.findViewById(R.id.fragment_tablo_recycler_view);
        layOut(starred);
        assertEquals(1, starred.getAdapter().getItemCount());
        assertTrue(textOf(starred).contains("ورود ممنوع"));
    }

    /**
     * A fixed 480 by 1600 size makes the RecyclerView create and bind its rows, whatever the test
     * window is.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }
}
