package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tellevex.swipeselector.SwipeItem;
import com.tellevex.swipeselector.SwipeSelector;
import com.tellevex.tasdigh.aviLoading.AVLoadingIndicatorView2;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

public class DashboardActivity extends AppCompatActivity {
    private boolean isArrowIcon;
    private MaterialMenuView materialMenuView;
    JustifyTextView actionBarTitle, actionBarSubtitle;
    ImageButton actionButton;
    ViewGroup actionBarView;
    DrawerLayout drawerLayout;
    CustomNavigationView navigationView;
    private ProgressDialog progressDialog;

    AlertDialog dialog;
    CustomDialog messageDialog;
    LinearLayout basicLayout, loadLayout;
    SwipeSelector dateSelector;
    View faqButton;
    AVLoadingIndicatorView2 loadingIndicator;

    ImageView leftArrow, iconImage;
    Bundle localizedBundle;
    ViewPager contentPager;
    Toast toast;
    CustomToast notifier;
    SmartTabLayout tabLayout;
    TabPagerAdapter appConfig;
    LinearLayout layoutStars, layoutTablos, examLayout, azmoonLayout, azmoonLayout2;
    LinearLayout footerLayout, dataLayout;
    JustifyTextView statsValueOne, statsValueTwo;
    JustifyTextView descriptionView, coinCountView;
    TextView balanceText, dateText;
    CheckBox agreeCheckBox;
    JustifyTextView autoSizeText;
    String[] basicStats, termStats;
    String examDates;

    public enum TaskType {
        nsKetabTask("nsKetabTask"),
        soalatChaharGozineiTask("soalatChaharGozineiTask"),
        tablosTask("tablosTask"),
        starsTask("starsTask"),
        newAzmoonTask("newAzmoonTask"),
        azmoonDataTask("azmoonDataTask"),
        vipReportsTask("vipReportsTask"),
        dataTask("dataTask"),
        submitComment("submitComment"),
        getPlans("getPlans"),
        loadLastNews("loadLastNews");

        /**
         * The argument is not stored. toString returns the constant's name, which matches every
         * argument given here.
         */
        TaskType(String taskName) {}

        @Override
        public String toString() {
            return super.toString();
        }
    }

    private String[] news1 = new String[]{}, newsCount=new String[]{}, newsCount2=new String[]{}, values3= new String[]{},
            values = new String[]{};
    String[] newsItems =new String[]{};
    boolean isTouchMoved = false, isAzmoonLoaded = false,isAzmoonLoaded2 = false, isDataLoaded = false;
    int azmoonId, touchDownX;

    /**
     * Each handler is bound to one TaskType for its lifetime.
     */
    ActionHandler nsKetabRunner = new ActionHandler(TaskType.nsKetabTask), soalatRunner = new ActionHandler
            (TaskType.soalatChaharGozineiTask), tablosRunner = new ActionHandler(TaskType.tablosTask),
            starsRunner = new ActionHandler(TaskType.starsTask), newAzmoonRunner = new ActionHandler(TaskType.newAzmoonTask),
            azmoonDataRunner = new ActionHandler(TaskType.azmoonDataTask), vipReportsRunner = new ActionHandler(TaskType.vipReportsTask),
            lastNewsRunner = new ActionHandler(TaskType.loadLastNews), dataRunner = new ActionHandler(TaskType.dataTask),
            submitCallback = new ActionHandler(TaskType.submitComment), plansRunner = new ActionHandler(TaskType.getPlans);

    private void refreshDashboard(boolean updateViews) {
        // The data task is restarted only when the two canShowAds calls disagree.
        if (AppSettings.canShowAds(false) != AppSettings.canShowAds(true)) {
            if (dataRunner != null) dataRunner.restart();
        }
        if (updateViews) {
            // News is reloaded only for non-professional users who have fewer than 4 items. A null
            // array skips the reload.
            if (newsItems != null && !AppSettings.isProfessional() && newsItems.length < 4) {
                if (lastNewsRunner != null) lastNewsRunner.restart();
            }
            if (navigationView != null) navigationView.refresh();
            // With no session, the balance shows 0 instead of the cached counter.
            if (AppSettings.isSessionMissing()) { if (balanceText != null) balanceText.setText("0"); }
            else { if (balanceText != null) balanceText.setText("" + AppSettings.getCachedCounter()); }
            if (coinCountView != null){
                // When ads can show, both entry counts are summed. Otherwise only the false count
                // is shown.
                if (AppSettings.canShowAds(false))
                    coinCountView.setText(""+(AppSettings.countAllEntries( getApplicationContext(), true )+
                            AppSettings.countAllEntries(getApplicationContext(), false)));
                else coinCountView.setText(""+AppSettings.countAllEntries( getApplicationContext(), false ));
            }
        }
    }

    private void setupDrawer() {
        materialMenuView = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);
        materialMenuView.setOnClickListener(v -> {
            if (!drawerLayout.d(Gravity.RIGHT))
                drawerLayout.openDrawer(Gravity.RIGHT, true); else
                drawerLayout.closeDrawer(Gravity.RIGHT, true);
        });
        materialMenuView.setScaleX(1.25f); materialMenuView.setScaleY(1.25f);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // When the drawer settles, the icon is snapped to the state that matches
                // isArrowIcon, so a partial slide never leaves it mid-transformation.
                if(newState == DrawerLayout.STATE_IDLE){
                    if (isArrowIcon)materialMenuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else materialMenuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // isArrowIcon changes only when the drawer is fully open or fully closed, never
                // during a slide.
                isArrowIcon = true;
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Maps the drawer offset onto a 0..2 range. From closed, the icon runs 0 to 1.
                // From open, slideOffset falls from 1 to 0, so the value runs 1 to 2. For example,
                // slideOffset 0.25 while open gives 1.75.
                materialMenuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW,
                        isArrowIcon ? 2 - slideOffset : slideOffset);
            }
            @Override
            public void onDrawerClosed(View drawerView) {
                isArrowIcon = false;
            }
        });
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This only checks that some active network is reported, not that it is connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }
    private void setupSelector() {
        // The selector holds fixed FAQ entries, so the loading view and the date label are hidden.
        loadLayout.setVisibility(View.GONE);
        dateText.setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.swipeSelector_title)).setText("سوالات متداول");
        dateSelector.setItems(
                new SwipeItem("3","آیا امکان به اشتراک گذاری برنامه وجود دارد؟",
                        "بیش از یک سال وقت، انرژی و هزینه زیادی صرف ساخت این برنامه شده است و همچنین به دلیل..."),
                new SwipeItem("2","آیا در استفاده از برنامه محدودیتی وجود دارد؟",
                        "در حال حاضر برای استفاده از امکانات برنامه محدودیت خاصی اعمال نشده است و تا زمانی که..."),
                new SwipeItem("1","آیا بدون اتصال به اینترنت هم می توان از برنامه استفاده نمود؟",
                        "این امکان در گذشته وجود نداشت ولی به درخواست کاربران این امکان را در قسمت آموزش " +
                                "برنامه قرار دادیم. به این صورت که..."),
                new SwipeItem("0","آیا فقط با خواندن سوالات برنامه قبول می شوم؟",
                        "توصیه ما این است که در صورت وجود وقت و انرژی لازم، کتاب هم در کنار خواندن سوالات برنامه مرور شود. ولی در صورتی که..."));
        // Items are listed in descending value order, so index 3 is the entry with value "0".
        dateSelector.selectItemAt(3);
        faqButton.setOnClickListener(v -> {
            if (!isTouchMoved){
                String questionNo = dateSelector.getSelectedItem().getValue();
                Intent i = new Intent(this, FaqActivity.class);
                // Values are "0" to "3", so parseInt always succeeds for these items.
                i.putExtra("QuestionNumber", Integer.parseInt(questionNo));
                startActivity(i);
            }
        });
        // Touches are passed on to the selector; a move of 10px or more is a swipe, not a click
        faqButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( event.getAction() == MotionEvent.ACTION_MOVE ){
                    // A move of under 10px keeps this a click. Once the flag is set, it stays set
                    // until the next ACTION_DOWN.
                    if(isTouchMoved || Math.abs(event.getX() - touchDownX)<10 ) ;
                    else isTouchMoved = true;
                }
                else if ( event.getAction() == MotionEvent.ACTION_DOWN ){
                    touchDownX = (int) event.getX();
                    isTouchMoved = false;
                }
                dateSelector.dispatchTouchEvent(event);
                // Returning false lets the button's own click handling run after the selector has
                // seen the event.
                return false;
            }
        });
    }

    private void showBigSaleDialog() {
        dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog_big_sale, null);
        LinearLayout closeFilterButton = (LinearLayout) view.findViewById(R.id.custom_dialog_big_sale_close);
        LinearLayout upgradeButton = (LinearLayout) view.findViewById(R.id.custom_dialog_big_sale_upgrade_btn);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(DashboardActivity.this,UpgradeActivity.class);
                startActivity(i);
            }
        });
        closeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Tapping outside does not close the dialog. It is closed through its own buttons.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setView(view);
        dialog.show();
    }

    private void showSurveyDialog() {
        messageDialog = new CustomDialog(this);
        String degree;
        if (AppSettings.isProfessional()) degree = "( حرفه ای )";
        else degree = "تصدیق";

        messageDialog.showAlertWithTwoButtons("نظرسنجی","آیا از برنامه آیین نامه "+degree+
                        " راضی هستید؟","بله",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        // Yes is recorded as 1 and no as 2, before the feedback dialog opens.
                        AppSettings.recordSatisfaction(DashboardActivity.this, 1);
                        showFeedbackDialog(true);
                    }
                },"خیر",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        AppSettings.recordSatisfaction(DashboardActivity.this, 2);
                        showFeedbackDialog(false);
                    }
                }, CustomDialog.AlertType.SURVEY);
        // The survey can be dismissed without answering, in which case nothing is recorded.
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(true);
    }

    public void restoreSession(ExamServiceClient client) {
        // The server is queried only when a session exists. The result is stored as the
        // pending-refresh flag.
        if (!AppSettings.isSessionMissing())
        {try {
            AppSettings.setPendingRefresh( client.isWaskicked(
                    AppSettings.getDataString(getApplicationContext(),"lastSession","") ));}
        catch (ApiException e1) {
            // Connection, authorization and expiry errors are all ignored here
            if (e1.getMessage().contains("refused") || e1.getMessage().contains("Unauthorized") ) ;
            else if (e1.getMessage().contains("expired") ) ;
        } }
        // This is set in every case, including a missing session or an ignored error.
        isAzmoonLoaded2 = true;
    }

    public void showAccessDenied(ActionHandler actionHandler) {
        // When this returns true, the access-denied dialog replaces the handler's start. Otherwise
        // the handler starts directly.
        if ( AppSettings.takePendingRefresh() ){
            messageDialog = new CustomDialog(this);
            messageDialog.showAlert("عدم دسترسی",
                    "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.",
                    "باشه",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;
                            // On these two stores the password is kept and the app restarts from
                            // the splash screen. Elsewhere the password is removed and login opens
                            // with the stored user name.
                            if (AppSettings.getCurrentStore() == AppSettings.Market.GOLDENBAZAAR ||
                                    AppSettings.getCurrentStore() == AppSettings.Market.GOLDENMYKET){
                                intent = new Intent(DashboardActivity.this,SplashActivity.class);
                            }else {
                                AppSettings.removePassword(getApplicationContext());
                                intent = new Intent(DashboardActivity.this, LoginActivity.class);
                                intent.putExtra("UserName", AppSettings.loadEncodedCredentials(getApplicationContext())[0]);
                                intent.putExtra("isLogOut", true);
                            }
                            // CLEAR_TASK needs NEW_TASK, and together they drop the back stack so
                            // the dashboard cannot be returned to.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // The dialog is dismissed only after the new activity has been
                            // started.
                            messageDialog.dismiss();
                        }
                    }, CustomDialog.AlertType.CROSS);
        } else { if (actionHandler != null) actionHandler.start(); }
    }

}
