/*
 * Collects optional profile details (first and last name, email, mobile number, referrer user
 * name) and sends them to the exam service through a chain of background steps. A button click
 * validates the filled fields. It then runs the phone, email and referrer checks in that order,
 * skipping empty fields, and each successful step starts the next until RegisterTask saves the
 * data and opens Register3Activity. Each step is owned by a CheckController that arms a timeout
 * and either restarts quietly or shows retry or support dialogs. Result codes from the tasks route
 * to login, access-denied, server-error or no-internet handling. The verified flags and
 * showCheckErrors are shared by the tasks, the text watchers and the form validators, so a field
 * shows its error only after the server answers against it and until an edit.
 */
package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Owns four CheckController fields, one for each CheckStep, created with the activity object; the
 * click handler, the task callbacks and onDestroy reach them by name rather than through
 * parameters.
 */
public class Register2Activity extends AppCompatActivity {
    FormEditText firstNameEditText;
    FormEditText lastNameEditText;
    /**
     * These three fields get server-backed validators in onCreate, and their watchers clear the
     * matching verified flag on every edit.
     */
    FormEditText emailEditText, referrerEditText, phoneNoEditText ;
    /**
     * Snapshots of the inputs, each passed through toEnglishDigitsTrimmed, written by
     * RegisterTask.onPreExecute on the main thread so the background call never reads views;
     * phoneNo and email are also handed to Register3Activity.
     */
    String referrerUserName;
    String phoneNo;
    String firstName;
    String lastName;
    String email;
    /**
     * Each hint view holds its label while the matching field is empty and is blanked as soon as
     * the field has text.
     */
    TextView firstNameHint, lastNameHint, emailHint, referrerHint, phoneNoHint;
    /**
     * All start true because the fields start empty; each watcher flips only its own flag, and the
     * register button label depends on all five together.
     */
    Boolean firstNameEmpty = true, lastNameEmpty = true, emailEmpty = true, phoneNoEmpty = true, referrerEmpty = true;
    /**
     * A verified flag turns true only on a code 2 answer for that field and false again on any
     * edit; while true, the check task skips its server call. showCheckErrors decides whether the
     * validators may fail at all.
     */
    boolean isReferred = false, emailVerified, phoneNoVerified, referrerVerified, showCheckErrors;
    /**
     * progressDialog is created once by showProgress and then reused. sessionRenewed is set by
     * handleExpiredSession on a worker thread and consumed by the next timeout run that takes the
     * silent-retry path.
     */
    private ProgressDialog progressDialog; CustomToast messagePresenter ;boolean sessionRenewed = false;
    Button registerButton ;
    /**
     * Built again on every back press and kept in a field so its own button listeners can dismiss
     * it.
     */
    AlertDialog cancelDialog;

    /**
     * Selects which task a CheckController builds and which timeout it arms; Register also always
     * bypasses the silent first retry in the timeout runnable.
     */
    public enum CheckStep {
        EmailCheck, PhoneNoCheck, ReferrerCheck, Register
    }

    /**
     * Fired from a task's onPreExecute on the main thread, before its background work begins; the
     * controllers use it to arm the timeout.
     */
    public interface OnStartListener {
        void onStart(Register2Activity.CheckStep step);
    }

    /**
     * The result is true only when the task's code is 2, and onCancelled reports false.
     */
    public interface OnResultListener {
        void onResult(Register2Activity.CheckStep step, Boolean result);
    }

    /**
     * Drives one CheckStep. It builds a fresh task on each start and arms a timeout. On a timeout
     * or an explicit retry it either restarts quietly or asks the user, depending on how many
     * counted attempts have been made.
     */
    public class CheckController {
        /**
         * -1 means no counted attempt yet. start adds one only when a network is present, and a
         * successful result sets it back to -1. Example: after a success, two starts while online
         * give 0 and then 1.
         */
        int retryCount = -1;

        /**
         * Delay in milliseconds before a running check is treated as timed out.
         */
        int checkTimeout = 15000;

        /**
         * Delay in milliseconds before a running registration is treated as timed out.
         */
        int registerTimeout = 25000;

        /**
         * The check step this {@link CheckController} is controlling.
         */
        private CheckStep step;

        /**
         * The {@link Handler} that schedules the timeout.
         */
        Handler handler;

        /**
         * The {@link Runnable} to call on timeout.
         */
        Runnable retryRunnable = new Runnable() {
            // Runs on the main thread, either when the timeout fires or when retry posts it after
            // a code 1 answer.
            @Override
            public void run() {
                // Cancels the step's task first, so a call still running past the timeout cannot
                // later finish and start the next step beside the retry; a cancelled AsyncTask
                // gets onCancelled instead of onPostExecute.
                cancelPending();

                // Trace for a check step started online: the first start raises the count from -1
                // to 0, so the first timeout lands here and restarts silently, moving it to 1.
                // Counts 1 to 4 then ask the user, and 5 or more show the support dialog. A
                // Register step always asks the user.
                if (retryCount == 0 && step != CheckStep.Register) {
                    // Right after handleExpiredSession, the retrying message is skipped once and
                    // the flag is consumed.
                    if (!sessionRenewed) {
                        showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                    } else {
                        sessionRenewed = false;
                    }

                    // With a network this raises the count to 1, so the next failure of this
                    // attempt goes to the dialog branch.
                    start();
                } else if (retryCount >= 1 && retryCount <= 4 || step == CheckStep.Register) {
                    // The progress dialog is closed before the alert so the two are not stacked.
                    if (progressDialog != null) progressDialog.dismiss();

                    CustomDialog dialog = new CustomDialog(Register2Activity.this);

                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات", "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.", "تلاش مجدد", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // The retry starts the step again without reopening the
                                    // progress dialog; the new task's own timeout still applies.
                                    start();
                                }
                            }, "انصراف", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling leaves the chain stopped; the task was already
                                    // cancelled at the top of this run, so nothing else continues.
                                    dialog.dismiss();

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                            , CustomDialog.AlertType.CROSS);
                } else {
                    // Reached by check steps whose count is above 4, and also when the count is
                    // still -1 because the step was started without a network.
                    if (progressDialog != null) progressDialog.dismiss();

                    CustomDialog dialog = new CustomDialog(Register2Activity.this);

                    dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات", "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.", "تماس با ما", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // Opens the support page in a browser; when the user comes
                                    // back, onResume closes any progress dialog still showing.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/contact-us/"));
                                    // resolveActivity returns null when no app can open the link,
                                    // in which case startActivity would throw
                                    // ActivityNotFoundException.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        messagePresenter.showToast(Register2Activity.this,"مرورگری بر روی دستگاه شما نصب نیست","warning");
                                    }
                                }
                            }, "انصراف", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                            , CustomDialog.AlertType.CROSS);
                }
            }
        };

        /**
         * Creates a new {@link CheckController}.
         *
         * @param step The {@link CheckStep} to control the {@link AsyncTask} for.
         */
        public CheckController(CheckStep step) {
            // Set the step.
            this.step = step;

            // Initialize a Handler instance for timeouts.
            handler = new Handler();

            // Reset the retry count.
            retryCount = -1;
        }

        /**
         * Runs the timeout handling right away.
         */
        public void retry() {
            // Removing before posting keeps an already queued timeout from running the same
            // handling twice. post defers the run to the main looper, so it happens after the
            // calling onPostExecute returns.
            if (handler != null) {
                handler.removeCallbacks(retryRunnable);
                handler.post(retryRunnable);
            }
        }

        /**
         * Starts the {@link AsyncTask} for this step.
         */
        public void start() {
            // An offline start is not counted, so repeated no-internet attempts do not use up the
            // silent retry or the user-facing retries.
            if (isNetworkAvailable()) retryCount++;

            // Stops this controller's previous task and timer before the new task replaces the
            // field; the old task's onCancelled then sees a different current task and stays
            // silent.
            cancelPending();

            if (handler == null) handler = new Handler();

            // Every step follows one pattern. The timeout is armed from onPreExecute through the
            // start listener. The result listener removes it, and onCancelled of the step's
            // current task reaches that listener too. Success resets the retry count, and failure
            // hides the progress dialog.
            switch (step) {
                case EmailCheck:
                    // The email is read when the step starts, so a retry always checks the field's
                    // current text.
                    emailTask = new EmailCheckTask(PrefsHelper.toEnglishDigitsTrimmed(emailEditText.getText().toString()));
                    emailTask.setStartListener(new OnStartListener() {
                        @Override
                        public void onStart(CheckStep step) {
                            // onPreExecute runs synchronously on the main thread inside
                            // executeOnExecutor, so the timer is armed before the background call
                            // begins.
                            handler.postDelayed(retryRunnable, checkTimeout);
                        }
                    });
                    emailTask.setResultListener(new OnResultListener() {
                        @Override
                        public void onResult(CheckStep step, Boolean success) {
                            handler.removeCallbacks(retryRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        }
                    });
                    // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                    // instead of queuing on the default serial executor.
                    emailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PhoneNoCheck:
                    // Same pattern as the email step, reading the phone field at start time.
                    phoneTask = new PhoneCheckTask(PrefsHelper.toEnglishDigitsTrimmed(phoneNoEditText.getText().toString()));
                    phoneTask.setStartListener(new OnStartListener() {
                        @Override
                        public void onStart(CheckStep step) {
                            handler.postDelayed(retryRunnable, checkTimeout);
                        }
                    });
                    phoneTask.setResultListener(new OnResultListener() {
                        @Override
                        public void onResult(CheckStep step, Boolean success) {
                            handler.removeCallbacks(retryRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        }
                    });
                    phoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case ReferrerCheck:
                    // Reads the referrer field at start time; an empty value is answered as code 2
                    // without a server call.
                    referrerTask = new ReferrerCheckTask(PrefsHelper.toEnglishDigitsTrimmed(referrerEditText.getText().toString()));
                    referrerTask.setStartListener(new OnStartListener() {
                        @Override
                        public void onStart(CheckStep step) {
                            handler.postDelayed(retryRunnable, checkTimeout);
                        }
                    });
                    referrerTask.setResultListener(new OnResultListener() {
                        @Override
                        public void onResult(CheckStep step, Boolean success) {
                            handler.removeCallbacks(retryRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        }
                    });
                    referrerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case Register:
                    // RegisterTask reads all five fields itself in onPreExecute, so it takes no
                    // constructor argument.
                    registerTask = new RegisterTask();
                    registerTask.setStartListener(new OnStartListener() {
                        @Override
                        public void onStart(CheckStep step) {
                            // Registration gets the longer registerTimeout of 25 seconds instead
                            // of the 15 seconds of checkTimeout.
                            handler.postDelayed(retryRunnable, registerTimeout);
                        }
                    });
                    registerTask.setResultListener(new OnResultListener() {
                        @Override
                        public void onResult(CheckStep step, Boolean success) {
                            handler.removeCallbacks(retryRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        }
                    });
                    registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }
        }

        /**
         * Cancels the related {@link AsyncTask} and the pending timeout.
         */
        public void cancelPending() {
            // Each controller assigns only the field for its own step, so this chain reaches
            // exactly that task once it exists. cancel(true) may interrupt the worker thread and
            // has no effect on a task that already finished.
            if (emailTask != null) {
                emailTask.cancel(true);
            } else if (phoneTask != null) {
                phoneTask.cancel(true);
            } else if (referrerTask != null) {
                referrerTask.cancel(true);
            } else if (registerTask != null) {
                registerTask.cancel(true);
            }

            // The timer is removed as well, so a cancelled step cannot later trigger the timeout
            // handling.
            if (handler != null) handler.removeCallbacks(retryRunnable);
        }

        /**
         * Holds the latest task this controller started; onCancelled compares against it to tell
         * the current attempt from a replaced one. In a controller for another step this field
         * stays null.
         */
        private EmailCheckTask emailTask;

        private PhoneCheckTask phoneTask;

        private ReferrerCheckTask referrerTask;

        private RegisterTask registerTask;
    }

    /**
     * Called from worker threads in doInBackground and from start on the main thread; it returns
     * true whenever the system reports an active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    /**
     * Called from doInBackground on a worker thread when an ApiException message contains expired;
     * the caller then sets code 4, which leads to handleAccessDenied.
     */
    public void handleExpiredSession(ExamServiceClient ws) {
        if (!PrefsHelper.isSessionMissing()) {
            try {
                // Asks the service about the stored lastSession value with isWaskicked and stores
                // the answer through setPendingRefresh; nothing is asked when no session is
                // stored.
                PrefsHelper.setPendingRefresh(ws.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
                String message;
                message = e.getMessage();
                if (message.contains("refused")) {
                } else if (message.contains("Unauthorized")) {
                } else if (message.contains("expired")) {
                }
            }
        }
        // Set whether or not the query succeeded, so the next silent retry skips its retrying
        // message.
        sessionRenewed = true;
    }

    /**
     * Handles code 4 on the main thread. When hasRefreshed reports true, the user is logged out
     * behind an alert; otherwise the step is retried at once through the controller's timeout
     * handling.
     */
    public void handleAccessDenied(Register2Activity.CheckController checkController) {
        if (PrefsHelper.hasRefreshed()) {
            // The stored password is removed before the alert appears, so it is gone even if the
            // alert is never answered.
            PrefsHelper.removePassword(getApplicationContext());

            final CustomDialog dialog = new CustomDialog(this);

            dialog.showAlert("عدم دسترسی", "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.", "باشه",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Register2Activity.this, LoginActivity.class);
                            // The stored user name in cred[0] is passed under UserName together
                            // with isLogOut.
                            String[] cred = PrefsHelper.loadEncodedCredentials(getApplicationContext());
                            i.putExtra("UserName", cred[0]);
                            i.putExtra("isLogOut", true);
                            // NEW_TASK with CLEAR_TASK removes this activity and the rest of the
                            // task, so back cannot return to the registration form.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    }, CustomDialog.AlertType.CROSS);
        } else {
            // retry runs the timeout runnable immediately; for a check step with the count at 0,
            // that is a silent restart.
            if (checkController != null)
                checkController.retry();
        }
    }

    /**
     * With indeterminate true and the dialog already showing, the current message is left as it is.
     * Otherwise the message is updated, and show() runs only when the dialog is not yet visible.
     * The dialog is created once, cannot be cancelled by back or an outside touch, and is reused
     * afterwards.
     */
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the library can apply its configured fonts to
        // the views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Handles code 8 (timed out). Retry starts the step again, counting the attempt when online.
     * Cancel only closes this dialog, because the failed result has already hidden the progress
     * dialog.
     */
    public void showServerError(final Register2Activity.CheckController checkController) {
        final CustomDialog dialog = new CustomDialog(this);

        dialog.showAlertWithTwoButtons("عدم اتصال به سرور", "متاسفانه ارتباط با سرور برقرار نشد.", "تلاش مجدد", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (checkController != null)
                            checkController.start();
                    }
                }, "انصراف", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
                , CustomDialog.AlertType.CROSS);
    }

    /**
     * Handles code 9. Retry calls start, which does not count an offline attempt, so it can be
     * pressed repeatedly until a network appears.
     */
    public void showNoInternet(final Register2Activity.CheckController checkController) {
        final CustomDialog dialog = new CustomDialog(this);

        dialog.showAlertWithTwoButtons("عدم اتصال به اینترنت", "کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.", "تلاش مجدد", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (checkController != null)
                            checkController.start();
                    }
                }, "انصراف", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
                , CustomDialog.AlertType.WIFI);
    }

    /**
     * Handles code 0 (unauthorized). It clears the stored password and opens the login screen in a
     * cleared task, as the alert in handleAccessDenied does.
     */
    public void goToLogin() {
        PrefsHelper.removePassword(getApplicationContext());
        Intent i = new Intent(Register2Activity.this, LoginActivity.class);
        String[] cred = PrefsHelper.loadEncodedCredentials(getApplicationContext());
        i.putExtra("UserName", cred[0]);
        i.putExtra("isLogOut", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog built from the shared
        // custom_dialog layout.
        cancelDialog = new AlertDialog.Builder(this).create();

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView titleTV = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
        JustifyTextView messageTV = (JustifyTextView) dialogView.findViewById(R.id.custom_dialog_message);
        Button leaveButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn1);
        Button backButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn2);
        ImageView image = (ImageView) dialogView.findViewById(R.id.custom_dialog_image);

        titleTV.setText("لغو موقت ثبت نام");
        messageTV.setPlainText("با لغو موقت ثبت نام به صفحه اول برنامه هدایت می شوید و درصورت ورود با نام کاربری و پسورد فعلی میتوانید ثبت نام خود را کامل کنید.");
        leaveButton.setText("لغو موقت ثبت نام");
        backButton.setText("برگشت");
        image.setImageResource(R.drawable.alert_img_warning);

        // Going back only closes the dialog and keeps the form and any running step.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving clears the stored password and opens the login screen with the user name
                // and isLogOut, finishing this activity rather than clearing the task.
                PrefsHelper.removePassword(getApplicationContext());
                Intent i = new Intent(Register2Activity.this, LoginActivity.class);
                String[] cred = PrefsHelper.loadEncodedCredentials(getApplicationContext());
                i.putExtra("UserName", cred[0]);
                i.putExtra("isLogOut", true);
                // Only SINGLE_TOP is set here, unlike goToLogin, so earlier activities in the task
                // are kept.
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                finish();
                cancelDialog.dismiss();
                startActivity(i);
            }
        });

        // With cancelling disabled, only the two buttons can close the dialog.
        cancelDialog.setCancelable(false);
        cancelDialog.setCanceledOnTouchOutside(false);
        // A transparent window lets the inflated layout's own background and shape show.
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Show the dialog with the inflated layout
        cancelDialog.setView(dialogView);
        cancelDialog.show();
    }

    /**
     * Binds the views and installs watchers that keep the hints, empty flags and button label
     * current. It then adds the three server-backed validators and wires the register button to
     * the check chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends the user to the splash screen when getAppStarted is false. It returns before
        // setContentView, so none of the views or listeners below are set up.
        if (!PrefsHelper.getAppStarted()) {
            Intent i = new Intent(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }

        setContentView(R.layout.activity_register2);

        // Used later for the warning and failure toasts.
        messagePresenter = new CustomToast(getApplicationContext());

        getSupportActionBar().hide();

        // All checks start unverified and the validators start permissive, so no field shows an
        // error before the first click.
        emailVerified = false;
        phoneNoVerified = false;
        referrerVerified = false;
        showCheckErrors = false;

        registerButton = (Button) findViewById(R.id.register2_activity_registerBTN);
        firstNameEditText = (FormEditText) findViewById(R.id.register2_activity_fname_ed);
        lastNameEditText = (FormEditText) findViewById(R.id.register2_activity_lname_ed);
        emailEditText = (FormEditText) findViewById(R.id.register2_activity_email_ed);
        referrerEditText = (FormEditText) findViewById(R.id.register2_activity_referrer_ed);
        phoneNoEditText = (FormEditText) findViewById(R.id.register2_activity_phoneno_ed);

        firstNameHint = (TextView) findViewById(R.id.register2_activity_fname_ed_hint);
        lastNameHint = (TextView) findViewById(R.id.register2_activity_lname_ed_hint);
        emailHint = (TextView) findViewById(R.id.register2_activity_email_ed_hint);
        referrerHint = (TextView) findViewById(R.id.register2_activity_referrer_ed_hint);
        phoneNoHint = (TextView) findViewById(R.id.register2_activity_phoneno_ed_hint);

        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A field whose whole text is one space is emptied; setText reruns this watcher
                // with empty text, so a field cannot begin with a typed space.
                if (firstNameEditText.getText().toString().equals(" "))
                    firstNameEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hint label reappears only while the field is empty.
                if (TextUtils.isEmpty(firstNameEditText.getText())) {
                    firstNameHint.setText("نام");
                    firstNameEmpty = true;
                } else {
                    firstNameHint.setText("");
                    firstNameEmpty = false;
                }

                // The label offers to skip while all five fields are empty and to submit once any
                // of them has text.
                if (firstNameEmpty && lastNameEmpty && emailEmpty && phoneNoEmpty && referrerEmpty) {
                    registerButton.setText("بعدا ثبت می\u200cکنم");
                } else {
                    registerButton.setText("ثبت اطلاعات تکمیلی");
                }
            }
        });

        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (lastNameEditText.getText().toString().equals(" "))
                    lastNameEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(lastNameEditText.getText())) {
                    lastNameHint.setText("نام خانوادگی");
                    lastNameEmpty = true;
                } else {
                    lastNameHint.setText("");
                    lastNameEmpty = false;
                }

                if (firstNameEmpty && lastNameEmpty && emailEmpty && phoneNoEmpty && referrerEmpty) {
                    registerButton.setText("بعدا ثبت می\u200cکنم");
                } else {
                    registerButton.setText("ثبت اطلاعات تکمیلی");
                }
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit drops the previous verification, so the changed address is checked
                // again. It also turns check errors off for every validated field until the next
                // click.
                emailVerified = false;
                showCheckErrors = false;

                if (emailEditText.getText().toString().equals(" "))
                    emailEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(emailEditText.getText())) {
                    emailHint.setText("ایمیل");
                    emailEmpty = true;
                } else {
                    emailHint.setText("");
                    emailEmpty = false;
                }

                if (firstNameEmpty && lastNameEmpty && emailEmpty && phoneNoEmpty && referrerEmpty) {
                    registerButton.setText("بعدا ثبت می\u200cکنم");
                } else {
                    registerButton.setText("ثبت اطلاعات تکمیلی");
                }
            }
        });

        referrerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // As with the email field, editing clears the referrer's verification and the
                // shared error switch.
                referrerVerified = false;
                showCheckErrors = false;

                if (referrerEditText.getText().toString().equals(" "))
                    referrerEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(referrerEditText.getText())) {
                    referrerHint.setText("نام کاربری معرف");
                    referrerEmpty = true;
                } else {
                    referrerHint.setText("");
                    referrerEmpty = false;
                }

                if (firstNameEmpty && lastNameEmpty && emailEmpty && phoneNoEmpty && referrerEmpty) {
                    registerButton.setText("بعدا ثبت می\u200cکنم");
                } else {
                    registerButton.setText("ثبت اطلاعات تکمیلی");
                }
            }
        });

        phoneNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the number likewise forces a fresh phone check and turns check errors
                // off.
                phoneNoVerified = false;
                showCheckErrors = false;

                if (phoneNoEditText.getText().toString().equals(" "))
                    phoneNoEditText.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(phoneNoEditText.getText())) {
                    phoneNoHint.setText("شماره همراه");
                    phoneNoEmpty = true;
                } else {
                    phoneNoHint.setText("");
                    phoneNoEmpty = false;
                }

                if (firstNameEmpty && lastNameEmpty && emailEmpty && phoneNoEmpty && referrerEmpty) {
                    registerButton.setText("بعدا ثبت می\u200cکنم");
                } else {
                    registerButton.setText("ثبت اطلاعات تکمیلی");
                }
            }
        });

        // isReferred from the launching intent hides the whole referrer row.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isReferred = extras.getBoolean("isReferred", false);
            if (isReferred) {
                RelativeLayout referrerRL = (RelativeLayout) findViewById(R.id.register2_activity_referrer_layout);
                referrerRL.setVisibility(View.GONE);
            }
        }

        // These validators fail only when showCheckErrors is on and the field is not verified,
        // which is the state after a code 3 answer.
        emailEditText.addValidator(new EmailValidator());
        referrerEditText.addValidator(new ReferrerValidator());
        phoneNoEditText.addValidator(new PhoneValidator());

        // Validates the filled fields. It then starts the check for the first non-empty field in
        // the order phone, email, referrer, or starts registration directly.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty fields are valid; every filled field is validated.
                boolean result = firstNameEditText.getText().toString().equals("") || firstNameEditText.testValidity();
                // Remembers the first failing field in on-screen order so focus can move there.
                View focusView = null;
                if (!result)
                    focusView = firstNameEditText;

                // testValidity() is evaluated before "&& result", so each filled field shows its own
                // error even after an earlier field failed.
                if (!lastNameEditText.getText().toString().equals(""))
                    result = lastNameEditText.testValidity() && result;
                if (!result && focusView == null)
                    focusView = lastNameEditText;

                if (!phoneNoEditText.getText().toString().equals(""))
                    result = phoneNoEditText.testValidity() && result;
                if (!result && focusView == null)
                    focusView = phoneNoEditText;

                if (!emailEditText.getText().toString().equals(""))
                    result = emailEditText.testValidity() && result;
                if (!result && focusView == null)
                    focusView = emailEditText;

                if (!referrerEditText.getText().toString().equals(""))
                    result = referrerEditText.testValidity() && result;
                if (!result && focusView == null)
                    focusView = referrerEditText;

                if (result) {
                    // Progress is shown only when at least one field is filled. With indeterminate true,
                    // a dialog already showing keeps its message.
                    if (!firstNameEmpty || !lastNameEmpty || !emailEmpty || !phoneNoEmpty || !referrerEmpty) {
                        registerButton.setText("بعدا ثبت می\u200cکنم");
                        showProgress("در حال اتصال به سرور...", true);
                    }

                    // Set before any check starts, so a code 3 answer can surface through
                    // testValidity().
                    showCheckErrors = true;

                    // The chain begins with the phone; each check's code 2 starts the next step
                    // for a non-empty field and ends in RegisterController.
                    if (!phoneNoEditText.getText().toString().equals("")) {
                        if (PhoneCheckController != null) PhoneCheckController.start();
                    } else if (!emailEditText.getText().toString().equals("")) {
                        if (EmailCheckController != null) EmailCheckController.start();
                    } else if (!referrerEditText.getText().toString().equals("")) {
                        if (ReferrerCheckController != null) ReferrerCheckController.start();
                    } else {
                        // With phone, email and referrer all empty, registration runs at once, and
                        // the names, if any, are sent without an availability check.
                        if (RegisterController != null) RegisterController.start();
                    }
                } else {
                    // When validation fails, nothing is sent and focus goes to the first invalid
                    // field.
                    if (focusView != null)
                        focusView.requestFocus();
                }
            }
        });
    }

    /**
     * The controllers are created with the activity object, so these calls work even after
     * onCreate returned early. A task still current in its controller reports false from
     * onCancelled, which removes its timer.
     */
    @Override
    protected void onDestroy() {
        // Nothing of a pending check may reach the closed screen.
        EmailCheckController.cancelPending();
        PhoneCheckController.cancelPending();
        ReferrerCheckController.cancelPending();
        RegisterController.cancelPending();
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any progress dialog left open is closed whenever the screen returns to the front, for
        // example after the support page opened from the timeout dialog.
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * Asks the service whether the email is already registered. It then either continues the chain
     * or routes the failure to the matching dialog.
     */
    private class EmailCheckTask extends AsyncTask<Void, Void, Void> {

        // 0 = unauthorized, 1 = no answer (retried), 2 = email is free, 3 = email already registered, 4 = session expired, 8 = timed out, 9 = no internet
        int resultCode ;
        /**
         * Trimmed email captured by the controller when the step was started.
         */
        String email;

        /**
         * A {@link OnStartListener} to listen to the {@link AsyncTask} start event.
         */
        private OnStartListener startListener;

        /**
         * A {@link OnResultListener} to listen to the {@link AsyncTask} results.
         */
        private OnResultListener resultListener;

        /**
         * Creates a new {@link EmailCheckTask}.
         *
         * @param email The email which needs to get checked.
         */
        public EmailCheckTask(String email) {
            this.email = email;
        }

        /**
         * Sets the {@link OnResultListener} for the {@link AsyncTask}.
         *
         * @param resultListener The result listener to set.
         */
        public void setResultListener(OnResultListener resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * Sets the {@link OnStartListener} for the {@link AsyncTask}.
         *
         * @param startListener The start listener to set.
         */
        public void setStartListener(OnStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Make sure the start listener is not null before calling it.
            if (startListener != null) {
                startListener.onStart(CheckStep.EmailCheck);
            }
            // Code 1 is the fallback. It stays when no session is stored, when the connection is
            // refused or when an unexpected exception occurs, and it leads to a retry.
            resultCode=1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A verified email answers 2 without a call, so a later click after another step
            // failed does not check it again.
            if (!emailVerified) {
                if (isNetworkAvailable()) {
                    ExamServiceClient ws = new ExamServiceClient(ApiConfig.getChannel());
                    try {
                        // With no stored session the call is skipped and the code stays 1.
                        if (!PrefsHelper.isSessionMissing()){
	                        // A registered email gives 3, which later shows the validator's
	                        // message on the field.
	                        resultCode = ws.emailExists(email) ? 3 : 2;
	                    }
                    } catch (ApiException e) {
                        // The first matching substring decides. refused leaves code 1, and a
                        // message matching none of the substrings also stays 1.
                        String message = e.getMessage();
                        if (message.contains("refused")) {
                        } else if (message.contains("Unauthorized")) {
                            resultCode = 0;
                        } else if (message.contains("expired")) {
                            // handleExpiredSession runs here on the worker thread, before code 4
                            // sends the result to handleAccessDenied.
                            handleExpiredSession(ws);
                            resultCode = 4;
                        }
                        else if (e.getMessage().contains("timed out")) {
                            resultCode = 8;
                        }
                    } catch (Exception e) {
                        // Other exceptions are only printed, so the code stays 1 and the step is
                        // retried.
                        System.out.println("Exception occurred: " + e.getMessage());
                    }
                } else {
                    // No network at all gives 9 and the no-internet dialog.
                    resultCode = 9;
                }
            } else {
                resultCode = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Make sure the result listener is not null before calling it.
            if (resultListener != null) {
                // The listener runs first, so the timer is removed and the count reset or the
                // progress hidden before any dialog opens or the next step starts.
                resultListener.onResult(CheckStep.EmailCheck, resultCode==2);
            }

            // Any code but 2 turns check errors off, except 3, which turns them on. testValidity()
            // below can then show the validator's message on the field.
            if (resultCode == 2) emailVerified = true;
            else showCheckErrors = false;
            if (resultCode == 3) {
                showCheckErrors = true;
            }
            switch (resultCode) {
                case 1: {
                    // Retry runs the timeout handling at once; with the count at 0, it restarts
                    // silently.
                    if (EmailCheckController != null) EmailCheckController.retry();
                    break;
                }
                case 2: {
                    // Email comes after phone in the chain, so only the referrer check or
                    // registration is left.
                    if (TextUtils.isEmpty(referrerEditText.getText())) {
                        if (RegisterController != null) RegisterController.start();
                    } else {
                        if (ReferrerCheckController != null) ReferrerCheckController.start();
                    }

                    break;
                }
                case 3:
                {
                    // Runs the validators again. emailVerified is false and showCheckErrors is
                    // true, so the field shows the already-registered message.
                    emailEditText.testValidity();
                    break;
                }
                case 4:
                {
                    // Code 4 either logs out or retries, depending on hasRefreshed.
                    handleAccessDenied(EmailCheckController);
                    break;
                }
                case 8:
                {
                    showServerError(EmailCheckController);
                    break;
                }
                case 9:
                {
                    showNoInternet(EmailCheckController);
                    break;
                }
                case 0:
                {
                    // Code 0 sends the user back to login.
                    goToLogin();
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && EmailCheckController.emailTask == this) {
                resultListener.onResult(CheckStep.EmailCheck, false);
            }

            super.onCancelled();
        }
    }

    /**
     * Follows the same flow as EmailCheckTask for the mobile number; as the first step of the
     * chain, its code 2 chooses between email, referrer and registration.
     */
    private class PhoneCheckTask extends AsyncTask<Void, Void, Void> {

        // 0 = unauthorized, 1 = no answer (retried), 2 = phone is free, 3 = phone already registered, 4 = session expired, 8 = timed out, 9 = no internet
        int resultCode ;
        /**
         * Trimmed phone number captured when the controller started the step.
         */
        String phone;

        /**
         * A {@link OnStartListener} to listen to the {@link AsyncTask} start event.
         */
        private OnStartListener startListener;

        /**
         * A {@link OnResultListener} to listen to the {@link AsyncTask} results.
         */
        private OnResultListener resultListener;

        /**
         * Creates a new {@link PhoneCheckTask}.
         *
         * @param phone The phone which needs to get checked.
         */
        public PhoneCheckTask(String phone) {
            this.phone = phone;
        }

        /**
         * Sets the {@link OnResultListener} for the {@link AsyncTask}.
         *
         * @param resultListener The result listener to set.
         */
        public void setResultListener(OnResultListener resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * Sets the {@link OnStartListener} for the {@link AsyncTask}.
         *
         * @param startListener The start listener to set.
         */
        public void setStartListener(OnStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Make sure the start listener is not null before calling it.
            if (startListener != null) {
                startListener.onStart(CheckStep.PhoneNoCheck);
            }
            // Starts as code 1, so any path that sets no code leads to a retry.
            resultCode=1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A number verified on an earlier click is not sent again and counts as 2.
            if (!phoneNoVerified) {
                if (isNetworkAvailable()) {
                    ExamServiceClient ws = new ExamServiceClient(ApiConfig.getChannel());
                    try {
                        if (!PrefsHelper.isSessionMissing()){
	                        // phoneNoExists returning true gives 3 (taken), and false gives 2
	                        // (free).
	                        resultCode = ws.phoneNoExists(phone) ? 3 : 2;
	                    }
                    } catch (ApiException e) {
                        String message = e.getMessage();
                        if (message.contains("refused")) {
                        } else if (message.contains("Unauthorized")) {
                            resultCode = 0;
                        } else if (message.contains("expired")) {
                            // As in the email task, the session is queried before code 4 is
                            // returned.
                            handleExpiredSession(ws);
                            resultCode = 4;
                        }
                        else if (e.getMessage().contains("timed out")) {
                            resultCode = 8;
                        }
                    } catch (Exception e) {
                        // Unexpected failures keep code 1 and are retried.
                        System.out.println("Exception occurred: " + e.getMessage());
                    }
                } else {
                    resultCode = 9;
                }
            } else {
                resultCode = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Make sure the result listener is not null before calling it.
            if (resultListener != null) {
                // Reports success only for code 2, before any follow-up step runs.
                resultListener.onResult(CheckStep.PhoneNoCheck, resultCode==2);
            }
            // Code 3 leaves showCheckErrors on for the phone validator, and any other failure
            // turns it off.
            if (resultCode == 2) phoneNoVerified = true;
            else showCheckErrors = false;
            if (resultCode == 3) {
                showCheckErrors = true;
            }
            switch (resultCode) {
                case 1: {
                    if (PhoneCheckController != null) PhoneCheckController.retry();
                    break;
                }
                case 2: {
                    // Picks the next non-empty step: email first, then the referrer, then
                    // registration.
                    if (TextUtils.isEmpty(emailEditText.getText())) {
                        if (!TextUtils.isEmpty(referrerEditText.getText())) {
                            if (ReferrerCheckController != null) ReferrerCheckController.start();
                        } else {
                            if (RegisterController != null) RegisterController.start();
                        }
                    } else {
                        if (EmailCheckController != null) EmailCheckController.start();
                    }

                    break;
                }
                case 3:
                {
                    // Shows the phone validator's message, since phoneNoVerified is false and
                    // showCheckErrors is true.
                    phoneNoEditText.testValidity();
                    break;
                }
                case 4:
                {
                    handleAccessDenied(PhoneCheckController);
                    break;
                }
                case 8:
                {
                    showServerError(PhoneCheckController);
                    break;
                }
                case 9:
                {
                    showNoInternet(PhoneCheckController);
                    break;
                }
                case 0:
                {
                    // Code 0 clears the password and returns to login, as in the email task.
                    goToLogin();
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && PhoneCheckController.phoneTask == this) {
                resultListener.onResult(CheckStep.PhoneNoCheck, false);
            }

            super.onCancelled();
        }
    }

    /**
     * Checks that the given referrer user name exists; unlike the other checks, a found name is
     * success and a missing one is the error.
     */
    private class ReferrerCheckTask extends AsyncTask<Void, Void, Void> {

        // 0 = unauthorized, 1 = no answer (retried), 2 = referrer found or not given, 3 = referrer not found, 4 = session expired, 8 = timed out, 9 = no internet
        int resultCode ;
        /**
         * Trimmed referrer user name captured at step start.
         */
        String referrer;

        /**
         * A {@link OnStartListener} to listen to the {@link AsyncTask} start event.
         */
        private OnStartListener startListener;

        /**
         * A {@link OnResultListener} to listen to the {@link AsyncTask} results.
         */
        private OnResultListener resultListener;

        /**
         * Creates a new {@link ReferrerCheckTask}.
         *
         * @param ref The referrer which needs to get checked.
         */
        public ReferrerCheckTask(String ref) {
            this.referrer = ref;
        }

        /**
         * Sets the {@link OnResultListener} for the {@link AsyncTask}.
         *
         * @param resultListener The result listener to set.
         */
        public void setResultListener(OnResultListener resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * Sets the {@link OnStartListener} for the {@link AsyncTask}.
         *
         * @param startListener The start listener to set.
         */
        public void setStartListener(OnStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Make sure the start listener is not null before calling it.
            if (startListener != null) {
                startListener.onStart(CheckStep.ReferrerCheck);
            }
            // Code 1 remains when no session is stored or the call fails unexpectedly.
            resultCode=1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty referrer, or one verified earlier, answers 2 without a call, so this step
            // never holds up a registration that has no referrer.
            if (!referrerVerified && !TextUtils.equals(referrer, "")) {
                if (isNetworkAvailable()) {
                    ExamServiceClient ws = new ExamServiceClient(ApiConfig.getChannel());
                    try {
                        if (!PrefsHelper.isSessionMissing()){
                        // The mapping is inverted compared with the other checks: userNameExists
                        // returning true gives 2, and false gives 3.
                        resultCode = ws.userNameExists(referrer) ? 2 : 3;
                    }
                    } catch (ApiException e) {
                        String message = e.getMessage();
                        if (message.contains("refused")) {
                        } else if (message.contains("Unauthorized")) {
                            resultCode = 0;
                        } else if (message.contains("expired")) {
                            handleExpiredSession(ws);
                            resultCode = 4;
                        }
                        else if (e.getMessage().contains("timed out")) {
                            resultCode = 8;
                        }
                    } catch (Exception e) {
                        System.out.println("Exception occurred: " + e.getMessage());
                    }
                } else {
                    resultCode = 9;
                }
            } else {
                resultCode = 2;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Make sure the result listener is not null before calling it.
            if (resultListener != null) {
                resultListener.onResult(CheckStep.ReferrerCheck, resultCode==2);
            }
            // A found referrer stays verified until the field is edited; code 3 turns the referrer
            // validator's error on.
            if (resultCode == 2) {
                referrerVerified = true;
            } else showCheckErrors = false;
            if (resultCode == 3) {
                showCheckErrors = true;
            }
            switch (resultCode) {
                case 1: {
                    if (ReferrerCheckController != null) ReferrerCheckController.retry();
                    break;
                }
                case 2: {
                    // The referrer is the last check, so success always moves on to registration.
                    if (RegisterController != null) RegisterController.start();
                    break;
                }
                case 3:
                {
                    // Shows the referrer-not-found message on the field.
                    referrerEditText.testValidity();
                    break;
                }
                case 4:
                {
                    handleAccessDenied(ReferrerCheckController);
                    break;
                }
                case 8:
                {
                    showServerError(ReferrerCheckController);
                    break;
                }
                case 9:
                {
                    showNoInternet(ReferrerCheckController);
                    break;
                }
                case 0:
                {
                    goToLogin();
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && ReferrerCheckController.referrerTask == this) {
                resultListener.onResult(CheckStep.ReferrerCheck, false);
            }

            super.onCancelled();
        }
    }

    /**
     * Sends all five values to the service in one updateUser call and, on success, moves on to
     * Register3Activity.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Void> {

        // 0 = unauthorized, 1 = no answer (retried), 2 = registered, 3 = rejected, 4 = session expired, 8 = timed out, 9 = no internet
        int resultCode ;

        /**
         * A {@link OnStartListener} to listen to the {@link AsyncTask} start event.
         */
        private OnStartListener startListener;

        /**
         * A {@link OnResultListener} to listen to the {@link AsyncTask} results.
         */
        private OnResultListener resultListener;

        /**
         * Creates a new {@link RegisterTask}.
         */
        public RegisterTask() {
        }

        /**
         * Sets the {@link OnResultListener} for the {@link AsyncTask}.
         *
         * @param resultListener The result listener to set.
         */
        public void setResultListener(OnResultListener resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * Sets the {@link OnStartListener} for the {@link AsyncTask}.
         *
         * @param startListener The start listener to set.
         */
        public void setStartListener(OnStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Make sure the start listener is not null before calling it.
            if (startListener != null) {
                startListener.onStart(CheckStep.Register);
            }

            // The views are read here on the main thread, and doInBackground uses only these
            // activity fields.
            referrerUserName = PrefsHelper.toEnglishDigitsTrimmed(referrerEditText.getText().toString());
            firstName = PrefsHelper.toEnglishDigitsTrimmed(firstNameEditText.getText().toString());
            lastName = PrefsHelper.toEnglishDigitsTrimmed(lastNameEditText.getText().toString());
            email = PrefsHelper.toEnglishDigitsTrimmed(emailEditText.getText().toString());
            phoneNo = PrefsHelper.toEnglishDigitsTrimmed(phoneNoEditText.getText().toString());

            // Code 1 stays when no session is stored or the call fails unexpectedly, and it leads
            // to the retry dialog.
            resultCode=1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unlike the checks, there is no verified shortcut, so every run calls the service.
            if (isNetworkAvailable()) {
                ExamServiceClient registerRequest = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    if (!PrefsHelper.isSessionMissing()){
                    // updateUser returning true gives 2, and false gives 3.
                    resultCode = registerRequest.updateUser(referrerUserName, firstName, lastName, phoneNo, email, false, true) ? 2 : 3;
                }
                    } catch (ApiException e) {
                    String message = e.getMessage();
                    if (message.contains("refused")) {
                    } else if (message.contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (message.contains("expired")) {
                        handleExpiredSession(registerRequest);
                        resultCode = 4;
                    }
                    else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                    }
                } catch (Exception e) {
                    System.out.println("Exception occurred: " + e.getMessage());
                }
            } else {
                resultCode = 9;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Make sure the result listener is not null before calling it.
            if (resultListener != null) {
                // On failure the listener hides the progress dialog, so the toast or dialog below
                // appears on its own.
                resultListener.onResult(CheckStep.Register, resultCode==2);
            }

            switch (resultCode) {
                case 1: {

                    // For Register, the timeout handling always shows the retry dialog rather than
                    // restarting silently.
                    if (RegisterController != null) RegisterController.retry();
                    break;
                }
                case 2: {

                    Intent intent = new Intent(Register2Activity.this, Register3Activity.class);
                    intent.putExtra("SavedPhone", phoneNo);
                    intent.putExtra("SavedEmail", email);
                    // Finishes before starting Register3Activity, passing the normalised phone and
                    // email read in onPreExecute; the progress shown since the button goes first.
                    if (progressDialog != null) progressDialog.dismiss();
                    finish();
                    startActivity(intent);
                    break;
                }
                case 3:
                {
                    // Code 3 only shows a toast; the form keeps its values and the button can be
                    // pressed again.
                    messagePresenter.showToast(Register2Activity.this,"خطا در ثبت اطلاعات","cross");
                    break;
                }
                case 4:
                {
                    handleAccessDenied(RegisterController);
                    break;
                }
                case 8:
                {
                    showServerError(RegisterController);
                    break;
                }
                case 9:
                {
                    showNoInternet(RegisterController);
                    break;
                }
                case 0:
                {
                    goToLogin();
                    break;
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && RegisterController.registerTask == this) {
                resultListener.onResult(CheckStep.Register, false);
            }

            super.onCancelled();
        }
    }

    // Create the check controllers.
    CheckController EmailCheckController = new CheckController(CheckStep.EmailCheck);

    /**
     * Created with the activity object before onCreate, on the main thread, so each controller's
     * Handler binds to the main looper and the controllers exist even when onCreate returns early.
     */
    CheckController PhoneCheckController = new CheckController(CheckStep.PhoneNoCheck);

    CheckController ReferrerCheckController = new CheckController(CheckStep.ReferrerCheck);

    CheckController RegisterController = new CheckController(CheckStep.Register);

    /**
     * Marks the email field invalid with the already-registered message; its result depends only
     * on shared flags, not on the text.
     */
    public class EmailValidator extends Validator {

        public EmailValidator() {
            super("این پست الکترونیکی قبلا به ثبت رسیده است !");
        }

        @Override
        public boolean isValid(EditText editText) {
            // Fails only when the email is unverified and check errors are on. Example: a code 3
            // answer sets showCheckErrors to true, so this returns false until an edit to email,
            // phone or referrer turns the switch off.
            return emailVerified || !showCheckErrors;
        }
    }

    public class PhoneValidator extends Validator {

        public PhoneValidator() {
            super("این شماره همراه قبلا به ثبت رسیده است !");
        }

        @Override
        public boolean isValid(EditText editText) {
            // Same rule for the mobile number, using phoneNoVerified.
            return phoneNoVerified || !showCheckErrors;
        }
    }

    public class ReferrerValidator extends Validator {

        public ReferrerValidator() {
            super("معرفی با این نام کاربری وجود ندارد !");
        }

        @Override
        public boolean isValid(EditText editText) {
            // Same rule for the referrer; a referrer check that found the name, or had none to
            // check, leaves referrerVerified true.
            return referrerVerified || !showCheckErrors;
        }
    }
}
