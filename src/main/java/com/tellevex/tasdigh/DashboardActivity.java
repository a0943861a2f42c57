package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tellevex.swipeselector.SwipeItem;
import com.tellevex.swipeselector.SwipeSelector;
import com.tellevex.tasdigh.PersianCalendar.PersianDate;
import com.tellevex.tasdigh.aviLoading.AVLoadingIndicatorView2;
import com.tellevex.tasdigh.dashboard.DashboardTab1Fragment;
import com.tellevex.tasdigh.dashboard.DashboardTab2Fragment;
import com.tellevex.tasdigh.dashboard.DashboardTab3Fragment;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Dashboard screen that loads question data from PrefsHelper caches or from ExamServiceClient and
 * opens the matching activity. The loaded arrays are fields of the activity, not of a task, so
 * data loaded by one task stays and is reused by the other tasks while this activity lives.
 */
public class DashboardActivity extends AppCompatActivity {
    private boolean isArrowIcon;
    private MaterialMenuView materialMenuView;
    JustifyTextView actionBarTitle, actionBarSubtitle;
    ImageButton actionButton;
    ViewGroup actionBarView;
    DrawerLayout drawerLayout;
    CustomNavigationView navigationView;
    private ProgressDialog progressDialog;

    /**
     * This is the single shared slot for the custom-layout dialogs. Every builder overwrites it,
     * and the isDialogShowing guards keep it from being overwritten while a dialog is open.
     */
    AlertDialog dialog;
    CustomDialog messageDialog;
    LinearLayout basicLayout, loadLayout;
    SwipeSelector dateSelector;
    View faqButton;
    AVLoadingIndicatorView2 loadingIndicator;

    ImageView leftArrow, rightArrow;
    Bundle intentExtras;
    ViewPager contentPager;
    Toast toast;
    CustomToast notifier;
    SmartTabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    LinearLayout explanationLayout, optionsLayout, tableLayout, starLayout, startLayout;
    LinearLayout resultsLayout, progressReportLayout;
    JustifyTextView explanationQuestionText, optionsQuestionText;
    JustifyTextView tableQuestionText, starQuestionText;
    TextView balanceText, dateText;
    CheckBox autoNextCheckBox;
    JustifyTextView autoSizeText;
    String[] basicStats, termStats;
    String examDates;

    /**
     * These are the kinds of server task the activity starts and reports on. toString returns the
     * constant's name, which is the same text passed for each constant.
     */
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
    /**
     * Starting empty means any read before the news loads sees length 0.
     */
    String[] newsItems =new String[]{};
    boolean isTouchMoved = false;
    int azmoonId, touchDownX;
    /**
     * Set by the touch listener and read by the click listener on the same view to tell a swipe
     * from a tap.
     */
    boolean touchMoved = false;

    /**
     * These arrays start empty rather than null, so length checks and loops work before any data
     * arrives.
     */
    private String[] bookExamples = new String[0];

    private String[] categories = new String[0];

    private String[] tablos = new String[0];
    private String[] vipReports = new String[0];
    private String[] choiceQuestions = new String[0];

    /**
     * dataLoaded becomes true only at the end of the one-time layout wiring.
     */
    boolean backPressedOnce = false, sessionRestored = false, dataLoaded = false;
    String[] tempAnswerParts, tempAnswers;

    /**
     * Each handler is bound to one TaskType for its lifetime.
     */
    ServerTask nsKetabRunner = new ServerTask(TaskType.nsKetabTask);
    ServerTask soalatRunner = new ServerTask(TaskType.soalatChaharGozineiTask);
    ServerTask tablosRunner = new ServerTask(TaskType.tablosTask);
    ServerTask starsRunner = new ServerTask(TaskType.starsTask);
    ServerTask newAzmoonRunner = new ServerTask(TaskType.newAzmoonTask);
    ServerTask azmoonDataRunner = new ServerTask(TaskType.azmoonDataTask);
    ServerTask vipReportsRunner = new ServerTask(TaskType.vipReportsTask);
    ServerTask lastNewsRunner = new ServerTask(TaskType.loadLastNews);
    ServerTask dataRunner = new ServerTask(TaskType.dataTask);
    ServerTask plansRunner = new ServerTask(TaskType.getPlans);
    /**
     * These rerun the matching task after a failed or retried request.
     */
    ServerTask submitCallback=new ServerTask(TaskType.submitComment);

    private void refreshDashboard(boolean updateViews) {
        // The data task is restarted only when the two canShowAds calls disagree.
        if (PrefsHelper.canShowAds(false) != PrefsHelper.canShowAds(true)) {
            if (dataRunner != null) dataRunner.startTask();
        }
        if (updateViews) {
            // News is reloaded only for non-professional users who have fewer than 4 items. A null
            // array skips the reload.
            if (newsItems != null && !PrefsHelper.getExitRatingFlag() && newsItems.length < 4) {
                if (lastNewsRunner != null) lastNewsRunner.startTask();
            }
            if (navigationView != null) navigationView.updateUserInfo();
            // With no session, the balance shows 0 instead of the cached counter.
            if (PrefsHelper.isSessionMissing()) { if (balanceText != null) balanceText.setText("0"); }
            else { if (balanceText != null) balanceText.setText("" + PrefsHelper.getCachedCounter()); }
            if (starQuestionText != null){
                // When ads can show, both entry counts are summed. Otherwise only the false count
                // is shown.
                if (PrefsHelper.canShowAds(false))
                    starQuestionText.setText(""+(PrefsHelper.countAllEntries( getApplicationContext(), true )+
                            PrefsHelper.countAllEntries(getApplicationContext(), false)));
                else starQuestionText.setText(""+PrefsHelper.countAllEntries( getApplicationContext(), false ));
            }
        }
    }

    private void setupDrawer() {
        materialMenuView = actionBarView.findViewById(R.id.actionbar_material_menu);
        materialMenuView.setOnClickListener(v -> {
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT))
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
        LinearLayout closeButton = view.findViewById(R.id.custom_dialog_big_sale_close);
        LinearLayout upgradeButton = view.findViewById(R.id.custom_dialog_big_sale_upgrade_btn);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(DashboardActivity.this,UpgradeActivity.class);
                startActivity(i);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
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
        if (PrefsHelper.getExitRatingFlag()) degree = "( حرفه ای )";
        else degree = "تصدیق";

        messageDialog.showAlertWithTwoButtons("نظرسنجی","آیا از برنامه آیین نامه "+degree+
                        " راضی هستید؟","بله",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        // Yes is recorded as 1 and no as 2, before the feedback dialog opens.
                        PrefsHelper.recordSatisfaction(DashboardActivity.this, 1);
                        showFeedbackDialog(true);
                    }
                },"خیر",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        PrefsHelper.recordSatisfaction(DashboardActivity.this, 2);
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
        if (!PrefsHelper.isSessionMissing())
        {try {
            PrefsHelper.setPendingRefresh( client.isWaskicked(
                    PrefsHelper.getDataString(getApplicationContext(),"lastSession","") ));}
        catch (ApiException e1) {
            // Connection, authorization and expiry errors are all ignored here
            if (e1.getMessage().contains("refused") || e1.getMessage().contains("Unauthorized") ) ;
            else if (e1.getMessage().contains("expired") ) ;
        } }
        // This is set in every case, including a missing session or an ignored error.
        sessionRestored = true;
    }

    public void showAccessDenied(ServerTask actionHandler) {
        // When this returns true, the access-denied dialog replaces the handler's start. Otherwise
        // the handler starts directly.
        if ( PrefsHelper.hasRefreshed() ){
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
                            if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR ||
                                    PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET){
                                intent = new Intent(DashboardActivity.this,SplashActivity.class);
                            }else {
                                PrefsHelper.removePassword(getApplicationContext());
                                intent = new Intent(DashboardActivity.this, LoginActivity.class);
                                intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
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
        } else { if (actionHandler != null) actionHandler.startTask(); }
    }

	public void showFeedbackDialog(Boolean isRating)
	{
		View dialogLayout;
		Button btn1,btn2;
		TextView title;
		JustifyTextView message;
		// True shows a star prompt that leads to rateApp(). False shows a text box whose content
		// is submitted through submitCallback.
		if(isRating)
		{
			// Returning early keeps the open dialog referenced by the shared field instead of
			// replacing it.
			if(isDialogShowing())return;
			dialog=new AlertDialog.Builder(this).create();
			dialogLayout=getLayoutInflater().inflate(R.layout.custom_dialog_rate,null);
			title=dialogLayout.findViewById(R.id.custom_dialog_title);
			message=dialogLayout.findViewById(R.id.custom_dialog_message);
			btn1=dialogLayout.findViewById(R.id.custom_dialog_btn1);
			btn2=dialogLayout.findViewById(R.id.custom_dialog_btn2);
			ImageView image=dialogLayout.findViewById(R.id.custom_dialog_image);
			image.setImageResource(R.drawable.alert_img_star);
			title.setText("ارسال نظر");
			message.setPlainText("ما برای بهبود کارایی و افزایش کیفیت نهایت تلاشمان را خواهیم کرد.\nلطفا با امتیاز دادن و نظرات انرژی بخش خود ما را در این راه یار نمایید.");
			btn1.setText("ثبت نظر");
			btn2.setText("بعدا");
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					rateApp();
				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		else
		{
			if(isDialogShowing())return;
			dialog=new AlertDialog.Builder(this).create();
			dialogLayout=getLayoutInflater().inflate(R.layout.custom_dialog_rate,null);
			title=dialogLayout.findViewById(R.id.custom_dialog_title);
			message=dialogLayout.findViewById(R.id.custom_dialog_message);
			btn1=dialogLayout.findViewById(R.id.custom_dialog_btn1);
			btn2=dialogLayout.findViewById(R.id.custom_dialog_btn2);
			final EditText editText=dialogLayout.findViewById(R.id.custom_dialog_editText);
			ImageView image=dialogLayout.findViewById(R.id.custom_dialog_image);
			image.setImageResource(R.drawable.alert_img_survey);
			title.setText("ارسال نظر");
			message.setPlainText("کاربر گرامی، از اینکه نتوانستیم رضایت شما را جلب کنیم متاسفیم.\nلطفا با ارسال نظرات، انتقادات و پیشنهادات خود ما را در ارتقاء و بهبود برنامه یاری نمایید.");
			btn1.setText("ارسال");
			btn2.setText("بعدا");
			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Whitespace-only text counts as empty. The warning shows and the dialog stays
					// open.
					if(editText.getText().toString().trim().equals(""))
						notifier.showToast(DashboardActivity.this,"لطفا ابتدا پیغام خود را وارد نمایید.","warning");
					else
					{
						dialog.dismiss();
						// The message goes into settings before the callback starts, so it is
						// already stored when the submit task runs.
						PrefsHelper.setRatingMsg(DashboardActivity.this,editText.getText().toString());
						if(submitCallback!=null)
							submitCallback.startTask();
					}
				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.setView(dialogLayout);
		dialog.show();
	}

	public void showProgress(String msg,Boolean disableClicks)
	{
		// The dialog is created once and reused. It cannot be cancelled by the user, so only code
		// can dismiss it.
		if(progressDialog!=null)
		{
			// an already visible dialog keeps its message when the flag is set
			if(disableClicks&&progressDialog.isShowing())
				return;
			progressDialog.setMessage("\t"+msg);
			// A visible dialog gets its new message in place and is not shown again.
			if(progressDialog.isShowing())
				return;
		}
		else
		{
			progressDialog=new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("\t"+msg);
		}
		progressDialog.show();
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the context lets Calligraphy apply its fonts to every view this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void showServerError(final ServerTask callback)
	{
		// Any open dialog is closed first so this alert does not stack on top of it.
		dismissDialogs();
		messageDialog=new CustomDialog(this);
		messageDialog.showAlertWithTwoButtons("عدم اتصال به سرور","متاسفانه ارتباط با سرور برقرار نشد.","تلاش مجدد",new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
				// A null callback makes retry behave like cancel.
				if(callback!=null)
					callback.startTask();
			}
		},"انصراف", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
			}
		},CustomDialog.AlertType.CROSS);
	}
	public void showInternetError(final ServerTask callback)
	{
		dismissDialogs();
		messageDialog=new CustomDialog(this);
		messageDialog.showAlertWithTwoButtons("عدم اتصال به اینترنت","کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.","تلاش مجدد",new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
				if(callback!=null)
					callback.startTask();
			}
		},"انصراف", new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				messageDialog.dismiss();
			}
		},CustomDialog.AlertType.WIFI);
	}

	public Boolean isDialogShowing()
	{
		return (dialog!=null&&dialog.isShowing())||(messageDialog!=null&&messageDialog.isShowing());
	}

	/**
	 * At most one dialog is closed per call. If the shared dialog is showing, messageDialog is
	 * left as is.
	 */
	public void dismissDialogs()
	{
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
		else if(messageDialog!=null&&messageDialog.isShowing())
			messageDialog.dismiss();
	}

	public void logOut()
	{
		Intent intent;
		// Both GOLDEN stores go back to the splash screen with the saved password kept. Every
		// other store clears the password and opens login with the stored user name filled in.
		if(PrefsHelper.getCurrentStore()==PrefsHelper.Market.GOLDENBAZAAR||PrefsHelper.getCurrentStore()==PrefsHelper.Market.GOLDENMYKET)
			intent=new Intent(this,SplashActivity.class);
		else
		{
			PrefsHelper.removePassword(getApplicationContext());
			intent=new Intent(this,LoginActivity.class);
			intent.putExtra("UserName",PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
			intent.putExtra("isLogOut",true);
		}
		// Clearing the task means Back cannot return to the dashboard after logging out.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void rateApp()
	{
		// In each store branch, the rate prompt is switched off only after startActivity returns.
		// A failed launch leaves it enabled.
		if(PrefsHelper.getCurrentStore()==PrefsHelper.Market.MYKET||PrefsHelper.getCurrentStore()==PrefsHelper.Market.GOLDENMYKET)
			try
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse("myket://comment?id=" + getApplicationContext().getPackageName()));
				startActivity(intent);
				PrefsHelper.setCanShowRateMsg(this, false);
			}
			catch (Exception e)
			{
				notifier.showToast(this, "مایکت بر روی دستگاه شما نصب نمی باشد!", "warning");
			}
		else if(PrefsHelper.getCurrentStore()==PrefsHelper.Market.IRANAPPS)
		{
			try
			{
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setPackage("ir.tgbs.android.iranapp");
				intent.setData(Uri.parse("iranapps://app/com.tellevex.tasdigh?a=comment&r=5"));
				startActivity(intent);
				PrefsHelper.setCanShowRateMsg(this,false);
			}
			catch (Exception e) { notifier.showToast(this, "ایران اپس بر روی دستگاه شما نصب نمی باشد!", "warning"); }
		}
		else if(PrefsHelper.getCurrentStore()==PrefsHelper.Market.CHARKHONEH)
		{
			try
			{
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("charkhoneh://comment?q=com.tellevex.tasdigh"));
				startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				notifier.showToast(this, "چارخونه بر روی دستگاه شما نصب نمی باشد!", "warning");
			}
		}
		else if(PrefsHelper.getCurrentStore()==PrefsHelper.Market.GOOGLEPLAY)
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tellevex.tasdigh"));
			intent.setPackage("com.android.vending");
			if (intent.resolveActivity(this.getPackageManager()) != null)
			{
				startActivity(intent);
				PrefsHelper.setCanShowRateMsg(this, false);
			}
			else
				try
				{
					startActivity(new Intent("android.intent.action.VIEW", Uri
							.parse("market://details?id=com.tellevex.tasdigh")));
					PrefsHelper.setCanShowRateMsg(this, false);
				}
				catch (ActivityNotFoundException e)
				{
					this.notifier.showToast(this, "گوگل پلی بر روی دستگاه شما نصب نمی باشد!", "warning");
				}
		}
		else if(PrefsHelper.getCurrentStore()==PrefsHelper.Market.MAIN)
		{
			Intent intent = new Intent("android.intent.action.EDIT");
			intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
			intent.setPackage("com.farsitel.bazaar");
			if (intent.resolveActivity(getPackageManager()) != null)
			{
				startActivity(intent);
				PrefsHelper.setCanShowRateMsg(this, false);
			}
			else
			{
				// fall back to Google Play when Bazaar is not installed
				intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tellevex.tasdigh"));
				intent.setPackage("com.android.vending");
				if (intent.resolveActivity(getPackageManager()) != null)
				{
					startActivity(intent);
					PrefsHelper.setCanShowRateMsg(this, false);
				}
				else
					try
					{
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tellevex.tasdigh")));
						PrefsHelper.setCanShowRateMsg(this, false);
					}
					catch (ActivityNotFoundException e)
					{
						this.notifier.showToast(this, "گوگل پلی بر روی دستگاه شما نصب نمی باشد!", "warning");
					}
			}
		}
		else
		{
			Intent intent = new Intent("android.intent.action.EDIT");
			intent.setData(Uri.parse("bazaar://details?id=" + getApplicationContext().getPackageName()));
			intent.setPackage("com.farsitel.bazaar");
			if (intent.resolveActivity(this.getPackageManager()) != null)
			{
				startActivity(intent);
				PrefsHelper.setCanShowRateMsg(this, false);
			}
			else
				this.notifier.showToast(this, "بازار بر روی دستگاه شما نصب نمی باشد!", "warning");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK is the only result handled. Any other result
		// leaves state untouched.
		if((requestCode==1)&&(resultCode==RESULT_OK))
		{
			examDates = data.getStringExtra("examdates");
			if(autoNextCheckBox!=null)
				autoNextCheckBox.setChecked(PrefsHelper.getDataBoolean(getApplicationContext(),"goNextAzmoonQuestion",false));
			if(PrefsHelper.getRemainingDays()>0||PrefsHelper.getCurrentStore()==PrefsHelper.Market.GOLDENBAZAAR||PrefsHelper.getCurrentStore()==PrefsHelper.Market.GOLDENMYKET)
			{
				PrefsHelper.setRateBlocked(true);
				vipReports=new String[0];
			}
			PrefsHelper.setExitBlocked(true);
			// The big-sale dialog appears only when ads are off, the cached counter is zero and no
			// other dialog is open.
			if(!PrefsHelper.canShowAds(false)&&PrefsHelper.getCachedCounter()==0&&!isDialogShowing()&&PrefsHelper.shouldShowBigSale(getApplicationContext(),true))
				showBigSaleDialog();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The exit dialog takes priority over the double-back-to-exit path.
		if(PrefsHelper.canShowExitRating(this))
		{
			dialog=new AlertDialog.Builder(this).create();
			View dialogLayout = getLayoutInflater().inflate(R.layout.custom_dialog_exit,null);
			TextView title = dialogLayout.findViewById(R.id.custom_dialog_title);
			JustifyTextView message = dialogLayout.findViewById(R.id.custom_dialog_message);
			Button btn1 = dialogLayout.findViewById(R.id.custom_dialog_btn1);
			Button btn2 = dialogLayout.findViewById(R.id.custom_dialog_btn2);
			Button btn3 = dialogLayout.findViewById(R.id.custom_dialog_btn3);
			title.setText("خروج / ثبت امتیاز");
			message.setPlainText("لطفا با امتیاز دادن به برنامه و انتقال نظرات انرژی بخش خود، ما را در ارتقاء و بهبود برنامه یاری نمایید.");
			btn1.setText("خروج");
			btn2.setText("برگشت");
			btn3.setText("امتیاز دادن به برنامه");

			btn1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
					// Exit moves the task to the background instead of finishing the activity.
					moveTaskToBack(true);
				}
			});
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					dialog.dismiss();
				}
			});
			btn3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Rating leaves the exit dialog open.
					rateApp();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setView(dialogLayout);
			dialog.show();
		}
		else if(backPressedOnce)
		{
			// Reached on the second press within two seconds, while the flag is still set.
			super.onBackPressed();
			if(toast!=null)
				toast.cancel();
			moveTaskToBack(true);
		}
		else
		{
			// a second back press within two seconds leaves the app
			backPressedOnce=true;
			View layout = getLayoutInflater().inflate(R.layout.custom_toast,null);
			toast=new Toast(getApplicationContext());
			TextView toastText = layout.findViewById(R.id.custom_toast_tv);
			toastText.setText("برای خروج بازگشت را دوباره لمس کنید");
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL,0,20);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			// After 2000 ms the flag resets, so a later press shows the hint again instead of
			// exiting.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce=false;
				}
			},2000);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The guard runs before setContentView. When it redirects, no view or field below is set
        // up, and the return keeps the rest of onCreate from touching the missing layout. NEW_TASK
        // with CLEAR_TASK drops this activity and every other one in the task, so back cannot
        // return here.
        if (!PrefsHelper.getAppStarted()) {

            Intent intent = new Intent(DashboardActivity.this, SplashActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;

        }

        setContentView(R.layout.activity_basic);

        notifier = new CustomToast(getApplicationContext());

        navigationView = findViewById(R.id.main_menu);
        navigationView.setNavigationItemSelectedListener(
                NavigationMenuHelper.createNavigationListener(DashboardActivity.this)
        );

        drawerLayout = findViewById(R.id.basic_drawer_layout);

        actionBarView = (ViewGroup) getLayoutInflater().inflate(
                R.layout.custom_action_bar_layout, null);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bar view was inflated with a null root, so it has no parent until this call attaches
        // it. The Toolbar cast on the next lines depends on this order.
        actionBar.setCustomView(actionBarView, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar)actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

        intentExtras = getIntent().getExtras();
        // examDates stays null when the intent has no extras, and becomes "" when the extras lack
        // "exdates". Both values are later passed on unchanged as "examdates".
        if (intentExtras != null)
            examDates = intentExtras.getString("exdates", "");

        setupDrawer();

        actionBarTitle = findViewById(R.id.actionbar_title_tv);
        actionBarSubtitle = findViewById(R.id.actionbar_subtitle_tv);
        actionButton = findViewById(R.id.actionbar_home_btn);

        actionBarTitle.setText("\u0645\u06cc\u0632 \u06a9\u0627\u0631");
        actionBarSubtitle.setVisibility(View.GONE);

        // The GOLDENBAZAAR and GOLDENMYKET stores get the same adjustments in three places: this
        // action button, the tab2 start layouts, and the start-confirmation text. Changing the
        // store rule means changing all three.
        if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {

            // INVISIBLE keeps the button's space in the bar, so the title does not shift. Its
            // click handler is still attached later in the layout listener.
            actionButton.setVisibility(View.INVISIBLE);

        } else {

            actionButton.setImageResource(R.drawable.ic_autorenew_black_24dp);

        }

        leftArrow = findViewById(R.id.activity_basic_left_arrow);
        rightArrow = findViewById(R.id.activity_basic_right_arrow);
        contentPager = findViewById(R.id.activity_basic_pager);
        tabLayout = findViewById(R.id.activity_basic_viewpagertab);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), DashboardActivity.this);
        tabLayout.setCustomTabView(pagerAdapter);
        contentPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(contentPager);

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The current item is read from the pager instead of from the callback argument,
                // so the images always match the page actually shown. Each end page swaps in the
                // "4" variant on one side only. The middle page uses the plain pair.
                if (contentPager.getCurrentItem() == 0) {

                    leftArrow.setImageResource(R.drawable.arrow4_left4);
                    rightArrow.setImageResource(R.drawable.arrow4_right);

                } else if (contentPager.getCurrentItem() == 2) {

                    leftArrow.setImageResource(R.drawable.arrow4_left);
                    rightArrow.setImageResource(R.drawable.arrow4_right4);

                } else {

                    leftArrow.setImageResource(R.drawable.arrow4_left);
                    rightArrow.setImageResource(R.drawable.arrow4_right);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // There are three pages at indices 0 to 2, and a limit of 2 pages on each side keeps all
        // of them attached whichever one is current. Without this, a page two steps away could be
        // torn down, and the tab views read in the layout listener might no longer be on screen.
        contentPager.setOffscreenPageLimit(2);
        // The dashboard opens on the last page, index 2, so the forward arrow starts at the end of
        // the range.
        contentPager.setCurrentItem(2);

        rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks count only while the arrow is VISIBLE. Hiding an arrow with INVISIBLE or
                // GONE turns it off without removing the listener.
                if (rightArrow.getVisibility() == View.VISIBLE) {

                    int currentTab = contentPager.getCurrentItem();

                    // ViewPager clamps the index to the adapter range, so tapping at the last page
                    // (2 + 1 = 3) leaves the pager on page 2 rather than failing.
                    contentPager.setCurrentItem(currentTab + 1);

                }

            }

        });

        leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (leftArrow.getVisibility() == View.VISIBLE) {

                    int currentTab = contentPager.getCurrentItem();
                    // The same clamping applies going back: from page 0, 0 - 1 = -1 stays on page
                    // 0.
                    contentPager.setCurrentItem(currentTab - 1);

                }

            }

        });

        basicLayout = findViewById(R.id.activity_basic_ll);

        // Exam data in the extras is forwarded only when a session exists. Without a session, the
        // extras are ignored here.
        if (!PrefsHelper.isSessionMissing()) {

            if (intentExtras != null) {

                // An azmoonID of -1, the default when the key is absent, means there is no exam to
                // resume.
                if (intentExtras.getInt("azmoonID", -1) != -1) {

                    Intent intent = new Intent(DashboardActivity.this, AzmoonActivity.class);

                    // Each extra is copied as read. Absent arrays and strings pass on as null, an
                    // absent CET as -1, absent longs as 0, and an absent isByIndex as false.
                    intent.putExtra("azmoonID", intentExtras.getInt("azmoonID", -1));
                    intent.putExtra("TmpAns", intentExtras.getStringArray("TmpAns"));
                    intent.putExtra("TMPDATA", intentExtras.getString("TMPDATA"));
                    intent.putExtra("qTXT", intentExtras.getStringArray("qTXT"));
                    intent.putExtra("qAnswers", intentExtras.getStringArray("qAnswers"));
                    intent.putExtra("qImgs", intentExtras.getStringArray("qImgs"));
                    intent.putExtra("CET", intentExtras.getInt("CET", -1));
                    intent.putExtra("ServerTime", intentExtras.getLong("ServerTime"));
                    intent.putExtra("azmoonStartTime", intentExtras.getLong("azmoonStartTime"));
                    intent.putExtra("azmoonFinishTime", intentExtras.getLong("azmoonFinishTime"));
                    intent.putExtra("isByIndex", intentExtras.getBoolean("isByIndex", false));
                    // Request code 1 identifies this launch when AzmoonActivity returns a result.
                    startActivityForResult(intent, 1);

                }

            }

        }

        dateSelector = findViewById(R.id.swipeSelector);
        faqButton = findViewById(R.id.swipeSelector_view);
        dateText = findViewById(R.id.swipeSelector_date);
        loadLayout = findViewById(R.id.activity_basic_load_ll);

        // loadingIndicator is assigned only in the else branch. When the exit rating flag is set,
        // it stays null, so any later use of it must check for that.
        if (PrefsHelper.getExitRatingFlag()) {

            setupSelector();

        } else {

            loadingIndicator = findViewById(R.id.activity_basic_load);
            loadingIndicator.show();

        }

        // Everything that reads views owned by the three tab fragments is wired here rather than
        // directly in onCreate. The fields it reads, such as resultsLayout, startLayout and
        // starLayout, are taken from the fragments only after the pager has gone through a layout
        // pass.
        contentPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout () {

                final DashboardTab1Fragment tab1 = (DashboardTab1Fragment)pagerAdapter.getItem(0);
                final DashboardTab2Fragment tab2 = (DashboardTab2Fragment)pagerAdapter.getItem(1);
                final DashboardTab3Fragment tab3 = (DashboardTab3Fragment)pagerAdapter.getItem(2);

                resultsLayout = tab1.resultsLayout;
                progressReportLayout = tab1.progressReportLayout;
                startLayout = tab2.startLayout;
                balanceText = tab2.remainTextView;
                autoNextCheckBox = tab2.autoNextCheckBox;

                if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {

                    // For these stores, the remaining-count row is hidden and both start-button
                    // layouts are forced visible.
                    tab2.remainLayout.setVisibility(View.GONE);
                    tab2.topStartButtonLayout.setVisibility(View.VISIBLE);
                    tab2.bottomStartButtonLayout.setVisibility(View.VISIBLE);

                }

                // The listener is attached before the stored value is restored. setChecked does
                // not fire an OnClickListener, so restoring the state does not write it back.
                autoNextCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PrefsHelper.putDataBoolean(getApplicationContext(), "goNextAzmoonQuestion", autoNextCheckBox.isChecked());
                    }

                });
                autoNextCheckBox.setChecked(PrefsHelper.getDataBoolean(getApplicationContext(), "goNextAzmoonQuestion", false));

                autoSizeText = tab2.info11Text;
                // Nine tab2 text views get uniform auto-size from 5sp to 12sp in 1sp steps. The
                // autoSizeText field ends up pointing at info33Text.
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info12Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info13Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info21Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info22Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info23Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info31Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info32Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                autoSizeText = tab2.info33Text;
                autoSizeText.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                autoSizeText.setAutoSizeTextTypeUniformWithConfiguration(5, 12, 1, TypedValue.COMPLEX_UNIT_SP);

                // balanceText is the only tab view checked for null here. The other views taken
                // from the fragments are used directly.
                if (balanceText != null)
                    balanceText.setText(PrefsHelper.getCachedCounter() + "");

                explanationLayout = tab3.explanationLayout;
                optionsLayout = tab3.optionsLayout;
                tableLayout = tab3.tableLayout;
                starLayout = tab3.starLayout;
                explanationQuestionText = tab3.explanationQuestionText;
                optionsQuestionText = tab3.optionsQuestionText;
                tableQuestionText = tab3.tableQuestionText;
                starQuestionText = tab3.starQuestionText;

                explanationQuestionText.setText(PrefsHelper.getBookExampleCount() + "");
                optionsQuestionText.setText( PrefsHelper.getChoiceQuestionCount() + "");
                tableQuestionText.setText( PrefsHelper.getTabloCount() + "");

                int starCount;

                // When canShowAds(true) holds, both counts are added. For example, 3 and 4 show as
                // 7. Otherwise only the count for false is shown.
                if ( PrefsHelper.canShowAds(true) )
                    starCount = PrefsHelper.countAllEntries(getApplicationContext(), true) + PrefsHelper.countAllEntries(getApplicationContext(), false);
                else
                    starCount = PrefsHelper.countAllEntries(getApplicationContext(), false);

                starQuestionText.setText(starCount + "");

                // The refresh button starts dataRunner only when a session exists. Without a
                // session, it shows a warning toast and starts no task.
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (!PrefsHelper.isSessionMissing()) {

                            if (dataRunner != null)
                                dataRunner.startTask();

                        } else {

                            notifier.showToast(DashboardActivity.this, "\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0637\u0644\u0627\u0639\u0627\u062a\u060c \u0641\u0642\u0637 \u0628\u0631\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u062b\u0628\u062a \u0646\u0627\u0645 \u0634\u062f\u0647 \u0645\u06cc \u0628\u0627\u0634\u062f.", "warning");

                        }

                    }

                });

                tab1.setResultsClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The results flow checks in this order: online and network available;
                        // then no session leads to login or register; then a blocked exit opens
                        // the results screen; otherwise a one-button notice is shown. Any offline
                        // or no-network case falls to the else branch and offers dataRunner.
                        if (!PrefsHelper.getUseCurrentTime() && isNetworkAvailable()) {

                            if (PrefsHelper.isSessionMissing()) {

                                // All dialog builders share the single dialog field. This guard
                                // keeps a second dialog from replacing the field while one is
                                // showing, so each dismiss call reaches the dialog it was created
                                // with.
                                if (isDialogShowing())
                                    return;

                                dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                                TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                                final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                                Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                                Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                                Button neutralButton = dialogView.findViewById(R.id.custom_dialog_btn3);
                                ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                                dialogIcon.setImageResource(R.drawable.alert_img_warning);
                                dialogTitle.setText("\u0644\u0637\u0641\u0627 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f");
                                dialogMessage.setPlainText("\u062f\u0648\u0633\u062a \u0639\u0632\u06cc\u0632\u060c \u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0627\u0631\u0646\u0627\u0645\u0647\u060c \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.");

                                negativeButton.setText("\u0628\u0631\u06af\u0634\u062a");
                                positiveButton.setText("\u0648\u0631\u0648\u062f");

                                neutralButton.setVisibility(View.VISIBLE);
                                neutralButton.setText("\u062b\u0628\u062a \u0646\u0627\u0645");

                                negativeButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();

                                    }

                                });
                                positiveButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();

                                        Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);

                                        // Index 0 of the stored credentials is read without a
                                        // length check, so loadEncodedCredentials must return at
                                        // least one element.
                                        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
                                        startActivity(intent);

                                    }

                                });
                                neutralButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {

                                        dialog.dismiss();

                                        Intent intent = new Intent(DashboardActivity.this, Register1Activity.class);

                                        startActivity(intent);

                                    }

                                });

                                // Outside touches do not close the dialog. The buttons remain the
                                // normal way to close it.
                                dialog.setCanceledOnTouchOutside(false);

                                // A transparent color clears the window's
                                // default background so only the custom_dialog layout's own
                                // drawing shows.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                dialog.setView(dialogView);

                                dialog.show();

                                return;

                            }

                            // When exit is blocked, the results screen opens directly with the
                            // exam dates, and no dialog is built.
                            if (PrefsHelper.isExitBlocked()) {

                                Intent intent = new Intent(DashboardActivity.this, NatayejActivity.class);

                                // examDates can be null here when the intent had no extras.
                                intent.putExtra("examdates", examDates);
                                startActivity(intent);

                                return;

                            }

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0639\u062f\u0645 \u0648\u062c\u0648\u062f \u06a9\u0627\u0631\u0646\u0627\u0645\u0647");
                            dialogMessage.setPlainText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0627\u0631\u0646\u0627\u0645\u0647 \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0622\u0632\u0645\u0648\u0646 \u062f\u0647\u06cc\u062f.");

                            positiveButton.setText("\u0628\u0627\u0634\u0647");
                            negativeButton.setVisibility(View.GONE);

                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                        } else {

                            // The offline branch uses CustomDialog rather than the shared dialog
                            // field. It applies the same isDialogShowing guard against stacking.
                            if( isDialogShowing() )
                                return;

                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlertWithTwoButtons("\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", "\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u062a\u0627\u06cc\u062c \u0622\u0632\u0645\u0648\u0646 \u0647\u0627 \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0627\u0644\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u0648\u06cc\u062f. \u0644\u0637\u0641\u0627 \u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u0637\u0645\u0626\u0646 \u0634\u0648\u06cc\u062f.", "\u062d\u0627\u0644\u062a \u0622\u0646\u0644\u0627\u06cc\u0646", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The online button starts dataRunner before the dialog is
                                    // dismissed. The task is null-checked, so a cleared runner
                                    // only closes the dialog.
                                    if (dataRunner != null)
                                        dataRunner.startTask();

                                    messageDialog.dismiss();
                                }

                            }, "\u0627\u0646\u0635\u0631\u0627\u0641", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    messageDialog.dismiss();
                                }

                            }, CustomDialog.AlertType.WIFI);

                        }

                    }

                });

                tab1.setProgressClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The progress flow checks in this order: offline mode first; then no
                        // session; then accounts where canShowAds(true) holds, where a blocked
                        // rating runs vipReportsRunner and otherwise a one-button notice is shown;
                        // then all other accounts get an upgrade prompt.
                        if (PrefsHelper.getUseCurrentTime()) {

                            if( !isDialogShowing() ) {

                                messageDialog = new CustomDialog(DashboardActivity.this);
                                messageDialog.showAlertWithTwoButtons("\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", "\u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647 \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0627\u0644\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u0648\u06cc\u062f. \u0644\u0637\u0641\u0627 \u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u0637\u0645\u0626\u0646 \u0634\u0648\u06cc\u062f.", "\u062d\u0627\u0644\u062a \u0622\u0646\u0644\u0627\u06cc\u0646", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (dataRunner != null)
                                            dataRunner.startTask();

                                        messageDialog.dismiss();
                                    }

                                }, "\u0627\u0646\u0635\u0631\u0627\u0641", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        messageDialog.dismiss();
                                    }

                                }, CustomDialog.AlertType.WIFI);

                            }

                            // This returns even when a dialog was already showing, so offline mode
                            // never falls through to the session checks.
                            return;

                        }

                        if (PrefsHelper.isSessionMissing()) {

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            Button neutralButton = dialogView.findViewById(R.id.custom_dialog_btn3);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0644\u0637\u0641\u0627 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f");
                            dialogMessage.setPlainText("\u062f\u0648\u0633\u062a \u0639\u0632\u06cc\u0632\u060c \u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647\u060c \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.");

                            negativeButton.setText("\u0628\u0631\u06af\u0634\u062a");
                            positiveButton.setText("\u0648\u0631\u0648\u062f");

                            neutralButton.setVisibility(View.VISIBLE);
                            neutralButton.setText("\u062b\u0628\u062a \u0646\u0627\u0645");

                            negativeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });
                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);

                                    intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
                                    startActivity(intent);

                                }

                            });
                            neutralButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, Register1Activity.class);

                                    startActivity(intent);

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                            return;

                        }

                        if (PrefsHelper.canShowAds(true)) {

                            // With the rate block set, reports load directly through
                            // vipReportsRunner, and no dialog is shown.
                            if (PrefsHelper.isRateBlocked()) {

                                if (vipReportsRunner != null)
                                    vipReportsRunner.startTask();

                                return;

                            }

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0639\u062f\u0645 \u0648\u062c\u0648\u062f \u0622\u0632\u0645\u0648\u0646 \u0648\u06cc\u0698\u0647");
                            dialogMessage.setPlainText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647\u060c \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0622\u0632\u0645\u0648\u0646 \u062f\u0647\u06cc\u062f.");

                            positiveButton.setText("\u0628\u0627\u0634\u0647");

                            // The second button is looked up late and only hidden. This notice has
                            // a single confirm button.
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            negativeButton.setVisibility(View.GONE);

                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                        } else {

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0639\u062f\u0645 \u062f\u0633\u062a\u0631\u0633\u06cc");
                            dialogMessage.setPlainText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647\u060c \u0628\u0627\u06cc\u062f \u0646\u0648\u0639 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0648\u06cc\u0698\u0647 \u0628\u0627\u0634\u062f.");

                            positiveButton.setText("\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628");
                            negativeButton.setText("\u0628\u0631\u06af\u0634\u062a");

                            // The upgrade button dismisses first, then opens UpgradeActivity.
                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, UpgradeActivity.class);

                                    startActivity(intent);

                                }

                            });
                            negativeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                        }

                    }

                });

                tab2.setStartClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The start flow checks in this order: offline mode; then no session; then
                        // a count below 1; then accounts where canShowAds(true) holds; then all
                        // remaining accounts get the trial dialog.
                        if (PrefsHelper.getUseCurrentTime()) {

                            if( !isDialogShowing() ) {

                                messageDialog = new CustomDialog(DashboardActivity.this);
                                messageDialog.showAlertWithTwoButtons("\u0639\u062f\u0645 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a", "\u062c\u0647\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u062c\u062f\u06cc\u062f \u0628\u0627\u06cc\u062f \u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0627\u0644\u062a \u0622\u0646\u0644\u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u0648\u06cc\u062f. \u0644\u0637\u0641\u0627 \u0627\u0632 \u0627\u062a\u0635\u0627\u0644 \u062f\u0633\u062a\u06af\u0627\u0647 \u062e\u0648\u062f \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u0637\u0645\u0626\u0646 \u0634\u0648\u06cc\u062f.", "\u062d\u0627\u0644\u062a \u0622\u0646\u0644\u0627\u06cc\u0646", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (dataRunner != null)
                                            dataRunner.startTask();

                                        messageDialog.dismiss();
                                    }

                                }, "\u0627\u0646\u0635\u0631\u0627\u0641", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        messageDialog.dismiss();
                                    }

                                }, CustomDialog.AlertType.WIFI);

                            }

                            // As in the progress flow, offline mode always stops here.
                            return;

                        }

                        if (PrefsHelper.isSessionMissing()) {

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);

                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            Button neutralButton = dialogView.findViewById(R.id.custom_dialog_btn3);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0644\u0637\u0641\u0627 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f");
                            dialogMessage.setPlainText("\u062f\u0648\u0633\u062a \u0639\u0632\u06cc\u0632\u060c \u062c\u0647\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0648 \u0648\u0631\u0648\u062f \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f.\n \u0628\u0627 \u062b\u0628\u062a \u0646\u0627\u0645\u060c \u06cc\u06a9 \u0622\u0632\u0645\u0648\u0646 \u0627\u0632 \u0645\u0627 \u0647\u062f\u06cc\u0647 \u0628\u06af\u06cc\u0631\u06cc\u062f!");

                            negativeButton.setText("\u0628\u0631\u06af\u0634\u062a");
                            positiveButton.setText("\u0648\u0631\u0648\u062f");
                            neutralButton.setVisibility(View.VISIBLE);
                            neutralButton.setText("\u062b\u0628\u062a \u0646\u0627\u0645");

                            negativeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });
                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);

                                    intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
                                    startActivity(intent);

                                }

                            });
                            neutralButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, Register1Activity.class);

                                    startActivity(intent);

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                            return;

                        }

                        // A count below 1 covers both zero and negative cached values. Either
                        // blocks a new exam and points to the upgrade screen.
                        if (PrefsHelper.getCachedCounter() < 1) {

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);

                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0646\u062f\u0627\u0634\u062a\u0646 \u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0632\u0645\u0648\u0646");
                            dialogMessage.setPlainText("\u0644\u0637\u0641\u0627 \u062c\u0647\u062a \u0634\u0631\u06a9\u062a \u062f\u0631 \u0622\u0632\u0645\u0648\u0646 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0631\u062a\u0642\u0627\u0621 \u062f\u0647\u06cc\u062f.");

                            negativeButton.setText("\u0628\u0631\u06af\u0634\u062a");
                            positiveButton.setText("\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628");

                            negativeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });
                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, UpgradeActivity.class);

                                    startActivity(intent);

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                        } else if (PrefsHelper.canShowAds(true)) {

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            JustifyTextView dialogMessage2 = dialogView.findViewById(R.id.custom_dialog_message2);
                            // The second message view is hidden in the layout by default and must
                            // be made visible before its text can be seen.
                            dialogMessage2.setVisibility(View.VISIBLE);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);

                            dialogTitle.setText("\u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u062c\u062f\u06cc\u062f");
                            // The text depends on the store. The GOLDENBAZAAR and GOLDENMYKET
                            // stores get the shorter confirmation. The others get the longer one,
                            // which mentions the unit that is used.
                            dialogMessage.setPlainText(PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET ? "\u0622\u06cc\u0627 \u0646\u0633\u0628\u062a \u0628\u0647 \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u062c\u062f\u06cc\u062f \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f" : "\u0628\u0627 \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u062c\u062f\u06cc\u062f \u06cc\u06a9 \u0648\u0627\u062d\u062f \u0627\u0632 \u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0645\u0627 \u06a9\u0633\u0631 \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u062f\u06cc\u062f. \u0622\u06cc\u0627 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f");
                            dialogMessage2.setPlainText("\u062a\u0648\u062c\u0647 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f \u0628\u0627 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646\u060c \u06cc\u06a9 \u0622\u0632\u0645\u0648\u0646 \u0645\u062a\u0641\u0627\u0648\u062a \u0648 \u062c\u062f\u06cc\u062f \u0645\u0637\u0627\u0628\u0642 \u0628\u0627 \u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u062f \u0647\u0627\u06cc \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0637\u0631\u0627\u062d\u06cc \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u062f\u06cc\u062f.");
                            negativeButton.setText("\u062e\u06cc\u0631");
                            positiveButton.setText("\u0628\u0644\u0647");

                            negativeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });

                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    // The dialog is dismissed before newAzmoonRunner starts, so it
                                    // is not left open while the task connects.
                                    dialog.dismiss();

                                    if (newAzmoonRunner != null)
                                        newAzmoonRunner.startTask();

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                        } else {

                            if (isDialogShowing())
                                return;

                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            final JustifyTextView dialogMessage2 = dialogView.findViewById(R.id.custom_dialog_message2);
                            dialogMessage2.setVisibility(View.VISIBLE);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            // The trial dialog is the only start dialog with a third button. It
                            // must be made visible, since the layout hides it by default.
                            Button upgradeButton = dialogView.findViewById(R.id.custom_dialog_btn3);

                            dialogTitle.setText("\u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u0622\u0632\u0645\u0627\u06cc\u0634\u06cc");
                            dialogMessage.setPlainText("\u0627\u06cc\u0646 \u0622\u0632\u0645\u0648\u0646 \u0641\u0642\u0637 \u0634\u0627\u0645\u0644 \u0633\u0648\u0627\u0644\u0627\u062a \u0631\u0627\u06cc\u06af\u0627\u0646 \u0645\u06cc \u0628\u0627\u0634\u062f. \u062c\u0647\u062a \u0627\u06cc\u062c\u0627\u062f \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0631\u062a\u0642\u0627\u0621 \u062f\u0647\u06cc\u062f.");
                            dialogMessage2.setPlainText("\u0628\u0627 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646\u060c \u06cc\u06a9 \u0622\u0632\u0645\u0648\u0646 \u0645\u062a\u0641\u0627\u0648\u062a \u0648 \u062c\u062f\u06cc\u062f \u0645\u0637\u0627\u0628\u0642 \u0628\u0627 \u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u062f \u0647\u0627\u06cc \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0637\u0631\u0627\u062d\u06cc \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u062f\u06cc\u062f.");
                            negativeButton.setText("\u0628\u0631\u06af\u0634\u062a");
                            positiveButton.setText("\u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646");
                            upgradeButton.setVisibility(View.VISIBLE);
                            upgradeButton.setText("\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc");

                            negativeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });
                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    // The trial and full paths start the same newAzmoonRunner.
                                    // What differs between them is only the dialog text and the
                                    // extra upgrade button.
                                    if (newAzmoonRunner != null)
                                        newAzmoonRunner.startTask();

                                }

                            });
                            upgradeButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                    Intent intent = new Intent(DashboardActivity.this, UpgradeActivity.class);

                                    startActivity(intent);

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.setView(dialogView);

                            dialog.show();

                        }

                    }

                });

                // The four tab3 entries each start their own runner. Every start is null-checked,
                // so a cleared runner turns the tap into a no-op.
                tab3.setTableClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (tablosRunner != null)
                            tablosRunner.startTask();

                    }

                });
                tab3.setOptionsClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (soalatRunner != null)
                            soalatRunner.startTask();

                    }

                });
                tab3.setExplanationClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (nsKetabRunner != null)
                            nsKetabRunner.startTask();

                    }

                });
                tab3.setStarClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (starsRunner != null)
                            starsRunner.startTask();

                    }

                });

                // Any dialog still open from earlier is dismissed before a startup notice may be
                // created, so the notice does not stack on top of an old dialog.
                dismissDialogs();

                // Only one startup notice is shown per run. The branches are checked in a fixed
                // priority: server flag, then the three persisted upgrade booleans, then the
                // upgrade flag, then the big-sale check. A lower branch waits until every higher
                // one is cleared.
                if ( PrefsHelper.getServerFlag() ) {
                    // The server flag is cleared before any dialog is built, so this notice
                    // appears once even if the layout listener runs again.
                    PrefsHelper.setServerFlag(false);

                    if ( !PrefsHelper.isSessionMissing() ) {

                        if ( PrefsHelper.getPurchaseFlag() ) {
                            // The purchase flag is cleared the same way, before the message is
                            // built, so a success dialog is not shown twice for one purchase.
                            PrefsHelper.setPurchaseFlag(false);

                            String message = "\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f.\n" +
                                    "\u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0645\u0646\u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.\n";

                            // A positive status adds a third line that includes the amount. Status
                            // is reset to 0 right after, so the amount is reported once. For
                            // example, a status of 5000 produces the extra line with "5000" and
                            // then becomes 0.
                            if ( PrefsHelper.getStatus() > 0 ) {
                                message = "\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f.\n" +
                                        "\u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0645\u0646\u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.\n" +
                                        "\u0645\u0628\u0644\u063a " + PrefsHelper.getStatus() + " \u062a\u0648\u0645\u0627\u0646 \u0628\u0647 \u0627\u0639\u062a\u0628\u0627\u0631 \u0647\u062f\u06cc\u0647 \u0634\u0645\u0627 \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f \u06a9\u0647 \u0628\u0631\u0627\u06cc \u062e\u0631\u06cc\u062f \u0647\u0627\u06cc \u0628\u0639\u062f\u06cc \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0622\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.";

                                PrefsHelper.setStatus(0);
                            }

                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlert("\u062a\u0628\u0631\u06cc\u06a9 !", message, "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    messageDialog.dismiss();
                                    // Clearing UpgradeSuccess here stops the separate
                                    // UpgradeSuccess branch below from showing a second success
                                    // dialog on a later launch.
                                    PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeSuccess", false);

                                }
                            }, CustomDialog.AlertType.OK);

                        } else {

                            // Both persisted upgrade-result booleans are cleared before this
                            // dialog. Because the server already reported no change for a
                            // signed-in user, the stale UpgradeunFail or UpgradeUnVerifid notices do
                            // not appear afterwards.
                            PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeunFail", false);
                            PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeUnVerifid", false);

                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlertWithTwoButtons("\u0639\u062f\u0645 \u062a\u063a\u06cc\u06cc\u0631", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062a\u063a\u06cc\u06cc\u0631\u06cc \u062f\u0631 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.\n" +
                                    "\u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627: " + PrefsHelper.getRemainingDays() + " \u0631\u0648\u0632\n" +
                                    "\u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0645\u0627: " + PrefsHelper.getCachedCounter() + "\n" +
                                    "\u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u062e\u0631\u06cc\u062f \u06a9\u0631\u062f\u0647 \u0627\u06cc\u062f \u0648\u0644\u06cc \u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u0627\u0639\u0645\u0627\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0628\u0646\u062f\u06cc\u062f \u0648 \u0645\u062c\u062f\u062f\u0627 \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f \u0648 \u06cc\u0627 \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u062d\u0627\u0635\u0644 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f.", "\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    messageDialog.dismiss();

                                    if (dataRunner != null)
                                        dataRunner.startTask();

                                }
                            }, "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    messageDialog.dismiss();

                                }
                            }, CustomDialog.AlertType.WARNING);

                        }

                    } else {

                        messageDialog = new CustomDialog(DashboardActivity.this);
                        messageDialog.showAlertWithTwoButtons("\u0648\u0631\u0648\u062f \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0644\u0637\u0641\u0627 \u0627\u0628\u062a\u062f\u0627 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n\u062a\u0648\u062c\u0647: \u0628\u0639\u062f \u0627\u0632 \u0648\u0631\u0648\u062f\u060c \u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u0645\u06cc\u062a\u0648\u0627\u0646\u06cc\u062f \u062f\u0631 \u062c\u062f\u0648\u0644 \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0645\u0646\u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.", "\u0648\u0631\u0648\u062f", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messageDialog.dismiss();

                                Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);

                                intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);

                                startActivity(intent);
                            }
                        }, "\u0628\u0631\u06af\u0634\u062a", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messageDialog.dismiss();
                            }
                        }, CustomDialog.AlertType.WARNING);

                    }

                } else if ( PrefsHelper.getDataBoolean(DashboardActivity.this, "UpgradeSuccess", false) ) {

                    messageDialog = new CustomDialog(DashboardActivity.this);
                    messageDialog.showAlert("\u062a\u0628\u0631\u06cc\u06a9 !", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u0634\u062f. \u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0631\u0627 \u0627\u0632 \u0645\u0646\u0648\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.", "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            messageDialog.dismiss();
                            // The UpgradeSuccess flag is cleared only from this button's handler.
                            // Until that button is tapped, the branch matches again on every later
                            // onCreate.
                            PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeSuccess", false);

                        }
                    }, CustomDialog.AlertType.OK);

                } else if ( PrefsHelper.getDataBoolean(DashboardActivity.this, "UpgradeUnVerifid", false) ) {

                    messageDialog = new CustomDialog(DashboardActivity.this);
                    messageDialog.showAlert("\u0639\u062f\u0645 \u062a\u0627\u06cc\u06cc\u062f \u062e\u0631\u06cc\u062f", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u0627\u0632 \u0637\u0631\u0641 \u0627\u067e \u0627\u0633\u062a\u0648\u0631 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062e\u0631\u06cc\u062f \u062e\u0648\u062f \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f.", "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            messageDialog.dismiss();
                            // The same rule applies to UpgradeUnVerifid: it is reset only when
                            // this button is tapped.
                            PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeUnVerifid", false);

                        }
                    }, CustomDialog.AlertType.WARNING);

                } else if ( PrefsHelper.getDataBoolean(DashboardActivity.this, "UpgradeunFail", false) ) {

                    messageDialog = new CustomDialog(DashboardActivity.this);
                    messageDialog.showAlert("\u062e\u0637\u0627 \u062f\u0631 \u062a\u06a9\u0645\u06cc\u0644 \u0641\u0631\u0627\u06cc\u0646\u062f \u062e\u0631\u06cc\u062f", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062e\u0637\u0627\u06cc\u06cc \u0628\u0647 \u0647\u0646\u06af\u0627\u0645 \u062a\u06a9\u0645\u06cc\u0644 \u062e\u0631\u06cc\u062f \u0642\u0628\u0644\u06cc \u0634\u0645\u0627 \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u0645\u0627 \u0646\u06af\u0631\u0627\u0646 \u0646\u0628\u0627\u0634\u06cc\u062f\u060c \u0627\u06cc\u0646 \u0645\u0634\u06a9\u0644 \u0645\u0648\u0642\u062a\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f \u0648 \u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0631\u0631\u0633\u06cc \u0645\u062c\u062f\u062f \u0627\u0646\u062c\u0627\u0645 \u062f\u0647\u06cc\u062f.\n"
                            + "\u062f\u0631 \u0635\u0648\u0631\u062a \u062a\u06a9\u0631\u0627\u0631 \u0627\u06cc\u0646 \u062e\u0637\u0627\u060c \u0628\u0631 \u0631\u0648\u06cc \u0622\u06cc\u06a9\u0648\u0646 \u0632\u06cc\u0631 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f." +
                            "\u0627\u06af\u0631 \u0647\u0645\u0686\u0646\u0627\u0646 \u0627\u06cc\u0646 \u0631\u0648\u0646\u062f \u0627\u062f\u0627\u0645\u0647 \u062f\u0627\u0634\u062a \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f", "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            messageDialog.dismiss();
                            // The same rule applies to this key: it is reset only from this
                            // button.
                            PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeunFail", false);

                        }
                    }, CustomDialog.AlertType.WARNING);
                    messageDialog.setBottomIcon(R.drawable.ic_autorenew_black_50dp);

                } else if ( PrefsHelper.getUpgradeFlag() ) {
                    // The flag is cleared before plansRunner starts, so a failing or slow task
                    // does not start again on the next layout.
                    PrefsHelper.setUpgradeFlag(false);

                    if (plansRunner != null)
                        plansRunner.startTask();

                } else if ( !PrefsHelper.canShowAds(false) && PrefsHelper.shouldShowBigSale(getApplicationContext(), false) ) {

                    showBigSaleDialog();

                }

                // This is set only after every tab listener is attached. Code that checks
                // dataLoaded can rely on the tab views and click handlers being in place when it
                // is true.
                dataLoaded = true;
                // The listener removes itself only after all wiring and the startup notice are
                // done, so that work runs once per onCreate. If anything above throws first, the
                // listener stays registered and the whole block runs again on the next layout.
                contentPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }

        });

    }

    /**
     * This callback is invoked with the task's type when a task begins connecting.
     */
    public interface TaskStartListener {

        void onConnecting(TaskType taskType);

    }

    /**
     * This callback is invoked with the task's type when a task finishes, together with its
     * Boolean outcome.
     */
    public interface TaskResultListener {

        void onTaskResult(TaskType taskType, Boolean result);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A progress dialog left over from before the activity was hidden is closed on return.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT, false);

        // The true argument is passed on every resume, including the first one after creation.
        refreshDashboard(true);



        // At most one prompt per resume, and only once data has loaded and no other dialog is
        // showing. The rate dialog takes priority over the big-sale dialog.
        if (dataLoaded && !isDialogShowing()) {
            if (PrefsHelper.shouldShowRateDialog(this)) {
                showSurveyDialog();
            } else if (!PrefsHelper.canShowAds(false) && PrefsHelper.shouldShowBigSale(getApplicationContext(), false)) {
                showBigSaleDialog();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Nothing of a pending task may reach the closed screen.
        cancelAllTasks();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * cancels all running tasks
     */
    public void cancelAllTasks() {
        if (nsKetabRunner != null)
            nsKetabRunner.cancelTask();
        if (soalatRunner != null)
            soalatRunner.cancelTask();
        if (tablosRunner != null)
            tablosRunner.cancelTask();
        if (starsRunner != null)
            starsRunner.cancelTask();
        if (newAzmoonRunner != null)
            newAzmoonRunner.cancelTask();
        if (azmoonDataRunner != null)
            azmoonDataRunner.cancelTask();
        if (vipReportsRunner != null)
            vipReportsRunner.cancelTask();
        if (lastNewsRunner != null)
            lastNewsRunner.cancelTask();
        if (dataRunner != null)
            dataRunner.cancelTask();
        if (plansRunner != null)
            plansRunner.cancelTask();
    }

    /**
     * One runner per TaskType. It owns the timeout, the retry counting and the error dialogs for
     * the AsyncTask it starts. A retryCount of -1 means no counted attempt yet. startTask raises
     * it to 0 on the first attempt made with a network, and any success resets it to -1.
     */
    public class ServerTask {
        public ServerTask(TaskType type) {
            taskType = type;
            // Handler() binds to the looper of the constructing thread. The runners are built as
            // activity fields, so the timeout runs on the same thread as the dialogs it shows.
            handler = new Handler();
            retryCount = -1;
            // Runs when the task times out: shows an error dialog or retries the task.
            timeoutRunnable = new Runnable() {
                public void run() {
                    // The stalled task is cancelled before anything else, so a late result cannot
                    // arrive after the retry or the dialog below.
                    cancelTask();
                    // News loading never shows a dialog or progress here. It always falls through
                    // to a silent restart.
                    if (type != TaskType.loadLastNews) {
                        // With retryCount 0 (first attempt), any type except newAzmoonTask skips
                        // the dialogs and retries automatically once. newAzmoonTask always gets a
                        // dialog instead.
                        if (retryCount != 0 || type == TaskType.newAzmoonTask) {
                            // Attempts 1 to 4, and every newAzmoonTask timeout, offer a manual
                            // retry. Any other count, including -1 when the first start found no
                            // network, leads to the contact dialog.
                            if ((retryCount >= 1 && retryCount <= 4) ||
                                    type == TaskType.newAzmoonTask) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Clears any other open dialog so that messageDialog refers only
                                // to the one created next.
                                dismissDialogs();
                                messageDialog = new CustomDialog(DashboardActivity.this);
                                messageDialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                                        "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.", "تلاش مجدد", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                // A manual retry goes through startTask, so
                                                // retryCount is raised again and the next timeout
                                                // may reach the contact branch.
                                                startTask();
                                            }
                                        }, "انصراف", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }, CustomDialog.AlertType.CROSS);
                            } else {
                                // Reached with retryCount above 4 or below 0. It offers the
                                // contact screen instead of another retry.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                dismissDialogs();
                                messageDialog = new CustomDialog(DashboardActivity.this);
                                messageDialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                                        "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید."
                                        , "تماس با ما", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                Intent intent = new Intent(DashboardActivity.this, ContactUsActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(intent);
                                            }
                                        }, "انصراف", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }, CustomDialog.AlertType.CROSS);
                            }
                            // A dialog was shown, so the task is not restarted until the user asks
                            // for it.
                            return;
                        }
                        // If sessionRestored is set, the automatic retry runs without a progress
                        // message and the flag is cleared. Only the first timeout after it was set
                        // is silent.
                        if (!sessionRestored) {
                            showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                        } else {
                            sessionRestored = false;
                        }
                    }
                    // Automatic restart. Only first-attempt timeouts of most types and every news
                    // timeout reach this line.
                    startTask();
                }
            };
        }

        /**
         * Removes any pending timeout and posts it to run at once, not after a delay. This forces
         * the cancel-and-retry path immediately. Nothing is posted while paused is set.
         */
        public void rescheduleTimeout() {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
                if (!paused) {
                    handler.post(timeoutRunnable);
                }
            }
        }


        private NsKetabTask ketabTask;
        SoalatChaharGozineiTask choiceTask;
        TablosTask tablosTask;
        StarsTask starsTask;
        NewAzmoonTask newAzmoonTask;
        AzmoonDataTask azmoonDataTask;
        VipReportsTask vipReportsTask;
        LastNewsTask lastNewsTask;
        DataTask dataTask;
        GetPlansTask plansTask;
        SubmitCommentTask commentTask;

        private TaskType taskType;
        Runnable timeoutRunnable;
        Handler handler;
        Boolean paused = false;
        int retryCount = -1;
        int retryIntervalMs = 15000;
        int timeoutMs = 15000;
        int extendedTimeoutMs = 20000;

        /**
         * Starts, or restarts, this runner's task. The timeout is posted from each task's start
         * callback, so the countdown begins when the task reports it is connecting, not here.
         */
        public void startTask() {
            // Attempts made without a network are not counted, so being offline does not push the
            // count toward the contact dialog.
            if (isNetworkAvailable()) {
                retryCount = retryCount + 1;
            }

            // Every type except loadLastNews stops all runners first, including the news runner,
            // so only one of them is in flight. News loading only replaces its own task and can
            // run beside the others.
            if (taskType != TaskType.loadLastNews)
                cancelAllTasks();
            else
                cancelTask();

            if (handler == null) {
                handler = new Handler();
            }

            switch (taskType) {
                case nsKetabTask:
                    ketabTask = new NsKetabTask();
                    ketabTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {

                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    ketabTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    // Runs on the thread pool so this task does not wait behind other AsyncTasks
                    // on the default serial executor.
                    ketabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case soalatChaharGozineiTask:
                    choiceTask = new SoalatChaharGozineiTask();
                    choiceTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    choiceTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    choiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case tablosTask:
                    tablosTask = new TablosTask();
                    tablosTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    tablosTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    tablosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case starsTask:
                    starsTask = new StarsTask();
                    starsTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    starsTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    starsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case newAzmoonTask:
                    newAzmoonTask = new NewAzmoonTask();
                    newAzmoonTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            // newAzmoonTask alone waits extendedTimeoutMs (20000 ms) instead of
                            // timeoutMs (15000 ms).
                            handler.postDelayed(timeoutRunnable, extendedTimeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    newAzmoonTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    newAzmoonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case azmoonDataTask:
                    azmoonDataTask = new AzmoonDataTask();
                    azmoonDataTask.setPreExecuteListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            // This type reports through a pre-execute listener, not a start
                            // listener. The timeout is armed from that callback.
                            showProgress("در حال دریافت سوالات...", true);
                        }
                    });
                    azmoonDataTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    azmoonDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case vipReportsTask:
                    vipReportsTask = new VipReportsTask();
                    vipReportsTask.setPreExecuteListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    vipReportsTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    vipReportsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case dataTask:
                    dataTask = new DataTask();
                    dataTask.setPreExecuteListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    dataTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            // dataTask, getPlans and submitComment dismiss the progress dialog on
                            // every result. The other types dismiss it here only on failure.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (success) {
                                retryCount = -1;
                            }
                        }
                    });
                    dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case getPlans:
                    plansTask = new GetPlansTask();
                    plansTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    plansTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (success) {
                                retryCount = -1;
                            }
                        }
                    });
                    plansTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case submitComment:
                    commentTask = new SubmitCommentTask();
                    commentTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            // Sending a message shows its progress with false as the second
                            // argument. The fetch types pass true.
                            showProgress("در حال ارسال پیام...", false);
                        }
                    });
                    commentTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (success) {
                                retryCount = -1;
                            }
                        }
                    });
                    commentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case loadLastNews:
                    final LastNewsTask newsTask = lastNewsTask = new LastNewsTask();
                    lastNewsTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            // The timeout grows by retryIntervalMs per attempt, capped after 4
                            // attempts. For example, attempt 0 gives 10000 ms, attempt 2 gives
                            // 10000 + 15000 * 2 = 40000 ms, and attempt 6 or later gives 10000 +
                            // 15000 * 4 = 70000 ms.
                            int timeout = 10000 + (retryIntervalMs * ((retryCount > 4) ? 4 : retryCount));
                            handler.postDelayed(timeoutRunnable, timeout);
                            // Passes the current attempt number to the task itself.
                            lastNewsTask.setRetryCount(retryCount);
                        }
                    });
                    lastNewsTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                // A cancelled run is taken back out of the count, so cancellations
                                // do not lengthen the next timeout. The run that reports is asked,
                                // not the newest one, which may already have replaced it.
                                if (newsTask.isCancelled()) {
                                    retryCount = retryCount - 1;
                                } else {
                                    // Any other failure retries at once through the timeout path
                                    // instead of waiting for the delay.
                                    rescheduleTimeout();
                                }
                            }
                        }
                    });
                    lastNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }

        }

        /**
         * Only the first non-null task field in this order is cancelled. startTask only ever
         * assigns the field that matches taskType, so for a runner used only through startTask
         * that is its own task. cancel(true) also interrupts the worker thread if it is running.
         */
        public void cancelTask() {
            if (ketabTask != null) {
                ketabTask.cancel(true);
            }
            else if (choiceTask != null) {
                choiceTask.cancel(true);
            }
            else if (tablosTask != null) {
                tablosTask.cancel(true);
            }
            else if (starsTask != null) {
                starsTask.cancel(true);
            }
            else if (newAzmoonTask != null) {
                newAzmoonTask.cancel(true);
            }
            else if (azmoonDataTask != null) {
                azmoonDataTask.cancel(true);
            }
            else if (vipReportsTask != null) {
                vipReportsTask.cancel(true);
            }
            else if (dataTask != null) {
                dataTask.cancel(true);
            }
            else if (lastNewsTask != null) {
                lastNewsTask.cancel(true);
            }
            else if (commentTask != null) {
                commentTask.cancel(true);
            }
            else if (plansTask != null) {
                plansTask.cancel(true);
            }
            // Drops the pending timeout so a cancelled task does not later trigger a retry or an
            // error dialog.
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    }

    private class SubmitCommentTask extends AsyncTask<Void, Void, Void> {
        int resultCode;

        @Override
        protected Void doInBackground(Void... params) {
            // Result codes: 1 means the call did not complete, including a "refused" message; 0
            // unauthorized, 2 sent, 3 rejected, 4 session expired, 8 timed out, 9 no network.
            resultCode = 1;
            if (isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    boolean commentResult = client.submitComment(PrefsHelper.getRatingMsg(DashboardActivity.this));
                    if (commentResult) {
                        resultCode = 2;
                        // The stored rating message is cleared only after a confirmed send, so a
                        // failed send keeps it for the retry.
                        PrefsHelper.setRatingMsg(DashboardActivity.this, "");
                    }else {
                        resultCode = 3;
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused"));
                    else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (e.getMessage().contains("expired")) {
                        // The session is restored here on the background thread, and code 4 then
                        // lets the user retry through the access dialog.
                        restoreSession(client);
                        resultCode = 4;
                    } else if (e.getMessage().contains("timed out")) {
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

        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (resultListener != null) {
                // Only code 2 counts as success for the listener.
                resultListener.onTaskResult(TaskType.submitComment, (resultCode == 2));
            }

            switch (resultCode) {
                case 0:
                    logOut();
                    break;
                // Codes 1 and 3 rerun the callback at once without any dialog.
                case 1:
                    if (submitCallback != null) {
                        submitCallback.startTask();
                    }
                    break;
                case 2:
                    notifier.showToast(DashboardActivity.this, "پیغام شما ارسال شد. با تشکر", "okey");
                    break;
                case 3:
                    if (submitCallback != null) {
                        submitCallback.startTask();
                    }
                    break;
                case 4:
                    showAccessDenied(submitCallback);
                    break;
                case 8:
                    showServerError(submitCallback);
                    break;
                case 9:
                    showInternetError(submitCallback);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && submitCallback.commentTask == this) {
                resultListener.onTaskResult(TaskType.submitComment, false);
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) {
                startListener.onConnecting(TaskType.submitComment);
            }
        }
    }

    private class GetPlansTask extends AsyncTask<Void, Void, Void> {
        int resultCode;

        @Override
        protected Void doInBackground(Void... params) {
            resultCode = 1;
            if (isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    // The reply is split on "|". Fewer than two parts gives code 3, which reruns
                    // the callback instead of opening the purchase screen.
                    plans = client.getPlans().split("\\|");
                    if (plans.length > 1) resultCode = 2;
                    else resultCode = 3;
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused"));
                    else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (e.getMessage().contains("expired")) {
                        restoreSession(client);
                        resultCode = 4;
                    } else if (e.getMessage().contains("timed out")) {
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

        private TaskResultListener resultListener;
        private TaskStartListener startListener;
        String[] plans = new String[0];

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (resultListener != null) {
                // Codes 2 and 3 both count as success for the listener, even though 3 leads to a
                // retry.
                resultListener.onTaskResult(TaskType.getPlans, ((resultCode == 2) || (resultCode == 3)));
            }

            switch (resultCode) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (plansRunner != null) {
                        plansRunner.startTask();
                    }
                    break;
                case 2:
                    Intent goShopping = new Intent(DashboardActivity.this, KharidActivity.class);
                    // The split plan strings go to KharidActivity under the "plans" extra.
                    goShopping.putExtra("plans", plans);
                    startActivity(goShopping);
                    break;
                case 3:
                    if (plansRunner != null) {
                        plansRunner.startTask();
                    }
                    break;
                case 4:
                    showAccessDenied(plansRunner);
                    break;
                case 8:
                    showServerError(plansRunner);
                    break;
                case 9:
                    showInternetError(plansRunner);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && plansRunner.plansTask == this) {
                resultListener.onTaskResult(TaskType.getPlans, false);
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) {
                startListener.onConnecting(TaskType.getPlans);
            }
        }
    }

    public class LastNewsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // The stored news is used only when it is non-empty; otherwise the network fetch is
            // tried even when offline.
            if (PrefsHelper.getUseCurrentTime() || !isNetworkAvailable()) {
                if (!PrefsHelper.getAppString(getApplicationContext(), "lastNews", "").equals("")) {
                    return PrefsHelper.getLastNews();
                }
            }

            BufferedReader reader = null;
            try {
                // waits longer with each retry, at most four steps
                Thread.sleep(retryDelayMs * ((retryCount > 4) ? 4 : retryCount));
                URL url = new URL(ApiConfig.getChannel().getProtocol(), ApiConfig.getChannel().getHost(), ApiConfig.getChannel().getPort(), "/lastnews/7.12");
                URLConnection con = url.openConnection();

                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line;
                while((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
            } catch (InterruptedException | MalformedURLException e) {
            } catch  (IOException e) {
                System.out.println(e.getCause());
            } catch (Exception ignore) {
            } finally {
                try {
                    if(reader != null) reader.close();
                } catch (Exception ignore) {}
            }

            return result;
        }

        private TaskResultListener resultListener;
        private TaskStartListener startListener;
        /**
         * The wait before a fetch is retryDelayMs times the retry count capped at 4. Count 0 means
         * no wait, count 2 waits 30000 ms, and any count above 4 waits 60000 ms.
         */
        int retryDelayMs = 15 * 1000;
        int retryCount = 0;

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // An empty download falls back to the stored news. The result is then stored, even if
            // empty, so it replaces the cache.
            if (result.equals("")) {
                String local = PrefsHelper.getAppString(getApplicationContext(), "lastNews", "");
                if (!local.equals("")) result = local;
            }

            PrefsHelper.setLastNews(result);
            newsItems = result.split("\\<br>");

            if (resultListener != null) {
                // Success means at least four "<br>"-separated items, the number the selector is
                // filled with.
                resultListener.onTaskResult(TaskType.loadLastNews, ((newsItems.length >= 4)));
            }

            // Below four items nothing is shown and the loading indicator stays visible; the
            // listener above reports failure for the same case.
            if (newsItems.length >= 4) {
                loadingIndicator.hide();
                loadLayout.setVisibility(View.GONE);

                // Each news item holds "|"-separated fields: 0 goes to the selector item, 1 is the
                // link opened on tap, 2 is a "yyyy-MM-dd HH:mm:ss" date, and 3 goes to the
                // selector item with the encoded ellipsis replaced.
                String item0 [] = newsItems[3].split("\\|");
                String item1 [] = newsItems[2].split("\\|");
                String item2 [] = newsItems[1].split("\\|");
                String item3 [] = newsItems[0].split("\\|");

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date newsDate = format.parse(item3[2]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(newsDate);

                    PersianDate psDate = new PersianDate(calendar.get(Calendar.YEAR),
                            (calendar.get(Calendar.MONTH) + 1),
                            calendar.get(Calendar.DAY_OF_MONTH));

                    dateText.setText(PersianCalendar.gregorianToPersian(psDate).toString());

                    // Selector position p shows newsItems[3-p]: position 0 is newsItems[3] and
                    // position 3 is newsItems[0]. The click and page listeners use the same 3-p
                    // mapping, however many items the feed holds.
                    dateSelector.setItems(
                            new com.tellevex.swipeselector.SwipeItem("0", item0[0], item0[3].replace("&#8230;", "...")),
                            new com.tellevex.swipeselector.SwipeItem("1", item1[0], item1[3].replace("&#8230;", "...")),
                            new com.tellevex.swipeselector.SwipeItem("2", item2[0], item2[3].replace("&#8230;", "...")),
                            new com.tellevex.swipeselector.SwipeItem("3", item3[0], item3[3].replace("&#8230;", "...")));

                    // Position 3 is newsItems[0], the item whose date was just written to
                    // dateText, so the label and selection start out matching.
                    dateSelector.selectItemAt(3);
                } catch (Exception e) {}

                faqButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is read when the tap happens, so the link opened later matches
                        // the item shown at that moment.
                        final String currentNewsId = dateSelector.getSelectedItem().getValue();

                        // A tap that followed a swipe, or a tap while a dialog is already open,
                        // opens nothing.
                        if (!touchMoved && !isDialogShowing()) {
                            dialog = new AlertDialog.Builder(DashboardActivity.this).create();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button leftButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button rightButton = dialogView.findViewById(R.id.custom_dialog_btn2);

                            dialogTitle.setText("مشاهده خبر");
                            dialogMessage.setPlainText("آیا مایل به مشاهده این خبر در مرورگر خود می باشید؟");

                            leftButton.setText("بله");
                            rightButton.setText("خیر");

                            rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            leftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The tapped item's id is turned back into its index with the
                                    // 3-id mapping; for example, id "1" opens the link in field 1
                                    // of newsItems[2].
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsItems[(3 - Integer.parseInt(currentNewsId))].split("\\|")[1]));
                                    if (webIntent.resolveActivity(getPackageManager()) != null) startActivity(webIntent);
                                    else notifier.showToast(DashboardActivity.this, "مرورگری بر روی دستگاه شما نصب نیست", "warning");
                                }
                            });

                            // The dialog closes only through its buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            // A transparent window lets the inflated layout draw its own
                            // background.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.setView(dialogView);
                            dialog.show();
                        }
                    }
                });

                faqButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A horizontal move of 10 px or more from the down position marks the
                        // gesture as a swipe, which suppresses the click handler.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (!touchMoved && Math.abs(event.getX() - touchDownX) >= 10) touchMoved = true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchDownX = (int) event.getX();
                            touchMoved = false;
                        }
                        // Every event is forwarded so the selector can page, and returning false
                        // lets the view still deliver the click.
                        dateSelector.dispatchTouchEvent(event);
                        return false;
                    }
                });

                dateSelector.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {}

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date newsDate = format.parse(newsItems[(3 - position)].split("\\|")[2]);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(newsDate);

                            PersianDate psDate = new PersianDate(calendar.get(Calendar.YEAR),
                                    (calendar.get(Calendar.MONTH) + 1),
                                    calendar.get(Calendar.DAY_OF_MONTH));

                            dateText.setText(PersianCalendar.gregorianToPersian(psDate).toString());

                        } catch (ParseException e) {
                            // An unparsable date leaves the previous date text in place.
                            return;
                        }
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null) {
                resultListener.onTaskResult(TaskType.loadLastNews, false);
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) {
                startListener.onConnecting(TaskType.loadLastNews);
            }
        }
    }

    public class DataTask extends AsyncTask<Void, Void, Void> {
        private TaskResultListener resultListener;
        private TaskStartListener preExecuteListener;
        String[] dts=new String[0];
        int resultCode;
        boolean wasOffline=false,capacityGrew=false,upgraded=false;
        String message="کاربر گرامی، ";
        int days=0;int counter=0;int daysLeft=0;int capacity=0;
        // Background Computation
        @Override
        protected Void doInBackground(Void... params) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
            } else {
                final ExamServiceClient rpc = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    days=PrefsHelper.getRemainingDays();
                    counter=PrefsHelper.getCachedCounter();
                    daysLeft=PrefsHelper.getCachedDaysLeft();
                    capacity=PrefsHelper.getCachedCapacity();
                    if (PrefsHelper.isSessionMissing()) {
                        String response = rpc.getDataInfo();
                        PrefsHelper.putDataString(getApplicationContext(),"tmpUS", response);
                        dts = response.split("\\|");
                        PrefsHelper.setValues(dts);
                        PrefsHelper.setUseCurrentTime(false);
                        if (PrefsHelper.needsDataRefresh(getApplicationContext(),false)) {
                            PrefsHelper.setTablos(rpc.getSignByCat(0));
                            PrefsHelper.setNsKetab(rpc.getBookExamples());
                            PrefsHelper.setNsCGozinei(rpc.getQuestionByCat(0));
                            PrefsHelper.setCats(rpc.getCategories());
                            PrefsHelper.putDataString(getApplicationContext(), "lastLoadDate", dts[3]);
                        }
                    } else {
                        String response=rpc.getUserStatus(true);
                        PrefsHelper.putDataString(getApplicationContext(),"tmpUS", response);
                        dts = response.split("\\|");
                        PrefsHelper.setUseCurrentTime(false);
                        if (dts.equals(null)) {
                            return null;
                        }
                        else {
                            PrefsHelper.setValues(dts);
                        }
                        PrefsHelper.putDataBoolean(getApplicationContext(),"WasPremium",PrefsHelper.canShowAds(true));
                        switch (dts[2]){
                            case "1":
                                if (PrefsHelper.needsDataRefresh(getApplicationContext(),false) || daysLeft != PrefsHelper.getCachedDaysLeft()) {
                                    PrefsHelper.setTablos(rpc.getSignByCat(0));
                                    PrefsHelper.setNsKetab(rpc.getBookExamples());
                                    PrefsHelper.setNsCGozinei(rpc.getQuestionByCat(0));
                                    PrefsHelper.setCats(rpc.getCategories());
                                    PrefsHelper.putDataString(getApplicationContext(), "lastLoadDate", dts[20]);
                                }
                                examDates = rpc.getUserExamDates();
                                PrefsHelper.setExamDates(examDates);
                                if (!dts[1].equals("-1")) {
                                    tempAnswerParts = rpc.getTempAnswers().split("\\_");
                                    tempAnswers = tempAnswerParts[0].split("\\|");}
                                break;
                        }

                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        resultCode = 1;
                    } else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (e.getMessage().contains("expired")) {
                        restoreSession(rpc);
                        resultCode = 4;
                    } else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                    }
                    return null;
                }
                resultCode = 2;
            }
            return null;
        }
        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }
        public void setPreExecuteListener(TaskStartListener preExecuteListeners){
            this.preExecuteListener=preExecuteListeners;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (resultListener!=null){
                resultListener.onTaskResult(TaskType.dataTask, resultCode == 2);
            }
            switch (resultCode) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (dataRunner!=null) {
                        dataRunner.startTask();
                    }
                    break;
                case 2:
                    if (!PrefsHelper.isSessionMissing()) {
                        refreshDashboard(true);
                    }
                    if (wasOffline) {
                        notifier.showToast(DashboardActivity.this, "شما با موفقیت در حالت آنلاین قرار گرفته اید", "okey");
                    } else {
                        if (days<PrefsHelper.getRemainingDays()||counter<PrefsHelper.getCachedCounter()||daysLeft!=PrefsHelper.getCachedDaysLeft()) {
                            upgraded = true;
                            message += "ارتقاء حساب شما با موفقیت اعمال گردید.\nشما می توانید اعتبار کاربری خود را در منو برنامه مشاهده نمایید.\n";
                        }
                        if (capacity<PrefsHelper.getCachedCapacity()) {
                            capacityGrew = true;
                            message += "مبلغ " + (PrefsHelper.getCachedCapacity() - capacity) + " تومان به اعتبار هدیه شما افزوده شد که برای خرید های بعدی می توانید از آن استفاده نمایید.";
                        }
                        if (upgraded || capacityGrew) {
                            DashboardActivity.this.dismissDialogs();
                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlert("تبریک !", message, "باشه", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    messageDialog.dismiss();
                                    PrefsHelper.putDataBoolean(DashboardActivity.this, "UpgradeSuccess", false);
                                }
                            }, CustomDialog.AlertType.OK);
                        } else {
                            DashboardActivity.this.dismissDialogs();
                            PrefsHelper.putDataBoolean(DashboardActivity.this,"UpgradeunFail",false);
                            PrefsHelper.putDataBoolean(DashboardActivity.this,"UpgradeUnVerifid",false);
                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlert("عدم تغییر", "کاربر گرامی، تغییری در حساب کاربری شما مشاهده نشده است."
                                    + "\nاعتبار کاربری شما: " + PrefsHelper.getRemainingDays() + " روز\nاعتبار آزمون شما: " + PrefsHelper.getCachedCounter(),
                                    "باشه", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                           messageDialog.dismiss();
                                }
                            }, CustomDialog.AlertType.WARNING);
                        }
                    }
                    break;
                case 4:
                    showAccessDenied(dataRunner);
                    break;
                case 8:
                    showServerError(dataRunner);
                    break;
                case 9:
                    showInternetError(dataRunner);
                    break;
            }
        }
        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener!=null && dataRunner.dataTask == this) {
                resultListener.onTaskResult(TaskType.dataTask, false);
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            wasOffline= PrefsHelper.getUseCurrentTime();
            refreshDashboard(false);
            if (preExecuteListener!=null){
                preExecuteListener.onConnecting(TaskType.dataTask);
            }
        }
    }
    public class VipReportsTask extends AsyncTask<Void, Void, Void> {
        int resultCode;
        private TaskResultListener resultListener;
        private TaskStartListener preExecuteListener;
        // Background Computation
        @Override
        protected Void doInBackground(Void... params) {
            resultCode=1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
            } else {
                final ExamServiceClient rpc = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    if (vipReports.length < 13) {
                        vipReports = rpc.getVipReports().split("\\|");
                        if (vipReports.length < 13) {
                            return null;
                        }
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        return null;
                    } else {
                        if (e.getMessage().contains("Unauthorized")) {
                            resultCode = 0;
                        } else if (e.getMessage().contains("expired")) {
                            restoreSession(rpc);
                            resultCode = 4;
                        } else if (e.getMessage().contains("timed out")) {
                            resultCode = 8;
                        }
                        return null;
                    }
                }
                resultCode=2;
            }
            return null;
        }
        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }
        public void setPreExecuteListener(TaskStartListener preExecuteListeners){
            this.preExecuteListener=preExecuteListeners;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (resultListener!=null){
                resultListener.onTaskResult(TaskType.vipReportsTask, resultCode==2);}
            switch (resultCode){
                case 0:
                    logOut();
                    break;
                case 1:
                    if (vipReportsRunner!=null) {
                        vipReportsRunner.startTask();
                    }
                    break;
                case 2:
                    progressDialog.setMessage("\t در حال پردازش اطلاعات...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, VIPReportsActivity.class);
                    intent.putExtra("ExamCount", vipReports[0]);
                    intent.putExtra("Exampass", vipReports[1]);
                    intent.putExtra("Examfail", vipReports[2]);
                    intent.putExtra("ExamTimeP", vipReports[3]);
                    intent.putExtra("ExamBestGrade", vipReports[4]);
                    intent.putExtra("ExamQcount", vipReports[5]);
                    intent.putExtra("ExamCA", vipReports[6]);
                    intent.putExtra("ExamWA", vipReports[7]);
                    intent.putExtra("ExamUA", vipReports[8]);
                    intent.putExtra("Cons", vipReports[9]);
                    intent.putExtra("Pros", vipReports[10]);
                    intent.putExtra("Adviser", vipReports[11]);
                    intent.putExtra("Exams",vipReports[12]);
                    intent.putExtra("examdates", examDates);
                    startActivity(intent);
                    progressDialog.dismiss();
                    break;
                case 4:
                    showAccessDenied(vipReportsRunner);
                    break;
                case 8:
                    showServerError(vipReportsRunner);
                    break;
                case 9:
                    showInternetError(vipReportsRunner);
                    break;
            }
        }
        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener!=null && vipReportsRunner.vipReportsTask == this) {
                resultListener.onTaskResult(TaskType.vipReportsTask, false);
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshDashboard(false);
            if (preExecuteListener!=null){
                preExecuteListener.onConnecting(TaskType.vipReportsTask);
            }
        }
    }
    public class AzmoonDataTask extends AsyncTask<Void, Void, Void> {
        private TaskResultListener resultListener;
        private TaskStartListener preExecuteListener;
        Date serverDate,endDate,startDate;
        String[] parts,qTxt,qAnswers,qImgs;
        int examSeconds;
        int resultCode;
        // Background Computation
        @Override
        protected Void doInBackground(Void... params) {
            resultCode = 1;
            if (!isNetworkAvailable()) {
                resultCode = 9;
            } else {
                SimpleDateFormat sf=new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
                final ExamServiceClient rpc = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    String response = rpc.getExamFData(azmoonId);
                    // Sections are separated by vertical tabs, the first one by tabs
                    String[] qt=response.split("\\\u000b");
                    parts=qt[0].split("\\\t");
                    qTxt=parts[0].split("\\|");
                    qAnswers=parts[1].split("\\\n");
                    qImgs=parts[2].split("\\|");
                    try{
                        startDate=sf.parse(qt[1]);
                        serverDate=sf.parse(qt[3]);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    examSeconds=Integer.parseInt(qt[2]);
                    Calendar cal=Calendar.getInstance();
                    cal.setTime(startDate);
                    cal.add(Calendar.SECOND,examSeconds);
                    endDate=cal.getTime();
                    if (qt.length>4) Integer.parseInt(qt[4]);
                    if (qt.length>=4) {
                        resultCode=2;
                        return null;
                    }
                    else{
                        resultCode = 3;
                        return null;
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused")) {
                        resultCode = 1;
                        return null;
                    } else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                        return null;
                    } else if (e.getMessage().contains("expired")) {
                        restoreSession(rpc);
                        resultCode = 4;
                        return null;
                    } else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                        return null;
                    }
                    return null;
                }
            }

            return null;
        }
        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }
        public void setPreExecuteListener(TaskStartListener preExecuteListeners){
            this.preExecuteListener=preExecuteListeners;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (resultListener!=null){
                resultListener.onTaskResult(TaskType.azmoonDataTask, resultCode==2);
            }
            switch (resultCode){
                case 0:
                    logOut();
                    break;
                case 1:
                    if (azmoonDataRunner!=null) {
                        azmoonDataRunner.startTask();
                    }
                    break;
                case 2:
                    vipReports=new String[0];
                    progressDialog.setMessage("\t در حال پردازش سوالات...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, AzmoonActivity.class);
                    intent.putExtra("azmoonID", azmoonId);
                    intent.putExtra("qTXT", qTxt);
                    intent.putExtra("qAnswers", qAnswers);
                    intent.putExtra("qImgs", qImgs);
                    intent.putExtra("CET", examSeconds);
                    intent.putExtra("ServerTime", serverDate.getTime());
                    intent.putExtra("azmoonStartTime", startDate.getTime());
                    intent.putExtra("azmoonFinishTime", endDate.getTime());
                    intent.putExtra("isByIndex", false);
                    startActivityForResult(intent, 1);
                    break;
                case 4:
                    showAccessDenied(azmoonDataRunner);
                    break;
                case 8:
                    showServerError(azmoonDataRunner);
                    break;
                case 9:
                    showInternetError(azmoonDataRunner);
                    break;
            }
        }
        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener!=null && azmoonDataRunner.azmoonDataTask == this) {
                resultListener.onTaskResult(TaskType.azmoonDataTask, false);
            }
            super.onCancelled();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshDashboard(false);
            if (preExecuteListener!=null){
                preExecuteListener.onConnecting(TaskType.azmoonDataTask);
            }
        }
    }

    /**
     * Loads the book examples and opens NSKetabActivity with them on success.
     */
    public class NsKetabTask extends AsyncTask<Void, Void, Void> {
        // 0 unauthorized, 1 retry, 2 success, 4 session expired, 8 timed out, 9 no network
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Retry is the default. Any path that returns without setting another state ends in a
            // retry, including an ApiException whose message matches none of the checks below.
            state = 1;
            // A non-empty cached string wins and the network is never touched. '|' is escaped
            // because split takes a regex.
            if (!PrefsHelper.getNsKetab().equals("")) {
                bookExamples = PrefsHelper.getNsKetab().split("\\|");
                if (bookExamples.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    // Reached only when the prefs cache is empty. An array already filled earlier
                    // in this activity, for example by StarsTask, is reused without a network
                    // call.
                    if (bookExamples.length == 0) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }

                        bookExamples = examServiceClient.getBookExamples().split("\\|");
                        if (bookExamples.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    // Errors are told apart only by substrings of the message. The first matching
                    // branch wins, so keep this order if a message could contain two of these
                    // words.
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        // restoreSession runs on the background thread before state 4 is set, so
                        // it has finished by the time showAccessDenied offers to rerun the task.
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            // The listener hears before the switch acts. Only state 2 counts as success; every
            // other state reports false.
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.nsKetabTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (nsKetabRunner != null)
                        nsKetabRunner.startTask();
                    break;
                case 2:
                    // The progress dialog is shown just before the next activity is started.
                    progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0633\u0648\u0627\u0644\u0627\u062a...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, NSKetabActivity.class);
                    intent.putExtra("NSKetab", bookExamples);
                    // getMeasuredHeight returns 0 if basicLayout has not been measured yet.
                    intent.putExtra("workingheight", basicLayout.getMeasuredHeight());
                    startActivity(intent);
                    break;
                case 4:
                    showAccessDenied(nsKetabRunner);
                    break;
                case 8:
                    showServerError(nsKetabRunner);
                    break;
                case 9:
                    showInternetError(nsKetabRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && nsKetabRunner.ketabTask == this)
                resultListener.onTaskResult(TaskType.nsKetabTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the start listener is told the task is connecting.
            refreshDashboard(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.nsKetabTask);
        }
    }

    public class SoalatChaharGozineiTask extends AsyncTask<Void, Void, Void> {
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            state = 1;
            // Both caches must be non-empty to skip the network. Questions are split on '_',
            // categories on '|'.
            if (!PrefsHelper.getNsCGozinei().equals("") && !PrefsHelper.getCats().equals("")) {
                choiceQuestions = PrefsHelper.getNsCGozinei().split("\\_");
                categories = PrefsHelper.getCats().split("\\|");
                if (choiceQuestions.length > 0 && categories.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    // Runs the fetch if either array is still empty, and then refetches both,
                    // replacing any array that was already filled.
                    if ((categories.length == 0 || choiceQuestions.length == 0)) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }
                        categories = examServiceClient.getCategories().split("\\|");
                        // Questions are requested for category 0.
                        choiceQuestions = examServiceClient.getQuestionByCat(0).split("\\_");
                        if (choiceQuestions.length > 0 && categories.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.soalatChaharGozineiTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (soalatRunner != null)
                        soalatRunner.startTask();
                    break;
                case 2:
                    progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0633\u0648\u0627\u0644\u0627\u062a...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, ChaharGozineiActivity.class);
                    intent.putExtra("Cats", categories);
                    intent.putExtra("NSCGozinei", choiceQuestions);
                    startActivity(intent);
                    break;
                case 4:
                    showAccessDenied(soalatRunner);
                    break;
                case 8:
                    showServerError(soalatRunner);
                    break;
                case 9:
                    showInternetError(soalatRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && soalatRunner.choiceTask == this)
                resultListener.onTaskResult(TaskType.soalatChaharGozineiTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshDashboard(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.soalatChaharGozineiTask);
        }
    }

    public class TablosTask extends AsyncTask<Void, Void, Void> {
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Default is retry, as in NsKetabTask.
            state = 1;
            if (!PrefsHelper.getTablos().equals("")) {
                tablos = PrefsHelper.getTablos().split("\\|");

                if (tablos.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(ApiConfig.getChannel());
                try {
                    if (tablos.length == 0) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }

                        tablos = examServiceClient.getSignByCat(0).split("\\|");
                        if (tablos.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.tablosTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (tablosRunner != null)
                        tablosRunner.startTask();
                    break;
                case 2:
                    // The launch has a second length check; with an empty list nothing is started
                    // and the listener has still been told true.
                    if (tablos.length > 0) {
                        progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0627\u0637\u0644\u0627\u0639\u0627\u062a...");
                        progressDialog.show();
                        startActivity(new Intent(DashboardActivity.this, TabloActivity.class)
                                .putExtra("Tablos", tablos));
                    }
                    break;
                case 4:
                    showAccessDenied(tablosRunner);
                    break;
                case 8:
                    showServerError(tablosRunner);
                    break;
                case 9:
                    showInternetError(tablosRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && tablosRunner.tablosTask == this)
                resultListener.onTaskResult(TaskType.tablosTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshDashboard(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.tablosTask);
        }
    }

    public class StarsTask extends AsyncTask<Void, Void, Void> {
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            state = 1;
            // This branch needs all four caches non-empty. If any one is empty, the whole cache is
            // skipped and only the in-memory arrays decide what gets fetched.
            if (!PrefsHelper.getTablos().equals("") && !PrefsHelper.getNsKetab().equals("") && !PrefsHelper.getNsCGozinei().equals("") && !PrefsHelper.getCats().equals("")) {
                tablos = PrefsHelper.getTablos().split("\\|");
                bookExamples = PrefsHelper.getNsKetab().split("\\|");
                choiceQuestions = PrefsHelper.getNsCGozinei().split("\\_");
                categories = PrefsHelper.getCats().split("\\|");

                if (tablos.length > 0 && bookExamples.length > 0 && choiceQuestions.length > 0 && categories.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(ApiConfig.getChannel());
                try {

                    if (tablos.length <= 0 || bookExamples.length <= 0 || choiceQuestions.length <= 0 || categories.length <= 0) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }
                        // Each list is fetched only if still empty, so lists already loaded by the
                        // other tasks are kept.
                        if (tablos.length == 0)
                            tablos = examServiceClient.getSignByCat(0).split("\\|");
                        if (bookExamples.length == 0)
                            bookExamples = examServiceClient.getBookExamples().split("\\|");
                        if (choiceQuestions.length == 0)
                            choiceQuestions = examServiceClient.getQuestionByCat(0).split("\\_");
                        if (categories.length == 0)
                            categories = examServiceClient.getCategories().split("\\|");
                        // Any list still empty returns with state 1, which leads to a retry.
                        if (tablos.length > 0 && bookExamples.length > 0 && choiceQuestions.length > 0 && categories.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.starsTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (starsRunner != null)
                        starsRunner.startTask();
                    break;
                case 2:
                    progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0633\u0648\u0627\u0644\u0627\u062a...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, StarActivity.class);
                    // The extras are added only when the tablos and book-example lists are
                    // non-empty. Otherwise StarActivity is started with no extras at all.
                    if (tablos.length > 0 && bookExamples.length > 0) {
                        intent.putExtra("NSKetab", bookExamples);
                        intent.putExtra("Tablos", tablos);
                        intent.putExtra("Cats", categories);
                        intent.putExtra("NSCGozinei", choiceQuestions);
                    }
                    startActivity(intent);

                    break;
                case 4:
                    showAccessDenied(starsRunner);
                    break;
                case 8:
                    showServerError(starsRunner);
                    break;
                case 9:
                    showInternetError(starsRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && starsRunner.starsTask == this)
                resultListener.onTaskResult(TaskType.starsTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshDashboard(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.starsTask);
        }
    }

    /**
     * Asks the server to generate a new azmoon. There is no cache, so this task always needs the
     * network.
     */
    public class NewAzmoonTask extends AsyncTask<Void, Void, Void> {
        // 3 means no azmoon could be generated
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            state = 1;
            // The network check comes first, so with no network no client is built and state 9 is
            // reported.
            if (!isNetworkAvailable()) {
                state = 9;
                return null;
            }

            ExamServiceClient examServiceClient = new ExamServiceClient(ApiConfig.getChannel());
            try {

                // The id is stored on the activity, not on the task, so it is still there after
                // this task ends.
                azmoonId = examServiceClient.getGeneratedAzmoon();
                // A negative id gives state 3. The switch has no case for 3, so the listener gets
                // false and nothing else happens.
                state = (azmoonId >= 0) ? 2 : 3;
            } catch (ApiException apiE) {
                if (apiE.getMessage().contains("refused")) {
                    // Connection refused: state stays 1 so the task is retried.
                } else if (apiE.getMessage().contains("Unauthorized")) {
                    state = 0;
                } else if (apiE.getMessage().contains("expired")) {
                    restoreSession(examServiceClient);
                    state = 4;
                } else if (apiE.getMessage().contains("timed out")) {
                    state = 8;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.newAzmoonTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (newAzmoonRunner != null)
                        newAzmoonRunner.startTask();
                    break;
                case 2:
                    // On these two markets the remaining count is left unchanged.
                    if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {

                    } else {
                        // Reached only after the server returned an id of 0 or more. For example,
                        // a remaining count of 5 becomes 4. The temp user state is then joined
                        // with '|' and saved under "tmpUS".
                        PrefsHelper.setCachedCounter(PrefsHelper.getCachedCounter() - 1);
                        PrefsHelper.putDataString(getApplicationContext(), "tmpUS", TextUtils.join("|", PrefsHelper.getValues()));
                    }
                    // The data task is started only after a generated id was stored, so it always
                    // runs after azmoonId is set.
                    if (azmoonDataRunner != null)
                        azmoonDataRunner.startTask();

                    break;
                case 4:
                    showAccessDenied(newAzmoonRunner);
                    break;
                case 8:
                    showServerError(newAzmoonRunner);
                    break;
                case 9:
                    showInternetError(newAzmoonRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A task replaced by a newer attempt leaves that attempt's timer and progress alone.
            if (resultListener != null && newAzmoonRunner.newAzmoonTask == this)
                resultListener.onTaskResult(TaskType.newAzmoonTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the other tasks, refreshDashboard(false) runs before the start listener is
            // notified.
            refreshDashboard(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.newAzmoonTask);
        }
    }

}
