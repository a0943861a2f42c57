/*
 * Drives ChaharGozineiActivity, opened from the dashboard's practice tile, through its question
 * strip, its answer colours, its category spinner and the lock that ends the free questions. Each
 * test reaches the screen through openFromDashboard(), which waits until the first question has
 * arrived from the server. The tests then read state straight from the activity's view fields.
 */
package com.tellevex.tasdigh;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChaharGozineiTest extends AppTestBase {

    @Test
    public void browseCategoriesAndAnswerQuestions() throws Exception {
        ChaharGozineiActivity screen = openFromDashboard();
        // The subtitle reads "question 1 of 3", with the total of 4 in brackets.
        assertEquals("سوال 1 از 3  (کل : 4)", screen.subtitleView.getText().toString());
        assertTrue(textOf(screen.questionTitleView).contains("حداکثر سرعت مجاز"));
        // the answer shown at once: option 2 right
        assertEquals(color(R.color.true_ans), screen.optionTextView2.getCurrentTextColor());

        // practice mode: nothing marked until a pick; a wrong pick is red and the right one green
        screen.showAnswersCheckBox.performClick();
        assertEquals(color(R.color.default_ans), screen.optionTextView2.getCurrentTextColor());
        // Option 1 is the wrong pick here, so it turns red while option 2 keeps its green.
        screen.optionLayout1.performClick();
        assertEquals(color(R.color.false_ans), screen.optionTextView1.getCurrentTextColor());
        assertEquals(color(R.color.true_ans), screen.optionTextView2.getCurrentTextColor());

        // next: question 2; the strip scrolls at the screen's own speed (1200 / 2 ms an inch, not
        // the stock 25) and centres it
        final long[] scroll = new long[2];
        // Slot 0 receives the time the strip leaves idle and slot 1 the time it settles. Both
        // times come from the looper's clock, so the gap is the scroll's looper time.
        screen.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                scroll[state == RecyclerView.SCROLL_STATE_IDLE ? 1 : 0] = SystemClock.uptimeMillis();
            }
        });
        screen.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // More than 300 ms of scrolling shows that the screen's slow speed is in use.
        assertTrue("strip scrolled for " + (scroll[1] - scroll[0]) + " ms", scroll[1] - scroll[0] > 300);
        assertTrue(textOf(screen.questionTitleView).contains("حق تقدم"));
        assertEquals("2", stripNumberAtCentre(screen));

        screen.prevButton.performClick();
        assertTrue(textOf(screen.questionTitleView).contains("حداکثر سرعت مجاز"));
        // tapping the strip's third question
        screen.layoutManager.findViewByPosition(4).performClick();
        // The tap jumps straight to the third question, and the subtitle follows.
        assertTrue(textOf(screen.questionTitleView).contains("کمربند ایمنی"));
        assertEquals("سوال 3 از 3  (کل : 4)", screen.subtitleView.getText().toString());

        // another category from the spinner starts at its first question
        screen.categorySpinner.setSelection(1);
        // Spinner selection posts its change, so the looper runs before the new category is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textOf(screen.questionTitleView).contains("این تابلو چه معنایی دارد؟"));
        assertEquals("سوال 1 از 3  (کل : 4)", screen.subtitleView.getText().toString());
    }

    @Test
    public void pastTheFreeQuestionsTheLockOffersTheUpgrade() throws Exception {
        ChaharGozineiActivity screen = openFromDashboard();
        screen.layoutManager.findViewByPosition(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the strip's end carries the lock for a user without VIP
        View end = screen.layoutManager.findViewByPosition(6);
        // The lock shows only for a user without VIP.
        assertEquals(R.drawable.list_btn_locked, iconOf(end.findViewById(R.id.scroll_star)));

        // a guest: login, back or upgrade
        screen.nextButton.performClick();
        // A guest's dialog includes the sign-in text, which a member's dialog leaves out below.
        assertTrue(latestDialogText().contains("وارد حساب کاربری خود شوید"));
        // The guest dialog's third button leads to the upgrade screen.
        press(R.id.custom_dialog_btn3);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The blocked step left the screen on question 3.
        assertEquals("سوال 3 از 3  (کل : 4)", screen.subtitleView.getText().toString());

        // a member without VIP: upgrade or back
        signUp("member1", "secret1");
        // Screens are closed and reopened so that the new screen starts with the stored
        // credentials.
        closeScreens();
        screen = openFromDashboard();
        screen.layoutManager.findViewByPosition(4).performClick();
        screen.nextButton.performClick();
        assertFalse(latestDialogText().contains("وارد حساب کاربری خود شوید"));
        // For a member, the upgrade is the first button.
        press(R.id.custom_dialog_btn1);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A strip item without its question id ("index/scope") is drawn unmarked. */
    @Test
    public void stripItemWithoutQuestionIdIsDrawnUnmarked() throws Exception {
        ChaharGozineiActivity screen = openFromDashboard();
        // Two empty items surround one item that holds only the "index/scope" form.
        screen.questionAdapter.setItems(Arrays.asList("", "", "2/C2Q", "", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // It must get the plain list_btn1 icon, neither the star nor the lock.
        assertEquals(R.drawable.list_btn1, iconOf(screen.layoutManager.findViewByPosition(2).findViewById(R.id.scroll_star)));
    }

    private ChaharGozineiActivity openFromDashboard() throws Exception {
        DashboardActivity dashboard = startApp();
        dashboard.findViewById(R.id.dash_frag3_chargozine_ll).performClick();
        ChaharGozineiActivity screen = next(dashboard, ChaharGozineiActivity.class);
        // The questions arrive from the server after the screen opens, so both the subtitle and
        // the title must be filled before a test reads them.
        waitUntil("the first question", () -> screen.subtitleView.getText().length() > 0
                && textOf(screen.questionTitleView).contains("سوال"));
        return screen;
    }

    private int color(int id) {
        // The resolved colour value, compared with the option views' current text colours.
        return context.getResources().getColor(id);
    }

    private static String stripNumberAtCentre(ChaharGozineiActivity screen) {
        // The child whose left and right edges span the strip's horizontal middle is the centred
        // one.
        int middle = screen.recyclerView.getWidth() / 2;
        for (int i = 0; i < screen.recyclerView.getChildCount(); i++) {
            View child = screen.recyclerView.getChildAt(i);
            if (child.getLeft() <= middle && child.getRight() > middle) {
                return ((TextView) child.findViewById(R.id.scroll_txt)).getText().toString();
            }
        }
        // Null when no child covers the middle, for example before the strip is laid out.
        return null;
    }
}
