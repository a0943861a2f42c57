/*
 * Starts the app from the launcher for each test and exercises the dashboard as a guest or as a
 * member registered on the test server. Account changes such as a purchase or a finished exam go
 * through a separate client, as from another device, and the dashboard sees them after its refresh
 * button or on resume. Many tests read the intent the dashboard starts and check its extras
 * instead of opening the next screen. Others steer the flow through the server's reply delay,
 * through edited replies and through spent-time and rating values stored in preferences.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.rpc.client.ExamServiceClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's jobs, reached from the launcher as a user reaches them. */
public class DashboardTest extends AppTestBase {

    @Test
    public void guestSeesBarTabsArrowsGuestHeaderAndRefreshIsForMembers() throws Exception {
        DashboardActivity d = startApp();
        // textOf() ends each view's text with a newline.
        assertEquals("میز کار\n", textOf(d.findViewById(R.id.actionbar_title_tv)));

        ViewPager pager = d.findViewById(R.id.activity_basic_pager);
        ImageView left = d.findViewById(R.id.activity_basic_left_arrow);
        // From item 2, two presses of the left arrow reach item 0, where the left arrow's icon
        // changes.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.arrow4_right4, iconOf(d.findViewById(R.id.activity_basic_right_arrow)));
        left.performClick();
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.arrow4_left4, iconOf(left));

        // the menu icon opens the drawer; Robolectric does not draw, so the slide is driven here
        DrawerLayout drawer = d.findViewById(R.id.basic_drawer_layout);
        d.findViewById(R.id.actionbar_material_menu).performClick();
        waitUntil("the drawer to open", () -> {
            // computeScroll() steps the drawer's slide, and each 50 ms of looper time moves it
            // further.
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
        String header = textOf(d.navigationView.getHeaderView(0));
        assertTrue(header, header.contains("Guest\n") && header.contains("میهمان\n") && header.contains("0 روز\n"));

        d.findViewById(R.id.actionbar_home_btn).performClick();
        // A guest's refresh shows only this toast and does not reach the server.
        assertEquals("بروزرسانی اطلاعات، فقط برای کاربران ثبت نام شده می باشد.\n", toast());
    }

    @Test
    public void memberRefreshTellsNoChangeOrUpgradeApplied() throws Exception {
        signUp("sara", "pw1");
        DashboardActivity d = startApp();
        // A new member: a normal account, 0 days, 1 exam credit and no balance.
        assertHeader(d, "sara\n", "عادی\n", "0 روز\n", "1\n", "0 تومان\n");

        // a "purchase failed" notice announced before; a refresh that sees no change retires it
        PrefsHelper.putDataBoolean(context, "UpgradeunFail", true);
        d.findViewById(R.id.actionbar_home_btn).performClick();
        waitForDialog("عدم تغییر");
        assertTrue(latestDialogText().contains("اعتبار آزمون شما: 1"));
        // Read with a default of true, so only an actual stored false passes.
        assertFalse(PrefsHelper.getDataBoolean(context, "UpgradeunFail", true));
        press(R.id.custom_dialog_btn1);

        // The purchase is made through another device, so the dashboard learns of it only through
        // the refresh below.
        buyMonth(client(server, "sara", "pw1"));
        d.findViewById(R.id.actionbar_home_btn).performClick();
        waitForDialog("ارتقاء حساب شما با موفقیت اعمال گردید");
        // 6 credits, the 1 from registration plus the month's 5.
        assertHeader(d, "ویژه\n", PrefsHelper.getRemainingDays() + " روز\n", "6\n");
        assertTrue(PrefsHelper.getRemainingDays() >= 30);
    }

    @Test
    public void practiceTabOpensTheFourScreensWithTheirContent() throws Exception {
        DashboardActivity d = startApp();
        d.findViewById(R.id.dash_frag3_chargozine_ll).performClick();
        Intent choice = started(d, ChaharGozineiActivity.class);
        // The category list and the question list both go along as four-item arrays.
        assertEquals(4, choice.getStringArrayExtra("Cats").length);
        assertEquals(4, choice.getStringArrayExtra("NSCGozinei").length);

        d.findViewById(R.id.dash_frag3_tashrihi_ll).performClick();
        // a guest gets the count header and the three free examples
        assertEquals(2 + 3, started(d, NSKetabActivity.class).getStringArrayExtra("NSKetab").length);

        d.findViewById(R.id.dash_frag3_tablo_ll).performClick();
        // Tablos go along as an 8-item array.
        assertEquals(8, started(d, TabloActivity.class).getStringArrayExtra("Tablos").length);

        d.findViewById(R.id.dash_frag3_star_ll).performClick();
        Intent star = started(d, StarActivity.class);
        // The star screen receives all four lists.
        for (String extra : new String[] {"NSKetab", "Tablos", "Cats", "NSCGozinei"}) {
            assertTrue(extra, star.getStringArrayExtra(extra).length > 0);
        }
    }

    @Test
    public void aListThatFailedIsFetchedAgainWhenTheStarsOpen() throws Exception {
        DashboardActivity d = startApp();
        // the stored categories are missing, and their first fetch is refused
        PrefsHelper.setCats("");
        server.editNextReply("GetCategories", reply -> null);
        d.findViewById(R.id.dash_frag3_star_ll).performClick();
        assertEquals(4, started(d, StarActivity.class).getStringArrayExtra("Cats").length);
    }

    @Test
    public void turnedDashboardKeepsItsPracticeCountsAndButtons() throws Exception {
        DashboardActivity d = startApp();
        String counts = textOf(d.findViewById(R.id.dash_frag3_chargozine_qn));
        // Non-zero, so the comparison after the turn means something.
        assertNotEquals("0\n", counts);
        DashboardActivity turned = turn(d);
        assertEquals(counts, textOf(turned.findViewById(R.id.dash_frag3_chargozine_qn)));
        turned.findViewById(R.id.dash_frag3_chargozine_ll).performClick();
        // The turned screen's tile must still start the practice screen.
        started(turned, ChaharGozineiActivity.class);
    }

    /** The system builds the dashboard anew (here for the dark theme); the new one shows and wires its own tabs. */
    @Test
    public void recreatedDashboardKeepsItsPracticeCountsAndButtons() throws Exception {
        // The dashboard intent is taken without launch(), so this controller stays out of the
        // shared list, and the finally block ends it instead.
        Intent start = started(launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())), DashboardActivity.class);
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class, start).setup();
        try {
            shadowOf(getMainLooper()).idle();
            String counts = textOf(controller.get().findViewById(R.id.dash_frag3_chargozine_qn));
            Configuration dark = new Configuration(controller.get().getResources().getConfiguration());
            dark.uiMode = Configuration.UI_MODE_TYPE_NORMAL | Configuration.UI_MODE_NIGHT_YES;
            // The night-mode change rebuilds the dashboard, and visible() shows the new instance
            // as the system would.
            controller.configurationChange(dark).visible();
            shadowOf(getMainLooper()).idle();
            DashboardActivity recreated = controller.get();
            assertEquals(counts, textOf(recreated.findViewById(R.id.dash_frag3_chargozine_qn)));
            recreated.findViewById(R.id.dash_frag3_chargozine_ll).performClick();
            started(recreated, ChaharGozineiActivity.class);
        } finally {
            // Ends the screen even when an assertion fails, since closeScreens() does not know
            // about it.
            controller.pause().stop().destroy();
        }
    }

    /** A dialog shown again with another number of buttons offers just those, each with its own action. */
    @Test
    public void dialogShownAgainOffersTheButtonsOfItsLatestShowing() throws Exception {
        CustomDialog dialog = new CustomDialog(startApp());
        List<String> pressed = new ArrayList<>();
        dialog.showAlert("t1", "m1", "ok", v -> pressed.add("ok"), CustomDialog.AlertType.OK);
        dialog.showAlertWithTwoButtons("t2", "m2", "yes", v -> pressed.add("yes"), "no", v -> pressed.add("no"), CustomDialog.AlertType.QUESTION);
        // Only the latest showing's title, message and buttons are visible.
        assertEquals("t2\nm2\nyes\nno\n", latestDialogText());
        press(R.id.custom_dialog_btn2);
        // A three-button showing followed by a two-button one must leave no third button behind.
        dialog.showAlertWithThreeButtons("t3", "m3", "a", v -> pressed.add("a"), "b", v -> pressed.add("b"), "c", v -> pressed.add("c"), CustomDialog.AlertType.WARNING);
        dialog.showAlertWithTwoButtons("t4", "m4", "yes", v -> pressed.add("yes"), "no", v -> pressed.add("no"), CustomDialog.AlertType.QUESTION);
        assertEquals("t4\nm4\nyes\nno\n", latestDialogText());
        dialog.showAlert("t5", "m5", "ok", v -> pressed.add("ok"), CustomDialog.AlertType.OK);
        assertEquals("t5\nm5\nok\n", latestDialogText());
        // Only the single press made, on the second showing's "no", ran an action; no earlier
        // listener fired with it.
        assertEquals(Arrays.asList("no"), pressed);
    }

    @Test
    public void newMemberIsAskedToTakeAnExamFirstAndToUpgradeForAdvancedReports() throws Exception {
        // A member with no exam and no VIP.
        signUp("omid", "pw1");
        DashboardActivity d = startApp();
        d.findViewById(R.id.dash_frag1_natayej_azmoon_ll).performClick();
        waitForDialog("برای مشاهده کارنامه ابتدا باید آزمون دهید");
        press(R.id.custom_dialog_btn1);

        // A non-VIP member is sent to the upgrade screen by the dialog's first button.
        d.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll).performClick();
        waitForDialog("باید نوع حساب کاربری شما ویژه باشد");
        press(R.id.custom_dialog_btn1);
        started(d, UpgradeActivity.class);
    }

    @Test
    public void finishedExamsOpenReportCardAndVipReportsAndNoCreditAsksToUpgrade() throws Exception {
        signUp("reza", "pw1");
        // One exam taken and no credit left, so starting another exam asks for an upgrade.
        takeExam(client(server, "reza", "pw1"));
        DashboardActivity d = startApp();

        d.findViewById(R.id.dash_frag2_start_azmoon).performClick();
        waitForDialog("نداشتن اعتبار آزمون");
        press(R.id.custom_dialog_btn1);
        started(d, UpgradeActivity.class);

        d.findViewById(R.id.dash_frag1_natayej_azmoon_ll).performClick();
        // The report card receives the same exam dates the server gives any client.
        assertEquals(client(server, "reza", "pw1").getUserExamDates(), started(d, NatayejActivity.class).getStringExtra("examdates"));

        buyMonth(client(server, "reza", "pw1"));
        // Bought and taken after the refresh, so the dashboard needs another refresh to show the
        // VIP state.
        int vipExam = takeExam(client(server, "reza", "pw1"));
        d.findViewById(R.id.actionbar_home_btn).performClick();
        waitForDialog("تبریک");
        press(R.id.custom_dialog_btn1);
        d.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll).performClick();
        Intent reports = started(d, VIPReportsActivity.class);
        // Two exams exist but only the one taken after the purchase is counted, and the list
        // starts with its id and a colon.
        assertEquals("1", reports.getStringExtra("ExamCount"));
        assertTrue(reports.getStringExtra("Exams").startsWith(vipExam + ":"));
        assertEquals(client(server, "reza", "pw1").getUserExamDates(), reports.getStringExtra("examdates"));
    }

    @Test
    public void aShortVipReportIsFetchedAgainBeforeItOpens() throws Exception {
        signUp("reza", "pw1");
        buyMonth(client(server, "reza", "pw1"));
        takeExam(client(server, "reza", "pw1"));
        DashboardActivity d = startApp();
        // The next reply loses its last "|" field; the dashboard must fetch again and still pass a
        // count of 1.
        server.editNextReply("GetVipReports", reply -> reply.substring(0, reply.lastIndexOf('|')));
        d.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll).performClick();
        assertEquals("1", started(d, VIPReportsActivity.class).getStringExtra("ExamCount"));
    }

    /** A news fetch that outlasts its 10 s time-out is replaced by one retry, 15 s later, and the news then shows. */
    @Test
    public void slowNewsIsRetriedOnceAndThenShows() throws Exception {
        // A real 1 s delay keeps the first fetch pending while 11 s of looper time pass, beyond
        // its 10 s time-out.
        server.setResponseDelayMs(1000);
        DashboardActivity d = startApp();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        server.setResponseDelayMs(0);
        // Real time: the 15 s pass without moving the looper clock.
        Thread.sleep(15000);
        // The loading layout is gone once the news shows.
        waitUntil("news", () -> d.findViewById(R.id.activity_basic_load_ll).getVisibility() == View.GONE);
    }

    @Test
    public void newsItemOpensItsLinkInTheBrowserAfterAsking() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/items/5"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Registers an activity for this VIEW intent so that it resolves.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, browser);

        DashboardActivity d = startApp();
        waitUntil("news", () -> d.findViewById(R.id.activity_basic_load_ll).getVisibility() == View.GONE);
        // the newest item, 2024-05-29, with its Jalali date
        assertEquals("1403/03/09\n", textOf(d.findViewById(R.id.swipeSelector_date)));
        d.findViewById(R.id.swipeSelector_view).performClick();
        waitForDialog("مشاهده خبر");
        press(R.id.custom_dialog_btn1);
        // Any class is accepted, since the target is outside the app; the action and link must
        // match.
        Intent opened = started(d, null);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(view.getData(), opened.getData());
    }

    @Test
    public void surveyLeadsToFeedbackOrRatingAndComesBackAfter12Hours() throws Exception {
        DashboardActivity d = startApp();
        // 20 minutes of practice, followed by a resume, bring up the survey.
        practisedTwentyMinutesAndCameBack(d);
        sendFeedback("سوالات بیشتر");

        // Moves the last showing 13 hours back, beyond the 12-hour wait.
        twelveHoursPassed();
        practisedTwentyMinutesAndCameBack(d);
        waitForDialog("نظرسنجی");
        ShadowDialog.getLatestDialog().cancel();

        // a third showing: each showing must store its own time, not add it to the last one
        twelveHoursPassed();
        practisedTwentyMinutesAndCameBack(d);
        waitForDialog("نظرسنجی");
        // The survey's first button leads to the rating dialog, and that dialog's first button
        // opens the app's store page.
        press(R.id.custom_dialog_btn1);
        waitForDialog("ثبت نظر");
        press(R.id.custom_dialog_btn1);
        assertEquals(Uri.parse("market://details?id=com.tellevex.tasdigh"), started(d, null).getData());

        d.onBackPressed();
        // Back now asks to leave or rate, instead of showing the toast.
        waitForDialog("خروج / ثبت امتیاز");
    }

    @Test
    public void bigSaleOfferOpensUpgrade() throws Exception {
        DashboardActivity d = startApp();
        // 31 minutes of use, followed by a resume, bring up the sale offer.
        PrefsHelper.setAppSpentTime(context, 31 * 60000L);
        resume(d);
        press(R.id.custom_dialog_big_sale_upgrade_btn);
        started(d, UpgradeActivity.class);
    }

    /** Leaving while the account refresh waits on the server: its progress goes, and nothing shows later. */
    @Test
    public void leavingDuringARefreshEndsIt() throws Exception {
        signUp("sara", "pw1");
        DashboardActivity d = startApp();
        // The start-up's own requests finish first, so the refresh below is the only task pending.
        waitUntil("the start-up's work to end", () -> runningTasks() == 0);
        // A 30 s delay keeps the refresh waiting on the server while the screen is left.
        server.setResponseDelayMs(30000);
        d.findViewById(R.id.actionbar_home_btn).performClick();
        leaveAndExpectNothingLater();
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        DashboardActivity d = startApp();
        d.onBackPressed();
        // The first back only warns with a toast; the second one finishes the screen.
        assertEquals("برای خروج بازگشت را دوباره لمس کنید\n", toast());
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Pays for the one-month plan (30 days, 5 exams), as the store's purchase flow does. */
    private static void buyMonth(ExamServiceClient user) throws Exception {
        // Fetches the payment for the one-month plan and confirms it with a reference that
        // nanoTime keeps unique per call.
        assertTrue(user.setPaymentRefId(user.getBazaarPayment("اشتراک یک ماهه"), "ref-" + System.nanoTime()));
    }

    private static int takeExam(ExamServiceClient user) throws Exception {
        // Creates an exam on the server and submits fixed answers, returning the exam's id.
        int id = user.getGeneratedAzmoon();
        user.submitExamAnswer(id, "1|2|3");
        return id;
    }

    private static void assertHeader(DashboardActivity d, String... texts) {
        String header = textOf(d.navigationView.getHeaderView(0));
        for (String text : texts) {
            // The whole header is the failure message, so a mismatch shows what was there.
            assertTrue(header, header.contains(text));
        }
    }

    private void practisedTwentyMinutesAndCameBack(Activity d) {
        // Stores 20 minutes of use; the resume that follows runs the dashboard's checks on it.
        PrefsHelper.setRateSpentTime(context, 20 * 60000L);
        resume(d);
    }

    /** Moves the rating prompt's last showing 13 hours into the past. */
    private void twelveHoursPassed() {
        SharedPreferences rate = context.getSharedPreferences("RATE_DATA", Context.MODE_PRIVATE);
        // Subtracts from the stored value, with a default of 0 when it is missing. 13 hours rather
        // than 12, so that the limit is clearly passed.
        rate.edit().putLong("LastShownMSGTime", rate.getLong("LastShownMSGTime", 0) - 13 * 3600000L).commit();
    }

    private static void resume(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pause and resume without a stop, so the dashboard stays created and only its resume work
        // runs again.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(getMainLooper()).idle();
    }
}
