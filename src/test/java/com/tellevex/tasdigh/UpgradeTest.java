/*
 * Opens the upgrade screen from the drawer and presses its plan button, which fetches the plans
 * and starts KharidActivity with them. The other tests break that fetch with no network, a stopped
 * server, or a server that answers nothing while calls give up after 3 s. These cover both the
 * retry timing and leaving in the middle of a fetch.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

import java.time.Duration;

import app.ApiConfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTestBase {

    @Test
    public void planButtonOpensThePurchaseScreenWithTheServersPlans() throws Exception {
        UpgradeActivity upgrade = fromTheDrawer(startApp(), R.id.upgradeAccount_menu_item, UpgradeActivity.class);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        // The first plan is the one the reports tests buy by name.
        assertArrayEquals(new String[] {"اشتراک یک ماهه/500000/0/0", "اشتراک سه ماهه/1200000/20/0", "بسته پنج آزمون/200000/0/50000"},
                started(upgrade, KharidActivity.class).getStringArrayExtra("plans"));
    }

    @Test
    public void failedPlanFetchesShowTheirDialogs() throws Exception {
        UpgradeActivity upgrade = fromTheDrawer(startApp(), R.id.upgradeAccount_menu_item, UpgradeActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        waitForDialog("عدم اتصال به اینترنت");

        // the server gone: one silent retry, then the retry dialog
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is back before the server stops, so the failure comes from the server, not
        // from the connection check.
        server.stop();
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        waitForDialog("متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.");
        // No purchase screen is started after the failure.
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }

    /** The silent retry after the 15 s limit keeps its own limit when the replaced fetch ends late. */
    @Test
    public void theRetryOfAHungFetchIsTimedToo() throws Exception {
        hungFetchOnTheUpgradeScreen();
        // The real-time sleep lets the fetch reach the server. Each idleFor then fires a 15 s
        // limit on the looper's clock: the first starts the silent retry, and the second ends it
        // with the dialog.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitUntil("the replaced fetch to end", () -> runningTasks() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(latestDialogText().contains("متاسفانه در دریافت اطلاعات مشکلی پیش آمده است."));
    }

    /** Leaving while plans load: the progress goes, and nothing shows on the closed screen later. */
    @Test
    public void leavingDuringAFetchEndsIt() throws Exception {
        hungFetchOnTheUpgradeScreen();
        leaveAndExpectNothingLater();
    }

    /** The plan button pressed while the server answers nothing; a call gives up after 3 s. */
    private void hungFetchOnTheUpgradeScreen() throws Exception {
        UpgradeActivity upgrade = fromTheDrawer(startApp(), R.id.upgradeAccount_menu_item, UpgradeActivity.class);
        // Start-up work must be over so that runningTasks later counts only the plan fetch and its
        // retry.
        waitUntil("the start-up's work to end", () -> runningTasks() == 0);
        server.setResponseDelayMs(30000);
        ApiConfig.getChannel().setCommunicationTimeout(3000);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
    }
}
