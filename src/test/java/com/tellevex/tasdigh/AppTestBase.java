package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevex.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.ApiConfig;
import app.rpc.client.ExamServiceClient;
import app.rpc.client.RpcChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app tests share: a fresh stand-in server on 127.0.0.1 for each test, the app's stored
 * server setting pointed at it, and the host's part of running the app (launching screens the way
 * the app starts them, and running the main looper while the app's background tasks work).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The screens that launch() opened, ended after each test as the system would end them. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    protected StandInServer server;
    protected Context context;

    @Before
    public void pointAppAtServer() throws Exception {
        // The app reads the server's dates with a 12-hour pattern ("hh"), which takes the 12 o'clock
        // hour for 0 (server.md): the tests keep the local time (server and app alike) near 06:00.
        int offset = Math.floorMod(6 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 11 ? offset - 24 : offset)));
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putString("host", "127.0.0.1")
                .putInt("port", server.getPort())
                .putString("protocol", "http")
                .commit();
        ApiConfig.reset();
    }

    @After
    public void stopServer() {
        server.stop();
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
    }

    /** Runs the main looper until the condition holds; the app's tasks work meanwhile (20 s at most). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Builds and shows the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        screens.add(controller);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits until {@code from} starts a screen, checks that it is {@code expected}, and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to start " + expected.getSimpleName(), () -> {
            started[0] = shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return launch(started[0]);
    }

    /** Starts the app from the launcher and returns the dashboard that the start-up opens. */
    protected DashboardActivity startApp() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return next(launch(intent), DashboardActivity.class);
    }

    /** Registers a user on the server through the app's own client and stores the credentials as a sign-in does. */
    protected void signUp(String user, String password) throws Exception {
        RpcChannel channel = ApiConfig.getChannel();
        channel.setUsername(user);
        channel.setPassword(password);
        assertEquals(true, new ExamServiceClient(channel).registerUser("", password, "", "", "", PrefsHelper.Market.MAIN.ordinal(), ""));
        PrefsHelper.saveEncodedCredentials(context, channel);
        ApiConfig.reset();
    }

    /** The dialog shown last, with the texts of its visible views. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return textOf(dialog.getWindow().getDecorView());
    }

    /** The texts of the visible views under {@code view}, one per line. */
    protected static String textOf(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
