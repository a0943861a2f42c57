/*
 * Tests the NSKetab screen opened from the dashboard's third tab: its cards in a RecyclerView,
 * starring a card, the upgrade row offered to a guest, resuming at the last position, and snapping
 * back after a drag. open idles the main looper for two seconds because the screen scrolls to its
 * saved position half a second after showing, so earlier checks would see the wrong position.
 */
package com.tellevex.tasdigh;

import android.os.Looper;
import android.view.View;

import com.tellevex.shinebutton.ShineButton;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NSKetabTest extends AppTestBase {

    @Test
    public void bookExamplesWithStarUpgradeRowAndResume() throws Exception {
        NSKetabActivity screen = open();
        // the free examples, each with its answer, several cards a screen
        View first = screen.layoutManager.findViewByPosition(0);
        assertEquals("سوال 1 از 5\nمنظور از حق تقدم عبور چیست؟\nاولویتی است که قانون برای عبور یک وسیله یا عابر نسبت به دیگران تعیین کرده است.\n",
                textOf(first));
        assertEquals(0, screen.layoutManager.findFirstCompletelyVisibleItemPosition());

        // star
        first.findViewById(R.id.nsk_items_star).performClick();
        assertEquals("به لیست علاقه مندی ها اضافه شد.\n", toast());

        // the upgrade row for a guest: login, back or upgrade
        screen.recyclerView.scrollBy(0, screen.recyclerView.getHeight() / 3);
        screen.layoutManager.findViewByPosition(3).findViewById(R.id.nsk_items_upgrade_btn).performClick();
        assertTrue(latestDialogText().contains("کاربری ویژه"));
        // The dialog's third button is the upgrade choice, which starts UpgradeActivity.
        press(R.id.custom_dialog_btn3);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // leaving with the second card on top and coming back resumes there, star kept
        screen.onBackPressed();
        closeScreens();
        screen = open();
        assertEquals(1, screen.layoutManager.findFirstCompletelyVisibleItemPosition());
        screen.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShineButton) screen.layoutManager.findViewByPosition(0).findViewById(R.id.nsk_items_star)).isChecked());
    }

    /** A drag that leaves the top card's edge at, or just below, the list's top snaps the card back into place. */
    @Test
    public void aDragEndingAtTheTopCardsEdgeSnapsBack() throws Exception {
        NSKetabActivity screen = open();
        float top = screen.layoutManager.findViewByPosition(0).getY();
        // There are two drags, one pixel and the full distance from the card's top to the list's
        // top. After each, two seconds of idling must bring the card back to its original y
        // exactly.
        for (int moved : new int[] {1, (int) top}) {
            drag(screen.recyclerView, 0, moved);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(top, screen.layoutManager.findViewByPosition(0).getY(), 0);
        }
    }

    private NSKetabActivity open() throws Exception {
        DashboardActivity dashboard = startApp();
        dashboard.findViewById(R.id.dash_frag3_tashrihi_ll).performClick();
        NSKetabActivity screen = next(dashboard, NSKetabActivity.class);
        // the return to the last position runs half a second after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }
}
