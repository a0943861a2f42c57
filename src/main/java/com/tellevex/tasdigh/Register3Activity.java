/*
 * Checks the activation code the user typed and, once the server accepts it, restarts the app from
 * the splash screen. A click on the activate button calls loader.startLoading() from
 * RetryingActivity, which asks newTask() for a fresh ActivateTask. That task calls isActiveUser on
 * a background thread and turns the outcome into a result code, which onPostExecute sends to a
 * toast, a dialog, logout or another attempt. An expired session is reported with code 4, and
 * refreshSession sets sessionLoaded on the way so that the next retry message is skipped.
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

/**
 * Last registration step: the activation code sent to the saved phone is checked with ActiveUser;
 * then the app starts again from the splash as the activated user. Extras: "SavedPhone",
 * "SavedEmail" (either may be "").
 */
public class Register3Activity extends RetryingActivity {
    EditText codeEditText;
    Button activateButton, laterButton;
    TextView messageText;
    CustomToast toast;
    /**
     * Written by refreshSession on the background thread and read and cleared by showRetrying on
     * the main thread.
     */
    boolean sessionLoaded = false;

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
            // Starts at 1 so that any failure not matched below ends in loader.retry().
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
                return null;
            }
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                // A false answer means the server was reached and rejected the code, so it gives 3
                // and not 1.
                resultCode = client.isActiveUser(code) ? 2 : 3;
            } catch (ApiException e) {
                // A "refused" message keeps code 1, so it is retried like any other failure.
                if (e.getMessage().contains("refused")) {
                } else if (e.getMessage().contains("Unauthorized")) {
                    resultCode = 0;
                } else if (e.getMessage().contains("expired")) {
                    // Runs before code 4 is set, so the pending-refresh flag is already stored
                    // when showAccessDenied reads hasRefreshed() on the main thread.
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
            // Codes 2 and 3 both mean the server answered, so they reset retryCount to -1. Every
            // other code keeps the count, so the next failure moves on to the retry or support
            // dialog.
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

    @Override
    AsyncTask<Void, Void, Void> newTask() {
        // The task is built again for every attempt, so a retry sends whatever is in the field at
        // that moment, with digits converted and spaces trimmed.
        return new ActivateTask(PrefsHelper.toEnglishDigitsTrimmed(codeEditText.getText().toString()));
    }

    @Override
    String progressText() {
        return "در حال فعال سازی...";
    }

    /** After an expired session the retry is silent once. */
    @Override
    void showRetrying() {
        // The flag is cleared only when it silences a message. When an expired session leads to a
        // retry with retryCount above 0, the error dialog appears and the flag stays set for a
        // later retry.
        if (!sessionLoaded) super.showRetrying();
        else sessionLoaded = false;
    }

    /**
     * Into the app: the start-up runs again for the signed-in user.
     */
    void startApp() {
        Intent intent = new Intent(Register3Activity.this, SplashActivity.class);
        // Clearing the task means Back cannot return to the registration screens once the splash
        // screen takes over.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * On the background thread, as UpgradeActivity.refreshSession.
     */
    public void refreshSession(ExamServiceClient client) {
        // With no session there is nothing to check, but sessionLoaded is still set below.
        if (!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
                // ignored; the check is retried with the task
            }
        }
        sessionLoaded = true;
    }

    /**
     * Code 4 lands here: once PrefsHelper.hasRefreshed() holds, the password is removed and the
     * dialog leads to logout, otherwise the request is retried.
     */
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
        // Index 0 of the stored credentials is the user name, which the login screen receives so
        // it can fill it in.
        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
        intent.putExtra("isLogOut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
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
        // The phone is preferred over the email. When both are empty, the message keeps the text
        // from the layout.
        if (phone != null && !phone.equals("")) {
            messageText.setText("کد فعال سازی به شماره " + phone + " ارسال شد. لطفا آن را وارد نمایید.");
        } else if (email != null && !email.equals("")) {
            messageText.setText("کد فعال سازی به " + email + " ارسال شد. لطفا آن را وارد نمایید.");
        }

        activateButton.setOnClickListener(view -> {
            // Only an empty or blank field is caught here; the digits are converted later, in
            // newTask().
            if (codeEditText.getText().toString().trim().equals("")) {
                toast.showToast(Register3Activity.this, "لطفا کد فعال سازی را وارد نمایید.", "warning");
            } else {
                loader.startLoading();
            }
        });
        // Skipping activation also goes through the splash screen, so start-up runs again in both
        // cases.
        laterButton.setOnClickListener(view -> startApp());
    }
}
