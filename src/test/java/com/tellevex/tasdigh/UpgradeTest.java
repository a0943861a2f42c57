package com.tellevex.tasdigh;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeTest extends AppTestBase {

    @Test
    public void planButtonOpensThePurchaseScreenWithTheServersPlans() throws Exception {
        UpgradeActivity upgrade = fromTheDrawer(startApp(), R.id.upgradeAccount_menu_item, UpgradeActivity.class);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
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
        server.stop();
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        waitForDialog("متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.");
        assertNull(shadowOf(upgrade).getNextStartedActivity());
    }
}
