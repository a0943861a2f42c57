/*
 * Builds two finished exams for a paying user directly through ExamServiceClient, then opens the
 * app and checks how the report card and the advanced reports show them. The setup answers each
 * exam from a key read off the question bank, so the expected counts are exact. Charts are read
 * back through their data sets, and bars are tapped with synthetic touches. Both tests end on
 * NatayejActivity, whose exam list is ordered newest first.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ApiConfig;
import app.rpc.client.ExamServiceClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report card (NatayejActivity) and the advanced reports (VIPReportsActivity). */
public class ReportsTest extends AppTestBase {

    /**
     * A VIP user (paid through the server's payment calls, as KharidActivity makes them) with two
     * finished exams of 30 questions: the first all right, the second 1 right, 1 wrong, 28 blank.
     */
    private void vipUserWithTwoExams() throws Exception {
        signUp("parisa", "secret1");
        ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
        // assertTrue ends the setup at once if the payment is not recorded, before any exam is
        // generated.
        assertTrue(client.setPaymentRefId(client.getBazaarPayment("اشتراک یک ماهه"), "token-1"));
        Map<String, String> key = new HashMap<>();
        // Records are split on either separator and their fields on '/'. The first field maps to
        // the sixth, which is used as the correct option, and records with five fields or fewer
        // are skipped.
        for (String record : client.getQuestionByCat(0).split("[_|]")) {
            String[] f = record.split("/");
            if (f.length > 5) key.put(f[0], f[5]);
        }
        for (int right : new int[] {30, 1}) {
            int id = client.getGeneratedAzmoon();
            // The first tab-separated part of the exam data lists the exam's question texts, and
            // these are looked up in the key.
            String[] texts = client.getExamFData(id).split("\t")[0].split("\\|");
            List<String> answers = new ArrayList<>();
            for (int i = 0; i < texts.length; i++) {
                int correct = Integer.parseInt(key.get(texts[i]));
                // For right = 1: question 0 gets its correct option, question 1 gets correct % 4 +
                // 1 (4 becomes 1, 2 becomes 3, never the correct one), and the other 28 get 0, a
                // blank. For right = 30 every question is answered right.
                answers.add(i < right ? "" + correct : i == right ? "" + (correct % 4 + 1) : "0");
            }
            client.submitExamAnswer(id, String.join("|", answers));
        }
        // Reset after the client has used ApiConfig's channel and before any screen is started.
        ApiConfig.reset();
    }

    /** Taps along the bars from the left until a new dialog shows. */
    private static void tapFirstBar(BarChart bars) {
        Dialog before = ShadowDialog.getLatestDialog();
        // Steps 2 px at a time at mid-height and stops at the first new dialog or at the chart's
        // width. The stub chart matches a tap by x only, so the height only has to fall inside the
        // content area. If no bar is hit, the loop simply ends and the later dialog checks fail.
        for (int x = 0; x < bars.getWidth() && ShadowDialog.getLatestDialog() == before; x += 2) {
            long t = SystemClock.uptimeMillis();
            bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bars.getHeight() / 2f, 0));
            bars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bars.getHeight() / 2f, 0));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<Float> values(IDataSet<?> set) {
        List<Float> values = new ArrayList<>();
        // Y values in entry order, so slices and bars compare as plain lists.
        for (int i = 0; i < set.getEntryCount(); i++) values.add(set.getEntryForIndex(i).getY());
        return values;
    }

    @Test
    public void reportCardShowsTheExamChosenByDateAndOpensItsAnswerKey() throws Exception {
        vipUserWithTwoExams();
        DashboardActivity dashboard = startApp();
        dashboard.findViewById(R.id.dash_frag1_natayej_azmoon_ll).performClick();
        NatayejActivity natayej = next(dashboard, NatayejActivity.class);

        // newest first: exam 2, failed
        waitUntil("the newest report", () -> text(natayej, R.id.natayej_tq_tv).equals("30"));
        // The newest exam is shown without any choice, so waiting for 30 in natayej_tq_tv also
        // waits for its report to load.
        assertEquals("مردود", text(natayej, R.id.natayej_status_tv));
        // Exam 2: 30 questions, 1 right, 1 wrong, 28 blank, and 20:00 in the time field.
        assertEquals(Arrays.asList("30", "1", "1", "28", "20:00"), Arrays.asList(text(natayej, R.id.natayej_tq_tv),
                text(natayej, R.id.natayej_ca_tv), text(natayej, R.id.natayej_wa_tv), text(natayej, R.id.natayej_ua_tv),
                text(natayej, R.id.natayej_tt_tv)));
        assertEquals(Arrays.asList(1f, 1f, 28f), values(((PieChart) natayej.findViewById(R.id.activity_natayej_mppiechart)).getData().getDataSets().get(0)));
        LinearLayout rows = natayej.findViewById(R.id.natayej_rows_ll);
        assertEquals(4, rows.getChildCount());
        // The first row reads 4, 1, 1, 2: four questions of that category, holding exam 2's only
        // right and only wrong answer plus 2 blanks.
        assertTrue(textOf(rows.getChildAt(0)).startsWith("قوانین و مقررات\n4\n1\n1\n2\n"));

        // the older exam, chosen by its date: all right, passed
        Spinner dates = natayej.findViewById(R.id.natayej_exam_dates_sp);
        // Position 1 of the date list is exam 1, since position 0 holds the newest.
        assertEquals("آزمون شماره 1", ((TextView) dates.getAdapter().getView(1, null, dates).findViewById(R.id.exam_dates_lv_row_txt1)).getText());
        dates.setSelection(1);
        waitUntil("the older report", () -> text(natayej, R.id.natayej_ca_tv).equals("30"));
        assertEquals("قبول", text(natayej, R.id.natayej_status_tv));

        natayej.findViewById(R.id.natayej_kelid_soalat_btn).performClick();
        Intent key = started(natayej, AzmoonActivity.class);
        assertEquals(0, key.getIntExtra("eid", -1));
        assertTrue(key.getBooleanExtra("isByIndex", false));
        assertEquals(30, key.getStringArrayExtra("qTXT").length);
        // The two answer arrays match only because exam 1 was answered all right.
        assertArrayEquals(key.getStringArrayExtra("examKeys"), key.getStringArrayExtra("cAns"));
    }

    @Test
    public void advancedReportsShowTheSummaryAndOpenATappedExamsResult() throws Exception {
        vipUserWithTwoExams();
        DashboardActivity dashboard = startApp();
        dashboard.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll).performClick();
        VIPReportsActivity reports = next(dashboard, VIPReportsActivity.class);

        // Two exams, one passed and one failed, best 30. There are 60 questions, of which 31 are
        // right (30 + 1), 1 is wrong and 28 are blank; 31 / 60 = 0.51666, shown as 51.67%.
        assertEquals(Arrays.asList("2", "1", "1", "30", "60", "31", "1", "28", "51.67%"), Arrays.asList(
                text(reports, R.id.activity_vip_reports_te_tv), text(reports, R.id.activity_vip_reports_tpe_tv),
                text(reports, R.id.activity_vip_reports_tfe_tv), text(reports, R.id.activity_vip_reports_bge_tv),
                text(reports, R.id.activity_vip_reports_tq_tv), text(reports, R.id.activity_vip_reports_tcq_tv),
                text(reports, R.id.activity_vip_reports_twq_tv), text(reports, R.id.activity_vip_reports_tuaq_tv),
                text(reports, R.id.activity_vip_reports_cap_tv)));
        assertEquals(Arrays.asList(1f, 1f), values(((PieChart) reports.findViewById(R.id.activity_vip_report_mppiechart)).getData().getDataSets().get(0)));
        // The first pie has a slice of 1 for each of the two exam results; the second splits the
        // 31, 1 and 28 answers.
        assertEquals(Arrays.asList(31f, 1f, 28f), values(((PieChart) reports.findViewById(R.id.activity_vip_report_mppiechart2)).getData().getDataSets().get(0)));
        assertTrue(text(reports, R.id.activity_vip_reports_adviser_tv).contains("عملکرد شما خوب است"));
        assertTrue(text(reports, R.id.activity_vip_reports_nz_tv).contains("تابلوها و علائم"));
        assertTrue(text(reports, R.id.activity_vip_reports_ng_tv).contains("قوانین و مقررات"));
        BarChart bars = reports.findViewById(R.id.activity_tab_mpbarchart);
        // One bar per exam, oldest first, each with its right answers: 30 for exam 1 and 1 for
        // exam 2, so the leftmost bar is exam 1.
        assertEquals(Arrays.asList(30f, 1f), values(bars.getData().getDataSets().get(0)));

        // a tap on the first bar (exam 1) asks; Back closes the question, a new tap asks again,
        // and "بله" opens that exam's result
        tapFirstBar(bars);
        // The Back press only takes effect once the main looper runs, hence the idle before the
        // check.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tapFirstBar(bars);
        assertTrue(latestDialogText().contains("مشاهده کارنامه"));
        press(R.id.custom_dialog_btn1);
        NatayejActivity natayej = next(reports, NatayejActivity.class);
        waitUntil("exam 1's report", () -> text(natayej, R.id.natayej_ca_tv).equals("30"));
        // Opened from the bar, the report preselects exam 1 at position 1 of the date list, just
        // as choosing it by date does in the other test.
        assertEquals(1, ((Spinner) natayej.findViewById(R.id.natayej_exam_dates_sp)).getSelectedItemPosition());

        // the answer key is that exam's
        natayej.findViewById(R.id.natayej_kelid_soalat_btn).performClick();
        assertEquals(0, started(natayej, AzmoonActivity.class).getIntExtra("eid", -1));
    }
}
