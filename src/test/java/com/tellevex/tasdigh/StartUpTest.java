/*
 * Starts the app from its launcher intent in four states: as a guest, with stored credentials,
 * with a stored password the server refuses, and with the server stopped. Each test checks where
 * the start ends and what it shows.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import app.ApiConfig;
import app.rpc.client.RpcChannel;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartUpTest extends AppTestBase {

    @Test
    public void guestStartEndsOnTheDashboard() throws Exception {
        DashboardActivity dashboard = startApp();
        assertTrue(PrefsHelper.isSessionMissing());
        assertTrue(textOf(dashboard.getWindow().getDecorView()).contains("میز کار"));
    }

    @Test
    public void storedUserStartSignsInAndShowsTheirStatus() throws Exception {
        signUp("ali", "secret1");
        View header = startApp().navigationView.getHeaderView(0);
        assertFalse(PrefsHelper.isSessionMissing());
        assertEquals("ali", ((TextView) header.findViewById(R.id.main_menu_userNameContent)).getText().toString());
        // a new account's exam credit (newUserCredit in the seed)
        assertEquals("1", ((TextView) header.findViewById(R.id.main_menu_quizzAvailbleContent)).getText().toString());
    }

    @Test
    public void storedPasswordRefusedOpensLoginForThatUser() throws Exception {
        signUp("ali", "secret1");
        RpcChannel channel = ApiConfig.getChannel();
        channel.setPassword("changed");
        // Saving the changed password makes the next start sign in with it.
        PrefsHelper.saveEncodedCredentials(context, channel);
        // launch is given the launcher intent, so the run begins at the splash just as a real
        // start does.
        LoginActivity login = next(launch(launcherIntent()), LoginActivity.class);
        assertEquals("ali", login.userNameEditText.getText().toString());
        assertTrue(login.isLogOut);
    }

    @Test
    public void serverDownShowsTheErrorDialogWhoseOfflineEntryReachesTheDashboard() throws Exception {
        // The first start runs with the server up; only the second launch meets it stopped.
        startApp();
        server.stop();
        SplashActivity splash = launch(launcherIntent());
        waitForDialog("ورود آفلاین به برنامه");
        assertTrue(latestDialogText().contains("خطا در دریافت اطلاعات"));
        // The third button is the offline entry, and one second of looper time lets it move on to
        // the dashboard.
        press(R.id.custom_dialog_btn3);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(splash, DashboardActivity.class);
    }

    private Intent launcherIntent() {
        // Asks the package manager for the app's launcher intent, the same one a home screen uses.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
