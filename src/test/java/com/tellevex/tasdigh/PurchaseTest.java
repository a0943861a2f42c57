/*
 * Tests buying a VIP plan in KharidActivity against the test server and StoreBilling, whose next
 * answer a test sets. On a buy click the store's answer decides the payment: unpaid cancels it on
 * the server, and paid marks it paid and restarts the app through the splash in a cleared task,
 * where the dashboard shows a congratulation dialog. If the server can't be reached after the
 * store answers, the payment id is kept in preferences under PendingPayLoad and sent on the next
 * start. Each test signs up its own buyer so the server's records don't mix.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.widget.Spinner;

import com.tellevex.billing.StoreBilling;

import org.junit.Test;

import java.net.ServerSocket;

import app.ApiConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends AppTestBase {

    @Test
    public void buyingUnpaidCancelsThePaymentAndLeavesTheUserNonVip() throws Exception {
        signUp("buyer1", "secret1");
        KharidActivity kharid = openPurchaseScreen();
        Spinner plans = kharid.findViewById(R.id.kharid_plans_spinner);
        // There are three plans, and the row at index 1 is checked for its name, discount and both
        // prices.
        assertEquals(3, plans.getCount());
        // 1 200 000 Rial with 20% off: 120000 Toman struck, 96000 Toman to pay.
        String row = textOf(plans.getAdapter().getDropDownView(1, null, plans));
        assertTrue(row, row.contains("اشتراک سه ماهه") && row.contains("20%") && row.contains("120000") && row.contains("96000 تومان"));

        // No paid answer is set on StoreBilling here, so the server payment ends cancelled, the
        // screen stays open and the VIP check stays false.
        kharid.findViewById(R.id.kharid_buy_btn).performClick();
        waitUntil("the unpaid notice", () -> toastSays("پرداخت انجام نشد"));
        waitUntil("the payment cancelled", () -> "cancelled".equals(server.getPaymentState("1001")));
        assertFalse(kharid.isFinishing());
        assertFalse(PrefsHelper.canShowAds(true));
    }

    @Test
    public void buyingPaidMakesTheUserVipAndOpensTheVipParts() throws Exception {
        KharidActivity kharid = buyPaid(2);
        // restart ends the old screens and relaunches the splash that the purchase started, and
        // the splash leads to the dashboard.
        DashboardActivity home = next(restart(kharid), DashboardActivity.class);
        waitForDialog("تبریک");
        assertEquals("paid", server.getPaymentState("1001"));
        assertTrue(PrefsHelper.canShowAds(true));
        press(R.id.custom_dialog_btn1);

        // All questions: every question of the category is listed, the VIP one too.
        home.findViewById(R.id.dash_frag3_chargozine_ll).performClick();
        ChaharGozineiActivity questions = next(home, ChaharGozineiActivity.class);
        // The first entry of questionData holds the count of listed questions, which is its length
        // minus two.
        assertEquals(questions.questionData[0], String.valueOf(questions.questionData.length - 2));
        assertFalse(textOf(questions.getSupportActionBar().getCustomView()).contains("کل"));

        // A VIP exam, then the advanced reports.
        home.findViewById(R.id.dash_frag2_start_azmoon).performClick();
        press(R.id.custom_dialog_btn1);
        AzmoonActivity exam = next(home, AzmoonActivity.class);
        exam.findViewById(R.id.activity_azmoon_option_ll1).performClick();
        exam.findViewById(R.id.activity_azmoon_finish_btn).performClick();
        press(R.id.custom_dialog_btn1);
        waitUntil("the exam submitted", exam::isFinishing);
        giveResult(exam, home);
        home.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll).performClick();
        next(home, VIPReportsActivity.class);
    }

    @Test
    public void aTokenTheServerMissedIsSentOnTheNextStart() throws Exception {
        KharidActivity kharid = buyPaid(3);
        // Waiting on the payment task makes sure the store has answered paid before the server
        // port is changed.
        kharid.paymentRunner.task.get();
        // The server can't be reached from the moment the store has answered paid.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiConfig.getChannel().setPort(closed.getLocalPort());
        waitForDialog("مشکلی پیش آمده");
        // The payment id is kept locally while the server still has it pending.
        assertEquals("1001", PrefsHelper.getDataString(context, "PendingPayLoad", ""));
        assertEquals("pending", server.getPaymentState("1001"));
        press(R.id.custom_dialog_btn2);

        // With the real port back, the restarted app sends the kept payment. The server marks it
        // paid and the preference is emptied.
        ApiConfig.getChannel().setPort(server.getPort());
        kharid.onBackPressed();
        next(restart(kharid), DashboardActivity.class);
        waitForDialog("تبریک");
        assertEquals("paid", server.getPaymentState("1001"));
        assertEquals("", PrefsHelper.getDataString(context, "PendingPayLoad", ""));
    }

    /** Launcher → dashboard → drawer's "upgrade account" → the plans button. */
    private KharidActivity openPurchaseScreen() throws Exception {
        UpgradeActivity upgrade = fromTheDrawer(startApp(), R.id.upgradeAccount_menu_item, UpgradeActivity.class);
        upgrade.findViewById(R.id.activity_upgrade_btn).performClick();
        return next(upgrade, KharidActivity.class);
    }

    /** Signs up buyerN and buys on the purchase screen, the store answering paid. */
    private KharidActivity buyPaid(int n) throws Exception {
        signUp("buyer" + n, "secret" + n);
        KharidActivity kharid = openPurchaseScreen();
        StoreBilling.setNextPurchasePaid("store-token-" + n);
        kharid.findViewById(R.id.kharid_buy_btn).performClick();
        return kharid;
    }

    /** Waits for KharidActivity's restart (SplashActivity in a cleared task) and ends the task's screens first, as a device does. */
    private static SplashActivity restart(KharidActivity kharid) throws Exception {
        // started checks that KharidActivity started the splash. closeScreens then ends the task's
        // screens before launch, as the cleared task would on a device.
        Intent splash = started(kharid, SplashActivity.class);
        closeScreens();
        return launch(splash);
    }
}
