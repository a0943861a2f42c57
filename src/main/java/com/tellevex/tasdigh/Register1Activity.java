/*
 * Creates an account, signs the new user in, and then moves on to Register2Activity. Each attempt
 * runs a RegisterTask that newTask builds from the three fields, under RetryingActivity's loader
 * with a 25 s limit. registeredUser carries state across attempts. A retry after a successful
 * registration therefore skips the name check and registration and only fetches the token and
 * referral flag.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import app.rpc.client.RpcChannel;

/**
 * First registration step: user name, password and phone. The name is checked with
 * UserNameExists, then the account is created with RegisterUserV3 (the new user is the channel's
 * user). On success the user is signed in, the credentials are saved and Register2Activity opens
 * with "isReferred".
 */
public class Register1Activity extends RetryingActivity {
    EditText userNameEditText, passwordEditText, phoneNoEditText;
    Button registerButton;
    CustomToast toast;

    /**
     * One attempt at registering and signing in. It uses only the values copied in newTask, never
     * the views.
     */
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
            // Starts as 1, so an exception with an unmatched message falls to loader.retry.
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
                return null;
            }
            // The channel is built with the entered name and password before the account exists.
            // The same client then fetches the token once registration succeeds.
            RpcChannel channel = LoginActivity.newChannel(userName, password);
            ExamServiceClient client = new ExamServiceClient(channel);
            try {
                // A retry after the account was made only signs in.
                if (!userName.equals(registeredUser)) {
                    // Example: registration succeeds but getLoginToken times out, giving code 8.
                    // The retry finds registeredUser equal to the name and goes straight to the
                    // token.
                    if (client.userNameExists(userName)) {
                        resultCode = 3;
                        return null;
                    }
                    // The store is sent as its enum ordinal, so reordering the store enum changes
                    // the number the server receives.
                    if (!client.registerUser("", password, "", "", phoneNo, PrefsHelper.getCurrentStore().ordinal(), "")) {
                        resultCode = 5;
                        return null;
                    }
                    // Set only after the server accepted the account. It is volatile because one
                    // background thread writes it and a later one compares it.
                    registeredUser = userName;
                }
                token = client.getLoginToken();
                isReferred = client.isReferred();
                resultCode = 2;
            } catch (ApiException e) {
                // Only a timeout message changes the code. "refused" and other ApiException
                // messages keep 1 and are retried.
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
            // Codes 2, 3 and 5 are server answers and end the attempt; the others lead to a retry
            // or a dialog.
            loader.finished(resultCode == 2 || resultCode == 3 || resultCode == 5);
            switch (resultCode) {
                case 2: {
                    keepSignIn(userName, password, token);
                    Intent intent = new Intent(Register1Activity.this, Register2Activity.class);
                    // The referral flag comes from the server after sign-in and is passed on to
                    // the next step.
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
     * The user name of the account already made, so a retry does not register it again.
     */
    volatile String registeredUser = "";

    @Override
    AsyncTask<Void, Void, Void> newTask() {
        // Each field is converted with toEnglishDigitsTrimmed before it is sent, so the text
        // checked in the click handler can differ from what is sent.
        return new RegisterTask(PrefsHelper.toEnglishDigitsTrimmed(userNameEditText.getText().toString()),
                PrefsHelper.toEnglishDigitsTrimmed(passwordEditText.getText().toString()),
                PrefsHelper.toEnglishDigitsTrimmed(phoneNoEditText.getText().toString()));
    }

    @Override
    String progressText() {
        return "در حال ثبت نام...";
    }

    /** Registering takes longer than a sign-in: 25 s. */
    @Override
    int timeoutMs() {
        return 25000;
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
            // Checks only for blank fields; any further checking is left to the server's answer.
            if (userNameEditText.getText().toString().trim().equals("")
                    || passwordEditText.getText().toString().trim().equals("")
                    || phoneNoEditText.getText().toString().trim().equals("")) {
                toast.showToast(Register1Activity.this, "لطفا نام کاربری، رمز عبور و شماره همراه را وارد نمایید.", "warning");
            } else {
                loader.startLoading();
            }
        });
    }
}
