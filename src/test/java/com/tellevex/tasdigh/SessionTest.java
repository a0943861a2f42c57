/*
 * Tests the shared session handling by breaking the session, the network or the server's timing,
 * then tapping the dashboard's refresh button, which sends a request through the app's channel.
 * Each case ends in a dialog or on LoginActivity with isLogOut set.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

import app.ApiConfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session paths every screen's tasks share, reached through the dashboard's account refresh. */
public class SessionTest extends AppTestBase {

    @Test
    public void unauthorizedLogsOutToLogin() throws Exception {
        signUp("hadi", "pw1");
        DashboardActivity d = startApp();
        // the password stored on this device is no longer the account's
        ApiConfig.getChannel().setPassword("changed elsewhere");
        // The refresh tap sends the next request with the changed password, which the server
        // refuses.
        d.findViewById(R.id.actionbar_home_btn).performClick();
        Intent login = started(d, LoginActivity.class);
        assertTrue(login.getBooleanExtra("isLogOut", false));
        // Logging out leaves the stored password, at index 1, empty.
        assertEquals("", PrefsHelper.loadEncodedCredentials(context)[1]);
    }

    @Test
    public void expiredSessionOfAKickedUserShowsTheMultiUserNoticeAndLogsOut() throws Exception {
        signUp("hadi", "pw1");
        DashboardActivity d = startApp();
        client(server, "hadi", "pw1").getLoginToken(); // the same user signs in on another device
        d.findViewById(R.id.actionbar_home_btn).performClick();
        waitForDialog("متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.");
        press(R.id.custom_dialog_btn1);
        assertTrue(started(d, LoginActivity.class).getBooleanExtra("isLogOut", false));
    }

    @Test
    public void noNetworkAndTimeOutsShowTheirDialogs() throws Exception {
        signUp("hadi", "pw1");
        DashboardActivity d = startApp();
        // Waits for the start-up load to finish so the refresh is the only request in flight.
        waitUntil("news", () -> d.findViewById(R.id.activity_basic_load_ll).getVisibility() == View.GONE);
        View refresh = d.findViewById(R.id.actionbar_home_btn);

        ConnectivityManager network = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        refresh.performClick();
        waitForDialog("عدم اتصال به اینترنت");
        shadowOf(network).setActiveNetworkInfo(connected);
        press(R.id.custom_dialog_btn1); // retry
        // The retry goes through and ends in a second, different dialog, which is closed before
        // the time-out cases.
        waitForDialog("عدم تغییر");
        press(R.id.custom_dialog_btn1);

        // the screen's own 15 s limit: one silent retry, then the retry/cancel dialog (the server
        // answers no request while the test runs, so no late reply mixes with the retries)
        server.setResponseDelayMs(30000);
        refresh.performClick();
        waitUntil("the request to be under way", () -> runningTasks() > 0);
        // idleFor moves only the main looper's clock, while the network calls run in real time.
        // The sleep lets the first request reach the server before the 15 s limit is fired.
        Thread.sleep(1000);
        ApiConfig.getChannel().setCommunicationTimeout(25000); // the retry waits longer than the first request
        // The screen's 15 s limit fires here and starts the silent retry under the longer
        // connection time-out.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(latestDialogText().contains("متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.")); // retried first
        // the replaced request ends at the connection's own 10 s limit; the retry keeps its 15 s limit
        waitUntil("the replaced request to end", () -> runningTasks() == 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitForDialog("متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.");
        press(R.id.custom_dialog_btn2);

        // the connection's own time-out
        ApiConfig.getChannel().setCommunicationTimeout(300);
        // With 300 ms against the server's 30 s delay, the connection gives up long before the
        // screen's own limit.
        refresh.performClick();
        waitForDialog("متاسفانه ارتباط با سرور برقرار نشد.");
    }
}
