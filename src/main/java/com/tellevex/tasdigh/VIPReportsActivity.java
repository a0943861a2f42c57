/*
 * Builds a report screen from string extras on the launching intent. Counters and texts are filled
 * directly, two tab hosts split the content, two pie charts show pass/fail and answer breakdowns,
 * and a bar chart plots one grade per exam. Tapping a bar opens a confirmation dialog whose
 * positive button starts NatayejActivity with that exam's id, read back from the examIds array
 * that onCreate fills, while canShowDialog keeps at most one such dialog open. Without a session
 * the activity hands over to SplashActivity and builds nothing. A right-side drawer is toggled
 * from a custom action bar button whose icon follows the drawer's slide.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VIPReportsActivity extends AppCompatActivity {
    /**
     * Assigned in setupDrawerToggle and updated by the drawer listener's callbacks as the drawer
     * moves.
     */
    private MaterialMenuView menuButton;
    CustomNavigationView mainMenuView;
    DrawerLayout drawerLayout;
    JustifyTextView actionBarTitle, actionBarSubtitle;
    ImageButton homeButton;
    ViewGroup actionBarView;
    /**
     * Holds the raw "examId:grade" tokens of the Exams extra in their original order, including
     * tokens the bar loop skips, so a bar at x position n maps back to examIds[n - 1]. It is empty
     * until onCreate replaces it.
     */
    private String[] examIds = new String[0];
    /**
     * Becomes true once the drawer has fully opened and false once it has fully closed. It chooses
     * the direction of the icon animation while sliding and the icon shown when the drawer comes
     * to rest.
     */
    private boolean arrowState;
    /**
     * Copied from the examdates extra and passed unchanged to NatayejActivity when a bar's report
     * is opened.
     */
    String examDates;
    JustifyTextView examCountText, passCountText, failCountText, timeText;
    JustifyTextView bestGradeText, questionCountText, correctCountText;
    JustifyTextView wrongCountText, unansweredCountText, correctPercentText;
    JustifyTextView adviserText, negativePointsText, positivePointsText;
    /**
     * The dialog for the currently selected bar; its button listeners dismiss it through this
     * field when clicked.
     */
    AlertDialog dialog;
    /**
     * Cleared when a bar selection opens the dialog and set again by either button or by Back, so
     * further selections while the dialog is up do nothing.
     */
    Boolean canShowDialog = true;
    PieChart passFailChart;
    PieChart questionResultChart;
    BarChart barChart;

    /**
     * Gives each tab indicator the tab_selector background. It must run after the tabs are added,
     * since before that the widget has no children to style.
     */
    private void applyTabBackground(TabWidget tab) {
        for (int i = 0; i < tab.getChildCount(); i++) {
            (tab.getChildAt(i)).setBackgroundResource(R.drawable.tab_selector);
        }
    }

    /**
     * Inclusive on both ends, so isInRange(26, 26, 26) is true; the bar colouring uses it to pick
     * a band for each grade.
     */
    public static boolean isInRange(int n, int start, int end) {
        return start <= n && n <= end;
    }

    /**
     * Needs actionBarView and drawerLayout to be assigned first, as onCreate does, because it
     * looks up the button in the one and attaches a listener to the other.
     */
    private void setupDrawerToggle() {
        menuButton = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is anchored to the right edge, so the checks, opens and closes here
                // and in onResume all use Gravity.RIGHT.
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.openDrawer(Gravity.RIGHT, true);
                } else {
                    drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
        menuButton.setScaleX(1.25f);
        menuButton.setScaleY(1.25f);

        // The listener drives only the menu icon and arrowState; the drawer itself is opened and
        // closed by the button's click handler above.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Once the drawer stops moving, the icon is set to a fixed ARROW or BURGER state
                // chosen from arrowState instead of being left at the last slide offset.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (arrowState) {
                        menuButton.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        menuButton.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Opening from the closed state moves the offset from 0 to 1 as slideOffset rises.
                // Closing while arrowState is true gives 2 - slideOffset, which goes from 1 to 2
                // as slideOffset falls, so the offset keeps increasing instead of retracing 1 back
                // to 0.
                menuButton.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, arrowState ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                arrowState = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                arrowState = false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity pick up the
        // library's configured custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no session the screen is not built at all. SplashActivity is started in a new task
        // that clears the existing one, and this activity finishes.
        if (PrefsHelper.isSessionMissing()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_vip_reports);

            mainMenuView = (CustomNavigationView) findViewById(R.id.vip_reports_activity_main_menu);
            mainMenuView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));

            drawerLayout = (DrawerLayout) findViewById(R.id.activity_vip_reports);

            ActionBar actionBar = this.getSupportActionBar();
            // Inflated with no parent, so its layout comes from the ActionBar.LayoutParams passed
            // below, which stretch it over the whole bar.
            actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);

            actionBar.setElevation(0);
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

            // Shows only the custom view, hiding the default title and home elements. Clearing the
            // Toolbar's content insets then lets the custom layout reach both edges.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

            // Must come after actionBarView and drawerLayout are set just above, since the toggle
            // reads both.
            setupDrawerToggle();

            actionBarTitle = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
            actionBarTitle.setText("گزارشات پیشرفته");
            actionBarSubtitle = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
            // The subtitle is hidden, leaving the title as the only text in the bar.
            actionBarSubtitle.setVisibility(View.GONE);
            homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
            homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            // The home button, shown as a back arrow, behaves exactly like the system Back key.
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            examCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_te_tv);
            passCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_tpe_tv);
            failCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_tfe_tv);
            timeText = (JustifyTextView) findViewById(R.id.activity_vip_reports_bte_tv);
            bestGradeText = (JustifyTextView) findViewById(R.id.activity_vip_reports_bge_tv);
            questionCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_tq_tv);
            correctCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_tcq_tv);
            wrongCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_twq_tv);
            unansweredCountText = (JustifyTextView) findViewById(R.id.activity_vip_reports_tuaq_tv);
            correctPercentText = (JustifyTextView) findViewById(R.id.activity_vip_reports_cap_tv);

            adviserText = (JustifyTextView) findViewById(R.id.activity_vip_reports_adviser_tv);
            negativePointsText = (JustifyTextView) findViewById(R.id.activity_vip_reports_nz_tv);
            positivePointsText = (JustifyTextView) findViewById(R.id.activity_vip_reports_ng_tv);

            // Used for chart values and axis labels; the tab titles use the medium-weight face
            // loaded further down.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_FaNum.ttf");

            Bundle extras = getIntent().getExtras();
            // Every value is read as a string, and counts fall back to "0" when their key is
            // absent.
            examDates = extras.getString("examdates", "");
            examCountText.setText(extras.getString("ExamCount", "0"));
            passCountText.setText(extras.getString("Exampass", "0"));
            failCountText.setText(extras.getString("Examfail", "0"));

            // Integer division and remainder split the value into two zero-padded fields, so 125
            // becomes "02:05" and 0 becomes "00:00".
            int time = Integer.parseInt(extras.getString("ExamTimeP", "0"));
            String timeString = String.format("%02d:%02d", time / 60, time % 60);
            timeText.setText(timeString);

            bestGradeText.setText(extras.getString("ExamBestGrade", "0"));
            questionCountText.setText(extras.getString("ExamQcount", "0"));
            correctCountText.setText(extras.getString("ExamCA", "0"));
            wrongCountText.setText(extras.getString("ExamWA", "0"));
            unansweredCountText.setText(extras.getString("ExamUA", "0"));

            // The cast makes this a float division, so 7 correct of 20 questions gives "35.00"
            // rather than 0. No questions at all gives "0.00".
            String correctPercent = String.format("%.2f", ((float) Integer.parseInt(extras.getString("ExamCA", "0")) / Math.max(1, Integer.parseInt(extras.getString("ExamQcount", "0")))) * 100F);
            correctPercentText.setText(correctPercent + "%");

            //adviser
            adviserText.setPlainText(extras.getString("Adviser", "مشاوره"));
            // An empty or absent Cons extra shows a fixed fallback sentence instead of a blank
            // tab; Pros below works the same way.
            if (extras.getString("Cons", "").equals(""))
                negativePointsText.setPlainText("خوشبختانه نقطه ضعفی ندارید.");
            else
                negativePointsText.setPlainText(extras.getString("Cons", ""));

            if (extras.getString("Pros", "").equals(""))
                positivePointsText.setPlainText("متاسفانه نقطه قوتی ندارید.");
            else
                positivePointsText.setPlainText(extras.getString("Pros", ""));

            //tab toggle
            TabHost tabs = (TabHost) findViewById(R.id.activity_vip_reports_tabhost);
            // setup() must be called before addTab on a TabHost found by id rather than one hosted
            // by a TabActivity.
            tabs.setup();
            TabHost.TabSpec spec1 = tabs.newTabSpec("Azmoon");
            TabHost.TabSpec spec2 = tabs.newTabSpec("Soal");

            // Each tab shows an existing child view of the layout rather than an intent or a
            // factory-made view.
            spec1.setContent(R.id.activity_vip_reports_tab1);
            spec2.setContent(R.id.activity_vip_reports_tab2);

            spec1.setIndicator("تحلیل آزمون ها");
            spec2.setIndicator("تحلیل سوالات");

            tabs.addTab(spec1);
            tabs.addTab(spec2);

            // Dividers are drawn only between tabs, not at the outer edges.
            tabs.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
            tabs.getTabWidget().setDividerDrawable(R.drawable.ver_div);

            applyTabBackground(tabs.getTabWidget());

            Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_FaNum_Medium.ttf");

            // The loop runs after addTab because the indicators exist only then;
            // android.R.id.title is the text view inside the default indicator built from the
            // string labels above.
            for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
                TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setMaxLines(1);
                tv.setTypeface(typeface1);
            }

            //tabs 2
            TabHost tabs2 = (TabHost) findViewById(R.id.activity_vip_reports_tabhost2);
            tabs2.setup();
            TabHost.TabSpec adviceTab = tabs2.newTabSpec("moshavere");
            TabHost.TabSpec weakPointsTab = tabs2.newTabSpec("ghovat");
            TabHost.TabSpec strongPointsTab = tabs2.newTabSpec("zaf");

            adviceTab.setContent(R.id.activity_vip_reports_tab21);
            weakPointsTab.setContent(R.id.activity_vip_reports_tab22);
            strongPointsTab.setContent(R.id.activity_vip_reports_tab23);

            adviceTab.setIndicator("مشاوره");
            weakPointsTab.setIndicator("نقاط ضعف");
            strongPointsTab.setIndicator("نقاط قوت");

            tabs2.addTab(adviceTab);
            tabs2.addTab(weakPointsTab);
            tabs2.addTab(strongPointsTab);

            tabs2.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
            tabs2.getTabWidget().setDividerDrawable(R.drawable.ver_div);

            applyTabBackground(tabs2.getTabWidget());

            // Same title styling as the first tab host, reusing typeface1.
            for (int i = 0; i < tabs2.getTabWidget().getChildCount(); i++) {
                TextView tv = (TextView) tabs2.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setMaxLines(1);
                tv.setTypeface(typeface1);
            }

            //pass fail, pie chart
            passFailChart = (PieChart) findViewById(R.id.activity_vip_report_mppiechart);

            // Slice labels are off here and the legend is disabled below, so slices show only
            // their colours and numeric values.
            passFailChart.setDrawSliceText(false);
            passFailChart.animateY(2000, Easing.EasingOption.EaseInOutCubic);
            passFailChart.getDescription().setEnabled(false);
            passFailChart.setExtraOffsets(5, 5, 5, 5);

            passFailChart.setDragDecelerationFrictionCoef(0.99f);

            passFailChart.setDrawHoleEnabled(true);
            passFailChart.setHoleColor(Color.WHITE);
            passFailChart.setTransparentCircleRadius(61f);

            ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
            ArrayList<Integer> yColors = new ArrayList<Integer>();
            // A zero count adds no slice, and a colour is added only together with its entry, so
            // the colour list stays index-aligned with the slices. With both counts zero the data
            // set is empty.
            if (!extras.getString("Exampass", "0").equals("0")) {
                yVals1.add(new PieEntry(Integer.parseInt(extras.getString("Exampass")), "قبول"));
                yColors.add(Color.rgb(83, 224, 101));
            }

            if (!extras.getString("Examfail", "0").equals("0")) {
                yVals1.add(new PieEntry(Integer.parseInt(extras.getString("Examfail")), "مردود"));
                yColors.add(Color.rgb(255, 85, 85));
            }
            PieDataSet pieDataSet = new PieDataSet(yVals1, "");
            pieDataSet.setSliceSpace(3f);
            pieDataSet.setSelectionShift(5f);
            pieDataSet.setColors(yColors);
            pieDataSet.setValueTypeface(typeface);
            ChartData<IPieDataSet> data = new PieData(pieDataSet);
            // Formats each value as a whole number with thousands grouping, so 1234.0 becomes
            // "1,234" and 7.0 becomes "7". The field is overwritten on every call, so no state
            // carries from one value to the next.
            data.setValueFormatter(new IValueFormatter() {
                protected DecimalFormat decimalFormat;

                @Override
                public String getFormattedValue(float value, Entry entry,
                                             int dataSetIndex, ViewPortHandler viewPortHandler) {
                    decimalFormat = new DecimalFormat("###,###,###");
                    return decimalFormat.format(value);
                }
            });
            data.setValueTextSize(10f);

            passFailChart.getLegend().setEnabled(false);
            passFailChart.setData(data);


            //question result, pie chart
            questionResultChart = (PieChart) findViewById(R.id.activity_vip_report_mppiechart2);

            questionResultChart.setDrawSliceText(false);
            questionResultChart.animateY(2000, Easing.EasingOption.EaseInOutCubic);
            questionResultChart.getDescription().setEnabled(false);
            questionResultChart.setExtraOffsets(5, 5, 5, 5);

            questionResultChart.setDragDecelerationFrictionCoef(0.99f);

            questionResultChart.setDrawHoleEnabled(true);
            questionResultChart.setHoleColor(Color.WHITE);
            questionResultChart.setTransparentCircleRadius(61f);

            ArrayList<PieEntry> yVals2 = new ArrayList<PieEntry>();
            ArrayList<Integer> yColors2 = new ArrayList<Integer>();
            // Same rule as the pass/fail chart: correct, wrong and unanswered slices are each
            // added only when nonzero, with grey for unanswered.
            if (!extras.getString("ExamCA", "0").equals("0")) {
                yVals2.add(new PieEntry(Integer.parseInt(extras.getString("ExamCA")), "درست"));
                yColors2.add(Color.rgb(83, 224, 101));
            }

            if (!extras.getString("ExamWA", "0").equals("0")) {
                yVals2.add(new PieEntry(Integer.parseInt(extras.getString("ExamWA")), "نادرست"));
                yColors2.add(Color.rgb(255, 85, 85));
            }

            if (!extras.getString("ExamUA", "0").equals("0")) {
                yVals2.add(new PieEntry(Integer.parseInt(extras.getString("ExamUA")), "بی پاسخ"));
                yColors2.add(Color.rgb(229, 229, 229));
            }
            PieDataSet pieDataSet2 = new PieDataSet(yVals2, "");
            pieDataSet2.setSliceSpace(3f);
            pieDataSet2.setValueTypeface(typeface);
            pieDataSet2.setSelectionShift(5f);
            pieDataSet2.setColors(yColors2);
            ChartData<IPieDataSet> data2 = new PieData(pieDataSet2);
            // Same whole-number formatting as the first pie chart.
            data2.setValueFormatter(new IValueFormatter() {
                protected DecimalFormat decimalFormat;

                @Override
                public String getFormattedValue(float value, Entry entry,
                                             int dataSetIndex, ViewPortHandler viewPortHandler) {
                    decimalFormat = new DecimalFormat("###,###,###");
                    return decimalFormat.format(value);
                }
            });
            data2.setValueTextSize(10f);

            questionResultChart.getLegend().setEnabled(false);
            questionResultChart.setData(data2);

            //bar chart
            barChart = (BarChart) findViewById(R.id.activity_tab_mpbarchart);

            // Selections are ignored while canShowDialog is false, so repeated taps during an open
            // dialog cannot stack dialogs.
            barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(final Entry entry, Highlight highlight) {
                    if (canShowDialog) {
                        canShowDialog = false;

                        dialog = new AlertDialog.Builder(VIPReportsActivity.this).create();
                        LayoutInflater inflater = getLayoutInflater();
                        final View dialogLayout = inflater.inflate(R.layout.custom_dialog, null);
                        final TextView title = (TextView) dialogLayout.findViewById(R.id.custom_dialog_title);
                        final JustifyTextView message = (JustifyTextView) dialogLayout.findViewById(R.id.custom_dialog_message);
                        final Button pos = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn1);
                        final Button neg = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn2);
                        title.setText("مشاهده کارنامه");
                        message.setPlainText("آیا مایل به مشاهده کارنامه آزمون انتخاب شده می باشید؟");
                        pos.setText("بله");
                        neg.setText("خیر");
                        neg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Clearing the highlight leaves no bar selected, so tapping the
                                // same bar again fires a fresh selection.
                                barChart.highlightValues((Highlight[]) null);
                                canShowDialog = true;
                            }
                        });

                        pos.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                barChart.highlightValues((Highlight[]) null);
                                Intent intent = new Intent(VIPReportsActivity.this, NatayejActivity.class);
                                // The bar's x value is its 1-based position in examIds, so x - 1
                                // recovers the token and the part before ':' is the exam id. For
                                // Exams "12:27_15:20", the bar at x = 2 sends "15".
                                intent.putExtra("examID", examIds[(int) entry.getX() - 1].split("\\:")[0]);
                                intent.putExtra("examdates", examDates);
                                startActivity(intent);
                                canShowDialog = true;
                            }
                        });

                        // Only the two buttons and Back reset canShowDialog, so an outside touch must
                        // not dismiss the dialog. Back closes it as "خیر" does.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                barChart.highlightValues((Highlight[]) null);
                                canShowDialog = true;
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        // A transparent window background means only the custom_dialog layout's
                        // own drawing is visible.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setView(dialogLayout);
                        dialog.show();
                    }
                }

                @Override
                public void onNothingSelected() {
                }
            });

            ArrayList<BarEntry> barEntries = new ArrayList<BarEntry>();
            ArrayList<Integer> barColors = new ArrayList<Integer>();

            // each entry is "examId:grade", entries separated by "_"; without exams (an empty or
            // missing extra) no bar is drawn
            examIds = extras.getString("Exams", "0").split("\\_");

            for (int i = 0; i < examIds.length; i++) {
                String[] split = examIds[i].split("\\:");
                // Tokens without a ':' are skipped, which covers the default "0" and an empty
                // string. Since i still advances, later bars keep x = token index + 1 and a gap
                // appears at each skipped position.
                if (split.length < 2) continue;
                int examGrade = Integer.parseInt(split[1]);
                int examID = Integer.parseInt(split[0]);
                // The exam id is also stored as the entry's data object, although the click
                // handler reads the id from examIds.
                barEntries.add(new BarEntry(i + 1, examGrade, examID));

                // Grades fall into seven inclusive bands, from red for 0 to 14 up to green for 29
                // to 30. The 26 band alone uses the colour shared with the limit line drawn at 26
                // below.
                if (isInRange(examGrade, 0, 14))
                    barColors.add(Color.rgb(245, 35, 35));
                else if (isInRange(examGrade, 15, 19))
                    barColors.add(Color.rgb(245, 100, 35));
                else if (isInRange(examGrade, 20, 23))
                    barColors.add(Color.rgb(245, 175, 35));
                else if (isInRange(examGrade, 24, 25))
                    barColors.add(Color.rgb(245, 235, 35));
                else if (isInRange(examGrade, 26, 26))
                    barColors.add(Color.rgb(180, 245, 35));
                else if (isInRange(examGrade, 27, 28))
                    barColors.add(Color.rgb(125, 245, 103));
                else if (isInRange(examGrade, 29, 30))
                    barColors.add(Color.rgb(30, 220, 10));
            }

            BarDataSet barDataSet = new BarDataSet(barEntries, "نمودار پیشرفت");
            barDataSet.setDrawValues(true);
            barDataSet.setValueTextSize(11f);
            barDataSet.setValueTypeface(typeface);
            barDataSet.setColors(barColors);

            BarData barData = new BarData(barDataSet);
            // A width of 0.8 spans 0.4 on each side of a bar's x, which is why the x-axis maximum
            // below adds 0.4 to the last position.
            barData.setBarWidth(0.8f);
            barData.setValueFormatter(new IValueFormatter() {
                protected DecimalFormat decimalFormat;

                @Override
                public String getFormattedValue(float value, Entry entry,
                                             int dataSetIndex, ViewPortHandler viewPortHandler) {
                    // Same whole-number formatting as the pie charts, so grades are labelled
                    // without decimals.
                    decimalFormat = new DecimalFormat("###,###,###");
                    return decimalFormat.format(value);
                }
            });

            barChart.setData(barData);

            barChart.invalidate();

            barChart.animateY(1500);
            barChart.setTouchEnabled(true);
            barChart.setDragEnabled(true);
            barChart.setScaleEnabled(true);

            barChart.getDescription().setEnabled(false);
            // Zoom is horizontal only and double-tap zoom is off, so the y range stays at 0 to 30
            // while the user scales and pans across the exams.
            barChart.setScaleYEnabled(false);
            barChart.setDoubleTapToZoomEnabled(false);
            barChart.getAxisRight().setDrawGridLines(false);
            barChart.getAxisLeft().setDrawGridLines(false);
            barChart.getXAxis().setDrawGridLines(false);

            XAxis xl = barChart.getXAxis();
            xl.setEnabled(true);
            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            // A granularity of 1 keeps the axis labels on whole exam positions.
            xl.setGranularity(1f);
            xl.setLabelCount(10);
            xl.setTypeface(typeface);
            // The axis reaches at least 10.4: 4 tokens give a maximum of 10.4, while 15 tokens
            // give 15.4, just enough for the right half of the last bar.
            if (examIds.length < 10)
                xl.setAxisMaximum(10.4f);
            else
                xl.setAxisMaximum(examIds.length + 0.4f);

            barChart.getAxisRight().setEnabled(false);

            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setGranularity(1f);
            // The fixed 0 to 30 range matches the highest grade band used for the colours.
            leftAxis.setAxisMaximum(30f);
            leftAxis.setAxisMinimum(0f);
            leftAxis.setTypeface(typeface);

            // Marks 26, where the top three colour bands begin; the empty label means no text is
            // drawn beside the line.
            LimitLine ll = new LimitLine(26f, "");
            ll.setLineColor(Color.rgb(180, 245, 35));
            ll.setLineWidth(0.8f);
            ll.setTextColor(Color.BLACK);
            ll.setTextSize(9f);
            leftAxis.addLimitLine(ll);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the drawer without animation, so it is already shut when the user returns to this
        // screen. The menu's user info is then refreshed on each resume.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT, false);

        if (mainMenuView != null)
            mainMenuView.updateUserInfo();
    }
}
