/*
 * Signs a user in by trying the typed name and password on a separate channel built from the app's
 * own settings. On success it stores them and restarts at SplashActivity. RetryingActivity's
 * loader drives each attempt: newTask builds a LoginTask from the fields, progressText labels the
 * wait, and the task reports back through started, finished and retry. The result code chooses
 * between a toast, the network or server dialog, and an automatic retry.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import app.rpc.client.RpcChannel;

/**
 * Sign-in with user name and password. The pair is checked with the server (GetLoginToken answers
 * 401 to a wrong one); a right pair is saved and the start-up runs again from the splash as that
 * user. Extras: "UserName" fills the user name; "isLogOut" marks a sign-out, which ends the
 * session here.
 */
public class LoginActivity extends RetryingActivity {
    EditText userNameEditText, passwordEditText;
    Button loginButton;
    TextView registerText;
    CustomToast toast;
    boolean isLogOut = false;

    /**
     * A channel to the same server as ApiConfig's, for the given user. Used to try credentials
     * without changing the app's own channel.
     */
    static RpcChannel newChannel(String userName, String password) {
        // Host, port, protocol, path and both timeouts are copied from the current channel, so
        // only the user and password differ.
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

    /**
     * Holds values read on the main thread in newTask, so the background thread never touches the
     * EditTexts.
     */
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
            // Starts as 1, so an exception whose message matches none of the cases leaves a
            // retryable failure.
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
                // Matched in this order: a message containing "refused" keeps code 1 even if it
                // also says "Unauthorized".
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
            // Codes 2 and 0 are server answers and count as a finished attempt. The other codes
            // lead to a retry or a dialog.
            loader.finished(resultCode == 2 || resultCode == 0);
            switch (resultCode) {
                case 2: {
                    // Saved before the restart so that SplashActivity starts as this user.
                    keepSignIn(userName, password, token);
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

    @Override
    AsyncTask<Void, Void, Void> newTask() {
        // Both fields pass through toEnglishDigitsTrimmed, so the values sent can differ from the
        // raw text the click handler checked.
        return new LoginTask(PrefsHelper.toEnglishDigitsTrimmed(userNameEditText.getText().toString()),
                PrefsHelper.toEnglishDigitsTrimmed(passwordEditText.getText().toString()));
    }

    @Override
    String progressText() {
        return "در حال ورود...";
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
            // isLogOut is only read from the extras, so a launch without them leaves it false.
            isLogOut = extras.getBoolean("isLogOut", false);
        }
        // A sign-out ends the session; the channel is a guest's until the next sign-in.
        if (isLogOut) ApiConfig.clearSession();

        loginButton.setOnClickListener(view -> {
            // Only checks for blank fields here; the converted values are built later in newTask.
            if (userNameEditText.getText().toString().trim().equals("")
                    || passwordEditText.getText().toString().trim().equals("")) {
                toast.showToast(LoginActivity.this, "لطفا نام کاربری و رمز عبور را وارد نمایید.", "warning");
            } else {
                loader.startLoading();
            }
        });
        // Registration opens on top of this screen, so back returns here.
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
}
