package com.tellevex.tasdigh;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import org.junit.Test;

import java.time.Duration;

import app.ApiConfig;
import app.rpc.client.ExamServiceClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exam: started from the dashboard, resumed at start-up, and its answer key from the report card. */
public class ExamTest extends AppTestBase {

    private static final int[] OPTIONS = {
            R.id.activity_azmoon_option_ll1, R.id.activity_azmoon_option_ll2,
            R.id.activity_azmoon_option_ll3, R.id.activity_azmoon_option_ll4};

    @Test
    public void newExamIsAnsweredSubmittedAndComesBackGraded() throws Exception {
        signUp("sara", "secret1");
        DashboardActivity dashboard = startApp();
        assertEquals(1, PrefsHelper.getCachedCounter());
        AzmoonActivity exam = startExam(dashboard);
        assertEquals(0, PrefsHelper.getCachedCounter());
        assertTrue(textOf(exam.getWindow().getDecorView()).contains("سوال 1 از 30"));

        choose(exam, 2);
        exam.findViewById(R.id.activity_azmoon_next_btn).performClick();
        choose(exam, 4);
        submit(exam);

        String dates = shadowOf(exam).getResultIntent().getStringExtra("examdates");
        assertEquals(1, dates.split("\\|").length);
        giveResult(exam, dashboard);
        assertEquals(dates, dashboard.examDates);
        assertTrue(PrefsHelper.isExitBlocked());
        // The server took the credit too: a second exam is refused.
        assertEquals(-1, new ExamServiceClient(ApiConfig.getChannel()).getGeneratedAzmoon());
    }

    @Test
    public void examDataOfFourSectionsOpensTheExam() throws Exception {
        signUp("sara", "secret1");
        DashboardActivity dashboard = startApp();
        server.editNextReply("GetExamFData", reply -> reply.substring(0, reply.lastIndexOf('\u000b')));
        assertEquals(30, startExam(dashboard).questions.length);
    }

    @Test
    public void timeRunningOutSubmitsTheAnswers() throws Exception {
        signUp("sara", "secret1");
        AzmoonActivity exam = startExam(startApp());
        choose(exam, 1);
        waitUntil("the choice to be saved", () -> saved(exam));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(exam.getIntent().getIntExtra("CET", 0) + 1));
        waitUntil("the exam to be submitted", exam::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
        // Choices are locked once the time is over.
        choose(exam, 3);
        assertEquals(1, exam.answers[0]);
    }

    @Test
    public void unfinishedExamResumesWithItsSavedAnswers() throws Exception {
        signUp("sara", "secret1");
        AzmoonActivity exam = startExam(startApp());
        choose(exam, 3);
        exam.findViewById(R.id.activity_azmoon_next_btn).performClick();
        choose(exam, 1);
        waitUntil("the answers to be saved", () -> saved(exam));
        closeScreens();

        DashboardActivity dashboard = startApp();
        AzmoonActivity resumed = next(dashboard, AzmoonActivity.class);
        assertEquals(exam.azmoonID, resumed.azmoonID);
        assertArrayEquals(exam.questions, resumed.questions);
        assertEquals("3|1" + "|0".repeat(28), resumed.joinAnswers());
        assertEquals(1, resumed.currentQuestion);
        assertEquals(0, PrefsHelper.getCachedCounter());
    }

    @Test
    public void answerKeyOpensFromTheReportCard() throws Exception {
        signUp("sara", "secret1");
        DashboardActivity dashboard = startApp();
        AzmoonActivity exam = startExam(dashboard);
        // No free question of the seed has option 4 as its key, so this answer is wrong.
        choose(exam, 4);
        submit(exam);
        giveResult(exam, dashboard);

        dashboard.findViewById(R.id.dash_frag1_natayej_azmoon_ll).performClick();
        NatayejActivity natayej = next(dashboard, NatayejActivity.class);
        waitUntil("the report", () -> "30".equals(textOf(natayej.findViewById(R.id.natayej_tq_tv)).trim()));
        assertEquals("1", textOf(natayej.findViewById(R.id.natayej_wa_tv)).trim());
        natayej.findViewById(R.id.natayej_kelid_soalat_btn).performClick();
        AzmoonActivity key = next(natayej, AzmoonActivity.class);

        assertTrue(key.isByIndex);
        assertArrayEquals(exam.questions, key.questions);
        String screen = textOf(key.getWindow().getDecorView());
        assertTrue(screen, screen.contains("کلید سوالات") && screen.contains("بازگشت"));
        int correct = Integer.parseInt(key.examKeys[0]);
        assertEquals(R.drawable.quizz_btn3_2, markOf(key, correct));
        assertEquals(R.drawable.quizz_btn4_2, markOf(key, 4));
    }

    /** Tab 2's start button, then the start button of the confirmation dialog. */
    private static AzmoonActivity startExam(DashboardActivity dashboard) throws Exception {
        waitUntil("the start button", () -> {
            View start = dashboard.findViewById(R.id.dash_frag2_start_azmoon);
            return start != null && start.hasOnClickListeners();
        });
        dashboard.findViewById(R.id.dash_frag2_start_azmoon).performClick();
        press(R.id.custom_dialog_btn1);
        return next(dashboard, AzmoonActivity.class);
    }

    private static void choose(AzmoonActivity exam, int option) {
        exam.findViewById(OPTIONS[option - 1]).performClick();
    }

    /** The finish button and "ثبت و پایان", until the exam screen closes with its result. */
    private static void submit(AzmoonActivity exam) throws Exception {
        exam.findViewById(R.id.activity_azmoon_finish_btn).performClick();
        press(R.id.custom_dialog_btn1);
        waitUntil("the exam to be submitted", exam::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(exam).getResultCode());
    }

    private static boolean saved(AzmoonActivity exam) {
        return ((AsyncTask<?, ?, ?>) exam.tempLoader.task).getStatus() == AsyncTask.Status.FINISHED && exam.tempLoader.retryCount == -1;
    }

    private static int markOf(AzmoonActivity exam, int option) {
        int[] marks = {R.id.activity_azmoon_option_img1, R.id.activity_azmoon_option_img2,
                R.id.activity_azmoon_option_img3, R.id.activity_azmoon_option_img4};
        return iconOf(exam.findViewById(marks[option - 1]));
    }
}
