package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;

import com.tellevex.shinebutton.ShineButton;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NSKetabTest extends AppTestBase {

    @Test
    public void bookExamplesWithStarUpgradeRowAndResume() throws Exception {
        DashboardActivity dashboard = startApp();
        opened.add(dashboard);
        NSKetabActivity screen = open(dashboard);
        // the free examples, each with its answer, several cards a screen
        View first = screen.layoutManager.findViewByPosition(0);
        assertEquals("سوال 1 از 5\nمنظور از حق تقدم عبور چیست؟\nاولویتی است که قانون برای عبور یک وسیله یا عابر نسبت به دیگران تعیین کرده است.\n",
                textOf(first));
        assertEquals(0, screen.layoutManager.findFirstCompletelyVisibleItemPosition());

        // star
        first.findViewById(R.id.nsk_items_star).performClick();
        assertEquals("به لیست علاقه مندی ها اضافه شد.\n", textOf(ShadowToast.getLatestToast().getView()));

        // the upgrade row for a guest: login, back or upgrade
        screen.recyclerView.scrollBy(0, screen.recyclerView.getHeight() / 3);
        screen.layoutManager.findViewByPosition(3).findViewById(R.id.nsk_items_upgrade_btn).performClick();
        assertTrue(latestDialogText().contains("کاربری ویژه"));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_btn3).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // leaving with the second card on top and coming back resumes there, star kept
        screen.onBackPressed();
        close(screen);
        screen = open(dashboard);
        assertEquals(1, screen.layoutManager.findFirstCompletelyVisibleItemPosition());
        screen.recyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShineButton) screen.layoutManager.findViewByPosition(0).findViewById(R.id.nsk_items_star)).isChecked());
    }

    private NSKetabActivity open(DashboardActivity dashboard) throws Exception {
        dashboard.findViewById(R.id.dash_frag3_tashrihi_ll).performClick();
        NSKetabActivity screen = next(dashboard, NSKetabActivity.class);
        opened.add(screen);
        // the return to the last position runs half a second after the screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    private final List<Activity> opened = new ArrayList<>();

    /** The dashboard's tab fragments are app-wide: a new dashboard gets them once the old one is gone. */
    @After
    public void closeScreens() {
        for (Activity activity : opened) {
            close(activity);
        }
        opened.clear();
    }

    /** The system's part once a screen is left: pause, stop, destroy. */
    private static void close(Activity activity) {
        if (!activity.isDestroyed()) {
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
    }
}
