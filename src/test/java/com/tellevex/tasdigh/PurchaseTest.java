package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;

import com.tellevex.billing.StoreBilling;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import app.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTestBase {

    private DashboardActivity dashboard;
    private UpgradeActivity upgrade;

    @Test
    public void buyingUnpaidCancelsThePaymentAndLeavesTheUserNonVip() throws Exception {
        signUp("buyer1", "secret1");
        KharidActivity kharid = openPurchaseScreen();
        Spinner plans = kharid.findViewById(R.id.kharid_plans_spinner);
        assertEquals(3, plans.getCount());
        // 1 200 000 Rial with 20% off: 120000 Toman struck, 96000 Toman to pay.
        String row = textOf(plans.getAdapter().getDropDownView(1, null, plans));
        assertTrue(row, row.contains("اشتراک سه ماهه") && row.contains("20%") && row.contains("120000") && row.contains("96000 تومان"));

        kharid.findViewById(R.id.kharid_buy_btn).performClick();
        waitUntil("the unpaid notice", () -> ShadowToast.getLatestToast() != null
                && textOf(ShadowToast.getLatestToast().getView()).contains("پرداخت انجام نشد"));
        waitUntil("the payment cancelled", () -> "cancelled".equals(server.getPaymentState("1001")));
        assertFalse(kharid.isFinishing());
        assertFalse(PrefsHelper.canShowAds(true));
    }

    @Test
    public void buyingPaidMakesTheUserVipAndOpensTheVipParts() throws Exception {
        signUp("buyer2", "secret2");
        KharidActivity kharid = openPurchaseScreen();
        StoreBilling.setNextPurchasePaid("store-token-2");
        kharid.findViewById(R.id.kharid_buy_btn).performClick();

        DashboardActivity home = next(restart(kharid), DashboardActivity.class);
        waitUntil("the purchase notice", () -> ShadowDialog.getLatestDialog() != null
                && latestDialogText().contains("تبریک"));
        assertEquals("paid", server.getPaymentState("1001"));
        assertTrue(PrefsHelper.canShowAds(true));
        clickDialogButton(R.id.custom_dialog_btn1);

        // All questions: every question of the category is listed, the VIP one too.
        home.findViewById(R.id.dash_frag3_chargozine_ll).performClick();
        ChaharGozineiActivity questions = next(home, ChaharGozineiActivity.class);
        assertEquals(questions.questionData[0], String.valueOf(questions.questionData.length - 2));
        assertFalse(textOf(questions.getSupportActionBar().getCustomView()).contains("کل"));

        // A VIP exam, then the advanced reports.
        home.findViewById(R.id.dash_frag2_start_azmoon).performClick();
        clickDialogButton(R.id.custom_dialog_btn1);
        AzmoonActivity exam = next(home, AzmoonActivity.class);
        exam.findViewById(R.id.activity_azmoon_option_ll1).performClick();
        exam.findViewById(R.id.activity_azmoon_finish_btn).performClick();
        clickDialogButton(R.id.custom_dialog_btn1);
        waitUntil("the exam submitted", exam::isFinishing);
        shadowOf(home).receiveResult(exam.getIntent(), shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        home.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll).performClick();
        next(home, VIPReportsActivity.class);
    }

    @Test
    public void aTokenTheServerMissedIsSentOnTheNextStart() throws Exception {
        signUp("buyer3", "secret3");
        KharidActivity kharid = openPurchaseScreen();
        StoreBilling.setNextPurchasePaid("store-token-3");
        kharid.findViewById(R.id.kharid_buy_btn).performClick();
        kharid.paymentRunner.task.get();
        // The server can't be reached from the moment the store has answered paid.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiConfig.getChannel().setPort(closed.getLocalPort());
        waitUntil("the retry dialog", () -> ShadowDialog.getLatestDialog() != null
                && latestDialogText().contains("مشکلی پیش آمده"));
        assertEquals("1001", PrefsHelper.getDataString(context, "PendingPayLoad", ""));
        assertEquals("pending", server.getPaymentState("1001"));
        clickDialogButton(R.id.custom_dialog_btn2);

        ApiConfig.getChannel().setPort(server.getPort());
        kharid.onBackPressed();
        next(restart(kharid), DashboardActivity.class);
        waitUntil("the purchase notice", () -> ShadowDialog.getLatestDialog() != null
                && latestDialogText().contains("تبریک"));
        assertEquals("paid", server.getPaymentState("1001"));
        assertEquals("", PrefsHelper.getDataString(context, "PendingPayLoad", ""));
    }

    /** Launcher → dashboard → drawer's "upgrade account" → the plans button. */
    private KharidActivity openPurchaseScreen() throws Exception {
        dashboard = startApp();
        NavigationView menu = dashboard.findViewById(R.id.main_menu);
        menu.getMenu().performIdentifierAction(R.id.upgradeAccount_menu_item, 0);
        upgrade = next(dashboard, UpgradeActivity.class);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        return next(upgrade, KharidActivity.class);
    }

    /**
     * Waits for KharidActivity's restart (SplashActivity in a cleared task) and ends the task's
     * screens first, as a device does; the dashboard tabs are process-wide fragments, so a
     * dashboard left over from an earlier test is ended too.
     */
    private SplashActivity restart(KharidActivity kharid) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil("the restart", () -> (started[0] = shadowOf(kharid).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        for (Activity screen : new Activity[] {kharid, upgrade, dashboard, TabPagerAdapter.MainTab.TAB_1.fragment.getActivity()}) {
            if (screen != null && !screen.isDestroyed()) {
                system.callActivityOnPause(screen);
                system.callActivityOnStop(screen);
                system.callActivityOnDestroy(screen);
            }
        }
        return launch(started[0]);
    }

    private static void clickDialogButton(int id) throws Exception {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }
}
