/*
 * Gives each Robolectric app test its own freshly started server and points the app's stored host,
 * port and protocol at it. After the test, the server stops once the app's background work has
 * ended. Screens opened through launch(), next() and startApp() go into one static list, and
 * stopServer() ends them newest first before it waits and shuts the server down. waitUntil() is
 * the common loop: it runs the main looper and polls a condition while AsyncTask work runs on real
 * pool threads. The dialog, toast and text helpers read what the app shows by collecting the text
 * of its visible views.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.ApiConfig;
import app.rpc.client.ExamServiceClient;
import app.rpc.client.RpcChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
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

    /**
     * Replaced in every test by pointAppAtServer() and stopped in stopServer(); client() and the
     * stored "port" setting both take their port from it.
     */
    protected StandInServer server;
    protected Context context;

    @Before
    public void pointAppAtServer() throws Exception {
        // The app reads the premium expiry and the server's clock with a 12-hour pattern ("hh",
        // PrefsHelper), which takes the 12 o'clock hour for 0: the tests keep the local time (server
        // and app alike) near 06:00.
        atLocalHour(6);
        // The port comes from the server itself through getPort(), so the stored setting and every
        // client() follow whatever port this test's server has.
        server = StandInServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the first read the app makes in this test already sees
        // the new host, port and protocol.
        context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putString("host", "127.0.0.1")
                .putInt("port", server.getPort())
                .putString("protocol", "http")
                .commit();
        // Runs only after the new settings are committed; signUp() calls it again after it stores
        // credentials.
        ApiConfig.reset();
    }

    @After
    public void stopServer() throws Exception {
        // Screens end first, so nothing they own starts new work while the wait below runs.
        closeScreens();
        // What the closed screens left running ends here, against this test's server.
        waitUntil("the app's background work to end", () -> shadowOf(Looper.getMainLooper()).isIdle()
                && runningTasks() == 0);
        // Stopped only after the looper is idle and no pool task is active, so no task of this
        // test is still running against it.
        server.stop();
    }

    /** Ends the screens opened so far, newest first, as leaving the app does. */
    protected static void closeScreens() {
        // Newest first, the order in which leaving the app ends a stack of screens.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // A screen that is already destroyed is skipped, because pausing it again would drive
            // it through a lifecycle the system never produces.
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        // The list is static and would otherwise carry this test's screens into the next one.
        screens.clear();
    }

    /**
     * Leaves the app while a request of the screen hangs: the progress that showed last goes with
     * the screen, and no dialog shows later, when the request ends and its time limit has passed.
     */
    protected static void leaveAndExpectNothingLater() throws Exception {
        // Taken before the screens close: the progress dialog that the hanging request showed.
        Dialog progress = ShadowDialog.getLatestDialog();
        closeScreens();
        // Waits only for the pool to drain, that is, for the request's task to finish, however it
        // finishes.
        waitUntil("the request to end", () -> runningTasks() == 0);
        // 15 s of looper time then pass, so that anything the finished task or a timer posted,
        // including delayed messages, runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The captured progress must be gone, and the same instance must still be the latest,
        // which proves that no new dialog appeared afterwards.
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /** Moves the default time zone so that the local time is {@code hour}:xx now. */
    protected static void atLocalHour(int hour) {
        // Offset from UTC in 0..23, for example 6 − 22 = −16, which floorMod turns into 8, giving
        // UTC+8 and a local time of 06:xx. Minutes stay as they are, and the hour moves on if the
        // clock crosses it during the test.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // Offsets above 11 wrap to negative ones, so the range is −12..+11. For example, a UTC
        // hour of 17 gives floorMod(−11, 24) = 13, which becomes −11.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 11 ? offset - 24 : offset)));
    }

    /** How many of the app's background tasks are running on the thread pool now. */
    protected static int runningTasks() {
        // getActiveCount() counts threads running a task now, not queued ones, so a zero can come
        // just before a queued task starts.
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount();
    }

    /** Runs the main looper until the condition holds; the app's tasks work meanwhile (20 s at most). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock limit, because the app's tasks run on real threads that the looper clock
        // does not drive.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // idle() runs the messages due at the looper's current time, such as results that
            // finished tasks posted, before each check. Delayed messages need idleFor().
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition that becomes true at the deadline still
            // passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Gives the pool threads real time to make progress between looper runs.
            Thread.sleep(20);
        }
    }

    /** Builds and shows the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        // The intent must name its component; launcher intents and the ones the app starts do.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Recorded before setup(), so closeScreens() ends this screen as well.
        screens.add(controller);
        controller.setup();
        // Runs what creating and resuming the screen posted, such as its first loads.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Turns the phone to landscape while {@code shown} is on screen; returns the screen shown after the turn. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T turn(T shown) {
        // Matched by identity, so only a screen opened through launch() can be turned.
        for (ActivityController<? extends Activity> controller : screens) {
            if (controller.get() == shown) {
                Configuration landscape = new Configuration(shown.getResources().getConfiguration());
                landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
                // Width and height swap: for example, 320×480 dp becomes 480×320 dp. The old width
                // is read from the shown screen's configuration, because the copy's width is
                // already overwritten.
                landscape.screenWidthDp = landscape.screenHeightDp;
                landscape.screenHeightDp = shown.getResources().getConfiguration().screenWidthDp;
                // configurationChange() either recreates the screen or lets it handle the change
                // itself. In the first case, controller.get() returns the new instance.
                controller.configurationChange(landscape);
                if (controller.get() != shown) {
                    controller.visible(); // a rebuilt screen is shown again, as the system does
                }
                shadowOf(Looper.getMainLooper()).idle();
                return (T) controller.get();
            }
        }
        // Screens built outside launch() are not in the list and fail here.
        throw new AssertionError(shown.getClass().getSimpleName() + " was not launched");
    }

    /** Drags a finger over {@code view} until its content has moved by (dx, dy), then rests and lifts it (no fling). */
    protected static void drag(View view, int dx, int dy) {
        int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The finger moves against the content by (dx, dy), plus one touch slop in the same
        // direction, because the first slop pixels only start the drag. For example, dx = 100 with
        // a slop of 16 ends 116 px left of the centre.
        float toX = x - dx - Integer.signum(dx) * slop, toY = y - dy - Integer.signum(dy) * slop;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps 20 ms apart, ending at the target.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
        }
        // A last move at the same point 1 s later makes the velocity zero, so the lift does not
        // fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until {@code from} starts a screen, checks that it is {@code expected}, and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // Fails in started() if another class was started, so a test cannot go on with the wrong
        // screen.
        return launch(started(from, expected));
    }

    /** Waits for the screen that {@code from} starts (of class {@code expected}, unless null) without showing it. */
    protected static Intent started(Activity from, Class<?> expected) throws Exception {
        // A one-slot array lets the lambda hand the found intent back out.
        Intent[] intent = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to start " + (expected == null ? "a screen" : expected.getSimpleName()),
                () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (expected != null) {
            assertEquals(expected.getName(), intent[0].getComponent().getClassName());
        }
        return intent[0];
    }

    /**
     * Chooses a drawer menu item as a tap would, then waits for and shows the screen it starts.
     */
    protected static <T extends Activity> T fromTheDrawer(DashboardActivity dashboard, int item, Class<T> screen) throws Exception {
        dashboard.navigationView.getMenu().performIdentifierAction(item, 0);
        return next(dashboard, screen);
    }

    /** Starts the app from the launcher and returns the dashboard that the start-up opens. */
    protected DashboardActivity startApp() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher screen is shown first, and the dashboard is the screen it starts.
        return next(launch(intent), DashboardActivity.class);
    }

    /** Registers a user on the server through the app's own client and stores the credentials as a sign-in does. */
    protected void signUp(String user, String password) throws Exception {
        // Uses the app's own channel, so the registration goes to the server stored in
        // pointAppAtServer().
        RpcChannel channel = ApiConfig.getChannel();
        channel.setUsername(user);
        channel.setPassword(password);
        // Registers with only the password and the MAIN market ordinal filled; the other fields
        // are empty strings.
        assertEquals(true, new ExamServiceClient(channel).registerUser("", password, "", "", "", PrefsHelper.Market.MAIN.ordinal(), ""));
        PrefsHelper.saveEncodedCredentials(context, channel);
        // Reset again, as in pointAppAtServer(), once the credentials are stored.
        ApiConfig.reset();
    }

    /** Another device of the same user (a fresh one each time: the app's sign-in ends older sessions). */
    protected static ExamServiceClient client(StandInServer server, String user, String password) {
        // A new channel on every call, so each returned client is a separate device with its own
        // session.
        RpcChannel channel = new RpcChannel();
        channel.setHost("127.0.0.1");
        channel.setPort(server.getPort());
        channel.setProtocol("http");
        channel.setUsername(user);
        channel.setPassword(password);
        return new ExamServiceClient(channel);
    }

    /** Hands the closed screen's result to the one that started it, as the system does. */
    protected static void giveResult(Activity from, Activity to) {
        // The starting screen's request is found through the closed screen's own intent, so `from`
        // must have been started from `to` and must have set its result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, with the texts of its visible views. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // Includes every visible TextView of the dialog: title, message and button labels, one per
        // line.
        return textOf(dialog.getWindow().getDecorView());
    }

    /**
     * False both before any dialog has shown and after the latest one is dismissed or cancelled.
     */
    private static boolean dialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    protected static void waitForDialog(String text) throws Exception {
        // Both must hold, so a dismissed dialog that still has the text does not count.
        waitUntil("a dialog with " + text, () -> dialogShows() && latestDialogText().contains(text));
    }

    /** The survey dialog's feedback answer: {@code text} sent, and received by the server. */
    protected void sendFeedback(String text) throws Exception {
        // The order follows the survey. Its second button leads to the feedback field in the
        // dialog shown next, the text goes in, and the first button sends it.
        waitForDialog("نظرسنجی");
        press(R.id.custom_dialog_btn2);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_editText)).setText(text);
        press(R.id.custom_dialog_btn1);
        waitUntil("sent", () -> toastSays("پیغام شما ارسال شد. با تشکر"));
        // Exactly one comment, this one, reached the server.
        assertEquals(Arrays.asList(text), server.getCommentTexts());
    }

    /** Clicks the view {@code id} of the dialog shown last, once one shows. */
    protected static void press(int id) throws Exception {
        // Waits for a showing dialog first, because dialogs often appear only after a background
        // result.
        waitUntil("a dialog", AppTestBase::dialogShows);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        // An empty string when no toast has shown, so toastSays() can be polled from the start of
        // a test.
        return ShadowToast.getLatestToast() == null ? "" : textOf(ShadowToast.getLatestToast().getView());
    }

    protected static boolean toastSays(String text) {
        return toast().contains(text);
    }

    protected static int iconOf(View image) {
        // The resource id that the ImageView's drawable was created from; the view must be an
        // ImageView whose drawable came from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The texts of the visible views under {@code view}, one per line. */
    protected static String textOf(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every TextView, including buttons and edit fields, adds its text and a newline, so a
            // single view yields "text\n", as the tests expect.
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
