/*
 * Shows an account-upgrade screen with a custom action bar whose menu icon drives a right-side
 * navigation drawer, a button that fetches plans from the exam service, and a button that opens a
 * fixed-text dialog. Each fetch is a PlansFetchTask started by RetryLoader. The task's start
 * callback arms a 15-second timer and shows progress, and its finish callback disarms the timer.
 * onPostExecute then turns the task's result code into opening KharidActivity, a retry, a logout
 * or an error dialog. retryCount, sessionLoaded and progressDialog are shared by the task, the
 * timer runnable and the dialog callbacks, all on the main thread except doInBackground and the
 * refreshSession call it makes.
 */
package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UpgradeActivity extends AppCompatActivity {
    /**
     * Holds a single constant, which selects the fetch that RetryLoader.startLoading builds, and
     * toString returns that constant's name.
     */
    public enum PlanType{ getPlans; @Override public String toString() { return super.toString(); }}

    ViewGroup actionBarView;
    JustifyTextView titleView;
    JustifyTextView subtitleView;
    ImageButton homeButton;
    android.support.v7.app.AlertDialog warrantyDialog;
    LinearLayout planButton;
    LinearLayout warrantyButton;
    CustomNavigationView navigationView;
    DrawerLayout drawerLayout;
    /**
     * Set by refreshSession on the worker thread and read and cleared by the retry runnable on the
     * main thread; while true, the next silent retry skips showing its progress message.
     */
    Boolean sessionLoaded = false;

    public interface OnLoadFinishListener{void onFinish(PlanType type, Boolean isSuccess);}
    public interface OnLoadStartListener{void onStart(PlanType type);}

    private ProgressDialog progressDialog;

    private MaterialMenuView menuView;
    private boolean drawerOpened;

       /**
        * Reads actionBarView and drawerLayout, so onCreate must assign both before calling this.
        * The menu icon toggles the right-hand drawer, and the drawer's callbacks animate the icon
        * between burger and arrow.
        */
       private void setupDrawerMenu(){

        menuView = (MaterialMenuView)actionBarView.findViewById(R.id.actionbar_material_menu);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.openDrawer(Gravity.RIGHT, true);
                } else {
                    drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
           menuView.setScaleX(1.25f);
           menuView.setScaleY(1.25f);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override public void onDrawerSlide(View drawerView, float slideOffset) {
                // drawerOpened only flips in onDrawerOpened and onDrawerClosed. While opening from
                // closed, the offset follows slideOffset from 0 to 1; while closing from open, 2 -
                // slideOffset runs from 1 to 2, e.g. slideOffset 0.25 gives 1.75.
                if(drawerOpened) {
                    menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, 2 - slideOffset);
                } else {
                    menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, slideOffset);
                }
               }
            @Override public void onDrawerClosed(View drawerView) { drawerOpened = false; }
            @Override public void onDrawerOpened(View drawerView) { drawerOpened = true; }
            @Override public void onDrawerStateChanged(int newState) {
                // Once the drawer settles, the icon snaps to its end state, which clears any
                // partial offset left by the last slide.
                if(newState == DrawerLayout.STATE_IDLE) {
                    if(drawerOpened) menuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else menuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        });
    }

    /**
     * Built during activity construction on the main thread, so its Handler posts the retry
     * runnable to the main looper, where showing dialogs is allowed.
     */
    RetryLoader loader = new RetryLoader(PlanType.getPlans);
    private class PlansFetchTask extends AsyncTask<Void,Void,Void> { //Fetch plans thread
        /**
         * Result codes: 1 is the default and means retry, 9 no network, 2 more than one field
         * returned, 3 one field, 0 unauthorized, 4 session expired, 8 timed out.
         */
        int resultCode;
        private OnLoadFinishListener finishListener;
        private OnLoadStartListener startListener;

        String[] plans = new String[0];

        @Override protected Void doInBackground(Void... voids) {
            resultCode = 1;
            if (!isNetworkAvailable()){resultCode = 9; return null;}
            // A message containing "refused" leaves code 1, as does any other ApiException or any
            // other exception, which is only printed. For example, a null reply makes split throw,
            // so the result is an immediate retry.
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                plans = client.getPlans().split("\\|");
                if(plans.length>1)resultCode = 2;
                else resultCode = 3;
            } catch (ApiException e) {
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
            // Runs before the switch, so the timeout runnable is removed and the progress dialog
            // dismissed before any navigation or dialog below; codes 2 and 3 count as success.
            if (finishListener != null)finishListener.onFinish(PlanType.getPlans,resultCode==2||resultCode==3);
            switch (resultCode){
                case 8:{ showServerUnreachable(loader); break;}
                case 0:{ logout(); break;}//logout
                case 9:{ showNoInternet(loader); break;}
                case 2:{
                    Intent intent = new Intent(UpgradeActivity.this, KharidActivity.class);
                    // The split fields travel under the "plans" extra as a String array.
                    intent.putExtra("plans",plans);
                    startActivity(intent);
                    break;
                }
                case 3:
                    // retry posts the runnable at once instead of waiting out the 15-second timer,
                    // and the runnable's branch depends on the current retryCount.
                    if(loader!=null)loader.retry();
                    break;
                case 1:if(loader!=null)loader.retry(); break;
                case 4: {showAccessDenied(loader); break;}
            }
        }

        @Override protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (finishListener != null && loader.task == this) finishListener.onFinish(PlanType.getPlans, false);
            super.onCancelled();
        }
        @Override protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) startListener.onStart(PlanType.getPlans);
        }
    }

    /**
     * One instance lives for the whole activity and owns the current task, the timeout timer and
     * the attempt counter.
     */
    public class RetryLoader{ //Runs the plans fetch task and retries it on timeout
        private PlanType request;
        /**
         * retryCount starts at -1 meaning no attempt yet. Each startLoading with a network raises
         * it, and a successful finish sets it back to -1.
         */
        int timeoutMs = 15000; int retryCount = -1;
        Handler handler;
        Runnable retryRunnable;
        PlansFetchTask task;
        public RetryLoader(PlanType type){
            this.request = type;
            handler = new Handler();
            retryRunnable = new Runnable(){
                @Override
                public void run(){
                    // Cancelling first stops the stalled task, whose later onCancelled is ignored
                    // because a newer task replaces it, and removes any other queued copy of this
                    // runnable.
                    RetryLoader.this.cancelPending();
                    // Trace: the first click raises -1 to 0; a 15 s timeout lands here and
                    // restarts silently, making 1; the next timeouts show the retry dialog for
                    // counts 1 to 4; after the count reaches 5, this branch offers the contact
                    // screen instead.
                    if(retryCount == 0) {
                        if(!sessionLoaded)showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...",false);
                        else sessionLoaded = false;
                        RetryLoader.this.startLoading();
                    }
                    else if(retryCount>0&&retryCount<=4){
                        // The non-cancelable progress dialog is closed first so the alert
                        // underneath can be used.
                        if (progressDialog != null) progressDialog.dismiss();
                        CustomDialog dialog = new CustomDialog(UpgradeActivity.this);
                        dialog.showAlertWithTwoButtons(
                                "خطا در دریافت اطلاعات",
                                "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.",
                                "تلاش مجدد",
                                v -> { dialog.dismiss();RetryLoader.this.startLoading();},

                                "انصراف",
                                v -> {dialog.dismiss(); if (progressDialog != null) progressDialog.dismiss();},
                                CustomDialog.AlertType.CROSS);

                    }
                    else{
                        if (progressDialog != null) progressDialog.dismiss();
                        CustomDialog dialog = new CustomDialog(UpgradeActivity.this);
                        dialog.showAlertWithTwoButtons(
                                "خطا در دریافت اطلاعات",
                                "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.",
                                "تماس با ما",
                                v -> { dialog.dismiss();Intent intent = new Intent(UpgradeActivity.this, ContactUsActivity.class);intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);startActivity(intent);},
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
                // Removing before posting keeps at most one pending copy of the runnable.
                handler.removeCallbacks(retryRunnable);
                handler.post(retryRunnable);
            }
        }
        public void startLoading(){
            // Without a network the count does not rise, so an attempt that ends in the
            // no-internet dialog uses up no retry step.
            if(isNetworkAvailable())retryCount++;
            cancelPending();
            if(handler == null)handler = new Handler();
            switch (request){
                case getPlans:{
                    // A new task is built for every attempt because an AsyncTask can execute only
                    // once.
                    task = new PlansFetchTask();
                    task.setOnStartListener(planType -> {
                        // The timer is armed in onPreExecute on the main thread, so the 15 seconds
                        // cover the whole background call.
                        handler.postDelayed(retryRunnable,timeoutMs);
                        // Passing true keeps a message already showing, so after a silent retry
                        // the retry text stays instead of being replaced.
                        showProgress("در حال اتصال به سرور...",true);
                    });
                    task.setOnFinishListener((planType, isSuccess) -> {
                        handler.removeCallbacks(retryRunnable);
                        if (progressDialog != null) progressDialog.dismiss();
                        if(isSuccess)RetryLoader.this.retryCount = -1;
                    });
                    // The thread pool executor lets this fetch run without queuing behind other
                    // AsyncTasks on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
            }
        }
        public void cancelPending(){
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task's
            // result code is never acted on.
            if(task!=null)task.cancel(true);
            if(handler!=null)handler.removeCallbacks(retryRunnable);
        }
    }

    private boolean isNetworkAvailable() {
        // Only checks that an active network exists, not that it actually reaches the server;
        // failures after that surface as result codes 8 or 1.
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    /**
     * Called from doInBackground, so this blocking call runs off the main thread. Without a stored
     * session it skips the server call. Every ApiException is swallowed, and sessionLoaded is set
     * in every case that returns normally.
     */
    public void refreshSession(ExamServiceClient client){
        if(!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
                if (e.getMessage().contains("refused")) {
                } else if (e.getMessage().contains("Unauthorized")) {
                } else if (e.getMessage().contains("expired")) {

                }
            }
        }
        sessionLoaded = true;
    }

    public void showAccessDenied(RetryLoader loader){
        // If PrefsHelper reports a refresh, the password is cleared and the user is sent to login
        // with the task cleared. Otherwise the fetch is retried through the runnable.
        if(PrefsHelper.hasRefreshed()){
            PrefsHelper.removePassword(getApplicationContext());
            CustomDialog dialog = new CustomDialog(this);
            dialog.showAlert("عدم دسترسی",
                    "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.",
                    "باشه",
                    v -> {
                        Intent intent = new Intent(UpgradeActivity.this, LoginActivity.class);
                        // Index 0 of the stored credentials is passed as the user name for the
                        // login screen.
                        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
                        intent.putExtra("isLogOut", true);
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

    /**
     * Despite its name, indeterminate only decides whether a message may replace one already
     * showing. With true and a dialog showing, nothing changes. With false, the text is set and
     * the dialog shown if hidden. With no dialog yet, a non-cancelable one is created.
     */
    public void showProgress(String text, Boolean indeterminate) {
        if (progressDialog != null) {
            if (!indeterminate || progressDialog.isShowing()) {
                if (indeterminate) return;
                // A tab is prefixed to every message.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void showServerUnreachable(RetryLoader loader){
        CustomDialog dialog = new CustomDialog(this);
        dialog.showAlertWithTwoButtons(
                "عدم اتصال به سرور",
                "متاسفانه ارتباط با سرور برقرار نشد.",
                "تلاش مجدد",
                v -> {
                    dialog.dismiss();
                    // Retrying from here goes through startLoading, so it raises retryCount just
                    // like a button press.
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
                    // With the network still down, this attempt ends in code 9 and the same dialog
                    // appears again.
                    if(loader!=null)loader.startLoading();
                },
                "انصراف",
                v -> dialog.dismiss(),
                CustomDialog.AlertType.WIFI);

    }

    /**
     * Clears the stored password, then starts login with the stored user name and clears the task
     * so Back cannot return here.
     */
    public void logout(){
        PrefsHelper.removePassword(getApplicationContext());
        Intent intent = new Intent(UpgradeActivity.this, LoginActivity.class);
        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
        intent.putExtra("isLogOut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app has not started yet, control goes to the splash screen. finish() inside
        // onCreate skips onStart and onResume, so onResume never reaches the unset drawerLayout.
        if(PrefsHelper.getAppStarted() == false){
            Intent intent = new Intent(UpgradeActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_upgrade);

        new CustomToast(getApplicationContext());
        navigationView = (CustomNavigationView) findViewById(R.id.upgrade_activity_NavigationView);
        navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(UpgradeActivity.this));
        drawerLayout = (DrawerLayout) findViewById(R.id.upgrade_activity_drawer_layout);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout,null);
        actionBar.setElevation(0);
        // The custom layout fills the whole action bar, and only custom display is enabled, so the
        // default title and home icon do not appear.
        actionBar.setCustomView(actionBarView,new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));
        setupDrawerMenu();

        titleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleView.setText("ارتقاء حساب");
        subtitleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        subtitleView.setVisibility(View.GONE);
        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(view -> {
            onBackPressed();
        });
        planButton = (LinearLayout) findViewById(R.id.activity_upgrade_btn);
        // Each press starts a new attempt, cancelling any task and timer still pending.
        planButton.setOnClickListener(view ->{if(loader!=null)loader.startLoading();});

        warrantyButton = (LinearLayout) findViewById(R.id.activity_upgrade_warranty);
        // A new dialog is built on every press and stored in warrantyDialog so the OK button's
        // listener can dismiss it.
        warrantyButton.setOnClickListener(view -> {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(UpgradeActivity.this);
            warrantyDialog = builder.create();
            View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog,null);
            TextView title = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
            JustifyTextView text = (JustifyTextView) dialogView.findViewById(R.id.custom_dialog_message);
            Button okButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn1);
            Button cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn2);
            title.setText("ضمانت بازگشت وجه");
            text.setPlainText("ستاره متعهد می شود، کاربری که در طی سه ماه اخیر حداقل در ۱۰ آزمون شرکت کرده است، و از ۱۰ آزمون آخر موفق به قبولی در ۸ آزمون آن شود،اما در عین حال در آزمون اصلی نتوانسته باشد نمره قبولی را کسب نماید(مبنای صح\u064bت این امر برای ما اعتماد به شما کاربران فهیم می باشد). بدون پرسیدن هیچ سوالی تمامی هزینه ای که در این سه ماه برای استفاده از خدمات این نرم افزار داشته است به وی به طور کامل بازگردانده می شود.");
            text.setTextSize(12);
            okButton.setText("چه عالی!");
            cancelButton.setVisibility(View.GONE);
            okButton.setOnClickListener(view1 -> warrantyDialog.dismiss());
            // Not cancelable; only okButton closes it.
            warrantyDialog.setCancelable(false);
            warrantyDialog.setCanceledOnTouchOutside(false);
            // A transparent window background lets the custom layout's own background form the
            // dialog's visible shape.
            warrantyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            warrantyDialog.setView(dialogView);
            warrantyDialog.show();
        });
    }

    @Override
    protected void onDestroy() {
        // Nothing of a pending fetch may reach the closed screen.
        if (loader != null) loader.cancelPending();
        // Dismissing here keeps the progress dialog's window from outliving the activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closing without animation means returning to this screen shows the content rather than a
        // drawer left open.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
        {drawerLayout.closeDrawer(Gravity.RIGHT,false);}
        // navigationView is refreshed on each resume so user details changed on another screen
        // show up.
        if (navigationView != null)navigationView.updateUserInfo();
    }
}
