package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Last registration step: the activation code sent to the saved phone is checked with ActiveUser;
 * then the app starts again from the splash as the activated user. Extras: "SavedPhone",
 * "SavedEmail" (either may be "").
 */
public class Register3Activity extends AppCompatActivity {
    EditText codeEditText;
    Button activateButton, laterButton;
    TextView messageText;
    CustomToast toast;
    boolean sessionLoaded = false;
    private ProgressDialog progressDialog;
    RetryLoader loader = new RetryLoader();

    private class ActivateTask extends AsyncTask<Void, Void, Void> {
        // Codes: 2 activated, 3 wrong code, 0 unauthorized, 4 expired session, 1 other failure, 8
        // timed out, 9 no network.
        int resultCode;
        final String code;

        ActivateTask(String code) {
            this.code = code;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
                return null;
            }
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                resultCode = client.isActiveUser(code) ? 2 : 3;
            } catch (ApiException e) {
                if (e.getMessage().contains("refused")) {
                } else if (e.getMessage().contains("Unauthorized")) {
                    resultCode = 0;
                } else if (e.getMessage().contains("expired")) {
                    refreshSession(client);
                    resultCode = 4;
                } else if (e.getMessage().contains("timed out")) {
                    resultCode = 8;
                }
            } catch (Exception e) {
                System.out.println("Exception occurred: " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader.started();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loader.finished(resultCode == 2 || resultCode == 3);
            switch (resultCode) {
                case 2:
                    toast.showToast(Register3Activity.this, "حساب کاربری شما با موفقیت فعال شد", "okey");
                    startApp();
                    break;
                case 3:
                    toast.showToast(Register3Activity.this, "کد فعال سازی اشتباه است", "cross");
                    break;
                case 0:
                    logout();
                    break;
                case 4:
                    showAccessDenied();
                    break;
                case 8:
                    showServerUnreachable();
                    break;
                case 9:
                    showNoInternet();
                    break;
                default:
                    loader.retry();
                    break;
            }
        }
    }

    /**
     * Runs the activation task with a 15 s time-out, as UpgradeActivity.RetryLoader.
     */
    public class RetryLoader {
        int timeoutMs = 15000;
        int retryCount = -1;
        Handler handler = new Handler();
        ActivateTask task;
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                cancelPending();
                if (retryCount == 0) {
                    // After an expired session the retry is silent once.
                    if (!sessionLoaded) showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                    else sessionLoaded = false;
                    startLoading();
                } else if (retryCount > 0 && retryCount <= 4) {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(Register3Activity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.",
                            "تلاش مجدد", v -> { dialog.dismiss(); startLoading(); },
                            "انصراف", v -> dialog.dismiss(),
                            CustomDialog.AlertType.CROSS);
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(Register3Activity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.",
                            "تماس با ما", v -> {
                                dialog.dismiss();
                                Intent intent = new Intent(Register3Activity.this, ContactUsActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            },
                            "انصراف", v -> dialog.dismiss(),
                            CustomDialog.AlertType.CROSS);
                }
            }
        };

        public void retry() {
            handler.removeCallbacks(retryRunnable);
            handler.post(retryRunnable);
        }

        public void startLoading() {
            if (isNetworkAvailable()) retryCount++;
            cancelPending();
            task = new ActivateTask(PrefsHelper.toEnglishDigitsTrimmed(codeEditText.getText().toString()));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void started() {
            handler.postDelayed(retryRunnable, timeoutMs);
            showProgress("در حال فعال سازی...", true);
        }

        void finished(boolean success) {
            handler.removeCallbacks(retryRunnable);
            if (progressDialog != null) progressDialog.dismiss();
            if (success) retryCount = -1;
        }

        public void cancelPending() {
            if (task != null) task.cancel(true);
            handler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * Into the app: the start-up runs again for the signed-in user.
     */
    void startApp() {
        Intent intent = new Intent(Register3Activity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private boolean isNetworkAvailable() {
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    /**
     * On the background thread, as UpgradeActivity.refreshSession.
     */
    public void refreshSession(ExamServiceClient client) {
        if (!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
                // ignored; the check is retried with the task
            }
        }
        sessionLoaded = true;
    }

    public void showAccessDenied() {
        if (PrefsHelper.hasRefreshed()) {
            PrefsHelper.removePassword(getApplicationContext());
            CustomDialog dialog = new CustomDialog(this);
            dialog.showAlert("عدم دسترسی",
                    "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.",
                    "باشه",
                    v -> {
                        dialog.dismiss();
                        logout();
                    },
                    CustomDialog.AlertType.CROSS);
        } else {
            loader.retry();
        }
    }

    public void logout() {
        PrefsHelper.removePassword(getApplicationContext());
        Intent intent = new Intent(Register3Activity.this, LoginActivity.class);
        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
        intent.putExtra("isLogOut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void showProgress(String text, Boolean indeterminate) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        toast = new CustomToast(getApplicationContext());

        codeEditText = (EditText) findViewById(R.id.activity_register3_code_ed);
        activateButton = (Button) findViewById(R.id.activity_register3_btn);
        laterButton = (Button) findViewById(R.id.activity_register3_later_btn);
        messageText = (TextView) findViewById(R.id.activity_register3_message_tv);

        String phone = "", email = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("SavedPhone", "");
            email = extras.getString("SavedEmail", "");
        }
        if (phone != null && !phone.equals("")) {
            messageText.setText("کد فعال سازی به شماره " + phone + " ارسال شد. لطفا آن را وارد نمایید.");
        } else if (email != null && !email.equals("")) {
            messageText.setText("کد فعال سازی به " + email + " ارسال شد. لطفا آن را وارد نمایید.");
        }

        activateButton.setOnClickListener(view -> {
            if (codeEditText.getText().toString().trim().equals("")) {
                toast.showToast(Register3Activity.this, "لطفا کد فعال سازی را وارد نمایید.", "warning");
            } else {
                loader.startLoading();
            }
        });
        laterButton.setOnClickListener(view -> startApp());
    }

    @Override
    protected void onDestroy() {
        loader.cancelPending();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
