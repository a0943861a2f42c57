/*
 * Shared base for screens that run one network request at a time. A subclass supplies newTask()
 * and progressText(), and its task calls loader.started() before it runs and loader.finished()
 * when it is done. RetryLoader counts attempts in retryCount and posts retryRunnable when a
 * time-out or a failure occurs. That runnable retries at once after the first failure, asks the
 * user after attempts 1 to 4, and then offers the contact screen. One progress dialog is reused
 * across attempts, and onDestroy cancels whatever is still pending.
 */
package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import app.ApiConfig;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * What the sign-in and registration screens share: one request at a time, run by {@link #loader}
 * with a time-out and retried as UpgradeActivity.RetryLoader retries, and the progress and error
 * dialogs around it.
 */
public abstract class RetryingActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    RetryLoader loader = new RetryLoader();

    /** The screen's request, made afresh for each attempt from what the user has typed. */
    abstract AsyncTask<Void, Void, Void> newTask();

    /** The progress message while the request runs. */
    abstract String progressText();

    /**
     * Subclasses may override the per-attempt time-out; started() reads it each time.
     */
    int timeoutMs() {
        return 15000;
    }

    /** The first timed-out attempt retries at once, with this message. */
    void showRetrying() {
        showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
    }

    /**
     * Runs the screen's task with its time-out: the first timed-out attempt retries, attempts 1 to
     * 4 ask, later ones offer support.
     */
    public class RetryLoader {
        /**
         * -1 means idle; each startLoading with a network raises it, so the first attempt runs
         * with 0.
         */
        int retryCount = -1;
        Handler handler = new Handler();
        AsyncTask<Void, Void, Void> task;
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                // Cancels the running task and any queued copy of this runnable, so a time-out and
                // a late result cannot both act.
                cancelPending();
                // For example, the first attempt runs with count 0 and fails, so the message
                // changes and a second attempt runs at once with count 1. If that one fails too,
                // the retry dialog appears; its retry button starts the next attempt. Counts 1 to
                // 4 get this dialog and count 5 gets the support dialog.
                if (retryCount == 0) {
                    showRetrying();
                    startLoading();
                } else if (retryCount > 0 && retryCount <= 4) {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(RetryingActivity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.",
                            "تلاش مجدد", v -> { dialog.dismiss(); startLoading(); },
                            "انصراف", v -> dialog.dismiss(),
                            CustomDialog.AlertType.CROSS);
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(RetryingActivity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.",
                            "تماس با ما", v -> {
                                dialog.dismiss();
                                Intent intent = new Intent(RetryingActivity.this, ContactUsActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            },
                            "انصراف", v -> dialog.dismiss(),
                            CustomDialog.AlertType.CROSS);
                }
            }
        };

        public void retry() {
            // Removing before posting keeps at most one queued run.
            handler.removeCallbacks(retryRunnable);
            handler.post(retryRunnable);
        }

        public void startLoading() {
            // Attempts made with no network are not counted, so they do not use up the automatic
            // retry.
            if (isNetworkAvailable()) retryCount++;
            cancelPending();
            task = newTask();
            // The thread pool lets this task run alongside other AsyncTasks instead of waiting in
            // the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void started() {
            // If the task has not called finished() within timeoutMs(), retryRunnable cancels it
            // and handles the attempt as a failure.
            handler.postDelayed(retryRunnable, timeoutMs());
            showProgress(progressText(), true);
        }

        void finished(boolean success) {
            handler.removeCallbacks(retryRunnable);
            if (progressDialog != null) progressDialog.dismiss();
            // Only a success resets the count; a failure leaves it for retryRunnable to act on.
            if (success) retryCount = -1;
        }

        public void cancelPending() {
            if (task != null) task.cancel(true);
            handler.removeCallbacks(retryRunnable);
        }
    }

    /** Makes the checked user the app's own: the channel's credentials and session, and the stored sign-in. */
    void keepSignIn(String userName, String password, String token) {
        // The channel is updated first because saveEncodedCredentials reads the credentials back
        // from it.
        ApiConfig.getChannel().setUsername(userName);
        ApiConfig.getChannel().setPassword(password);
        ApiConfig.setSession(token);
        PrefsHelper.saveEncodedCredentials(getApplicationContext(), ApiConfig.getChannel());
        PrefsHelper.putDataString(getApplicationContext(), "lastSession", token);
    }

    boolean isNetworkAvailable() {
        // Only checks that an active network exists, not that the server can be reached.
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    public void showProgress(String text, Boolean indeterminate) {
        if (progressDialog != null) {
            // With indeterminate true, a dialog that is already showing keeps its text. This way
            // the retry message from showRetrying stays visible while started() begins the next
            // attempt.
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

    public void showServerUnreachable() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.showAlertWithTwoButtons("عدم اتصال به سرور", "متاسفانه ارتباط با سرور برقرار نشد.",
                "تلاش مجدد", v -> { dialog.dismiss(); loader.startLoading(); },
                "انصراف", v -> dialog.dismiss(),
                CustomDialog.AlertType.CROSS);
    }

    public void showNoInternet() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.showAlertWithTwoButtons("عدم اتصال به اینترنت",
                "کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.",
                "تلاش مجدد", v -> { dialog.dismiss(); loader.startLoading(); },
                "انصراف", v -> dialog.dismiss(),
                CustomDialog.AlertType.WIFI);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // Stops the time-out runnable and the task, so no dialog is opened for a destroyed
        // activity.
        loader.cancelPending();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
