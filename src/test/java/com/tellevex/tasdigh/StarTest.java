/*
 * Stars one item on each of the question, book and sign screens, then checks the starred screen's
 * three tabs: badge counts, un-starring, the snackbar undo, and whether an un-starring left
 * without undo is kept. A second test feeds a question whose picture is missing and checks that a
 * reused row loses the old picture. Every screen is opened through open, which restarts the app so
 * each screen reads the stored stars afresh.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StarTest extends AppTestBase {

    @Test
    public void starredItemsAreListedAndUnstarredWithUndo() throws Exception {
        // star the first question, book example and sign on their screens
        ChaharGozineiActivity questions = open(R.id.dash_frag3_chargozine_ll, ChaharGozineiActivity.class);
        questions.starButton.performClick();
        assertEquals("به لیست علاقه مندی ها اضافه شد.\n", toast());
        // The starred question's row, at layout position 2, shows the list_btn5 icon.
        assertEquals(R.drawable.list_btn5, iconOf(questions.layoutManager.findViewByPosition(2).findViewById(R.id.scroll_star)));
        NSKetabActivity book = open(R.id.dash_frag3_tashrihi_ll, NSKetabActivity.class);
        book.layoutManager.findViewByPosition(0).findViewById(R.id.nsk_items_star).performClick();
        // findViewById returns the first star button on the screen, the first sign's.
        open(R.id.dash_frag3_tablo_ll, TabloActivity.class).findViewById(R.id.sign_tablo_items_star).performClick();

        StarActivity stars = open(R.id.dash_frag3_star_ll, StarActivity.class);
        // each tab: listed with its count; un-starring takes it off, undo brings it back
        TextView[] badges = {stars.tablosBadge, stars.chgozineiBadge, stars.ketabBadge};
        // Per tab: the list, the row's star button, the empty-list text and the layout that holds
        // the undo snackbar, in the same order as the badges.
        int[][] tabs = {
                {R.id.fragment_tablo_recycler_view, R.id.sign_tablo_items_star, R.id.fragment_tablo_TV, R.id.fragment_tablo_crd_layout},
                {R.id.fragment_chargozine_recycler_view, R.id.chargozine_item_star, R.id.fragment_chargozine_TV, R.id.fragment_chargozine_crd_layout},
                {R.id.fragment_snketab_recycler_view, R.id.nsk_items_star, R.id.fragment_snketab_TV, R.id.fragment_nsketab_crd_layout}};
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) stars.findViewById(R.id.activity_star_tabs)).getTabAt(tab).select();
            // One second of looper time lets the selected tab load its list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("1", badges[tab].getText().toString());
            unstarFirst(stars, tabs[tab][0], tabs[tab][1]);
            assertEquals("0", badges[tab].getText().toString());
            // With nothing left, the empty-list text shows; the undo hides it again.
            assertEquals(View.VISIBLE, stars.findViewById(tabs[tab][2]).getVisibility());
            stars.findViewById(tabs[tab][3]).findViewById(R.id.snackbar_action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("1", badges[tab].getText().toString());
            assertEquals(View.GONE, stars.findViewById(tabs[tab][2]).getVisibility());
        }

        // a free question un-starred without undo stays off the list
        ((TabLayout) stars.findViewById(R.id.activity_star_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        unstarFirst(stars, R.id.fragment_chargozine_recycler_view, R.id.chargozine_item_star);
        // Six seconds without undo let the snackbar run out. Reopening from a new start then shows
        // whether the removal was kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        stars = open(R.id.dash_frag3_star_ll, StarActivity.class);
        assertEquals("0", stars.chgozineiBadge.getText().toString());
        assertEquals(View.VISIBLE, stars.findViewById(R.id.fragment_chargozine_TV).getVisibility());
    }

    /** A starred question whose picture the app lacks shows none, also in the row that showed another's picture. */
    @Test
    public void aQuestionWithoutItsPictureShowsNone() throws Exception {
        // the server's question 1003 names picture 99, which the app does not carry
        server.editNextReply("GetQuestionByCat", reply -> reply.replace("/-1/1003/", "/99/1003/"));
        // Only the next reply is edited, so it is set before the starred screen's question fetch.
        // The two questions are starred directly in the preferences.
        PrefsHelper.markQuestionStarred(context, "1002", PrefsHelper.PrefScope.CHGOZINEI, false);
        PrefsHelper.markQuestionStarred(context, "1003", PrefsHelper.PrefScope.CHGOZINEI, false);

        StarActivity stars = open(R.id.dash_frag3_star_ll, StarActivity.class);
        ((TabLayout) stars.findViewById(R.id.activity_star_tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // un-starring 1002 (picture 1) leaves 1003 in its row
        unstarFirst(stars, R.id.fragment_chargozine_recycler_view, R.id.chargozine_item_star);
        RecyclerView list = stars.findViewById(R.id.fragment_chargozine_recycler_view);
        // After un-starring, 1003 is bound to the row 1002 used. Its picture field names one the
        // app lacks, so the image must be cleared rather than left over from 1002.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.chargozine_item_gozineha_img)).getDrawable());
    }

    private static void unstarFirst(StarActivity stars, int list, int star) {
        RecyclerView recycler = stars.findViewById(list);
        // Child 0 is the first row on screen; after an earlier removal, that is the next starred
        // item.
        recycler.getChildAt(0).findViewById(star).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the screens open so far and opens {@code type} from a new start's dashboard. */
    private <T extends Activity> T open(int button, Class<T> type) throws Exception {
        // Earlier screens are closed so the dashboard and the new screen start fresh, and one
        // second of looper time lets the new screen load.
        closeScreens();
        DashboardActivity dashboard = startApp();
        dashboard.findViewById(button).performClick();
        T screen = next(dashboard, type);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }
}
