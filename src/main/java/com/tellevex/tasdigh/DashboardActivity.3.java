package com.tellevex.tasdigh;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.b_2;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tellevex.swipeselector.SwipeSelector;
import com.tellevex.tasdigh.aviLoading.AVLoadingIndicatorView2;
import com.tellevex.tasdigh.dashboard.DashboardTab1Fragment;
import com.tellevex.tasdigh.dashboard.DashboardTab2Fragment;
import com.tellevex.tasdigh.dashboard.DashboardTab3Fragment;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

public class DashboardActivity extends android.support.v7.app.c {

    TabPagerAdapter appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The guard runs before setContentView. When it redirects, no view or field below is set
        // up, and the return keeps the rest of onCreate from touching the missing layout. NEW_TASK
        // with CLEAR_TASK drops this activity and every other one in the task, so back cannot
        // return here.
        if (!AppSettings.getBigSaleShown()) {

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
        final android.support.v7.app.a_2 actionBar = i();
        actionBar.c(0);
        android.support.v7.app.a_2.a_3 params = new android.support.v7.app.a_2.a_3(-1, -1);
        // The bar view was inflated with a null root, so it has no parent until this call attaches
        // it. The Toolbar cast on the next lines depends on this order.
        actionBar.a(actionBarView, params);
        actionBar.b(16);
        ((Toolbar)actionBarView.getParent()).a(0, 0);
        actionBar.a(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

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
        if (AppSettings.getCurrentStore() == AppSettings.Market.GOLDENBAZAAR || AppSettings.getCurrentStore() == AppSettings.Market.GOLDENMYKET) {

            // INVISIBLE keeps the button's space in the bar, so the title does not shift. Its
            // click handler is still attached later in the layout listener.
            actionButton.setVisibility(View.INVISIBLE);

        } else {

            actionButton.setImageResource(R.drawable.ic_autorenew_black_24dp);

        }

        leftArrow = findViewById(R.id.activity_basic_left_arrow);
        iconImage = findViewById(R.id.activity_basic_right_arrow);
        contentPager = findViewById(R.id.activity_basic_pager);
        tabLayout = findViewById(R.id.activity_basic_viewpagertab);
        appConfig = new TabPagerAdapter(d(), DashboardActivity.this);
        tabLayout.setCustomTabView(appConfig);
        contentPager.setAdapter(appConfig);
        tabLayout.setViewPager(contentPager);

        contentPager.a(new ViewPager.j() {

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void b(int position) {

                // The current item is read from the pager instead of from the callback argument,
                // so the images always match the page actually shown. Each end page swaps in the
                // "4" variant on one side only. The middle page uses the plain pair.
                if (contentPager.getCurrentItem() == 0) {

                    leftArrow.setImageResource(R.drawable.arrow4_left4);
                    iconImage.setImageResource(R.drawable.arrow4_right);

                } else if (contentPager.getCurrentItem() == 2) {

                    leftArrow.setImageResource(R.drawable.arrow4_left);
                    iconImage.setImageResource(R.drawable.arrow4_right4);

                } else {

                    leftArrow.setImageResource(R.drawable.arrow4_left);
                    iconImage.setImageResource(R.drawable.arrow4_right);

                }
            }

            @Override
            public void a(int state) {

            }
        });


        // There are three pages at indices 0 to 2, and a limit of 2 pages on each side keeps all
        // of them attached whichever one is current. Without this, a page two steps away could be
        // torn down, and the tab views read in the layout listener might no longer be on screen.
        contentPager.setOffscreenPageLimit(2);
        // The dashboard opens on the last page, index 2, so the forward arrow starts at the end of
        // the range.
        contentPager.setCurrentItem(2);

        iconImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicks count only while the arrow is VISIBLE. Hiding an arrow with INVISIBLE or
                // GONE turns it off without removing the listener.
                if (iconImage.getVisibility() == View.VISIBLE) {

                    int currentTab = contentPager.getCurrentItem();

                    // ViewPager clamps the index to the adapter range, so tapping at the last page
                    // (2 + 1 = 3) leaves the pager on page 2 rather than failing.
                    contentPager.setCurrentItem(currentTab + 1);

                    int h1 = contentPager.getChildAt(1).getHeight();
                    int w1 = contentPager.getChildAt(1).getWidth();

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
        if (!AppSettings.isSessionMissing()) {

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
        swipeSelectorView = findViewById(R.id.swipeSelector_view);
        dateText = findViewById(R.id.swipeSelector_date);
        loadLayout = findViewById(R.id.activity_basic_load_ll);

        // loadingIndicator is assigned only in the else branch. When the exit rating flag is set,
        // it stays null, so any later use of it must check for that.
        if (AppSettings.getExitRatingFlag()) {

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

                final DashboardTab1Fragment tab1 = (DashboardTab1Fragment)appConfig.getItem(0);
                final DashboardTab2Fragment tab2 = (DashboardTab2Fragment)appConfig.getItem(1);
                final DashboardTab3Fragment tab3 = (DashboardTab3Fragment)appConfig.getItem(2);

                footerLayout = tab1.resultsLayout;
                dataLayout = tab1.progressReportLayout;
                azmoonLayout2 = tab2.startLayout;
                balanceText = tab2.remainTextView;
                agreeCheckBox = tab2.autoNextCheckBox;

                if (AppSettings.getCurrentStore() == AppSettings.Market.GOLDENBAZAAR || AppSettings.getCurrentStore() == AppSettings.Market.GOLDENMYKET) {

                    // For these stores, the remaining-count row is hidden and both start-button
                    // layouts are forced visible.
                    tab2.remainLayout.setVisibility(View.GONE);
                    tab2.topStartButtonLayout.setVisibility(View.VISIBLE);
                    tab2.bottomStartButtonLayout.setVisibility(View.VISIBLE);

                }

                // The listener is attached before the stored value is restored. setChecked does
                // not fire an OnClickListener, so restoring the state does not write it back.
                agreeCheckBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AppSettings.putDataBoolean(getApplicationContext(), "goNextAzmoonQuestion", agreeCheckBox.isChecked());
                    }

                });
                agreeCheckBox.setChecked(AppSettings.getDataBoolean(getApplicationContext(), "goNextAzmoonQuestion", false));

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
                    balanceText.setText(AppSettings.getCachedCounter() + "");

                layoutStars = tab3.explanationLayout;
                layoutTablos = tab3.optionsLayout;
                examLayout = tab3.tableLayout;
                azmoonLayout = tab3.starLayout;
                statsValueOne = tab3.explanationQuestionText;
                descriptionText = tab3.optionsQuestionText;
                descriptionView = tab3.tableQuestionText;
                coinCountView = tab3.starQuestionText;

                statsValueOne.setText(AppSettings.getCachedCode() + "");
                descriptionText.setText( AppSettings.getCachedLevel() + "");
                descriptionView.setText( AppSettings.getCachedGrade() + "");

                int sessionCounter;

                // When canShowAds(true) holds, both counts are added. For example, 3 and 4 show as
                // 7. Otherwise only the count for false is shown.
                if ( AppSettings.canShowAds(true) )
                    sessionCounter = AppSettings.countAllEntries(getApplicationContext(), true) + AppSettings.countAllEntries(getApplicationContext(), false);
                else
                    sessionCounter = AppSettings.countAllEntries(getApplicationContext(), false);

                coinCountView.setText(sessionCounter + "");

                // The refresh button starts dataRunner only when a session exists. Without a
                // session, it shows a warning toast and starts no task.
                actionButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if (!AppSettings.isSessionMissing()) {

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
                        if (!AppSettings.getUseCurrentTime() && isNetworkAvailable()) {

                            if (AppSettings.isSessionMissing()) {

                                // All dialog builders share the single dialog field. This guard
                                // keeps a second dialog from replacing the field while one is
                                // showing, so each dismiss call reaches the dialog it was created
                                // with.
                                if (isDialogShowing())
                                    return;

                                dialog = new b_2.a_2(DashboardActivity.this).a();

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
                                dialogMessage.normalizePersianText("\u062f\u0648\u0633\u062a \u0639\u0632\u06cc\u0632\u060c \u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0627\u0631\u0646\u0627\u0645\u0647\u060c \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.");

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
                                        intent.putExtra("UserName", AppSettings.loadEncodedCredentials(getApplicationContext())[0]);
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

                                // Color 0 is fully transparent ARGB. This clears the window's
                                // default background so only the custom_dialog layout's own
                                // drawing shows.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                                dialog.a(dialogView);

                                dialog.show();

                                return;

                            }

                            // When exit is blocked, the results screen opens directly with the
                            // exam dates, and no dialog is built.
                            if (AppSettings.isExitBlocked()) {

                                Intent intent = new Intent(DashboardActivity.this, NatayejActivity.class);

                                // examDates can be null here when the intent had no extras.
                                intent.putExtra("examdates", examDates);
                                startActivity(intent);

                                return;

                            }

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0639\u062f\u0645 \u0648\u062c\u0648\u062f \u06a9\u0627\u0631\u0646\u0627\u0645\u0647");
                            dialogMessage.normalizePersianText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06a9\u0627\u0631\u0646\u0627\u0645\u0647 \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0622\u0632\u0645\u0648\u0646 \u062f\u0647\u06cc\u062f.");

                            positiveButton.setText("\u0628\u0627\u0634\u0647");
                            negativeButton.setVisibility(View.GONE);

                            positiveButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    dialog.dismiss();

                                }

                            });

                            dialog.setCanceledOnTouchOutside(false);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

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
                        if (AppSettings.getUseCurrentTime()) {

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

                        if (AppSettings.isSessionMissing()) {

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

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
                            dialogMessage.normalizePersianText("\u062f\u0648\u0633\u062a \u0639\u0632\u06cc\u0632\u060c \u062c\u0647\u062a \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647\u060c \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0648\u0627\u0631\u062f \u0634\u0648\u06cc\u062f.");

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

                                    intent.putExtra("UserName", AppSettings.loadEncodedCredentials(getApplicationContext())[0]);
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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

                            dialog.show();

                            return;

                        }

                        if (AppSettings.canShowAds(true)) {

                            // With the rate block set, reports load directly through
                            // vipReportsRunner, and no dialog is shown.
                            if (AppSettings.isRateBlocked()) {

                                if (vipReportsRunner != null)
                                    vipReportsRunner.startTask();

                                return;

                            }

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0639\u062f\u0645 \u0648\u062c\u0648\u062f \u0622\u0632\u0645\u0648\u0646 \u0648\u06cc\u0698\u0647");
                            dialogMessage.normalizePersianText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647\u060c \u0627\u0628\u062a\u062f\u0627 \u0628\u0627\u06cc\u062f \u0622\u0632\u0645\u0648\u0646 \u062f\u0647\u06cc\u062f.");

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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

                            dialog.show();

                        } else {

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);
                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0639\u062f\u0645 \u062f\u0633\u062a\u0631\u0633\u06cc");
                            dialogMessage.normalizePersianText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0628\u0631\u0627\u06cc \u0645\u0634\u0627\u0647\u062f\u0647 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u067e\u06cc\u0634\u0631\u0641\u062a\u0647\u060c \u0628\u0627\u06cc\u062f \u0646\u0648\u0639 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0648\u06cc\u0698\u0647 \u0628\u0627\u0634\u062f.");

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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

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
                        if (AppSettings.getUseCurrentTime()) {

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

                        if (AppSettings.isSessionMissing()) {

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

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
                            dialogMessage.normalizePersianText("\u062f\u0648\u0633\u062a \u0639\u0632\u06cc\u0632\u060c \u062c\u0647\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u0646\u06cc\u0627\u0632 \u0628\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0648 \u0648\u0631\u0648\u062f \u0628\u0647 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f.\n \u0628\u0627 \u062b\u0628\u062a \u0646\u0627\u0645\u060c \u06cc\u06a9 \u0622\u0632\u0645\u0648\u0646 \u0627\u0632 \u0645\u0627 \u0647\u062f\u06cc\u0647 \u0628\u06af\u06cc\u0631\u06cc\u062f!");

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

                                    intent.putExtra("UserName", AppSettings.loadEncodedCredentials(getApplicationContext())[0]);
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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

                            dialog.show();

                            return;

                        }

                        // A count below 1 covers both zero and negative cached values. Either
                        // blocks a new exam and points to the upgrade screen.
                        if (AppSettings.getCachedCounter() < 1) {

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = dialogView.findViewById(R.id.custom_dialog_title);
                            final JustifyTextView dialogMessage = dialogView.findViewById(R.id.custom_dialog_message);

                            Button positiveButton = dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button negativeButton = dialogView.findViewById(R.id.custom_dialog_btn2);
                            ImageView dialogIcon = dialogView.findViewById(R.id.custom_dialog_image);

                            dialogIcon.setImageResource(R.drawable.alert_img_warning);
                            dialogTitle.setText("\u0646\u062f\u0627\u0634\u062a\u0646 \u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0632\u0645\u0648\u0646");
                            dialogMessage.normalizePersianText("\u0644\u0637\u0641\u0627 \u062c\u0647\u062a \u0634\u0631\u06a9\u062a \u062f\u0631 \u0622\u0632\u0645\u0648\u0646 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0631\u062a\u0642\u0627\u0621 \u062f\u0647\u06cc\u062f.");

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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

                            dialog.show();

                        } else if (AppSettings.canShowAds(true)) {

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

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
                            dialogMessage.normalizePersianText(AppSettings.getCurrentStore() == AppSettings.Market.GOLDENBAZAAR || AppSettings.getCurrentStore() == AppSettings.Market.GOLDENMYKET ? "\u0622\u06cc\u0627 \u0646\u0633\u0628\u062a \u0628\u0647 \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u062c\u062f\u06cc\u062f \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f" : "\u0628\u0627 \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646 \u062c\u062f\u06cc\u062f \u06cc\u06a9 \u0648\u0627\u062d\u062f \u0627\u0632 \u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0645\u0627 \u06a9\u0633\u0631 \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u062f\u06cc\u062f. \u0622\u06cc\u0627 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f\u061f");
                            dialogMessage2.normalizePersianText("\u062a\u0648\u062c\u0647 \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f \u0628\u0627 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646\u060c \u06cc\u06a9 \u0622\u0632\u0645\u0648\u0646 \u0645\u062a\u0641\u0627\u0648\u062a \u0648 \u062c\u062f\u06cc\u062f \u0645\u0637\u0627\u0628\u0642 \u0628\u0627 \u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u062f \u0647\u0627\u06cc \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0637\u0631\u0627\u062d\u06cc \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u062f\u06cc\u062f.");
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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

                            dialog.show();

                        } else {

                            if (isDialogShowing())
                                return;

                            dialog = new b_2.a_2(DashboardActivity.this).a();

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
                            dialogMessage.normalizePersianText("\u0627\u06cc\u0646 \u0622\u0632\u0645\u0648\u0646 \u0641\u0642\u0637 \u0634\u0627\u0645\u0644 \u0633\u0648\u0627\u0644\u0627\u062a \u0631\u0627\u06cc\u06af\u0627\u0646 \u0645\u06cc \u0628\u0627\u0634\u062f. \u062c\u0647\u062a \u0627\u06cc\u062c\u0627\u062f \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u0627\u0631\u062a\u0642\u0627\u0621 \u062f\u0647\u06cc\u062f.");
                            dialogMessage2.normalizePersianText("\u0628\u0627 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0634\u0631\u0648\u0639 \u0622\u0632\u0645\u0648\u0646\u060c \u06cc\u06a9 \u0622\u0632\u0645\u0648\u0646 \u0645\u062a\u0641\u0627\u0648\u062a \u0648 \u062c\u062f\u06cc\u062f \u0645\u0637\u0627\u0628\u0642 \u0628\u0627 \u0627\u0633\u062a\u0627\u0646\u062f\u0627\u0631\u062f \u0647\u0627\u06cc \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u0622\u06cc\u06cc\u0646 \u0646\u0627\u0645\u0647 \u0628\u0631\u0627\u06cc \u0634\u0645\u0627 \u0637\u0631\u0627\u062d\u06cc \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u062f\u06cc\u062f.");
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

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

                            dialog.a(dialogView);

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
                if ( AppSettings.getServerFlag() ) {
                    // The server flag is cleared before any dialog is built, so this notice
                    // appears once even if the layout listener runs again.
                    AppSettings.setServerFlag(false);

                    if ( !AppSettings.isSessionMissing() ) {

                        if ( AppSettings.getPurchaseFlag() ) {
                            // The purchase flag is cleared the same way, before the message is
                            // built, so a success dialog is not shown twice for one purchase.
                            AppSettings.setPurchaseFlag(false);

                            String message = "\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f.\n" +
                                    "\u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0645\u0646\u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.\n";

                            // A positive status adds a third line that includes the amount. Status
                            // is reset to 0 right after, so the amount is reported once. For
                            // example, a status of 5000 produces the extra line with "5000" and
                            // then becomes 0.
                            if ( AppSettings.getStatus() > 0 ) {
                                message = "\u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f.\n" +
                                        "\u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u0645\u0646\u0648 \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.\n" +
                                        "\u0645\u0628\u0644\u063a " + AppSettings.getStatus() + " \u062a\u0648\u0645\u0627\u0646 \u0628\u0647 \u0627\u0639\u062a\u0628\u0627\u0631 \u0647\u062f\u06cc\u0647 \u0634\u0645\u0627 \u0627\u0641\u0632\u0648\u062f\u0647 \u0634\u062f \u06a9\u0647 \u0628\u0631\u0627\u06cc \u062e\u0631\u06cc\u062f \u0647\u0627\u06cc \u0628\u0639\u062f\u06cc \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0622\u0646 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.";

                                AppSettings.setStatus(0);
                            }

                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlert("\u062a\u0628\u0631\u06cc\u06a9 !", message, "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    messageDialog.dismiss();
                                    // Clearing UpgradeSuccess here stops the separate
                                    // UpgradeSuccess branch below from showing a second success
                                    // dialog on a later launch.
                                    AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeSuccess", false);

                                }
                            }, CustomDialog.AlertType.OK);

                        } else {

                            // Both persisted upgrade-result booleans are cleared before this
                            // dialog. Because the server already reported no change for a
                            // signed-in user, the stale UpgradeFail or UpgradeUnVerifid notices do
                            // not appear afterwards.
                            AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeFail", false);
                            AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeUnVerifid", false);

                            messageDialog = new CustomDialog(DashboardActivity.this);
                            messageDialog.showAlertWithTwoButtons("\u0639\u062f\u0645 \u062a\u063a\u06cc\u06cc\u0631", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062a\u063a\u06cc\u06cc\u0631\u06cc \u062f\u0631 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a.\n" +
                                    "\u0627\u0639\u062a\u0628\u0627\u0631 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0634\u0645\u0627: " + AppSettings.getRemainingDays() + " \u0631\u0648\u0632\n" +
                                    "\u0627\u0639\u062a\u0628\u0627\u0631 \u0622\u0632\u0645\u0648\u0646 \u0634\u0645\u0627: " + AppSettings.getCachedCounter() + "\n" +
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

                                intent.putExtra("UserName", AppSettings.loadEncodedCredentials(getApplicationContext())[0]);

                                startActivity(intent);
                            }
                        }, "\u0628\u0631\u06af\u0634\u062a", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messageDialog.dismiss();
                            }
                        }, CustomDialog.AlertType.WARNING);

                    }

                } else if ( AppSettings.getDataBoolean(DashboardActivity.this, "UpgradeSuccess", false) ) {

                    messageDialog = new CustomDialog(DashboardActivity.this);
                    messageDialog.showAlert("\u062a\u0628\u0631\u06cc\u06a9 !", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u0627\u0631\u062a\u0642\u0627\u0621 \u062d\u0633\u0627\u0628 \u0634\u0645\u0627 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0639\u0645\u0627\u0644 \u0634\u062f. \u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0645\u0634\u062e\u0635\u0627\u062a \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0631\u0627 \u0627\u0632 \u0645\u0646\u0648\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.", "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            messageDialog.dismiss();
                            // The UpgradeSuccess flag is cleared only from this button's handler.
                            // Until that button is tapped, the branch matches again on every later
                            // onCreate.
                            AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeSuccess", false);

                        }
                    }, CustomDialog.AlertType.OK);

                } else if ( AppSettings.getDataBoolean(DashboardActivity.this, "UpgradeUnVerifid", false) ) {

                    messageDialog = new CustomDialog(DashboardActivity.this);
                    messageDialog.showAlert("\u0639\u062f\u0645 \u062a\u0627\u06cc\u06cc\u062f \u062e\u0631\u06cc\u062f", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u0627\u0632 \u0637\u0631\u0641 \u0627\u067e \u0627\u0633\u062a\u0648\u0631 \u062a\u0627\u06cc\u06cc\u062f \u0646\u0634\u062f\u0647 \u0627\u0633\u062a. \u0627\u06af\u0631 \u0627\u0632 \u062e\u0631\u06cc\u062f \u062e\u0648\u062f \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u062f\u0627\u0631\u06cc\u062f \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f.", "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            messageDialog.dismiss();
                            // The same rule applies to UpgradeUnVerifid: it is reset only when
                            // this button is tapped.
                            AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeUnVerifid", false);

                        }
                    }, CustomDialog.AlertType.WARNING);

                } else if ( AppSettings.getDataBoolean(DashboardActivity.this, "UpgradeunFail", false) ) {

                    messageDialog = new CustomDialog(DashboardActivity.this);
                    messageDialog.showAlert("\u062e\u0637\u0627 \u062f\u0631 \u062a\u06a9\u0645\u06cc\u0644 \u0641\u0631\u0627\u06cc\u0646\u062f \u062e\u0631\u06cc\u062f", "\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062e\u0637\u0627\u06cc\u06cc \u0628\u0647 \u0647\u0646\u06af\u0627\u0645 \u062a\u06a9\u0645\u06cc\u0644 \u062e\u0631\u06cc\u062f \u0642\u0628\u0644\u06cc \u0634\u0645\u0627 \u0631\u062e \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0627\u0645\u0627 \u0646\u06af\u0631\u0627\u0646 \u0646\u0628\u0627\u0634\u06cc\u062f\u060c \u0627\u06cc\u0646 \u0645\u0634\u06a9\u0644 \u0645\u0648\u0642\u062a\u06cc \u0645\u06cc \u0628\u0627\u0634\u062f \u0648 \u0634\u0645\u0627 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u0628\u0631\u0631\u0633\u06cc \u0645\u062c\u062f\u062f \u0627\u0646\u062c\u0627\u0645 \u062f\u0647\u06cc\u062f.\n"
                            + "\u062f\u0631 \u0635\u0648\u0631\u062a \u062a\u06a9\u0631\u0627\u0631 \u0627\u06cc\u0646 \u062e\u0637\u0627\u060c \u0628\u0631 \u0631\u0648\u06cc \u0622\u06cc\u06a9\u0648\u0646 \u0632\u06cc\u0631 \u06a9\u0644\u06cc\u06a9 \u06a9\u0646\u06cc\u062f." +
                            "\u0627\u06af\u0631 \u0647\u0645\u0686\u0646\u0627\u0646 \u0627\u06cc\u0646 \u0631\u0648\u0646\u062f \u0627\u062f\u0627\u0645\u0647 \u062f\u0627\u0634\u062a \u0628\u0627 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u062a\u0645\u0627\u0633 \u0628\u06af\u06cc\u0631\u06cc\u062f", "\u0628\u0627\u0634\u0647", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            messageDialog.dismiss();
                            // The same rule applies to this key: it is reset only from this
                            // button.
                            AppSettings.putDataBoolean(DashboardActivity.this, "UpgradeunFail", false);

                        }
                    }, CustomDialog.AlertType.WARNING);
                    messageDialog.setBottomIcon(R.drawable.ic_autorenew_black_50dp);

                } else if ( AppSettings.getUpgradeFlag() ) {
                    // The flag is cleared before plansRunner starts, so a failing or slow task
                    // does not start again on the next layout.
                    AppSettings.setUpgradeFlag(false);

                    if (plansRunner != null)
                        plansRunner.startTask();

                } else if ( !AppSettings.canShowAds(false) && AppSettings.shouldShowBigSale(getApplicationContext(), false) ) {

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

        TaskType(String value) {
        }

        @Override
        public String toString() {
            return super.toString();
        }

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

    // Main Attributes
    View swipeSelectorView;
    ImageView iconImage, leftArrow;
    LinearLayout basicLayout, loadLayout;
    SwipeSelector dateSelector;
    TextView dateText, balanceText;
    CheckBox agreeCheckBox;
    AVLoadingIndicatorView2 loadingIndicator;
    ViewGroup actionBarView;
    JustifyTextView autoSizeText;
    LinearLayout footerLayout, dataLayout, layoutStars, examLayout, azmoonLayout, layoutTablos, azmoonLayout2;
    private boolean isArrowIcon;
    private MaterialMenuView materialMenuView;
    ViewPager contentPager;
    SmartTabLayout tabLayout;
    Bundle intentExtras;

    // Task Attributes
    ServerTask nsKetabRunner = new ServerTask(TaskType.nsKetabTask);
    ServerTask soalatRunner = new ServerTask(TaskType.soalatChaharGozineiTask);
    ServerTask tablosRunner = new ServerTask(TaskType.tablosTask);
    ServerTask starsRunner = new ServerTask(TaskType.starsTask);
    ServerTask newAzmoonRunner = new ServerTask(TaskType.newAzmoonTask);
    ServerTask vipReportsRunner = new ServerTask(TaskType.vipReportsTask);
    ServerTask dataRunner = new ServerTask(TaskType.dataTask);
    ServerTask plansRunner = new ServerTask(TaskType.getPlans);

    CustomNavigationView navigationView;
    DrawerLayout drawerLayout;
    CustomDialog messageDialog;
    /**
     * This is the single shared slot for the custom-layout dialogs. Every builder overwrites it,
     * and the isDialogShowing guards keep it from being overwritten while a dialog is open.
     */
    android.support.v7.app.b_2 dialog;
    CustomToast notifier;

    JustifyTextView actionBarTitle, actionBarSubtitle, statsValueOne, descriptionText, descriptionView, coinCountView;
    ImageButton actionButton;

    /**
     * These arrays start empty rather than null, so length checks and loops work before any data
     * arrives.
     */
    private String[] cachedNewsItems = new String[0];

    private String[] answerTexts = new String[0];

    private String[] cachedItems = new String[0];
    private String[] cachedItems2 = new String[0];

    /**
     * dataLoaded becomes true only at the end of the one-time layout wiring.
     */
    boolean azmoonLoaded = false, azmoonLoaded2 = false, dataLoaded = false;
    String[] choiceTitles, choiceValues;
    String examDates;

}
