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
import java.text.SimpleDateFormat;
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
            Integer result = Integer.valueOf(1);
            if (NatayejActivity.this.isNetworkAvailable()) {
                new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
                ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    if (NatayejActivity.this.examId >= 0) {
                        this.statParts = client.getExamReport(NatayejActivity.this.examId).split("\\_");
                    } else {
                        this.statParts = client.getExamReportByIndex(NatayejActivity.this.selectedIndex).split("\\_");
                    }
                    NatayejActivity.this.rowStats = this.statParts[0].split("\\|");
                    NatayejActivity.this.subjectTitles = client.getCategories().split("\\|");
                    result = Integer.valueOf(2);
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        result = Integer.valueOf(1);
                    } else if (e.getMessage().contains("Unauthorized")) {
                        result = Integer.valueOf(0);
                    } else if (e.getMessage().contains("expired")) {
                        NatayejActivity.this.refreshSession(client);
                        result = Integer.valueOf(4);
                    } else if (e.getMessage().contains("timed out")) {
                        result = Integer.valueOf(8);
                    }
                }
            } else {
                result = Integer.valueOf(9);
            }
            this.resultCode = result.intValue();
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
                    LinearLayout.LayoutParams rowPk = new LinearLayout.LayoutParams(0, -2, 0.52f);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, -2, 0.12f);
                    LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0, -1, 1.00f);
                    Resources resources = NatayejActivity.this.getResources();
                    for (int i = rowsLayout.getChildCount() - 1; i >= 0; i--) {
                        rowsLayout.getChildAt(i);
                        rowsLayout.removeViewAt(i);
                    }
                    int totalOfAlls = 0;
                    int totalOfJans = 0;
                    int totalOfEgh = 0;
                    int totalOfGho = 0;
                    for (int i2 = 0; i2 < NatayejActivity.this.rowStats.length; i2++) {
                        String[] splitted = NatayejActivity.this.rowStats[i2].split("\\:");
                        totalOfAlls += Integer.parseInt(splitted[0]);
                        totalOfJans += Integer.parseInt(splitted[3]);
                        totalOfEgh += Integer.parseInt(splitted[1]);
                        totalOfGho += Integer.parseInt(splitted[2]);
                        LinearLayout rowVertMain = new LinearLayout(NatayejActivity.this);
                        LinearLayout rowVert = new LinearLayout(NatayejActivity.this);
                        rowVert.setLayoutParams(param2);
                        rowVert.setShowDividers(2);
                        rowVert.setDividerDrawable(resources.getDrawable(R.drawable.ver_div));
                        JustifyTextView rText = new JustifyTextView(NatayejActivity.this);
                        rText.setLayoutParams(rowPk);
                        rText.setText(NatayejActivity.this.subjectTitles[i2]);
                        rText.setPadding(0, 0, (int) ((15.0f * NatayejActivity.this.getResources().getDisplayMetrics().density) + 0.5f), 0);
                        rText.setTextSize(2, 12.0f);
                        rText.setMaxLines(1);
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(rText, 1);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(rText, 5, 12, 1, 2);
                        rText.setTypeface(NatayejActivity.this.fontFace);
                        TextView tA = new TextView(NatayejActivity.this);
                        tA.setLayoutParams(params1);
                        tA.setGravity(1);
                        tA.setText(splitted[0]);
                        tA.setTypeface(NatayejActivity.this.fontFace);
                        TextView tJ = new TextView(NatayejActivity.this);
                        tJ.setLayoutParams(params1);
                        tJ.setGravity(1);
                        tJ.setText(splitted[1]);
                        tJ.setTypeface(NatayejActivity.this.fontFace);
                        TextView tE = new TextView(NatayejActivity.this);
                        tE.setLayoutParams(params1);
                        tE.setGravity(1);
                        tE.setText(splitted[2]);
                        tE.setTypeface(NatayejActivity.this.fontFace);
                        TextView tG = new TextView(NatayejActivity.this);
                        tG.setLayoutParams(params1);
                        tG.setGravity(1);
                        tG.setText(splitted[3]);
                        tG.setTypeface(NatayejActivity.this.fontFace);
                        rowVert.addView(rText);
                        rowVert.addView(tA);
                        rowVert.addView(tJ);
                        rowVert.addView(tE);
                        rowVert.addView(tG);
                        rowVertMain.addView(rowVert);
                        rowsLayout.addView(rowVertMain, new LinearLayout.LayoutParams(-1, -2));
                    }
                    if (totalOfAlls - Integer.parseInt(this.statParts[2]) > 4 || totalOfAlls < 0) {
                        NatayejActivity.this.statusCard.setCardBackgroundColor(-5655);
                        NatayejActivity.this.statusText.setText("مردود");
                    } else {
                        NatayejActivity.this.statusCard.setCardBackgroundColor(-1441814);
                        NatayejActivity.this.statusText.setText("قبول");
                    }
                    NatayejActivity.this.pieChart = (PieChart) NatayejActivity.this.findViewById(R.id.activity_natayej_mppiechart);
                    NatayejActivity.this.pieChart.setDrawSliceText(false);
                    NatayejActivity.this.pieChart.a(2000, Easing.EasingOption.EaseInOutCubic);
                    NatayejActivity.this.pieChart.getDescription().setEnabled(false);
                    NatayejActivity.this.pieChart.a(5.0f, 5.0f, 5.0f, 5.0f);
                    NatayejActivity.this.pieChart.setDragDecelerationFrictionCoef(0.99f);
                    NatayejActivity.this.pieChart.setDrawHoleEnabled(true);
                    NatayejActivity.this.pieChart.setHoleColor(0);
                    NatayejActivity.this.pieChart.setTransparentCircleRadius(61.0f);
                    List<PieEntry> yvalues = new ArrayList<>();
                    if (totalOfEgh != 0) {
                        yvalues.add(new PieEntry((float) totalOfEgh));
                    }
                    if (totalOfGho != 0) {
                        yvalues.add(new PieEntry((float) totalOfGho));
                    }
                    if (totalOfJans != 0) {
                        yvalues.add(new PieEntry((float) totalOfJans));
                    }
                    PieDataSet dataSet = new PieDataSet(yvalues, "");
                    dataSet.d(3.0f);
                    dataSet.c(5.0f);
                    List<Integer> colors = new ArrayList<>();
                    if (totalOfEgh != 0) {
                        colors.add(Integer.valueOf(Color.rgb(83, 224, 101)));
                    }
                    if (totalOfGho != 0) {
                        colors.add(Integer.valueOf(Color.rgb(255, 85, 85)));
                    }
                    if (totalOfJans != 0) {
                        colors.add(Integer.valueOf(Color.rgb(229, 229, 229)));
                    }
                    dataSet.a(colors);
                    dataSet.setValueTypeface(NatayejActivity.this.fontFace);
                    PieData pieData = new PieData(dataSet);
                    pieData.setValueFormatter(new IValueFormatter() {
                        protected DecimalFormat format;

                        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                            this.format = new DecimalFormat("###,###,###");
                            return this.format.format((double) value);
                        }
                    });
                    pieData.setValueTextSize(10.0f);
                    NatayejActivity.this.pieChart.setData(pieData);
                    NatayejActivity.this.pieChart.getLegend().a(false);
                    NatayejActivity.this.correctCountText.setText(totalOfEgh + "");
                    NatayejActivity.this.totalCountText.setText(totalOfAlls + "");
                    NatayejActivity.this.wrongCountText.setText(totalOfGho + "");
                    NatayejActivity.this.unansweredCountText.setText(totalOfJans + "");
                    NatayejActivity.this.totalTimeText.setText((Integer.parseInt(this.statParts[3]) / 60) + ":00");
                    if (Integer.parseInt(this.statParts[1]) > Integer.parseInt(this.statParts[3])) {
                        NatayejActivity.this.consumedTimeText.setText(String.format("%02d:%02d", Integer.valueOf(Integer.parseInt(this.statParts[3]) / 60), Integer.valueOf(Integer.parseInt(this.statParts[3]) % 60)));
                    } else {
                        NatayejActivity.this.consumedTimeText.setText(String.format("%02d:%02d", Integer.valueOf(Integer.parseInt(this.statParts[1]) / 60), Integer.valueOf(Integer.parseInt(this.statParts[1]) % 60)));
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
        String[] imageUrls;
        String[] examKeys;
        String[] keyParts;
        String[] correctAnswers;
        private TaskFinishListener finishListener;

        private TaskStartListener startListener;

        private AzmoonDataTask() {
        }

        protected Void doInBackground(Void... voids) {
            Integer result = Integer.valueOf(1);
            if (NatayejActivity.this.isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    String[] sections = client.getExamFDataByIndex(NatayejActivity.this.selectedIndex).split("\\\u000b");
                    this.examParts = sections[0].split("\\\t");
                    this.questionTexts = this.examParts[0].split("\\|");
                    this.answerTexts = this.examParts[1].split("\\\n");
                    this.imageUrls = this.examParts[2].split("\\|");
                    this.keyParts = sections[1].split("\\_");
                    this.examKeys = this.keyParts[0].split("\\|");
                    this.correctAnswers = new String[this.examKeys.length];
                    Arrays.fill(this.correctAnswers, "");
                    if (this.keyParts.length > 1) {
                        int i = 0;
                        for (String answer : this.keyParts[1].split("\\|")) {
                            this.correctAnswers[i] = answer;
                            i++;
                        }
                    }
                    if (sections.length >= 5) {
                        result = Integer.valueOf(2);
                    } else {
                        result = Integer.valueOf(3);
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        result = Integer.valueOf(1);
                    } else if (e.getMessage().contains("Unauthorized")) {
                        result = Integer.valueOf(0);
                    } else if (e.getMessage().contains("expired")) {
                        NatayejActivity.this.refreshSession(client);
                        result = Integer.valueOf(4);
                    } else if (e.getMessage().contains("timed out")) {
                        result = Integer.valueOf(8);
                    }
                }
            } else {
                result = Integer.valueOf(9);
            }
            this.resultCode = result.intValue();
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
                    Intent ai = new Intent(NatayejActivity.this, AzmoonActivity.class);
                    ai.putExtra("eid", NatayejActivity.this.selectedIndex);
                    ai.putExtra("qTXT", this.questionTexts);
                    ai.putExtra("qAnswers", this.answerTexts);
                    ai.putExtra("qImgs", this.imageUrls);
                    ai.putExtra("examKeys", this.examKeys);
                    ai.putExtra("cAns", this.correctAnswers);
                    ai.putExtra("isByIndex", true);
                    NatayejActivity.this.startActivity(ai);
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
                                Intent emailIntent = new Intent(NatayejActivity.this, ContactUsActivity.class);
                                emailIntent.setFlags(131072);
                                NatayejActivity.this.startActivity(emailIntent);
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
                            RequestRetrier.this.handler.postDelayed(RequestRetrier.this.retryTask, (long) RequestRetrier.this.timeoutMs);
                            NatayejActivity.this.showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    this.examTask.setFinishListener(new TaskFinishListener() {
                        public void onFinish(RequestType requestType, Boolean successed) {
                            RequestRetrier.this.handler.removeCallbacks(RequestRetrier.this.retryTask);
                            if (NatayejActivity.this.progressDialog != null) {
                                NatayejActivity.this.progressDialog.dismiss();
                            }
                            if (successed.booleanValue()) {
                                RequestRetrier.this.retryCount = -1;
                            }
                        }
                    });
                    this.examTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                case getAzmoonData:
                    this.azmoonTask = new AzmoonDataTask();
                    this.azmoonTask.setStartListener(new TaskStartListener() {
                        public void onStart(RequestType requestType) {
                            RequestRetrier.this.handler.postDelayed(RequestRetrier.this.retryTask, (long) RequestRetrier.this.timeoutMs);
                            NatayejActivity.this.showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    this.azmoonTask.setFinishListener(new TaskFinishListener() {
                        public void onFinish(RequestType requestType, Boolean successed) {
                            RequestRetrier.this.handler.removeCallbacks(RequestRetrier.this.retryTask);
                            if (successed.booleanValue()) {
                                RequestRetrier.this.retryCount = -1;
                            } else if (NatayejActivity.this.progressDialog != null) {
                                NatayejActivity.this.progressDialog.dismiss();
                            }
                        }
                    });
                    this.azmoonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
        void onFinish(RequestType requestType, Boolean bool);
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
                if (!NatayejActivity.this.drawerLayout.isDrawerOpen(5)) {
                    NatayejActivity.this.drawerLayout.openDrawer(5, true);
                } else {
                    NatayejActivity.this.drawerLayout.closeDrawer(5, true);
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
                if (newState == 0) {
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
        return ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo() != null;
    }

    public void refreshSession(ExamServiceClient client) {
        if (!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(Boolean.valueOf(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", ""))));
            } catch (ApiException e) {
                if (!e.getMessage().contains("refused")) {
                    if (!e.getMessage().contains("Unauthorized")) {
                        e.getMessage().contains("expired");
                    }
                }
            }
        }
        this.sessionValid = Boolean.valueOf(true);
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
                    i.setFlags(268468224);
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
            if ((!show.booleanValue() || this.progressDialog.isShowing()) && show.booleanValue()) {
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
        i.setFlags(268468224);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PrefsHelper.getBigSaleShown()) {
            setContentView(R.layout.activity_natayej);
            this.navigationView = (CustomNavigationView) findViewById(R.id.natayej_activity_main_menu);
            this.navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));
            this.drawerLayout = (DrawerLayout) findViewById(R.id.natayej_drawerlayout);
            ActionBar actionBar = getSupportActionBar();
            this.actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
            actionBar.setElevation(0);
            actionBar.setCustomView(this.actionBarView, new ActionBar.LayoutParams(-1, -1));
            actionBar.setDisplayOptions(16);
            ((Toolbar) this.actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

            setupDrawerMenu();
            this.titleText = (JustifyTextView) this.actionBarView.findViewById(R.id.actionbar_title_tv);
            this.titleText.setText("نتایج آزمون ها");
            this.subtitleText = (JustifyTextView) this.actionBarView.findViewById(R.id.actionbar_subtitle_tv);
            this.subtitleText.setVisibility(8);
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
            List<String> itemsLesson1 = new ArrayList();
            itemsLesson1.addAll(Arrays.asList(this.examDates));
            this.examDatesAdapter = new ExamDatesAdapter(this, R.layout.exam_dates_lv_row, R.layout.exam_dates_lv_row_horizontal, itemsLesson1);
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
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (NatayejActivity.this.examId >= 0) {
                        if (NatayejActivity.this.examRequest != null) {
                            NatayejActivity.this.examRequest.execute();
                        }
                    } else if (!NatayejActivity.this.ignoreSelection.booleanValue()) {
                        NatayejActivity.this.selectedIndex = (NatayejActivity.this.examDates.length - 1) - i;
                        if (NatayejActivity.this.selectedIndex >= 0 && NatayejActivity.this.examRequest != null) {
                            NatayejActivity.this.examRequest.execute();
                        }
                    } else {
                        NatayejActivity.this.ignoreSelection = Boolean.valueOf(false);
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
        i.setFlags(268468224);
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
        if (this.drawerLayout.isDrawerOpen(5)) {
            this.drawerLayout.closeDrawer(5, false);
        }
        if (this.navigationView != null) {
            this.navigationView.updateUserInfo();
        }
    }
}
