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
import app.rpc.client.RpcChannel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in with user name and password. The pair is checked with the server (GetLoginToken answers
 * 401 to a wrong one); a right pair is saved and the start-up runs again from the splash as that
 * user. Extras: "UserName" fills the user name; "isLogOut" marks a sign-out, which ends the
 * session here.
 */
public class LoginActivity extends AppCompatActivity {
    EditText userNameEditText, passwordEditText;
    Button loginButton;
    TextView registerText;
    CustomToast toast;
    boolean isLogOut = false;
    private ProgressDialog progressDialog;
    RetryLoader loader = new RetryLoader();

    /**
     * A channel to the same server as ApiConfig's, for the given user. Used to try credentials
     * without changing the app's own channel.
     */
    static RpcChannel newChannel(String userName, String password) {
        RpcChannel current = ApiConfig.getChannel();
        RpcChannel channel = new RpcChannel();
        channel.setUsername(userName);
        channel.setPassword(password);
        channel.setHost(current.getHost());
        channel.setPort(current.getPort());
        channel.setProtocol(current.getProtocol());
        channel.setUrlPath(current.getUrlPath());
        channel.setCommunicationTimeout(current.getCommunicationTimeout());
        channel.setConnectionTimeout(current.getConnectionTimeout());
        return channel;
    }

    private class LoginTask extends AsyncTask<Void, Void, Void> {
        // Codes: 2 signed in, 0 wrong user name or password, 1 other failure, 8 timed out, 9 no
        // network.
        int resultCode;
        final String userName, password;
        String token;

        LoginTask(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
                return null;
            }
            ExamServiceClient client = new ExamServiceClient(newChannel(userName, password));
            try {
                token = client.getLoginToken();
                resultCode = 2;
            } catch (ApiException e) {
                if (e.getMessage().contains("refused")) {
                } else if (e.getMessage().contains("Unauthorized")) {
                    resultCode = 0;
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
            loader.finished(resultCode == 2 || resultCode == 0);
            switch (resultCode) {
                case 2: {
                    ApiConfig.getChannel().setUsername(userName);
                    ApiConfig.getChannel().setPassword(password);
                    ApiConfig.setSession(token);
                    PrefsHelper.saveEncodedCredentials(getApplicationContext(), ApiConfig.getChannel());
                    PrefsHelper.putDataString(getApplicationContext(), "lastSession", token);
                    Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    break;
                }
                case 0:
                    toast.showToast(LoginActivity.this, "نام کاربری یا رمز عبور اشتباه است", "cross");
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
     * Runs the login task with a 15 s time-out, as UpgradeActivity.RetryLoader: the first
     * timed-out attempt retries silently, attempts 1 to 4 ask, later ones offer support.
     */
    public class RetryLoader {
        int timeoutMs = 15000;
        int retryCount = -1;
        Handler handler = new Handler();
        LoginTask task;
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                cancelPending();
                if (retryCount == 0) {
                    showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                    startLoading();
                } else if (retryCount > 0 && retryCount <= 4) {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(LoginActivity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.",
                            "تلاش مجدد", v -> { dialog.dismiss(); startLoading(); },
                            "انصراف", v -> dialog.dismiss(),
                            CustomDialog.AlertType.CROSS);
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    CustomDialog dialog = new CustomDialog(LoginActivity.this);
                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                            "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.",
                            "تماس با ما", v -> {
                                dialog.dismiss();
                                Intent intent = new Intent(LoginActivity.this, ContactUsActivity.class);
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
            task = new LoginTask(PrefsHelper.toEnglishDigitsTrimmed(userNameEditText.getText().toString()),
                    PrefsHelper.toEnglishDigitsTrimmed(passwordEditText.getText().toString()));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void started() {
            handler.postDelayed(retryRunnable, timeoutMs);
            showProgress("در حال ورود...", true);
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
        setContentView(R.layout.activity_login);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        toast = new CustomToast(getApplicationContext());

        userNameEditText = (EditText) findViewById(R.id.activity_login_username_ed);
        passwordEditText = (EditText) findViewById(R.id.activity_login_password_ed);
        loginButton = (Button) findViewById(R.id.activity_login_btn);
        registerText = (TextView) findViewById(R.id.activity_login_register_tv);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userNameEditText.setText(extras.getString("UserName", ""));
            isLogOut = extras.getBoolean("isLogOut", false);
        }
        // A sign-out ends the session; the channel is a guest's until the next sign-in.
        if (isLogOut) ApiConfig.clearSession();

        loginButton.setOnClickListener(view -> {
            if (userNameEditText.getText().toString().trim().equals("")
                    || passwordEditText.getText().toString().trim().equals("")) {
                toast.showToast(LoginActivity.this, "لطفا نام کاربری و رمز عبور را وارد نمایید.", "warning");
            } else {
                loader.startLoading();
            }
        });
        registerText.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, Register1Activity.class)));
    }

    @Override
    public void onBackPressed() {
        // After a sign-out the app state is a former user's; back restarts it as a guest.
        if (isLogOut) {
            Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        loader.cancelPending();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
