/*
 * Runs a timed multiple-choice exam, or shows a past exam's key, from arrays passed in the intent.
 * In exam mode, each choice updates answers[] and starts tempLoader, whose ExamTask sends the
 * whole joined list with the current question. Finishing, by dialog or when timerRunnable passes
 * the deadline taken from the server's clock, sets examClosed and starts submitLoader. Each
 * RetryLoader owns its latest ExamTask and a watchdog runnable posted when that task starts. The
 * task's result code in onPostExecute then chooses between finishing, signing out, showing dialogs
 * and retrying.
 */
package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;

import java.util.Locale;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The exam. Opened for result 1 by the dashboard with a new or unfinished exam (azmoonID, qTXT,
 * qAnswers, qImgs, CET, ServerTime, azmoonStartTime, azmoonFinishTime, and for a resumed exam
 * TmpAns and TMPDATA), or by NatayejActivity with isByIndex true to show the answer key of a past
 * exam (eid, qTXT, qAnswers, qImgs, examKeys, cAns), read-only and without any server call.
 * Each qAnswers line holds the four options as "opt1|opt2|opt3|opt4". Answers are options 1 to 4,
 * 0 for none, sent joined by "|": every choice is kept on the server with setTempAnswer, and the
 * finish button or the end of the time sends them with submitExamAnswer, whose reply (the exam
 * dates) goes back to the dashboard as "examdates" with RESULT_OK.
 */
public class AzmoonActivity extends AppCompatActivity {
    /**
     * Selects both the client call and the retry policy of a loader.
     */
    public enum TaskType{ setTempAnswer, submitExamAnswer }

    public interface OnLoadFinishListener{void onFinish(TaskType type, Boolean isSuccess);}
    public interface OnLoadStartListener{void onStart(TaskType type);}

    ViewGroup actionBarView;
    JustifyTextView titleView;
    JustifyTextView subtitleView;
    ImageButton homeButton;
    JustifyTextView questionNoView;
    TextView timerView;
    JustifyTextView questionView;
    ImageView questionImage;
    LinearLayout[] optionLayouts = new LinearLayout[4];
    ImageView[] optionMarks = new ImageView[4];
    JustifyTextView[] optionTexts = new JustifyTextView[4];
    Button prevButton, nextButton, finishButton;
    /**
     * Set by refreshSession on the worker thread and read by the submit retry, which skips one
     * progress message and clears the flag.
     */
    Boolean sessionLoaded = false;

    boolean isByIndex;
    /**
     * Stays -1 in review mode, where no call is made.
     */
    int azmoonID = -1;
    String[] questions, options, images;
    /** Chosen option per question, 1 to 4, or 0 for none. */
    int[] answers;
    /** Review only: the correct option and the user's answer per question, as sent by Natayej. */
    String[] examKeys, chosenAnswers;
    int currentQuestion = 0;
    /** Set once the time is over or the answers were sent; choices are locked from then on. */
    boolean examClosed = false;
    /**
     * Read from the stored "goNextAzmoonQuestion" preference.
     */
    boolean autoNext;

    /** Device time (elapsedRealtime) at which the exam ends on the server's clock. */
    long finishAt;
    /**
     * Created on the main thread, so the countdown runs there and can update views.
     */
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // elapsedRealtime is not affected when the user changes the device clock, so the
            // deadline holds.
            long remaining = finishAt - SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                timerView.setText("00:00");
                // When the user has already finished, the automatic submit is skipped; otherwise
                // choices are locked and the answers are sent once.
                if (!examClosed) {
                    examClosed = true;
                    new CustomToast(getApplicationContext()).showToast(AzmoonActivity.this, "زمان آزمون به پایان رسید", "warning");
                    submitLoader.startLoading();
                }
                return;
            }
            // Example: 125,400 ms left gives 125 s, shown as "02:05".
            long seconds = remaining / 1000;
            timerView.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
            // Reposted every second until the deadline; onDestroy and a confirmed finish remove
            // it.
            timerHandler.postDelayed(this, 1000);
        }
    };

    private ProgressDialog progressDialog;

    /**
     * Built with the activity on the main thread, so their Handler posts run there.
     */
    RetryLoader tempLoader = new RetryLoader(TaskType.setTempAnswer);
    RetryLoader submitLoader = new RetryLoader(TaskType.submitExamAnswer);

    private class ExamTask extends AsyncTask<Void,Void,Void> { //Sends the answers thread
        int resultCode;
        TaskType type;
        RetryLoader loader;
        String answered;
        int questionNo;
        /**
         * Stays empty unless a submit returned text, which is then passed on as the exam dates.
         */
        String reply = "";
        private OnLoadFinishListener finishListener;
        private OnLoadStartListener startListener;

        ExamTask(TaskType type, RetryLoader loader) {
            this.type = type;
            this.loader = loader;
            // The state is read on the main thread, so a retry sends the answers as they are now.
            answered = joinAnswers();
            // The question on screen when the attempt was created; it is sent with setTempAnswer.
            questionNo = currentQuestion;
        }

        @Override protected Void doInBackground(Void... voids) {
            // Codes read in onPostExecute: 1 unclassified failure, 0 unauthorized, 2 success,
            // 3 refused by the server (false or an empty reply), 4 expired session, 8 timed out,
            // 9 no network.
            resultCode = 1;
            // With no network reported, no call is made. Only a submit shows a dialog for this; a
            // save simply stops.
            if (!isNetworkAvailable()){resultCode = 9; return null;}
            // A new client is made for every attempt, over the shared channel.
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                if (type == TaskType.setTempAnswer) {
                    // A false reply becomes 3, which a progress save ignores.
                    resultCode = client.setTempAnswer(answered, azmoonID, questionNo) ? 2 : 3;
                } else {
                    reply = client.submitExamAnswer(azmoonID, answered);
                    // A null or empty reply counts as refused (3), and a submit retries it.
                    resultCode = (reply != null && !reply.isEmpty()) ? 2 : 3;
                }
            } catch (ApiException e) {
                // A refused connection keeps code 1, so it is retried.
                if (e.getMessage().contains("refused")) {
                }
                else if (e.getMessage().contains("Unauthorized")) {resultCode = 0;}
                else if (e.getMessage().contains("expired")){ refreshSession(client); resultCode = 4;}
                else if (e.getMessage().contains("timed out")){resultCode = 8;}

            } catch(Exception e){ System.out.println("Exception occurred: "+e.getMessage());}
            return null;
        }
        public void setOnFinishListener(OnLoadFinishListener listener) {
            finishListener = listener;
        }
        public void setOnStartListener(OnLoadStartListener listener){startListener = listener;}

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The finish listener runs first: it removes the watchdog, dismisses the submit
            // progress and, on success, resets the count, so the handling below starts from that
            // state.
            if (finishListener != null)finishListener.onFinish(type,resultCode==2);
            switch (resultCode){
                case 0:{ logout(); break;}//logout
                // showAccessDenied signs out when PrefsHelper.hasRefreshed() is true and otherwise
                // retries.
                case 4: {showAccessDenied(loader); break;}
                case 2:
                    // Only the final submit leaves the screen; a successful save needs nothing
                    // more.
                    if (type == TaskType.submitExamAnswer) {
                        // The dates are stored and also returned to the dashboard before finish.
                        PrefsHelper.setExamDates(reply);
                        Intent data = new Intent();
                        data.putExtra("examdates", reply);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    break;
                case 8:
                    // Progress saves stay silent: the next choice or the final submit sends the
                    // whole answer list again.
                    if (type == TaskType.submitExamAnswer) showServerUnreachable(loader);
                    else loader.retry();
                    break;
                case 9:
                    if (type == TaskType.submitExamAnswer) showNoInternet(loader);
                    break;
                case 3:
                    // A submit with an empty reply is tried again, while a save the server refused
                    // is dropped.
                    if (type == TaskType.submitExamAnswer) loader.retry();
                    break;
                // Code 1 always goes to retry, for both task types.
                case 1: loader.retry(); break;
            }
        }

        @Override protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (finishListener != null && loader.task == this) finishListener.onFinish(type, false);
            super.onCancelled();
        }
        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work, and this is where the watchdog
            // gets posted.
            if (startListener != null) startListener.onStart(type);
        }
    }

    /**
     * startLoading cancels any older attempt, creates a fresh ExamTask and arms retryRunnable when
     * that task starts. The runnable then fires either after timeoutMs while the task still runs,
     * or at once through retry.
     */
    public class RetryLoader{ //Runs an exam task and retries it on timeout
        private TaskType request;
        /**
         * retryCount is -1 when idle and rises with each attempt made while a network is reported,
         * as in UpgradeActivity.RetryLoader. A progress save is retried once, silently; the final
         * submit retries once with a message, then asks the user (counts 1 to 4), then offers
         * contact.
         */
        int timeoutMs = 15000; int retryCount = -1;
        /**
         * A main-thread handler, so retryRunnable can show dialogs.
         */
        Handler handler;
        Runnable retryRunnable;
        /**
         * Only the latest attempt is kept; older ones are cancelled, and onCancelled compares
         * against this field to stay quiet.
         */
        ExamTask task;
        public RetryLoader(TaskType type){
            this.request = type;
            handler = new Handler();
            retryRunnable = new Runnable(){
                @Override
                public void run(){
                    // Stops an attempt that is still running, so its result cannot arrive after
                    // the decision made here.
                    RetryLoader.this.cancelPending();
                    if (request == TaskType.setTempAnswer) {
                        // A save that has already retried has a count of 1 or more here, and just
                        // stops with its task and watchdog cancelled.
                        if (retryCount == 0) RetryLoader.this.startLoading();
                        return;
                    }
                    // When refreshSession has just run, the progress text is skipped this once and
                    // the flag is cleared.
                    if(retryCount == 0) {
                        if(!sessionLoaded)showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...",false);
                        else sessionLoaded = false;
                        RetryLoader.this.startLoading();
                    }
                    else if(retryCount>0&&retryCount<=4){
                        // The non-cancelable progress dialog is dismissed first, so the user can
                        // answer the alert.
                        if (progressDialog != null) progressDialog.dismiss();
                        CustomDialog dialog = new CustomDialog(AzmoonActivity.this);
                        dialog.showAlertWithTwoButtons(
                                "خطا در ارسال اطلاعات",
                                "متاسفانه در ارسال پاسخ ها مشکلی پیش آمده است.",
                                "تلاش مجدد",
                                v -> { dialog.dismiss();RetryLoader.this.startLoading();},

                                "انصراف",
                                v -> {dialog.dismiss(); if (progressDialog != null) progressDialog.dismiss();},
                                CustomDialog.AlertType.CROSS);

                    }
                    else{
                        // A count above 4 lands here, and so does -1, which remains when no
                        // network was reported at the last start.
                        if (progressDialog != null) progressDialog.dismiss();
                        CustomDialog dialog = new CustomDialog(AzmoonActivity.this);
                        dialog.showAlertWithTwoButtons(
                                "خطا در ارسال اطلاعات",
                                "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.",
                                "تماس با ما",
                                v -> { dialog.dismiss();Intent intent = new Intent(AzmoonActivity.this, ContactUsActivity.class);intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);startActivity(intent);},
                                "انصراف",
                                v -> {dialog.dismiss(); if (progressDialog != null) progressDialog.dismiss();},
                                CustomDialog.AlertType.CROSS);

                    }

                }
            };
            retryCount=-1;
        }
        public void retry(){
            if(handler!=null) {
                // A pending watchdog is removed before the post, so the runnable runs once, on the
                // next loop turn.
                handler.removeCallbacks(retryRunnable);
                handler.post(retryRunnable);
            }
        }
        public void startLoading(){
            // After this line, the first start gives 0 and the next gives 1; a start with no
            // network leaves the count unchanged.
            if(isNetworkAvailable())retryCount++;
            cancelPending();
            if(handler == null)handler = new Handler();
            // Cancels a pending save and its watchdog, so that loader does not retry once the
            // final submit has started.
            if (request == TaskType.submitExamAnswer) tempLoader.cancelPending();
            task = new ExamTask(request, this);
            task.setOnStartListener(type -> {
                // If the task has not finished after timeoutMs, retryRunnable cancels it and
                // decides the next step.
                handler.postDelayed(retryRunnable,timeoutMs);
                if (type == TaskType.submitExamAnswer) showProgress("در حال ثبت پاسخ ها...",true);
            });
            task.setOnFinishListener((type, isSuccess) -> {
                handler.removeCallbacks(retryRunnable);
                if (type == TaskType.submitExamAnswer && progressDialog != null) progressDialog.dismiss();
                // Only success resets the count; a failure keeps it, so later starts climb toward
                // the dialogs.
                if(isSuccess)RetryLoader.this.retryCount = -1;
            });
            // Progress saves go one after another, so an older save never lands after a newer one.
            task.executeOnExecutor(request == TaskType.setTempAnswer ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR);
        }
        public void cancelPending(){
            // With cancel(true) AsyncTask interrupts the worker and calls onCancelled instead of
            // onPostExecute.
            if(task!=null)task.cancel(true);
            if(handler!=null)handler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * Checks only that some active network exists, not that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    public void refreshSession(ExamServiceClient client){
        // Runs on the background thread; errors from the check are ignored.
        if(!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
            }
        }
        // Set even when the check was skipped or failed.
        sessionLoaded = true;
    }

    public void showAccessDenied(RetryLoader loader){
        if(PrefsHelper.hasRefreshed()){
            // The password is removed before the login screen opens, so that screen gets only the
            // stored user name.
            PrefsHelper.removePassword(getApplicationContext());
            CustomDialog dialog = new CustomDialog(this);
            dialog.showAlert("عدم دسترسی",
                    "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.",
                    "باشه",
                    v -> {
                        Intent intent = new Intent(AzmoonActivity.this, LoginActivity.class);
                        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
                        intent.putExtra("isLogOut", true);
                        // NEW_TASK with CLEAR_TASK removes every screen of the task, so back
                        // cannot return to the exam.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                    },
                    CustomDialog.AlertType.CROSS);

        }
        else{
            if(loader!=null)loader.retry();
        }
    }

    public void showProgress(String text, Boolean indeterminate) {
        // With indeterminate true, a visible dialog keeps its text and a hidden one gets the text
        // and is shown. With false, the text is always replaced and the dialog is shown if hidden.
        // The first call creates a non-cancelable dialog.
        if (progressDialog != null) {
            if (!indeterminate || progressDialog.isShowing()) {
                if (indeterminate) return;
                progressDialog.setMessage("\t" + text);
                if (progressDialog.isShowing()) return;
            } else {
                progressDialog.setMessage("\t" + text);
            }
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("\t" + text);
        }
        progressDialog.show();
    }

    public void showServerUnreachable(RetryLoader loader){
        CustomDialog dialog = new CustomDialog(this);
        dialog.showAlertWithTwoButtons(
                "عدم اتصال به سرور",
                "متاسفانه ارتباط با سرور برقرار نشد.",
                "تلاش مجدد",
                v -> {
                    dialog.dismiss();
                    // Retrying from the dialog starts a fresh attempt, which raises the count when
                    // a network is reported.
                    if(loader!=null)loader.startLoading();
                },
                "انصراف",
                v -> dialog.dismiss(),
                CustomDialog.AlertType.CROSS);

    }

    public void showNoInternet(RetryLoader loader){
        CustomDialog dialog = new CustomDialog(this);
        dialog.showAlertWithTwoButtons(
                "عدم اتصال به اینترنت",
                "کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.",
                "تلاش مجدد",
                v -> {
                    dialog.dismiss();
                    if(loader!=null)loader.startLoading();
                },
                "انصراف",
                v -> dialog.dismiss(),
                CustomDialog.AlertType.WIFI);

    }

    public void logout(){
        PrefsHelper.removePassword(getApplicationContext());
        Intent intent = new Intent(AzmoonActivity.this, LoginActivity.class);
        // Read after the password is removed; index 0 is the user name, as in ApiConfig.
        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
        intent.putExtra("isLogOut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context, so Calligraphy's font applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /** The answers as sent to the server: one option number (0 = none) per question, joined by "|". */
    String joinAnswers() {
        // Example: answers {2, 0, 4} give "2|0|4", and an exam with no questions gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < answers.length; i++) {
            if (i > 0) sb.append("|");
            sb.append(answers[i]);
        }
        return sb.toString();
    }

    /** The entry at i, or "" past the end of a short or missing array. */
    private static String at(String[] a, int i) {
        // Example: at(null, 0) and at({"a"}, 3) both return "".
        return (a != null && i < a.length && a[i] != null) ? a[i] : "";
    }

    private static int parseIntSafe(String s) {
        try {
            // Example: " 3 " parses as 3. Null or any text that is not a number gives -1, which
            // callers treat as none or invalid.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /** Drawable "a<id>", or a random "a<id>_<n>" when only numbered ones exist; 0 when none. */
    private int getImageId(String id) {
        // Example: for id "12", drawable a12 is used if it exists. Otherwise, when a12_1 exists, a
        // random a12_n with n from 0 to 4 is tried until one exists.
        int resId = getResources().getIdentifier("a" + id, "drawable", getPackageName());
        if (resId == 0 && getResources().getIdentifier("a" + id + "_1", "drawable", getPackageName()) != 0) {
            while (resId == 0) {
                // Because a "_1" variant exists, the loop ends as soon as a number that has a
                // drawable is drawn.
                resId = getResources().getIdentifier("a" + id + "_" + new Random().nextInt(5), "drawable", getPackageName());
            }
        }
        return resId;
    }

    private void showQuestion(int index) {
        currentQuestion = index;
        // In review, the title is marked when the user's answer is below 1, that is missing, empty
        // or 0.
        questionNoView.setPlainText("سوال " + (index + 1) + " از " + questions.length
                + (isByIndex && parseIntSafe(at(chosenAnswers, index)) < 1 ? " (بدون پاسخ)" : ""));
        questionView.setPlainText(questions[index]);

        // A negative or unparsable entry, such as "-1" or "", means no image, and the view is
        // hidden.
        int imageResource = parseIntSafe(at(images, index)) >= 0 ? getImageId(at(images, index)) : 0;
        if (imageResource != 0) {
            questionImage.setImageResource(imageResource);
            questionImage.setVisibility(View.VISIBLE);
        } else {
            questionImage.setImageDrawable(null);
            questionImage.setVisibility(View.GONE);
        }

        // The "|" is escaped because split takes a regex. Fewer than four parts leave the
        // remaining options blank, and extra parts are ignored.
        String[] opts = at(options, index).split("\\|");
        for (int i = 0; i < 4; i++) {
            optionTexts[i].setPlainText(i < opts.length ? opts[i] : "");
        }
        showAnswerColors();
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index < questions.length - 1);
    }

    /**
     * Exam: the chosen option gets the filled mark. Review: the key is green and a wrong answer
     * of the user red.
     */
    private void showAnswerColors() {
        // -1 matches no option, so exam mode never shows a key.
        int key = isByIndex ? parseIntSafe(at(examKeys, currentQuestion)) : -1;
        int chosen = isByIndex ? parseIntSafe(at(chosenAnswers, currentQuestion)) : answers[currentQuestion];
        for (int i = 0; i < 4; i++) {
            // The key is checked first, so in review a correct answer is shown only as the key.
            if (i + 1 == key) {
                optionLayouts[i].setBackgroundResource(R.drawable.quizz_btn3_1);
                optionMarks[i].setImageResource(R.drawable.quizz_btn3_2);
            } else if (i + 1 == chosen && isByIndex) {
                optionLayouts[i].setBackgroundResource(R.drawable.quizz_btn4_1);
                optionMarks[i].setImageResource(R.drawable.quizz_btn4_2);
            } else {
                optionLayouts[i].setBackgroundResource(R.drawable.quizz_btn1_1);
                // In exam mode the chosen option gets the filled mark on the plain background.
                optionMarks[i].setImageResource(i + 1 == chosen ? R.drawable.quizz_btn3_2 : R.drawable.quizz_btn1_2);
            }
        }
    }

    private void chooseOption(int option) {
        if (isByIndex || examClosed) return;
        // A second tap on the chosen option clears it.
        answers[currentQuestion] = answers[currentQuestion] == option ? 0 : option;
        showAnswerColors();
        // Every change, including clearing an answer, sends the full list.
        tempLoader.startLoading();
        // Moves on only after choosing, not after clearing, and never past the last question.
        if (autoNext && answers[currentQuestion] != 0 && currentQuestion < questions.length - 1) {
            showQuestion(currentQuestion + 1);
        }
    }

    private void askFinish() {
        int unanswered = 0;
        for (int a : answers) if (a == 0) unanswered++;
        CustomDialog dialog = new CustomDialog(this);
        dialog.showAlertWithTwoButtons(
                "پایان آزمون",
                "آیا می خواهید آزمون را به پایان برسانید و پاسخ های خود را ثبت کنید؟"
                        + (unanswered > 0 ? "\n" + unanswered + " سوال بدون پاسخ است." : ""),
                "ثبت و پایان",
                v -> {
                    dialog.dismiss();
                    // Choices are locked and the timer is stopped before sending, so the countdown
                    // cannot start a second submit.
                    examClosed = true;
                    timerHandler.removeCallbacks(timerRunnable);
                    submitLoader.startLoading();
                },
                "ادامه آزمون",
                v -> dialog.dismiss(),
                CustomDialog.AlertType.QUESTION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a started app, the screen restarts from the splash in a cleared task.
        if(PrefsHelper.getAppStarted() == false){
            Intent intent = new Intent(AzmoonActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_azmoon);

        Bundle extras = getIntent().getExtras();
        isByIndex = extras.getBoolean("isByIndex", false);
        questions = extras.getStringArray("qTXT");
        options = extras.getStringArray("qAnswers");
        images = extras.getStringArray("qImgs");
        // The length of qTXT fixes the question count and every answer starts at 0. qAnswers and
        // qImgs may be shorter, which at() handles.
        answers = new int[questions.length];

        // No drawer here: the exam is left through its finish button or the back key.
        ActionBar actionBar = getSupportActionBar();
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout,null);
        actionBar.setElevation(0);
        actionBar.setCustomView(actionBarView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));
        // INVISIBLE hides the menu icon but keeps its space in the bar's layout.
        actionBarView.findViewById(R.id.actionbar_material_menu).setVisibility(View.INVISIBLE);

        titleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        subtitleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(view -> onBackPressed());

        questionNoView = (JustifyTextView) findViewById(R.id.activity_azmoon_qno_tv);
        timerView = (TextView) findViewById(R.id.activity_azmoon_timer_tv);
        questionView = (JustifyTextView) findViewById(R.id.activity_azmoon_question_tv);
        questionImage = (ImageView) findViewById(R.id.activity_azmoon_question_img);
        optionLayouts[0] = (LinearLayout) findViewById(R.id.activity_azmoon_option_ll1);
        optionLayouts[1] = (LinearLayout) findViewById(R.id.activity_azmoon_option_ll2);
        optionLayouts[2] = (LinearLayout) findViewById(R.id.activity_azmoon_option_ll3);
        optionLayouts[3] = (LinearLayout) findViewById(R.id.activity_azmoon_option_ll4);
        optionMarks[0] = (ImageView) findViewById(R.id.activity_azmoon_option_img1);
        optionMarks[1] = (ImageView) findViewById(R.id.activity_azmoon_option_img2);
        optionMarks[2] = (ImageView) findViewById(R.id.activity_azmoon_option_img3);
        optionMarks[3] = (ImageView) findViewById(R.id.activity_azmoon_option_img4);
        optionTexts[0] = (JustifyTextView) findViewById(R.id.activity_azmoon_option_txt1);
        optionTexts[1] = (JustifyTextView) findViewById(R.id.activity_azmoon_option_txt2);
        optionTexts[2] = (JustifyTextView) findViewById(R.id.activity_azmoon_option_txt3);
        optionTexts[3] = (JustifyTextView) findViewById(R.id.activity_azmoon_option_txt4);
        prevButton = (Button) findViewById(R.id.activity_azmoon_prev_btn);
        nextButton = (Button) findViewById(R.id.activity_azmoon_next_btn);
        finishButton = (Button) findViewById(R.id.activity_azmoon_finish_btn);

        for (int i = 0; i < 4; i++) {
            // Copied to a final local in each pass, so every listener captures its own option
            // number from 1 to 4.
            final int option = i + 1;
            optionLayouts[i].setOnClickListener(view -> chooseOption(option));
        }
        prevButton.setOnClickListener(view -> { if (currentQuestion > 0) showQuestion(currentQuestion - 1); });
        nextButton.setOnClickListener(view -> { if (currentQuestion < questions.length - 1) showQuestion(currentQuestion + 1); });

        int startQuestion = 0;
        if (isByIndex) {
            examKeys = extras.getStringArray("examKeys");
            chosenAnswers = extras.getStringArray("cAns");
            titleView.setText("کلید سوالات");
            // The number shown is eid plus one, so eid counts from 0.
            subtitleView.setText("آزمون شماره " + (extras.getInt("eid", 0) + 1));
            timerView.setVisibility(View.GONE);
            finishButton.setText("بازگشت");
            finishButton.setOnClickListener(view -> finish());
        } else {
            azmoonID = extras.getInt("azmoonID", -1);
            titleView.setText("آزمون");
            subtitleView.setVisibility(View.GONE);
            autoNext = PrefsHelper.getDataBoolean(getApplicationContext(), "goNextAzmoonQuestion", false);

            // A resumed exam brings the saved answers ("TmpAns", one option per question) and the
            // question it was on ("TMPDATA", the CqNO saved with them, or the whole "answers_CqNO").
            String[] tmpAns = extras.getStringArray("TmpAns");
            if (tmpAns != null) {
                // Saved answers beyond the question count are ignored, and values outside 1 to 4
                // become 0.
                for (int i = 0; i < tmpAns.length && i < answers.length; i++) {
                    int a = parseIntSafe(tmpAns[i]);
                    answers[i] = (a >= 1 && a <= 4) ? a : 0;
                }
            }
            String tmpData = extras.getString("TMPDATA");
            if (tmpData != null) {
                // Example: "answers_7" gives 7; "7" also gives 7, since lastIndexOf returns -1 and
                // substring(0) keeps the whole text. A value out of range falls back to 0.
                startQuestion = parseIntSafe(tmpData.substring(tmpData.lastIndexOf('_') + 1));
                if (startQuestion < 0 || startQuestion >= questions.length) startQuestion = 0;
            }

            // The time left is measured on the server's clock and counted down on the device's.
            long serverTime = extras.getLong("ServerTime", 0);
            long finishTime = extras.getLong("azmoonFinishTime", 0);
            // Without a finish time, the deadline is the start plus CET seconds: start S with CET
            // 1800 gives S + 1,800,000 ms.
            if (finishTime == 0) finishTime = extras.getLong("azmoonStartTime", 0) + extras.getInt("CET", 0) * 1000L;
            // With no server time, the device's wall clock is used instead.
            if (serverTime == 0) serverTime = System.currentTimeMillis();
            // Example: a finish 30 minutes after the server time sets the deadline 30 minutes from
            // now on the elapsed clock, whatever the device clock shows.
            finishAt = SystemClock.elapsedRealtime() + (finishTime - serverTime);
            // After the exam is closed, the button only resends the answers, for example after a
            // failed submit.
            finishButton.setOnClickListener(view -> { if (!examClosed) askFinish(); else submitLoader.startLoading(); });
            // The first tick runs right away, so an exam opened after its deadline is submitted at
            // once.
            timerHandler.post(timerRunnable);
        }
        showQuestion(startQuestion);
    }

    @Override
    public void onBackPressed() {
        if (isByIndex) {
            super.onBackPressed();
        } else if (!examClosed) {
            askFinish();
        } else {
            // Time over or the answers could not be sent: leave; the saved answers stay on the
            // server.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and both loaders, so no submit or dialog runs for a destroyed
        // screen.
        timerHandler.removeCallbacks(timerRunnable);
        tempLoader.cancelPending();
        submitLoader.cancelPending();
        // Dismissing the dialog here keeps its window from outliving the activity.
        if (progressDialog != null) progressDialog.dismiss();
    }
}
