package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher. Runs the start-up tasks one after another: sign-in with the stored credentials (or
 * auto-register on the GOLDEN stores, or none for a guest), a purchase left unconfirmed, the
 * status and content load, then the version check. Only then the app counts as initialised
 * (setAppStarted(true)) and the dashboard opens. Failures go through ShowErrorRunnable; the
 * version check comes last because its failure offers only retry or close, while the others
 * also offer the offline entry.
 */
public class SplashActivity extends AppCompatActivity {
    public enum TaskType { UpdateAppTask, DologinTask, AutoRegister, PaymentToken, DataTask }

    ProgressDialog progressDialog;
    /**
     * True between onStop and onStart: a failure then shows the error dialog instead of the
     * automatic retry.
     */
    boolean isStopped = false;
    /**
     * Silences the next retry message once (set after an "expired" error).
     */
    boolean skipNextError = false;
    CustomToast toast;
    StartupTask startupTask;
    /**
     * The dashboard with its extras, opened once the version is accepted.
     */
    Intent dashboardIntent;

    /**
     * Runs one start-up task type, with a 15 s time-out (25 s for the data load). retryCount is -1
     * while idle and is raised by every attempt made with a network, so the first failure (count
     * 0) retries automatically and later ones show the error dialog. reloadRunnable cancels the
     * attempt and reports it.
     */
    class StartupTask {
        final SplashActivity activity = SplashActivity.this;
        final TaskType type;
        int retryCount = -1;
        int timeoutMs;
        Handler handler;
        Runnable reloadRunnable;
        String tokenValue, tokenName;
        StartupJob job;

        StartupTask(TaskType type) {
            this.type = type;
            // The status and content load makes up to eight calls, so it gets longer.
            timeoutMs = type == TaskType.DataTask ? 25000 : 15000;
            handler = new Handler();
            reloadRunnable = new Runnable() {
                @Override
                public void run() {
                    cancelPending();
                    new ShowErrorRunnable(StartupTask.this, SplashActivity.this, StartupTask.this.type).run();
                }
            };
        }

        /**
         * Starts (again) this runner's task.
         */
        void retry() {
            if (isNetworkAvailable()) retryCount++;
            cancelPending();
            switch (type) {
                case UpdateAppTask: job = new UpdateCheckJob(this); break;
                case DologinTask: job = new LoginJob(this); break;
                case AutoRegister: job = new AutoRegisterJob(this); break;
                case PaymentToken: job = new PaymentTokenJob(this); break;
                default: job = new DataJob(this); break;
            }
            job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Sends the purchase (store token tokenValue for the payment payload tokenName) to the
         * server.
         */
        void processToken(String tokenValue, String tokenName) {
            this.tokenValue = tokenValue;
            this.tokenName = tokenName;
            retry();
        }

        void hideProgress() {
            if (progressDialog != null) progressDialog.dismiss();
        }

        void cancelPending() {
            if (job != null) job.cancel(true);
            if (handler != null) handler.removeCallbacks(reloadRunnable);
        }

        /**
         * Reports a failed attempt at once.
         */
        void fail() {
            handler.removeCallbacks(reloadRunnable);
            handler.post(reloadRunnable);
        }
    }

    /**
     * One start-up call. Result codes: 2 success, 0 unauthorized, 3 refused by the server, 1 any
     * other failure, 9 no network.
     */
    abstract class StartupJob extends AsyncTask<Void, Void, Void> {
        final StartupTask runner;
        int resultCode;

        StartupJob(StartupTask runner) {
            this.runner = runner;
        }

        /**
         * Runs on the background thread; false means the server refused.
         */
        abstract boolean work(ExamServiceClient client) throws ApiException;

        /**
         * Runs on the main thread after a successful work().
         */
        abstract void done();

        @Override
        protected Void doInBackground(Void... voids) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
                return null;
            }
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                resultCode = work(client) ? 2 : 3;
            } catch (ApiException e) {
                if (e.getMessage().contains("refused")) {
                } else if (e.getMessage().contains("Unauthorized")) {
                    resultCode = 0;
                } else if (e.getMessage().contains("expired")) {
                    skipNextError = true;
                }
            } catch (Exception e) {
                System.out.println("Exception occurred: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runner.handler.postDelayed(runner.reloadRunnable, runner.timeoutMs);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            runner.handler.removeCallbacks(runner.reloadRunnable);
            if (resultCode == 2) {
                runner.retryCount = -1;
                runner.hideProgress();
                done();
            } else if (resultCode == 0 && !ApiConfig.getChannel().getUsername().equals("")) {
                logOut();
            } else {
                runner.fail();
            }
        }
    }

    private class UpdateCheckJob extends StartupJob {
        UpdateCheckJob(StartupTask runner) { super(runner); }

        @Override boolean work(ExamServiceClient client) throws ApiException {
            return client.versionCheck(getVersionName());
        }

        @Override void done() {
            PrefsHelper.setAppStarted(true);
            startActivity(dashboardIntent);
            finish();
        }
    }

    private class LoginJob extends StartupJob {
        String token;

        LoginJob(StartupTask runner) { super(runner); }

        @Override boolean work(ExamServiceClient client) throws ApiException {
            token = client.getLoginToken();
            return true;
        }

        @Override void done() {
            ApiConfig.setSession(token);
            PrefsHelper.putDataString(getApplicationContext(), "lastSession", token);
            // A purchase the store confirmed but the server never got is sent first.
            String payLoad = PrefsHelper.getDataString(getApplicationContext(), "PendingPayLoad", "");
            if (!payLoad.equals("")) {
                startupTask = new StartupTask(TaskType.PaymentToken);
                startupTask.processToken(PrefsHelper.getDataString(getApplicationContext(), "PendingRefID", ""), payLoad);
            } else {
                runTask(TaskType.DataTask);
            }
        }
    }

    private class AutoRegisterJob extends StartupJob {
        String[] credentials;

        AutoRegisterJob(StartupTask runner) { super(runner); }

        @Override boolean work(ExamServiceClient client) throws ApiException {
            String uniqueId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The reply is "username|password".
            credentials = client.autoRegister(uniqueId == null ? "" : uniqueId, PrefsHelper.getCurrentStore().ordinal()).split("\\|");
            return credentials.length > 1;
        }

        @Override void done() {
            ApiConfig.getChannel().setUsername(credentials[0]);
            ApiConfig.getChannel().setPassword(credentials[1]);
            PrefsHelper.saveEncodedCredentials(getApplicationContext(), ApiConfig.getChannel());
            runTask(TaskType.DologinTask);
        }
    }

    private class PaymentTokenJob extends StartupJob {
        boolean applied;

        PaymentTokenJob(StartupTask runner) { super(runner); }

        @Override boolean work(ExamServiceClient client) throws ApiException {
            applied = client.setPaymentRefId(runner.tokenName, runner.tokenValue);
            return true;
        }

        @Override void done() {
            // Answered either way, so the purchase is no longer pending; the dashboard announces
            // the outcome.
            PrefsHelper.putDataString(getApplicationContext(), "PendingPayLoad", "");
            PrefsHelper.putDataString(getApplicationContext(), "PendingRefID", "");
            PrefsHelper.setServerFlag(true);
            PrefsHelper.setPurchaseFlag(applied);
            runTask(TaskType.DataTask);
        }
    }

    /**
     * Status and content, in the order of DashboardActivity.DataTask, plus the unfinished exam.
     */
    private class DataJob extends StartupJob {
        String examDates = "";
        int azmoonId = -1;
        String[] tempAnswers, qTxt, qAnswers, qImgs;
        String tempData;
        int examSeconds;
        Date startDate, endDate, serverDate;

        DataJob(StartupTask runner) { super(runner); }

        @Override boolean work(ExamServiceClient client) throws ApiException {
            String[] dts;
            if (PrefsHelper.isSessionMissing()) {
                String response = client.getDataInfo();
                PrefsHelper.putDataString(getApplicationContext(), "tmpUS", response);
                dts = response.split("\\|");
                PrefsHelper.setValues(dts);
                PrefsHelper.setUseCurrentTime(false);
                if (PrefsHelper.needsDataRefresh(getApplicationContext(), true)) {
                    PrefsHelper.setTablos(client.getSignByCat(0));
                    PrefsHelper.setNsKetab(client.getBookExamples());
                    PrefsHelper.setNsCGozinei(client.getQuestionByCat(0));
                    PrefsHelper.setCats(client.getCategories());
                    PrefsHelper.putDataString(getApplicationContext(), "lastLoadDate", dts[3]);
                }
            } else {
                String response = client.getUserStatus(true);
                PrefsHelper.putDataString(getApplicationContext(), "tmpUS", response);
                dts = response.split("\\|");
                PrefsHelper.setUseCurrentTime(false);
                PrefsHelper.setValues(dts);
                PrefsHelper.putDataBoolean(getApplicationContext(), "WasPremium", PrefsHelper.canShowAds(true));
                if (dts[2].equals("1")) {
                    if (PrefsHelper.needsDataRefresh(getApplicationContext(), true)) {
                        PrefsHelper.setTablos(client.getSignByCat(0));
                        PrefsHelper.setNsKetab(client.getBookExamples());
                        PrefsHelper.setNsCGozinei(client.getQuestionByCat(0));
                        PrefsHelper.setCats(client.getCategories());
                        PrefsHelper.putDataString(getApplicationContext(), "lastLoadDate", dts[20]);
                    }
                    examDates = client.getUserExamDates();
                    PrefsHelper.setExamDates(examDates);
                    if (!dts[1].equals("-1")) {
                        String[] temp = client.getTempAnswers().split("\\_");
                        tempAnswers = temp[0].split("\\|");
                        tempData = temp.length > 1 ? temp[1] : "";
                        loadExam(client, Integer.parseInt(dts[1]));
                    }
                }
            }
            return true;
        }

        /**
         * The unfinished exam's data, parsed as DashboardActivity.AzmoonDataTask does; an exam
         * that cannot be parsed is not resumed.
         */
        void loadExam(ExamServiceClient client, int examId) throws ApiException {
            String response = client.getExamFData(examId);
            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
                String[] qt = response.split("\\\u000b");
                String[] parts = qt[0].split("\\\t");
                qTxt = parts[0].split("\\|");
                qAnswers = parts[1].split("\\\n");
                qImgs = parts[2].split("\\|");
                startDate = sf.parse(qt[1]);
                examSeconds = Integer.parseInt(qt[2]);
                serverDate = sf.parse(qt[3]);
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                cal.add(Calendar.SECOND, examSeconds);
                endDate = cal.getTime();
                azmoonId = examId;
            } catch (Exception e) {
                azmoonId = -1;
            }
        }

        @Override void done() {
            Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
            intent.putExtra("exdates", examDates);
            if (azmoonId != -1) {
                intent.putExtra("azmoonID", azmoonId);
                intent.putExtra("TmpAns", tempAnswers);
                intent.putExtra("TMPDATA", tempData);
                intent.putExtra("qTXT", qTxt);
                intent.putExtra("qAnswers", qAnswers);
                intent.putExtra("qImgs", qImgs);
                intent.putExtra("CET", examSeconds);
                intent.putExtra("ServerTime", serverDate.getTime());
                intent.putExtra("azmoonStartTime", startDate.getTime());
                intent.putExtra("azmoonFinishTime", endDate.getTime());
                intent.putExtra("isByIndex", false);
            }
            dashboardIntent = intent;
            runTask(TaskType.UpdateAppTask);
        }
    }

    void runTask(TaskType type) {
        startupTask = new StartupTask(type);
        startupTask.retry();
    }

    /**
     * First step: sign in the stored user, auto-register on the GOLDEN stores, or go on as a
     * guest.
     */
    void startSignIn() {
        if (!ApiConfig.getChannel().getUsername().equals("")) {
            runTask(TaskType.DologinTask);
        } else if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR
                || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {
            runTask(TaskType.AutoRegister);
        } else {
            runTask(TaskType.DataTask);
        }
    }

    /**
     * Offline entry is possible when the current user's status line and content are stored.
     */
    boolean hasLoginAccess() {
        Context context = getApplicationContext();
        return !PrefsHelper.getDataString(context, "tmpUS", "").equals("")
                && !PrefsHelper.getDataString(context, "Tablos", "").equals("")
                && !PrefsHelper.getDataString(context, "NSKetab", "").equals("")
                && !PrefsHelper.getDataString(context, "NSCGozinei", "").equals("")
                && !PrefsHelper.getDataString(context, "Cats", "").equals("");
    }

    /**
     * Enters the app offline from the stored status line and content.
     */
    void reloadData() {
        Context context = getApplicationContext();
        if (startupTask != null) startupTask.cancelPending();
        if (!ApiConfig.getChannel().getUsername().equals("")) {
            ApiConfig.setSession(PrefsHelper.getDataString(context, "lastSession", ""));
        }
        // Offline mode: days are counted on the device clock and the setters below keep the
        // stored texts as they are.
        PrefsHelper.setUseCurrentTime(true);
        PrefsHelper.setValues(PrefsHelper.getDataString(context, "tmpUS", "").split("\\|"));
        PrefsHelper.setTablos(PrefsHelper.getDataString(context, "Tablos", ""));
        PrefsHelper.setNsKetab(PrefsHelper.getDataString(context, "NSKetab", ""));
        PrefsHelper.setNsCGozinei(PrefsHelper.getDataString(context, "NSCGozinei", ""));
        PrefsHelper.setCats(PrefsHelper.getDataString(context, "Cats", ""));
        String examDates = PrefsHelper.isSessionMissing() ? "" : PrefsHelper.getDataString(context, "examdates", "");
        PrefsHelper.setAppStarted(true);
        Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
        intent.putExtra("exdates", examDates);
        startActivity(intent);
        finish();
    }

    /**
     * As UpgradeActivity.showProgress: with indeterminate true a showing dialog keeps its text.
     */
    public void showMessage(String text, boolean indeterminate) {
        if (progressDialog != null) {
            if (indeterminate && progressDialog.isShowing()) return;
            progressDialog.setMessage("\t" + text);
            if (progressDialog.isShowing()) return;
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("\t" + text);
        }
        progressDialog.show();
    }

    /**
     * The stored password no longer works: it is removed and login opens, as on other screens.
     */
    void logOut() {
        PrefsHelper.removePassword(getApplicationContext());
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
        intent.putExtra("isLogOut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    String getVersionName() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private boolean isNetworkAvailable() {
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        toast = new CustomToast(getApplicationContext());
        ((TextView) findViewById(R.id.activity_splash_version_tv)).setText(getVersionName());

        // Start from the stored connection settings and credentials; without a stored password
        // the start is a guest's.
        PrefsHelper.setAppStarted(false);
        ApiConfig.reset();
        if (PrefsHelper.loadEncodedCredentials(getApplicationContext())[1].equals("")) {
            ApiConfig.clearSession();
        }

        startSignIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        if (startupTask != null) startupTask.cancelPending();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
