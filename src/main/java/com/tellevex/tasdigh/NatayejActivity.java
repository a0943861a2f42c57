package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NatayejActivity extends AppCompatActivity {
    private class ExamLoadTask extends AsyncTask<Void, Void, Void> {
        int resultCode;
        String[] statParts;
        private TaskFinishListener finishListener;

        private TaskStartListener startListener;

        private ExamLoadTask() {
        }

        protected Void doInBackground(Void... voids) {
            int result = 1;
            if (NatayejActivity.this.isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    if (NatayejActivity.this.examId >= 0) {
                        this.statParts = client.getExamReport(NatayejActivity.this.examId).split("\\_");
                    } else {
                        this.statParts = client.getExamReportByIndex(NatayejActivity.this.selectedIndex).split("\\_");
                    }
                    NatayejActivity.this.rowStats = this.statParts[0].split("\\|");
                    NatayejActivity.this.subjectTitles = client.getCategories().split("\\|");
                    result = 2;
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        result = 1;
                    } else if (e.getMessage().contains("Unauthorized")) {
                        result = 0;
                    } else if (e.getMessage().contains("expired")) {
                        NatayejActivity.this.refreshSession(client);
                        result = 4;
                    } else if (e.getMessage().contains("timed out")) {
                        result = 8;
                    }
                }
            } else {
                result = 9;
            }
            this.resultCode = result;
            return null;
        }

        public void setFinishListener(TaskFinishListener listener) {
            this.finishListener = listener;
        }

        public void setStartListener(TaskStartListener listener) {
            this.startListener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (this.startListener != null) {
                this.startListener.onStart(RequestType.loadExam);
            }
        }

        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (this.finishListener != null && NatayejActivity.this.examRequest.examTask == this) {
                this.finishListener.onFinish(RequestType.loadExam, false);
            }
            super.onCancelled();
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.finishListener != null) {
                this.finishListener.onFinish(RequestType.loadExam, this.resultCode == 2);
            }
            switch (this.resultCode) {
                case 0:
                    NatayejActivity.this.redirectToLogin();
                    return;
                case 1:
                    if (NatayejActivity.this.examRequest != null) {
                        NatayejActivity.this.examRequest.rescheduleTask();
                        return;
                    }
                    return;
                case 2:
                    LinearLayout rowsLayout = (LinearLayout) NatayejActivity.this.findViewById(R.id.natayej_rows_ll);
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.52f);
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.12f);
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.00f);
                    Resources resources = NatayejActivity.this.getResources();
                    for (int i = rowsLayout.getChildCount() - 1; i >= 0; i--) {
                        rowsLayout.removeViewAt(i);
                    }
                    int totalQuestions = 0;
                    int totalUnanswered = 0;
                    int totalCorrect = 0;
                    int totalWrong = 0;
                    for (int i = 0; i < NatayejActivity.this.rowStats.length; i++) {
                        String[] splitted = NatayejActivity.this.rowStats[i].split("\\:");
                        totalQuestions += Integer.parseInt(splitted[0]);
                        totalUnanswered += Integer.parseInt(splitted[3]);
                        totalCorrect += Integer.parseInt(splitted[1]);
                        totalWrong += Integer.parseInt(splitted[2]);
                        LinearLayout rowVertMain = new LinearLayout(NatayejActivity.this);
                        LinearLayout rowVert = new LinearLayout(NatayejActivity.this);
                        rowVert.setLayoutParams(rowParams);
                        rowVert.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                        rowVert.setDividerDrawable(resources.getDrawable(R.drawable.ver_div));
                        JustifyTextView subjectText = new JustifyTextView(NatayejActivity.this);
                        subjectText.setLayoutParams(titleParams);
                        subjectText.setText(NatayejActivity.this.subjectTitles[i]);
                        subjectText.setPadding(0, 0, (int) ((15.0f * NatayejActivity.this.getResources().getDisplayMetrics().density) + 0.5f), 0);
                        subjectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        subjectText.setMaxLines(1);
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(subjectText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(subjectText, 5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                        subjectText.setTypeface(NatayejActivity.this.fontFace);
                        TextView totalCell = new TextView(NatayejActivity.this);
                        totalCell.setLayoutParams(cellParams);
                        totalCell.setGravity(Gravity.CENTER_HORIZONTAL);
                        totalCell.setText(splitted[0]);
                        totalCell.setTypeface(NatayejActivity.this.fontFace);
                        TextView correctCell = new TextView(NatayejActivity.this);
                        correctCell.setLayoutParams(cellParams);
                        correctCell.setGravity(Gravity.CENTER_HORIZONTAL);
                        correctCell.setText(splitted[1]);
                        correctCell.setTypeface(NatayejActivity.this.fontFace);
                        TextView wrongCell = new TextView(NatayejActivity.this);
                        wrongCell.setLayoutParams(cellParams);
                        wrongCell.setGravity(Gravity.CENTER_HORIZONTAL);
                        wrongCell.setText(splitted[2]);
                        wrongCell.setTypeface(NatayejActivity.this.fontFace);
                        TextView unansweredCell = new TextView(NatayejActivity.this);
                        unansweredCell.setLayoutParams(cellParams);
                        unansweredCell.setGravity(Gravity.CENTER_HORIZONTAL);
                        unansweredCell.setText(splitted[3]);
                        unansweredCell.setTypeface(NatayejActivity.this.fontFace);
                        rowVert.addView(subjectText);
                        rowVert.addView(totalCell);
                        rowVert.addView(correctCell);
                        rowVert.addView(wrongCell);
                        rowVert.addView(unansweredCell);
                        rowVertMain.addView(rowVert);
                        rowsLayout.addView(rowVertMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    if (totalQuestions - Integer.parseInt(this.statParts[2]) > 4 || totalQuestions < 0) {
                        NatayejActivity.this.statusCard.setCardBackgroundColor(-5655);
                        NatayejActivity.this.statusText.setText("مردود");
                    } else {
                        NatayejActivity.this.statusCard.setCardBackgroundColor(-1441814);
                        NatayejActivity.this.statusText.setText("قبول");
                    }
                    NatayejActivity.this.pieChart = (PieChart) NatayejActivity.this.findViewById(R.id.activity_natayej_mppiechart);
                    NatayejActivity.this.pieChart.setDrawSliceText(false);
                    NatayejActivity.this.pieChart.animateY(2000, Easing.EasingOption.EaseInOutCubic);
                    NatayejActivity.this.pieChart.getDescription().setEnabled(false);
                    NatayejActivity.this.pieChart.setExtraOffsets(5.0f, 5.0f, 5.0f, 5.0f);
                    NatayejActivity.this.pieChart.setDragDecelerationFrictionCoef(0.99f);
                    NatayejActivity.this.pieChart.setDrawHoleEnabled(true);
                    NatayejActivity.this.pieChart.setHoleColor(Color.TRANSPARENT);
                    NatayejActivity.this.pieChart.setTransparentCircleRadius(61.0f);
                    List<PieEntry> yvalues = new ArrayList<>();
                    if (totalCorrect != 0) {
                        yvalues.add(new PieEntry(totalCorrect));
                    }
                    if (totalWrong != 0) {
                        yvalues.add(new PieEntry(totalWrong));
                    }
                    if (totalUnanswered != 0) {
                        yvalues.add(new PieEntry(totalUnanswered));
                    }
                    PieDataSet dataSet = new PieDataSet(yvalues, "");
                    dataSet.setSliceSpace(3.0f);
                    dataSet.setSelectionShift(5.0f);
                    List<Integer> colors = new ArrayList<>();
                    if (totalCorrect != 0) {
                        colors.add(Color.rgb(83, 224, 101));
                    }
                    if (totalWrong != 0) {
                        colors.add(Color.rgb(255, 85, 85));
                    }
                    if (totalUnanswered != 0) {
                        colors.add(Color.rgb(229, 229, 229));
                    }
                    dataSet.setColors(colors);
                    dataSet.setValueTypeface(NatayejActivity.this.fontFace);
                    PieData pieData = new PieData(dataSet);
                    pieData.setValueFormatter(new IValueFormatter() {
                        protected DecimalFormat format;

                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            this.format = new DecimalFormat("###,###,###");
                            return this.format.format(value);
                        }
                    });
                    pieData.setValueTextSize(10.0f);
                    NatayejActivity.this.pieChart.setData(pieData);
                    NatayejActivity.this.pieChart.getLegend().setEnabled(false);
                    NatayejActivity.this.correctCountText.setText(totalCorrect + "");
                    NatayejActivity.this.totalCountText.setText(totalQuestions + "");
                    NatayejActivity.this.wrongCountText.setText(totalWrong + "");
                    NatayejActivity.this.unansweredCountText.setText(totalUnanswered + "");
                    NatayejActivity.this.totalTimeText.setText((Integer.parseInt(this.statParts[3]) / 60) + ":00");
                    if (Integer.parseInt(this.statParts[1]) > Integer.parseInt(this.statParts[3])) {
                        NatayejActivity.this.consumedTimeText.setText(String.format("%02d:%02d", Integer.parseInt(this.statParts[3]) / 60, Integer.parseInt(this.statParts[3]) % 60));
                    } else {
                        NatayejActivity.this.consumedTimeText.setText(String.format("%02d:%02d", Integer.parseInt(this.statParts[1]) / 60, Integer.parseInt(this.statParts[1]) % 60));
                    }
                    if (NatayejActivity.this.examId >= 0) {
                        // Selecting the exam's date below fires the spinner listener; skip that one unless it is already selected
                        if (NatayejActivity.this.examDates.length - Integer.parseInt(this.statParts[4]) == 0) {
                            NatayejActivity.this.ignoreSelection = false;
                        } else {
                            NatayejActivity.this.ignoreSelection = true;
                        }
                        NatayejActivity.this.examDatesSpinner.setSelection(NatayejActivity.this.examDates.length - Integer.parseInt(this.statParts[4]));
                        NatayejActivity.this.selectedIndex = Integer.parseInt(this.statParts[4]) - 1;
                        NatayejActivity.this.examId = -1;
                    }
                    NatayejActivity.this.progressDialog.dismiss();
                    return;
                case 4:
                    NatayejActivity.this.showAccessDenied(NatayejActivity.this.examRequest);
                    return;
                case 8:
                    NatayejActivity.this.showNoServerError(NatayejActivity.this.examRequest);
                    return;
                case 9:
                    NatayejActivity.this.showNoInternetError(NatayejActivity.this.examRequest);
                    return;
                default:
                    return;
            }
        }
    }

    private class AzmoonDataTask extends AsyncTask<Void, Void, Void> {
        int resultCode;
        String[] examParts;
        String[] questionTexts;
        String[] answerTexts;
        String[] imageIds;
        String[] examKeys;
        String[] keyParts;
        String[] chosenAnswers;
        private TaskFinishListener finishListener;

        private TaskStartListener startListener;

        private AzmoonDataTask() {
        }

        protected Void doInBackground(Void... voids) {
            int result = 1;
            if (NatayejActivity.this.isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    String[] sections = client.getExamFDataByIndex(NatayejActivity.this.selectedIndex).split("\\\u000b");
                    this.examParts = sections[0].split("\\\t");
                    this.questionTexts = this.examParts[0].split("\\|");
                    this.answerTexts = this.examParts[1].split("\\\n");
                    this.imageIds = this.examParts[2].split("\\|");
                    this.keyParts = sections[1].split("\\_");
                    this.examKeys = this.keyParts[0].split("\\|");
                    this.chosenAnswers = new String[this.examKeys.length];
                    Arrays.fill(this.chosenAnswers, "");
                    if (this.keyParts.length > 1) {
                        int i = 0;
                        for (String answer : this.keyParts[1].split("\\|")) {
                            this.chosenAnswers[i] = answer;
                            i++;
                        }
                    }
                    if (sections.length >= 5) {
                        result = 2;
                    } else {
                        result = 3;
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        result = 1;
                    } else if (e.getMessage().contains("Unauthorized")) {
                        result = 0;
                    } else if (e.getMessage().contains("expired")) {
                        NatayejActivity.this.refreshSession(client);
                        result = 4;
                    } else if (e.getMessage().contains("timed out")) {
                        result = 8;
                    }
                }
            } else {
                result = 9;
            }
            this.resultCode = result;
            return null;
        }

        public void setFinishListener(TaskFinishListener listener) {
            this.finishListener = listener;
        }

        public void setStartListener(TaskStartListener listener) {
            this.startListener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (this.startListener != null) {
                this.startListener.onStart(RequestType.getAzmoonData);
            }
        }

        protected void onCancelled() {
            if (this.finishListener != null && NatayejActivity.this.azmoonRequest.azmoonTask == this) {
                this.finishListener.onFinish(RequestType.getAzmoonData, false);
            }
            super.onCancelled();
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.finishListener != null) {
                this.finishListener.onFinish(RequestType.getAzmoonData, this.resultCode == 2);
            }
            switch (this.resultCode) {
                case 0:
                    NatayejActivity.this.redirectToLogin();
                    return;
                case 1:
                    if (NatayejActivity.this.azmoonRequest != null) {
                        NatayejActivity.this.azmoonRequest.rescheduleTask();
                        return;
                    }
                    return;
                case 2:
                    NatayejActivity.this.progressDialog.setMessage("\t در حال پردازش سوالات...");
                    NatayejActivity.this.progressDialog.show();
                    Intent intent = new Intent(NatayejActivity.this, AzmoonActivity.class);
                    intent.putExtra("eid", NatayejActivity.this.selectedIndex);
                    intent.putExtra("qTXT", this.questionTexts);
                    intent.putExtra("qAnswers", this.answerTexts);
                    intent.putExtra("qImgs", this.imageIds);
                    intent.putExtra("examKeys", this.examKeys);
                    intent.putExtra("cAns", this.chosenAnswers);
                    intent.putExtra("isByIndex", true);
                    NatayejActivity.this.startActivity(intent);
                    return;
                case 4:
                    NatayejActivity.this.showAccessDenied(NatayejActivity.this.azmoonRequest);
                    return;
                case 8:
                    NatayejActivity.this.showNoServerError(NatayejActivity.this.azmoonRequest);
                    return;
                case 9:
                    NatayejActivity.this.showNoInternetError(NatayejActivity.this.azmoonRequest);
                    return;
                default:
                    return;
            }
        }
    }

    public class RequestRetrier {
        private ExamLoadTask examTask;
        private AzmoonDataTask azmoonTask;
        int retryCount;
        int timeoutMs;
        Handler handler;
        Runnable retryTask;
        private RequestType type;

        public RequestRetrier(RequestType requestType) {
            this.retryCount = -1;
            this.timeoutMs = 15000;
            this.type = requestType;
            this.handler = new Handler();
            this.retryCount = -1;
            // Runs when a request times out: retries silently once, then offers a retry or the contact page
            this.retryTask = new Runnable() {
                public void run() {
                    RequestRetrier.this.cancelTask();
                    if (RequestRetrier.this.retryCount == 0) {
                        if (NatayejActivity.this.sessionValid) {
                            NatayejActivity.this.sessionValid = false;
                        } else {
                            NatayejActivity.this.showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                        }
                        RequestRetrier.this.execute();
                    } else if (RequestRetrier.this.retryCount >= 1) {
                        if (NatayejActivity.this.progressDialog != null) {
                            NatayejActivity.this.progressDialog.dismiss();
                        }
                        final CustomDialog retryDialog = new CustomDialog(NatayejActivity.this);
                        retryDialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات", "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.", "تلاش مجدد", new View.OnClickListener() {
                            public void onClick(View v) {
                                retryDialog.dismiss();
                                RequestRetrier.this.execute();
                            }
                        }, "انصراف", new View.OnClickListener() {
                            public void onClick(View v) {
                                retryDialog.dismiss();
                                if (NatayejActivity.this.progressDialog != null) {
                                    NatayejActivity.this.progressDialog.dismiss();
                                }
                            }
                        }, CustomDialog.AlertType.CROSS);
                    } else {
                        if (NatayejActivity.this.progressDialog != null) {
                            NatayejActivity.this.progressDialog.dismiss();
                        }
                        final CustomDialog retryDialog = new CustomDialog(NatayejActivity.this);
                        retryDialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات", "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.", "تماس با ما", new View.OnClickListener() {
                            public void onClick(View v) {
                                retryDialog.dismiss();
                                Intent contactIntent = new Intent(NatayejActivity.this, ContactUsActivity.class);
                                contactIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                NatayejActivity.this.startActivity(contactIntent);
                            }
                        }, "انصراف", new View.OnClickListener() {
                            public void onClick(View v) {
                                retryDialog.dismiss();
                                if (NatayejActivity.this.progressDialog != null) {
                                    NatayejActivity.this.progressDialog.dismiss();
                                }
                            }
                        }, CustomDialog.AlertType.CROSS);
                    }
                }
            };
        }

        public void rescheduleTask() {
            if (this.handler != null) {
                this.handler.removeCallbacks(this.retryTask);
                this.handler.post(this.retryTask);
            }
        }

        public void execute() {
            if (NatayejActivity.this.isNetworkAvailable()) {
                this.retryCount++;
            }
            cancelTask();
            if (this.handler == null) {
                this.handler = new Handler();
            }
            switch (this.type) {
                case loadExam:
                    this.examTask = new ExamLoadTask();
                    this.examTask.setStartListener(new TaskStartListener() {
                        public void onStart(RequestType requestType) {
                            RequestRetrier.this.handler.postDelayed(RequestRetrier.this.retryTask, RequestRetrier.this.timeoutMs);
                            NatayejActivity.this.showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    this.examTask.setFinishListener(new TaskFinishListener() {
                        public void onFinish(RequestType requestType, Boolean isSuccess) {
                            RequestRetrier.this.handler.removeCallbacks(RequestRetrier.this.retryTask);
                            if (NatayejActivity.this.progressDialog != null) {
                                NatayejActivity.this.progressDialog.dismiss();
                            }
                            if (isSuccess) {
                                RequestRetrier.this.retryCount = -1;
                            }
                        }
                    });
                    this.examTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                case getAzmoonData:
                    this.azmoonTask = new AzmoonDataTask();
                    this.azmoonTask.setStartListener(new TaskStartListener() {
                        public void onStart(RequestType requestType) {
                            RequestRetrier.this.handler.postDelayed(RequestRetrier.this.retryTask, RequestRetrier.this.timeoutMs);
                            NatayejActivity.this.showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    this.azmoonTask.setFinishListener(new TaskFinishListener() {
                        public void onFinish(RequestType requestType, Boolean isSuccess) {
                            RequestRetrier.this.handler.removeCallbacks(RequestRetrier.this.retryTask);
                            if (isSuccess) {
                                RequestRetrier.this.retryCount = -1;
                            } else if (NatayejActivity.this.progressDialog != null) {
                                NatayejActivity.this.progressDialog.dismiss();
                            }
                        }
                    });
                    this.azmoonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                default:
                    return;
            }
        }

        public void cancelTask() {
            if (this.azmoonTask != null) {
                this.azmoonTask.cancel(true);
            } else if (this.examTask != null) {
                this.examTask.cancel(true);
            }
            if (this.handler != null) {
                this.handler.removeCallbacks(this.retryTask);
            }
        }
    }

    public enum RequestType {
        loadExam("loadExamData"),
        getAzmoonData("getAzmoonData");

        RequestType(String s) {
        }

        public String toString() {
            return super.toString();
        }
    }

    public interface TaskFinishListener {
        void onFinish(RequestType requestType, Boolean isSuccess);
    }

    public interface TaskStartListener {
        void onStart(RequestType requestType);
    }

    int examId = -1;
    String[] examDates;
    Bundle extras;
    Button nextButton;
    private ExamDatesAdapter examDatesAdapter;
    CustomNavigationView navigationView;
    private MaterialMenuView menuButton;
    DrawerLayout drawerLayout;
    ViewGroup actionBarView;
    ImageButton homeButton;
    JustifyTextView titleText;
    JustifyTextView subtitleText;
    ViewAnimator viewAnimator;
    LinearLayout examDatesLayout;
    PieChart pieChart;
    Button keyAnswersButton;
    Spinner examDatesSpinner;
    Boolean ignoreSelection;
    int selectedIndex;
    Boolean sessionValid;
    TextView statusText;
    TextView correctCountText;
    TextView totalCountText;
    TextView wrongCountText;
    TextView unansweredCountText;
    JustifyTextView totalTimeText;
    JustifyTextView consumedTimeText;
    String[] rowStats;
    String[] subjectTitles;
    CardView statusCard;
    RequestRetrier azmoonRequest;
    RequestRetrier examRequest;
    private boolean arrowState;
    private ProgressDialog progressDialog;
    Typeface fontFace;

    public NatayejActivity() {
        this.sessionValid = false;
        this.ignoreSelection = false;
        this.azmoonRequest = new RequestRetrier(RequestType.getAzmoonData);
        this.examRequest = new RequestRetrier(RequestType.loadExam);
    }

    private void setupDrawerMenu() {
        this.menuButton = (MaterialMenuView) this.actionBarView.findViewById(R.id.actionbar_material_menu);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!NatayejActivity.this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    NatayejActivity.this.drawerLayout.openDrawer(Gravity.RIGHT, true);
                } else {
                    NatayejActivity.this.drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
        this.menuButton.setScaleX(1.25f);
        this.menuButton.setScaleY(1.25f);
        this.drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                NatayejActivity.this.menuButton.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, NatayejActivity.this.arrowState ? 2.0f - slideOffset : slideOffset);
            }

            public void onDrawerOpened(View drawerView) {
                NatayejActivity.this.arrowState = true;
            }

            public void onDrawerClosed(View drawerView) {
                NatayejActivity.this.arrowState = false;
            }

            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (NatayejActivity.this.arrowState) {
                        NatayejActivity.this.menuButton.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        NatayejActivity.this.menuButton.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }
        });
    }

    private boolean isNetworkAvailable() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }

    public void refreshSession(ExamServiceClient client) {
        if (!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
                if (!e.getMessage().contains("refused")) {
                    if (!e.getMessage().contains("Unauthorized")) {
                        e.getMessage().contains("expired");
                    }
                }
            }
        }
        this.sessionValid = true;
    }

    public void showAccessDenied(RequestRetrier request) {
        if (PrefsHelper.hasRefreshed()) {
            final CustomDialog logDialog = new CustomDialog(this);
            logDialog.showAlert("عدم دسترسی", "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.", "باشه", new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i;
                    if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {
                        i = new Intent(NatayejActivity.this, SplashActivity.class);
                    } else {
                        PrefsHelper.removePassword(NatayejActivity.this.getApplicationContext());
                        i = new Intent(NatayejActivity.this, LoginActivity.class);
                        i.putExtra("UserName", PrefsHelper.loadEncodedCredentials(NatayejActivity.this.getApplicationContext())[0]);
                        i.putExtra("isLogOut", true);
                    }
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    NatayejActivity.this.startActivity(i);
                    logDialog.dismiss();
                }
            }, CustomDialog.AlertType.CROSS);
        } else if (request != null) {
            request.rescheduleTask();
        }
    }

    public void showProgress(String message, Boolean show) {
        if (this.progressDialog != null) {
            if ((!show || this.progressDialog.isShowing()) && show) {
                return;
            }
            this.progressDialog.setMessage("\t" + message);
            if (this.progressDialog.isShowing()) {
                return;
            }
        } else {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setMessage("\t" + message);
        }
        this.progressDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void showNoServerError(final RequestRetrier request) {
        final CustomDialog contactDialog = new CustomDialog(this);
        contactDialog.showAlertWithTwoButtons("عدم اتصال به سرور", "متاسفانه ارتباط با سرور برقرار نشد.", "تلاش مجدد", new View.OnClickListener() {
            public void onClick(View v) {
                contactDialog.dismiss();
                if (request != null) {
                    request.execute();
                }
            }
        }, "انصراف", new View.OnClickListener() {
            public void onClick(View v) {
                contactDialog.dismiss();
            }
        }, CustomDialog.AlertType.CROSS);
    }

    public void showNoInternetError(final RequestRetrier request) {
        final CustomDialog internetDialog = new CustomDialog(this);
        internetDialog.showAlertWithTwoButtons("عدم اتصال به اینترنت", "کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.", "تلاش مجدد", new View.OnClickListener() {
            public void onClick(View v) {
                internetDialog.dismiss();
                if (request != null) {
                    request.execute();
                }
            }
        }, "انصراف", new View.OnClickListener() {
            public void onClick(View v) {
                internetDialog.dismiss();
            }
        }, CustomDialog.AlertType.WIFI);
    }

    public void redirectToLogin() {
        Intent i;
        if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {
            i = new Intent(this, SplashActivity.class);
        } else {
            PrefsHelper.removePassword(getApplicationContext());
            i = new Intent(this, LoginActivity.class);
            i.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
            i.putExtra("isLogOut", true);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefsHelper.getAppStarted()) {
            setContentView(R.layout.activity_natayej);
            this.navigationView = (CustomNavigationView) findViewById(R.id.natayej_activity_main_menu);
            this.navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));
            this.drawerLayout = (DrawerLayout) findViewById(R.id.natayej_drawerlayout);
            ActionBar actionBar = getSupportActionBar();
            this.actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
            actionBar.setElevation(0);
            actionBar.setCustomView(this.actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((Toolbar) this.actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

            setupDrawerMenu();
            this.titleText = (JustifyTextView) this.actionBarView.findViewById(R.id.actionbar_title_tv);
            this.titleText.setText("نتایج آزمون ها");
            this.subtitleText = (JustifyTextView) this.actionBarView.findViewById(R.id.actionbar_subtitle_tv);
            this.subtitleText.setVisibility(View.GONE);
            this.homeButton = (ImageButton) this.actionBarView.findViewById(R.id.actionbar_home_btn);
            this.homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            this.homeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NatayejActivity.this.onBackPressed();
                }
            });
            this.extras = getIntent().getExtras();
            this.examDates = this.extras.getString("examdates", "").split("\\|");
            this.examId = Integer.parseInt(this.extras.getString("examID", "-1"));
            List<String> dateItems = new ArrayList<>();
            dateItems.addAll(Arrays.asList(this.examDates));
            this.examDatesAdapter = new ExamDatesAdapter(this, R.layout.exam_dates_lv_row, R.layout.exam_dates_lv_row_horizontal, dateItems);
            this.examDatesAdapter.setDropDownViewResource(R.layout.exam_dates_lv_row);
            this.examDatesLayout = (LinearLayout) findViewById(R.id.natayej_exam_dates_sp_ll);
            this.examDatesSpinner = (Spinner) findViewById(R.id.natayej_exam_dates_sp);
            this.examDatesSpinner.setAdapter(this.examDatesAdapter);
            this.selectedIndex = this.examDates.length - 1;
            this.examDatesLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NatayejActivity.this.examDatesSpinner.performClick();
                }
            });
            this.examDatesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    if (NatayejActivity.this.examId >= 0) {
                        if (NatayejActivity.this.examRequest != null) {
                            NatayejActivity.this.examRequest.execute();
                        }
                    } else if (!NatayejActivity.this.ignoreSelection) {
                        NatayejActivity.this.selectedIndex = (NatayejActivity.this.examDates.length - 1) - position;
                        if (NatayejActivity.this.selectedIndex >= 0 && NatayejActivity.this.examRequest != null) {
                            NatayejActivity.this.examRequest.execute();
                        }
                    } else {
                        NatayejActivity.this.ignoreSelection = false;
                    }
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                    NatayejActivity.this.selectedIndex = -1;
                }
            });
            this.statusText = (TextView) findViewById(R.id.natayej_status_tv);
            this.correctCountText = (TextView) findViewById(R.id.natayej_ca_tv);
            this.totalCountText = (TextView) findViewById(R.id.natayej_tq_tv);
            this.wrongCountText = (TextView) findViewById(R.id.natayej_wa_tv);
            this.totalTimeText = (JustifyTextView) findViewById(R.id.natayej_tt_tv);
            this.unansweredCountText = (TextView) findViewById(R.id.natayej_ua_tv);
            this.consumedTimeText = (JustifyTextView) findViewById(R.id.natayej_ct_tv);
            this.statusCard = (CardView) findViewById(R.id.natayej_cardview_state);
            this.keyAnswersButton = (Button) findViewById(R.id.natayej_kelid_soalat_btn);
            this.fontFace = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_FaNum.ttf");
            this.keyAnswersButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NatayejActivity.this.selectedIndex >= 0 && NatayejActivity.this.azmoonRequest != null) {
                        NatayejActivity.this.azmoonRequest.execute();
                    }
                }
            });
            this.viewAnimator = (ViewAnimator) findViewById(R.id.activity_natayej_viewanimator);
            this.nextButton = (Button) findViewById(R.id.activity_natayej_viewanimator_btn);
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    NatayejActivity.this.viewAnimator.showNext();
                }
            });
            return;
        }
        Intent i = new Intent(this, SplashActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Nothing of a pending request may reach the closed screen.
        this.examRequest.cancelTask();
        this.azmoonRequest.cancelTask();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            this.drawerLayout.closeDrawer(Gravity.RIGHT, false);
        }
        if (this.navigationView != null) {
            this.navigationView.updateUserInfo();
        }
    }
}
