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

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import app.rpc.client.RpcChannel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First registration step: user name, password and phone. The name is checked with
 * UserNameExists, then the account is created with RegisterUserV3 (the new user is the channel's
 * user). On success the user is signed in, the credentials are saved and Register2Activity opens
 * with "isReferred".
 */
public class Register1Activity extends AppCompatActivity {
    EditText userNameEditText, passwordEditText, phoneNoEditText;
    Button registerButton;
    CustomToast toast;
    private ProgressDialog progressDialog;
    RetryLoader loader = new RetryLoader();

    private class RegisterTask extends AsyncTask<Void, Void, Void> {
        // Codes: 2 registered, 3 name taken, 5 refused by the server, 1 other failure, 8 timed
        // out, 9 no network.
        int resultCode;
        final String userName, password, phoneNo;
        String token;
        boolean isReferred;

        RegisterTask(String userName, String password, String phoneNo) {
            this.userName = userName;
            this.password = password;
            this.phoneNo = phoneNo;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
                return null;
            }
            RpcChannel channel = LoginActivity.newChannel(userName, password);
            ExamServiceClient client = new ExamServiceClient(channel);
            try {
                // A retry after the account was made only signs in.
                if (!userName.equals(loader.registeredUser)) {
                    if (client.userNameExists(userName)) {
                        resultCode = 3;
                        return null;
                    }
                    if (!client.registerUser("", password, "", "", phoneNo, PrefsHelper.getCurrentStore().ordinal(), "")) {
                        resultCode = 5;
                        return null;
                    }
                    loader.registeredUser = userName;
                }
                token = client.getLoginToken();
                isReferred = client.isReferred();
                resultCode = 2;
            } catch (ApiException e) {
                if (e.getMessage().contains("refused")) {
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
            loader.finished(resultCode == 2 || resultCode == 3 || resultCode == 5);
            switch (resultCode) {
                case 2: {
                    ApiConfig.getChannel().setUsername(userName);
                    ApiConfig.getChannel().setPassword(password);
                    ApiConfig.setSession(token);
                    PrefsHelper.saveEncodedCredentials(getApplicationContext(), ApiConfig.getChannel());
                    PrefsHelper.putDataString(getApplicationContext(), "lastSession", token);
                    Intent intent = new Intent(Register1Activity.this, Register2Activity.class);
                    intent.putExtra("isReferred", isReferred);
                    finish();
                    startActivity(intent);
                    break;
                }
                case 3:
                    toast.showToast(Register1Activity.this, "این نام کاربری قبلا به ثبت رسیده است !", "cross");
                    break;
                case 5:
                    toast.showToast(Register1Activity.this, "خطا در ثبت اطلاعات", "cross");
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
     * Runs the register task with a 25 s time-out, as UpgradeActivity.RetryLoader.
     */
    public class RetryLoader {
        int timeoutMs = 25000;
        int retryCount = -1;
        /**
         * The user name of the account already made, so a retry does not register it again.
         */
        volatile String registeredUser = "";
        Handler handler = new Handler();
        RegisterTask task;
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                cancelPending();
                if (retryCount == 0) {
                    showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                    startLoading();
                } else if (retryCount > 0 && retryCount <= 4) {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(Register1Activity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.",
                            "تلاش مجدد", v -> { dialog.dismiss(); startLoading(); },
                            "انصراف", v -> dialog.dismiss(),
                            CustomDialog.AlertType.CROSS);
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(Register1Activity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.",
                            "تماس با ما", v -> {
                                dialog.dismiss();
                                Intent intent = new Intent(Register1Activity.this, ContactUsActivity.class);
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
            task = new RegisterTask(PrefsHelper.toEnglishDigitsTrimmed(userNameEditText.getText().toString()),
                    PrefsHelper.toEnglishDigitsTrimmed(passwordEditText.getText().toString()),
                    PrefsHelper.toEnglishDigitsTrimmed(phoneNoEditText.getText().toString()));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void started() {
            handler.postDelayed(retryRunnable, timeoutMs);
            showProgress("در حال ثبت نام...", true);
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

    private boolean isNetworkAvailable() {
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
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
        setContentView(R.layout.activity_register1);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        toast = new CustomToast(getApplicationContext());

        userNameEditText = (EditText) findViewById(R.id.activity_register1_username_ed);
        passwordEditText = (EditText) findViewById(R.id.activity_register1_password_ed);
        phoneNoEditText = (EditText) findViewById(R.id.activity_register1_phoneno_ed);
        registerButton = (Button) findViewById(R.id.activity_register1_btn);

        registerButton.setOnClickListener(view -> {
            if (userNameEditText.getText().toString().trim().equals("")
                    || passwordEditText.getText().toString().trim().equals("")
                    || phoneNoEditText.getText().toString().trim().equals("")) {
                toast.showToast(Register1Activity.this, "لطفا نام کاربری، رمز عبور و شماره همراه را وارد نمایید.", "warning");
            } else {
                loader.startLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        loader.cancelPending();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
