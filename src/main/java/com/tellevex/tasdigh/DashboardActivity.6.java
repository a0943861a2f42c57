package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DashboardActivity extends AppCompatActivity {
    CustomDialog messageDialog;
    LinearLayout azmoonLayout,azmoonLayout2;
    int azmoonId;
    JustifyTextView descriptionView;
    String[] choiceValues, choiceTitles;
    String examDates;
    boolean azmoonLoaded=false;
    ActionHandler azmoonDataRunner=new ActionHandler(TaskType.azmoonDataTask);
    ActionHandler vipReportsRunner=new ActionHandler(TaskType.vipReportsTask);
    ActionHandler dataRunner=new ActionHandler(TaskType.dataTask);
    CustomToast notifier;
    DrawerLayout drawerLayout;
    LinearLayout dataLayout,examLayout;
    private ProgressDialog progressDialog;
    private String[] cachedNewsItems = new String[0];
    private String[] cachedItems2 = new String[0];
    public enum TaskType{
        nsKetabTask("nsKetabTask"),
        soalatChaharGozineiTask("soalatChaharGozineiTask"),
        tablosTask("tablosTask"),
        starsTask("starsTask"),
        newAzmoonTask("newAzmoonTask"),
        azmoonDataTask("azmoonDataTask"),
        vipReportsTask("vipReportsTask"),
        dataTask("dataTask"),
        submitComment("submitComment"),
        getPlans("getPlans"),
        loadLastNews("loadLastNews");
        TaskType(String enumString){
        }
        public String toString(){
            return super.toString();
        }
    }
    public interface TaskStartListener{
        void onConnecting(TaskType type);
    }
    public interface TaskResultListener {
        void onTaskResult(TaskType type, Boolean isSuccess);
    }
    public class DataTask extends AsyncTask<Void, Void, Void> {
        private TaskResultListener resultListener;
        private TaskStartListener preExecuteListener;
        String[] dts=new String[0];
        int resultCode;
        boolean isNewPremium=false,t=false,t2=false;
        String message="کاربر گرامی، ";
        int days=0;int edays=0;int cdl=0;int cc=0;
        // Background Computation
        @Override
        protected Void doInBackground(Void... params) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
            } else {
                final ExamServiceClient rpc = new ExamServiceClient(ApiConfig.getServerUrl());
                try {
                    days=AppSettings.getRemainingDays();
                    edays=AppSettings.getCachedCounter();
                    cdl=AppSettings.getCachedDaysLeft();
                    cc=AppSettings.getCachedCapacity();
                    if (AppSettings.isSessionMissing()) {
                        String response = rpc.getDataInfo();
                        AppSettings.putDataString(getApplicationContext(),"tmpUS", response);
                        dts = response.split("\\|");
                        AppSettings.setCachedValues(dts);
                        AppSettings.setUseCurrentTime(false);
                        if (AppSettings.needsDataRefresh(getApplicationContext(),false)) {
                            AppSettings.setTablos(rpc.getSignByCat(0));
                            AppSettings.setNsKetab(rpc.getBookExamples());
                            AppSettings.setNsCGozinei(rpc.getQuestionByCat(0));
                            AppSettings.setCats(rpc.getCategories());
                            AppSettings.putDataString(getApplicationContext(), "lastLoadDate", dts[3]);
                        }
                    } else {
                        String response=rpc.getUserStatus(true);
                        AppSettings.putDataString(getApplicationContext(),"tmpUS", response);
                        dts = response.split("\\|");
                        AppSettings.setUseCurrentTime(false);
                        if (dts.equals(null)) {
                            return null;
                        }
                        else {
                            AppSettings.setCachedValues(dts);
                        }
                        AppSettings.putDataBoolean(getApplicationContext(),"WasPremium",AppSettings.canShowAds(true));
                        switch (dts[2]){
                            case "1":
                                if (AppSettings.needsDataRefresh(getApplicationContext(),false) || cdl != AppSettings.getCachedDaysLeft()) {
                                    AppSettings.setTablos(rpc.getSignByCat(0));
                                    AppSettings.setNsKetab(rpc.getBookExamples());
                                    AppSettings.setNsCGozinei(rpc.getQuestionByCat(0));
                                    AppSettings.setCats(rpc.getCategories());
                                    AppSettings.putDataString(getApplicationContext(), "lastLoadDate", dts[20]);
                                }
                                examDates = rpc.getUserExamDates();
                                AppSettings.setExamDates(examDates);
                                if (!dts[1].equals("-1")) {
                                    choiceTitles = rpc.getTempAnswers().split("\\_");
                                    choiceValues = choiceTitles[0].split("\\|");}
                                break;
                        }

                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        resultCode = 1;
                    } else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (e.getMessage().contains("expired")) {
                        restoreSession(rpc);
                        resultCode = 4;
                    } else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                    }
                    return null;
                }
                resultCode = 2;
            }
            return null;
        }
        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }
        public void setPreExecuteListener(TaskStartListener preExecuteListeners){
            this.preExecuteListener=preExecuteListeners;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (resultListener!=null){
                resultListener.onTaskResult(TaskType.dataTask, resultCode == 2);
            }
            switch (resultCode) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (dataRunner!=null) {
                        dataRunner.run();
                    }
                    break;
                case 2:
                    if (!AppSettings.isSessionMissing()) {
                        refreshBalances(true);
                    }
                    if (isNewPremium) {
                        notifier.showToast(DashboardActivity.this, "شما با موفقیت در حالت آنلاین قرار گرفته اید", "okey");
                    } else {
                        if (days<AppSettings.getRemainingDays()||edays<AppSettings.getCachedCounter()||cdl!=AppSettings.getCachedDaysLeft()) {
                            t2 = true;
                            message += "ارتقاء حساب شما با موفقیت اعمال گردید.\nشما می توانید اعتبار کاربری خود را در منو برنامه مشاهده نمایید.\n";
                        }
                        if (cc<AppSettings.getCachedCapacity()) {
                            t = true;
                            message += "مبلغ " + (AppSettings.getCachedCapacity() - cc) + " تومان به اعتبار هدیه شما افزوده شد که برای خرید های بعدی می توانید از آن استفاده نمایید.";
                        }
                        if (t2 || t) {
                            DashboardActivity.this.dismissDialogs();
                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlert("تبریک !", message, "باشه", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    messageDialog.dismiss();
                                    AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeSuccess", false);
                                }
                            }, CustomDialog.AlertType.OK);
                        } else {
                            DashboardActivity.this.dismissDialogs();
                            AppSettings.putDataBoolean(DashboardActivity.this,"UpgradeFail",false);
                            AppSettings.putDataBoolean(DashboardActivity.this,"UpgradeUnVerifid",false);
                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlert("عدم تغییر", "کاربر گرامی، تغییری در حساب کاربری شما مشاهده نشده است."
                                    + "\nاعتبار کاربری شما: " + AppSettings.getRemainingDays() + " روز\nاعتبار آزمون شما: " + AppSettings.getCachedCounter(),
                                    "باشه", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                           messageDialog.dismiss();
                                }
                            }, CustomDialog.AlertType.WARNING);
                        }
                    }
                    break;
                case 4:
                    showAccessDenied(dataRunner);
                    break;
                case 8:
                    showServerError(dataRunner);
                    break;
                case 9:
                    showInternetError(dataRunner);
                    break;
            }
        }
        @Override
        protected void onCancelled() {
            if (resultListener!=null) {
                resultListener.onTaskResult(TaskType.dataTask, false);
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isNewPremium= AppSettings.getUseCurrentTime();
            refreshBalances(false);
            if (preExecuteListener!=null){
                preExecuteListener.onConnecting(TaskType.dataTask);
            }
        }
    }
    public class VipReportsTask extends AsyncTask<Void, Void, Void> {
        int resultCode;
        private TaskResultListener resultListener;
        private TaskStartListener preExecuteListener;
        // Background Computation
        @Override
        protected Void doInBackground(Void... params) {
            resultCode=1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
            } else {
                final ExamServiceClient rpc = new ExamServiceClient(ApiConfig.getServerUrl());
                try {
                    if (cachedItems2.length == 0) {
                        cachedItems2 = rpc.getVipReports().split("\\|");
                        if (cachedItems2.length <= 11) {
                            return null;
                        }
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        return null;
                    } else {
                        if (e.getMessage().contains("Unauthorized")) {
                            resultCode = 0;
                        } else if (e.getMessage().contains("expired")) {
                            restoreSession(rpc);
                            resultCode = 4;
                        } else if (e.getMessage().contains("timed out")) {
                            resultCode = 8;
                        }
                        return null;
                    }
                }
                resultCode=2;
            }
            return null;
        }
        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }
        public void setPreExecuteListener(TaskStartListener preExecuteListeners){
            this.preExecuteListener=preExecuteListeners;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (resultListener!=null){
                resultListener.onTaskResult(TaskType.vipReportsTask, resultCode==2);}
            switch (resultCode){
                case 0:
                    logOut();
                    break;
                case 1:
                    if (vipReportsRunner!=null) {
                        vipReportsRunner.run();
                    }
                    break;
                case 2:
                    progressDialog.setMessage("\t در حال پردازش اطلاعات...");
                    progressDialog.show();
                    Intent intent5 = new Intent(DashboardActivity.this, VIPReportsActivity.class);
                    intent5.putExtra("ExamCount", cachedItems2[0]);
                    intent5.putExtra("Exampass", cachedItems2[1]);
                    intent5.putExtra("Examfail", cachedItems2[2]);
                    intent5.putExtra("ExamTimeP", cachedItems2[3]);
                    intent5.putExtra("ExamBestGrade", cachedItems2[4]);
                    intent5.putExtra("ExamQcount", cachedItems2[5]);
                    intent5.putExtra("ExamCA", cachedItems2[6]);
                    intent5.putExtra("ExamWA", cachedItems2[7]);
                    intent5.putExtra("ExamUA", cachedItems2[8]);
                    intent5.putExtra("Cons", cachedItems2[9]);
                    intent5.putExtra("Pros", cachedItems2[10]);
                    intent5.putExtra("Adviser", cachedItems2[11]);
                    intent5.putExtra("Exams",cachedItems2[12]);
                    intent5.putExtra("examdates", examDates);
                    startActivity(intent5);
                    progressDialog.dismiss();
                    break;
                case 4:
                    showAccessDenied(vipReportsRunner);
                    break;
                case 8:
                    showServerError(vipReportsRunner);
                    break;
                case 9:
                    showInternetError(vipReportsRunner);
                    break;
            }
        }
        @Override
        protected void onCancelled() {
            if (resultListener!=null) {
                resultListener.onTaskResult(TaskType.vipReportsTask, false);
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshBalances(false);
            if (preExecuteListener!=null){
                preExecuteListener.onConnecting(TaskType.vipReportsTask);
            }
        }
    }
    public class AzmoonDataTask extends AsyncTask<Void, Void, Void> {
        private TaskResultListener resultListener;
        private TaskStartListener preExecuteListener;
        Date startDate,endDate,sdate;
        String[] q_txt,q_options,q_answerImgs,q_opts;
        int t_min;
        int resultCode;
        // Background Computation
        @Override
        protected Void doInBackground(Void... params) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
            } else {
                SimpleDateFormat sf=new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
                final ExamServiceClient rpc = new ExamServiceClient(ApiConfig.getServerUrl());
                try {
                    String response = rpc.getExamFData(azmoonId);
                    // Sections are separated by vertical tabs, the first one by tabs
                    String[] qt=response.split("\\\u000b");
                    q_txt=qt[0].split("\\\t");
                    q_options=q_txt[0].split("\\|");
                    q_answerImgs=q_txt[1].split("\\\n");
                    q_opts=q_txt[2].split("\\|");
                    try{
                        sdate=sf.parse(qt[1]);
                        startDate=sf.parse(qt[3]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    t_min=Integer.parseInt(qt[2]);
                    Calendar cal=Calendar.getInstance();
                    cal.setTime(sdate);
                    cal.add(Calendar.SECOND,t_min);
                    endDate=cal.getTime();
                    Integer.parseInt(qt[4]);
                    if (qt.length>=4) {
                        resultCode=2;
                        return null;
                    }
                    else{
                        resultCode = 3;
                        return null;
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        resultCode = 1;
                        return null;
                    } else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                        return null;
                    } else if (e.getMessage().contains("expired")) {
                        restoreSession(rpc);
                        resultCode = 4;
                        return null;
                    } else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                        return null;
                    }
                    return null;
                }
            }

            return null;
        }
        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }
        public void setPreExecuteListener(TaskStartListener preExecuteListeners){
            this.preExecuteListener=preExecuteListeners;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (resultListener!=null){
                resultListener.onTaskResult(TaskType.azmoonDataTask, resultCode==2);
            }
            switch (resultCode){
                case 0:
                    logOut();
                    break;
                case 1:
                    if (azmoonDataRunner!=null) {
                        azmoonDataRunner.run();
                    }
                    break;
                case 2:
                    cachedItems2=new String[0];
                    progressDialog.setMessage("\t در حال پردازش سوالات...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, AzmoonActivity.class);
                    intent.putExtra("azmoonID", azmoonId);
                    intent.putExtra("qTXT", q_options);
                    intent.putExtra("qAnswers", q_answerImgs);
                    intent.putExtra("qImgs", q_opts);
                    intent.putExtra("CET", t_min);
                    intent.putExtra("ServerTime", startDate.getTime());
                    intent.putExtra("azmoonStartTime", sdate.getTime());
                    intent.putExtra("azmoonFinishTime", endDate.getTime());
                    intent.putExtra("isByIndex", false);
                    startActivityForResult(intent, 1);
                    break;
                case 4:
                    showAccessDenied(azmoonDataRunner);
                    break;
                case 8:
                    showServerError(azmoonDataRunner);
                    break;
                case 9:
                    showInternetError(azmoonDataRunner);
                    break;
            }
        }
        @Override
        protected void onCancelled() {
            if (resultListener!=null) {
                resultListener.onTaskResult(TaskType.azmoonDataTask, false);
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshBalances(false);
            if (preExecuteListener!=null){
                preExecuteListener.onConnecting(TaskType.azmoonDataTask);
            }
        }
    }
}
