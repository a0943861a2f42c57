package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTestBase {

    private UpgradeActivity openUpgradeFromTheDrawer() throws Exception {
        DashboardActivity dashboard = startApp();
        ((CustomNavigationView) dashboard.findViewById(R.id.main_menu)).getMenu().performIdentifierAction(R.id.upgradeAccount_menu_item, 0);
        return next(dashboard, UpgradeActivity.class);
    }

    private static void waitForDialog(String text) throws Exception {
        waitUntil("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && latestDialogText().contains(text));
    }

    @Test
    public void planButtonOpensThePurchaseScreenWithTheServersPlans() throws Exception {
        UpgradeActivity upgrade = openUpgradeFromTheDrawer();
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        Intent[] started = new Intent[1];
        waitUntil("the purchase screen", () -> (started[0] = shadowOf(upgrade).getNextStartedActivity()) != null);
        assertEquals(KharidActivity.class.getName(), started[0].getComponent().getClassName());
        assertArrayEquals(new String[] {"اشتراک یک ماهه/500000/0/0", "اشتراک سه ماهه/1200000/20/0", "بسته پنج آزمون/200000/0/50000"},
                started[0].getStringArrayExtra("plans"));
    }

    @Test
    public void failedPlanFetchesShowTheirDialogs() throws Exception {
        UpgradeActivity upgrade = openUpgradeFromTheDrawer();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        waitForDialog("عدم اتصال به اینترنت");

        // the server gone: one silent retry, then the retry dialog
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.stop();
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        waitForDialog("متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.");
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }
}
