/*
 * Robolectric test that runs the app's start-up. It writes the server host, port and protocol into
 * the APP_DATA preferences and starts the launcher activity from the package manager. It then
 * idles the main looper until that activity starts another one, or until 60 seconds pass, and
 * prints the class and visible text of each screen.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app (README): Robolectric does the host's part. It points the app's server
 * setting at the stand-in server on this machine (-Dserver.port, default 5685), launches the
 * activity that the manifest names as launcher, runs the main looper until the start-up has moved
 * on to the next screen, and prints each screen it passes: its class and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes the preferences synchronously, so they are stored before the launcher
        // activity reads them.
        context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putString("host", "127.0.0.1")
                .putInt("port", Integer.getInteger("server.port", 5685))
                .putString("protocol", "http")
                .commit();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = start(intent);
        print(screen);
        // The loop idles the looper, checks for a started activity, and sleeps 50 ms, up to a
        // 60-second limit.
        long deadline = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Only the first screen that follows is started and printed, and then the test ends.
            if (next != null) {
                screen = start(next);
                shadowOf(Looper.getMainLooper()).idle();
                print(screen);
                return;
            }
            Thread.sleep(50);
        }
        print(screen);
        // Reaching the deadline fails the test after printing the screen that never moved on.
        throw new AssertionError("the start-up did not move on from " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent's component names the activity class, which is loaded by name to build it.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(Activity activity) {
        // Visible texts are gathered from the whole window by AppTestBase.textOf.
        System.out.println("== " + activity.getClass().getName() + "\n" + AppTestBase.textOf(activity.getWindow().getDecorView()));
    }
}
