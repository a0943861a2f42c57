/*
 * Shows a screen of six collapsible question-and-answer panels, with a navigation drawer on the
 * right and a custom action bar. onCreate first sends the user to SplashActivity when PrefsHelper
 * reports the app has not started. Otherwise it builds the action bar, wires the drawer through
 * setupDrawer, looks up the six panels, fills their answer texts and opens one panel chosen by the
 * QuestionNumber intent extra. A tap on a question header reaches onClick, which moves
 * selectedQuestion into previousQuestion, stores the new index and passes both to switchQuestion.
 * switchQuestion collapses the previously opened panel before it expands the new one. Panel index
 * k maps to the fields whose names end in k.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevex.tasdigh.expandablelayout.ExpandableLayout;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is itself the click listener for all six question headers, and onClick tells them
 * apart by view id.
 */
public class FaqActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Looked up in onCreate; its user info is refreshed there and again on every onResume.
     */
    CustomNavigationView activity_faq_NavigationView;
    /**
     * Hosts the navigation drawer, which every call in this class opens or closes from the right
     * edge (Gravity.RIGHT).
     */
    DrawerLayout activity_faq_drawer_layout;
    /**
     * Custom action bar view inflated in onCreate. setupDrawer and the title, subtitle and back
     * button lookups all search inside it, so it must be assigned before any of them runs.
     */
    ViewGroup actionBarView;
    private MaterialMenuView menuView;
    /**
     * Set only by the drawer listener's opened and closed callbacks. It decides both the icon's
     * final shape when the drawer settles and how the slide offset is mapped while it moves.
     */
    private boolean drawerOpened;
    /**
     * Index 0 to 5 of the question last passed to switchQuestion as the new one. The starting
     * value -1 means nothing is selected yet, which sends the first switch into the default
     * branch: nothing is collapsed and the chosen panel just opens.
     */
    private int selectedQuestion = -1;
    /**
     * A copy of selectedQuestion taken just before each change, handed to switchQuestion as the
     * panel to collapse.
     */
    private int previousQuestion = -1;
    /**
     * The six fields in each group below are parallel: the ExpandableLayout, header button, arrow
     * image, header text and answer text with suffix k all belong to question k.
     */
    private ExpandableLayout expandLayout0;
    private ExpandableLayout expandLayout1;
    private ExpandableLayout expandLayout2;
    private ExpandableLayout expandLayout3;
    private ExpandableLayout expandLayout4;
    private ExpandableLayout expandLayout5;
    private LinearLayout expandButton0;
    private LinearLayout expandButton1;
    private LinearLayout expandButton2;
    private LinearLayout expandButton3;
    private LinearLayout expandButton4;
    private LinearLayout expandButton5;
    private ImageView expandImage0;
    private ImageView expandImage1;
    private ImageView expandImage2;
    private ImageView expandImage3;
    private ImageView expandImage4;
    private ImageView expandImage5;
    private TextView expandText0;
    private TextView expandText1;
    private TextView expandText2;
    private TextView expandText3;
    private TextView expandText4;
    private TextView expandText5;

    /**
     * Filled once in onCreate with fixed answer strings and not changed afterwards.
     */
    private JustifyTextView answerText0;
    private JustifyTextView answerText1;
    private JustifyTextView answerText2;
    private JustifyTextView answerText3;
    private JustifyTextView answerText4;
    private JustifyTextView answerText5;
    /**
     * Header text colors read from expandText0 before any panel is opened. Collapsing a panel
     * restores its header text to these, which undoes the white set on expand.
     */
    private ColorStateList defaultTextColors;
    /**
     * Back button, title and subtitle all live inside actionBarView, not the activity layout. The
     * subtitle is hidden and the home button acts as back.
     */
    ImageButton backButton;
    JustifyTextView titleText;
    JustifyTextView subtitleText;

    // Collapses the previously opened answer; the new one is opened unless the same question was tapped again.
    private void switchQuestion(int newQuestion, int oldQuestion) {
        // Stays false only when the old panel was open and is also the new one. Trace of two taps
        // on question 2: the first call (2, 2) finds layout 2 expanded, collapses it and leaves
        // this false. The second call (2, 2) finds it collapsed, skips the if block and sets this
        // true, so the panel reopens. A repeated tap therefore toggles.
        boolean questionNeedsOpen = false;
        switch (oldQuestion) {
            case 0:
                // The old panel may already be closed, for example after a repeated tap closed it.
                // In that case no visuals are reset and the new panel is still opened below.
                if (expandLayout0.isExpanded()) {
                    expandLayout0.collapse();
                    expandImage0.setImageResource(R.drawable.expand);
                    // Resets the header to its closed look: the expand icon, the closed background
                    // color and the saved default text colors.
                    expandButton0.setBackgroundColor(Color.parseColor("#B8EFD9"));
                    expandText0.setTextColor(defaultTextColors);
                    if (oldQuestion == newQuestion) {
                        questionNeedsOpen = false;
                        // This break leaves the whole switch statement, so it skips the assignment
                        // below and the panel closed by a repeated tap stays closed.
                        break;
                    }
                }
                // Reached when the old panel was already collapsed or differs from the new one;
                // either way the new panel must open.
                questionNeedsOpen = true;
                break;
            case 1:
                if (expandLayout1.isExpanded()) {
                    expandLayout1.collapse();
                    expandImage1.setImageResource(R.drawable.expand);
                    expandButton1.setBackgroundColor(Color.parseColor("#B8EFD9"));
                    expandText1.setTextColor(defaultTextColors);
                    if (oldQuestion == newQuestion) {
                        questionNeedsOpen = false;
                        break;
                    }
                }
                questionNeedsOpen = true;
                break;
            case 2:
                if (expandLayout2.isExpanded()) {
                    expandLayout2.collapse();
                    expandImage2.setImageResource(R.drawable.expand);
                    expandButton2.setBackgroundColor(Color.parseColor("#B8EFD9"));
                    expandText2.setTextColor(defaultTextColors);
                    if (oldQuestion == newQuestion) {
                        questionNeedsOpen = false;
                        break;
                    }
                }
                questionNeedsOpen = true;
                break;
            case 3:
                if (expandLayout3.isExpanded()) {
                    expandLayout3.collapse();
                    expandImage3.setImageResource(R.drawable.expand);
                    expandButton3.setBackgroundColor(Color.parseColor("#B8EFD9"));
                    expandText3.setTextColor(defaultTextColors);
                    if (oldQuestion == newQuestion) {
                        questionNeedsOpen = false;
                        break;
                    }
                }
                questionNeedsOpen = true;
                break;
            case 4:
                if (expandLayout4.isExpanded()) {
                    expandLayout4.collapse();
                    expandImage4.setImageResource(R.drawable.expand);
                    expandButton4.setBackgroundColor(Color.parseColor("#B8EFD9"));
                    expandText4.setTextColor(defaultTextColors);
                    if (oldQuestion == newQuestion) {
                        questionNeedsOpen = false;
                        break;
                    }
                }
                questionNeedsOpen = true;
                break;
            case 5:
                if (expandLayout5.isExpanded()) {
                    expandLayout5.collapse();
                    expandImage5.setImageResource(R.drawable.expand);
                    expandButton5.setBackgroundColor(Color.parseColor("#B8EFD9"));
                    expandText5.setTextColor(defaultTextColors);
                    if (oldQuestion == newQuestion) {
                        questionNeedsOpen = false;
                        break;
                    }
                }
                questionNeedsOpen = true;
                break;
            // Covers -1, the value before any selection, and any index outside 0 to 5. There is
            // nothing to collapse, so the new panel is simply opened.
            default:
                questionNeedsOpen = true;
                break;
        }
        // An index outside 0 to 5 matches no case below, so nothing opens, although the caller has
        // already stored it as selectedQuestion.
        if (questionNeedsOpen) {
            switch (newQuestion) {
                case 0:
                    // The open look mirrors the reset in the first switch: collapse icon, open
                    // background color and white text. Any change here needs the matching change
                    // in the closing branch.
                    expandLayout0.expand();
                    expandImage0.setImageResource(R.drawable.collapse);
                    expandButton0.setBackgroundColor(Color.parseColor("#0B845E"));
                    expandText0.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 1:
                    expandLayout1.expand();
                    expandImage1.setImageResource(R.drawable.collapse);
                    expandButton1.setBackgroundColor(Color.parseColor("#0B845E"));
                    expandText1.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 2:
                    expandLayout2.expand();
                    expandImage2.setImageResource(R.drawable.collapse);
                    expandButton2.setBackgroundColor(Color.parseColor("#0B845E"));
                    expandText2.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 3:
                    expandLayout3.expand();
                    expandImage3.setImageResource(R.drawable.collapse);
                    expandButton3.setBackgroundColor(Color.parseColor("#0B845E"));
                    expandText3.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 4:
                    expandLayout4.expand();
                    expandImage4.setImageResource(R.drawable.collapse);
                    expandButton4.setBackgroundColor(Color.parseColor("#0B845E"));
                    expandText4.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case 5:
                    expandLayout5.expand();
                    expandImage5.setImageResource(R.drawable.collapse);
                    expandButton5.setBackgroundColor(Color.parseColor("#0B845E"));
                    expandText5.setTextColor(Color.parseColor("#ffffff"));
                    break;
            }
        }
    }

    /**
     * Precondition: actionBarView and activity_faq_drawer_layout must already be assigned, as
     * onCreate does before calling this. The menu icon is found inside the custom action bar, not
     * in the activity layout.
     */
    private void setupDrawer() {
        menuView = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the right drawer if it is closed and closes it otherwise, both animated,
                // so the one icon serves as both open and close control.
                if (!activity_faq_drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
                    activity_faq_drawer_layout.openDrawer(Gravity.RIGHT, true);
                } else {
                    activity_faq_drawer_layout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
        // Enlarges the icon by 25 percent on both axes; scaling changes only how it is drawn, not
        // the space the layout gives it.
        menuView.setScaleX(1.25f);
        menuView.setScaleY(1.25f);
        // setDrawerListener replaces any listener set before, so this is the only drawer listener
        // installed here.
        activity_faq_drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // These two flags drive the icon state chosen once the drawer reaches the idle
                // state.
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The icon is only snapped to its final shape when newState is STATE_IDLE. For other
                // states, the slide callback below sets the intermediate shape.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (drawerOpened) {
                        menuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        menuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slideOffset runs from 0 when closed to 1 when open. While drawerOpened is false
                // it is passed unchanged, so an opening drawer at 0.25 gives 0.25. Once open,
                // closing maps it to 2 minus the offset: half closed, 0.5 gives 1.5, and fully
                // closed, 0 gives 2.0. Through one open-and-close cycle the value keeps rising
                // from 0 to 2 instead of running back.
                menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, drawerOpened ? 2.0f - slideOffset : slideOffset);
            }
        });
    }

    /**
     * Wraps the base context with Calligraphy before the activity uses it, so views inflated by
     * this activity go through that library's font handling. The wrap has to happen here because
     * the base context cannot be replaced later.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(context));
    }

    /**
     * Each branch saves the current selection as previous, records the tapped index and switches
     * panels. Ids not listed are ignored. Tapping the header that is already selected passes the
     * same index as old and new, which switchQuestion treats as a toggle.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_faq_expand_button_0) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 0;
            switchQuestion(0, previousQuestion);
        } else if (view.getId() == R.id.activity_faq_expand_button_1) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 1;
            switchQuestion(1, previousQuestion);
        } else if (view.getId() == R.id.activity_faq_expand_button_2) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 2;
            switchQuestion(2, previousQuestion);
        } else if (view.getId() == R.id.activity_faq_expand_button_3) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 3;
            switchQuestion(3, previousQuestion);
        } else if (view.getId() == R.id.activity_faq_expand_button_4) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 4;
            switchQuestion(4, previousQuestion);
        } else if (view.getId() == R.id.activity_faq_expand_button_5) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 5;
            switchQuestion(5, previousQuestion);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app-started flag is false, control passes to SplashActivity in a fresh task,
        // because CLEAR_TASK removes the task's existing activities. The method stops here, so no
        // layout is set and no view fields are assigned.
        if (!PrefsHelper.getAppStarted()) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(splashIntent);
            // finish followed by return keeps the rest of onCreate from looking up views in a
            // layout that was never set.
            finish();
            return;
        }
        setContentView(R.layout.activity_faq);
        // Used below without a null check, so the activity's theme must supply a support action
        // bar.
        ActionBar ab = getSupportActionBar();

        activity_faq_NavigationView = (CustomNavigationView) findViewById(R.id.activity_faq_NavigationView);
        // Menu selections are handled by a listener that NavigationMenuHelper builds around this
        // activity.
        activity_faq_NavigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));
        if (activity_faq_NavigationView != null) {
            activity_faq_NavigationView.updateUserInfo();
        }

        activity_faq_drawer_layout = (DrawerLayout) findViewById(R.id.activity_faq_drawer_layout);
        // Inflated without a parent; the action bar adopts it through setCustomView below.
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
        ab.setElevation(0);
        // MATCH_PARENT, so the custom view fills the action bar in both directions.
        ab.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Replaces every other display option with only the custom view, so the default title and
        // home icon are not shown.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // After setCustomView the support action bar holds the view inside a Toolbar. Zeroing that
        // Toolbar's content insets lets the custom layout start at the very edge instead of after
        // the default inset.
        Toolbar parent = (Toolbar) actionBarView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));
        // Must come after the inflation and setCustomView above, since it searches actionBarView
        // and attaches a listener to the drawer layout.
        setupDrawer();

        titleText = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleText.setText("سوالات متداول");

        subtitleText = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        // GONE rather than INVISIBLE, so the hidden subtitle takes no space in the bar.
        subtitleText.setVisibility(View.GONE);

        backButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        backButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the activity's normal back handling, the same path the system back key
                // takes.
                FaqActivity.this.onBackPressed();
            }
        });

        expandLayout0 = (ExpandableLayout) findViewById(R.id.activity_faq_expandable_layout_0);
        expandLayout1 = (ExpandableLayout) findViewById(R.id.activity_faq_expandable_layout_1);
        expandLayout2 = (ExpandableLayout) findViewById(R.id.activity_faq_expandable_layout_2);
        expandLayout3 = (ExpandableLayout) findViewById(R.id.activity_faq_expandable_layout_3);
        expandLayout4 = (ExpandableLayout) findViewById(R.id.activity_faq_expandable_layout_4);
        expandLayout5 = (ExpandableLayout) findViewById(R.id.activity_faq_expandable_layout_5);

        expandImage0 = (ImageView) findViewById(R.id.activity_faq_expand_image_0);
        expandImage1 = (ImageView) findViewById(R.id.activity_faq_expand_image_1);
        expandImage2 = (ImageView) findViewById(R.id.activity_faq_expand_image_2);
        expandImage3 = (ImageView) findViewById(R.id.activity_faq_expand_image_3);
        expandImage4 = (ImageView) findViewById(R.id.activity_faq_expand_image_4);
        expandImage5 = (ImageView) findViewById(R.id.activity_faq_expand_image_5);

        expandButton0 = (LinearLayout) findViewById(R.id.activity_faq_expand_button_0);
        expandButton1 = (LinearLayout) findViewById(R.id.activity_faq_expand_button_1);
        expandButton2 = (LinearLayout) findViewById(R.id.activity_faq_expand_button_2);
        expandButton3 = (LinearLayout) findViewById(R.id.activity_faq_expand_button_3);
        expandButton4 = (LinearLayout) findViewById(R.id.activity_faq_expand_button_4);
        expandButton5 = (LinearLayout) findViewById(R.id.activity_faq_expand_button_5);

        // All six headers share this activity as their listener; onClick uses the view id to pick
        // the index.
        expandButton0.setOnClickListener(this);
        expandButton1.setOnClickListener(this);
        expandButton2.setOnClickListener(this);
        expandButton3.setOnClickListener(this);
        expandButton4.setOnClickListener(this);
        expandButton5.setOnClickListener(this);

        expandText0 = (TextView) findViewById(R.id.activity_faq_expand_txt_0);
        expandText1 = (TextView) findViewById(R.id.activity_faq_expand_txt_1);
        expandText2 = (TextView) findViewById(R.id.activity_faq_expand_txt_2);
        expandText3 = (TextView) findViewById(R.id.activity_faq_expand_txt_3);
        expandText4 = (TextView) findViewById(R.id.activity_faq_expand_txt_4);
        expandText5 = (TextView) findViewById(R.id.activity_faq_expand_txt_5);

        answerText0 = (JustifyTextView) findViewById(R.id.activity_faq_answer_0);
        answerText1 = (JustifyTextView) findViewById(R.id.activity_faq_answer_1);
        answerText2 = (JustifyTextView) findViewById(R.id.activity_faq_answer_2);
        answerText3 = (JustifyTextView) findViewById(R.id.activity_faq_answer_3);
        answerText4 = (JustifyTextView) findViewById(R.id.activity_faq_answer_4);
        answerText5 = (JustifyTextView) findViewById(R.id.activity_faq_answer_5);

        // The answers are fixed strings set in code; index k fills the answer shown under header
        // k.
        answerText0.setPlainText("\u067e\u0627\u0633\u062e: \u062a\u0648\u0635\u06cc\u0647 \u0645\u0627 \u0627\u06cc\u0646 \u0627\u0633\u062a \u06a9\u0647 \u062f\u0631 \u0635\u0648\u0631\u062a \u0648\u062c\u0648\u062f \u0648\u0642\u062a \u0648 \u0627\u0646\u0631\u0698\u06cc \u0644\u0627\u0632\u0645\u060c \u062f\u0631 \u06a9\u0646\u0627\u0631 \u062e\u0648\u0627\u0646\u062f\u0646 \u0633\u0648\u0627\u0644\u0627\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u06a9\u062a\u0627\u0628 \u0647\u0645 \u0645\u0631\u0648\u0631 \u0634\u0648\u062f. \u0648\u0644\u06cc \u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f\u060c \u0645\u0627 \u0627\u06cc\u0646 \u0627\u0637\u0645\u06cc\u0646\u0627\u0646 \u0631\u0627 \u0628\u0647 \u0634\u0645\u0627 \u0645\u06cc\u200c\u062f\u0647\u06cc\u0645 \u06a9\u0647 \u062f\u0631 \u0635\u0648\u0631\u062a \u062a\u0633\u0644\u0637 \u0628\u0647 \u0633\u0648\u0627\u0644\u0627\u062a \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u062d\u062a\u06cc \u0627\u06af\u0631 \u0633\u0648\u0627\u0644\u0627\u062a \u062c\u062f\u06cc\u062f\u06cc \u0637\u0631\u062d \u0634\u0648\u062f \u0628\u0627 \u0645\u0634\u06a9\u0644 \u062e\u0627\u0635\u06cc \u062f\u0631 \u067e\u0627\u0633\u062e\u06af\u0648\u06cc\u06cc \u0645\u0648\u0627\u062c\u0647 \u0646\u0634\u0648\u06cc\u062f\u060c \u0686\u0648\u0646 \u0647\u0645\u0648\u0627\u0631\u0647 \u0633\u0639\u06cc \u06a9\u0631\u062f\u0647\u200c\u0627\u06cc\u0645 \u062a\u0645\u0627\u0645 \u0642\u0633\u0645\u062a \u0647\u0627\u06cc \u06a9\u062a\u0627\u0628 \u0631\u0627 \u067e\u0648\u0634\u0634 \u062f\u0647\u06cc\u0645.");
        answerText1.setPlainText("\u067e\u0627\u0633\u062e: \u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u062f\u0631 \u06af\u0630\u0634\u062a\u0647 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0634\u062a \u0648\u0644\u06cc \u0628\u0647 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0627\u06cc\u0646 \u0627\u0645\u06a9\u0627\u0646 \u0631\u0627 \u062f\u0631 \u0642\u0633\u0645\u062a \u0622\u0645\u0648\u0632\u0634 \u0628\u0631\u0646\u0627\u0645\u0647 \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u06cc\u0645. \u0628\u0647 \u0627\u06cc\u0646 \u0635\u0648\u0631\u062a \u06a9\u0647 \u0633\u0648\u0627\u0644\u0627\u062a \u0628\u0639\u062f \u0627\u0632 \u0627\u0648\u0644\u06cc\u0646 \u0648\u0631\u0648\u062f \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0630\u062e\u06cc\u0631\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f \u0648 \u0627\u0645\u06a9\u0627\u0646 \u0648\u0631\u0648\u062f \u0628\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u062f\u0648\u0646 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0631 \u062f\u0641\u0639\u0627\u062a \u0628\u0639\u062f \u0648\u062c\u0648\u062f \u062e\u0648\u0627\u0647\u062f \u062f\u0627\u0634\u062a.\n\u0644\u0627\u0632\u0645 \u0628\u0647 \u0630\u06a9\u0631 \u0627\u0633\u062a \u0642\u0633\u0645\u062a \u0622\u0632\u0645\u0648\u0646 \u0648 \u06af\u0632\u0627\u0631\u0634\u0627\u062a \u0628\u0627 \u062a\u0648\u062c\u0647 \u0628\u0647 \u0637\u0631\u0627\u062d\u06cc \u0627\u0632 \u0633\u0645\u062a \u0633\u0631\u0648\u0631\u060c \u0641\u0642\u0637 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0645\u06cc\u200c\u0628\u0627\u0634\u062f.\n\u0647\u0645\u0686\u0646\u06cc\u0646 \u0644\u0627\u0632\u0645 \u0628\u0647 \u0630\u06a9\u0631 \u0627\u0633\u062a \u062d\u062c\u0645 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a\u06cc \u0645\u0648\u0631\u062f \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0633\u06cc\u0627\u0631 \u0646\u0627\u0686\u06cc\u0632 \u0645\u06cc\u200c\u0628\u0627\u0634\u062f \u0648 \u062a\u0635\u0627\u0648\u06cc\u0631 \u062f\u0631 \u062d\u0648\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f \u0648 \u0641\u0642\u0637 \u062f\u0631\u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u0633\u0648\u0627\u0644 \u062c\u062f\u06cc\u062f \u0627\u0636\u0627\u0641\u0647 \u0634\u0648\u062f \u06cc\u0627 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u0648\u062f \u0627\u0632 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0631\u06cc\u0627\u0641\u062a \u0645\u06cc\u200c\u0634\u0648\u062f.");
        answerText2.setPlainText("\u067e\u0627\u0633\u062e: \u062f\u0631 \u062d\u0627\u0644 \u062d\u0627\u0636\u0631 \u0628\u0631\u0627\u06cc \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u0632 \u0627\u0645\u06a9\u0627\u0646\u0627\u062a \u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u062d\u062f\u0648\u062f\u06cc\u062a \u062e\u0627\u0635\u06cc \u0627\u0639\u0645\u0627\u0644 \u0646\u0634\u062f\u0647 \u0627\u0633\u062a \u0648 \u062a\u0627 \u0632\u0645\u0627\u0646\u06cc \u06a9\u0647 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0633\u0631\u0648\u06cc\u0633 \u062f\u0647\u06cc \u0628\u0647 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0645\u062d\u062a\u0631\u0645 \u062f\u0627\u0634\u062a\u0647 \u0628\u0627\u0634\u062f \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc\u062f \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0646\u0645\u0627\u06cc\u06cc\u062f.\n\u0644\u0627\u0632\u0645 \u0628\u0647 \u0630\u06a9\u0631 \u0627\u0633\u062a \u0628\u0627 \u062a\u0648\u062c\u0647 \u0628\u0647 \u0622\u0646\u0644\u0627\u06cc\u0646 \u0628\u0648\u062f\u0646 \u0628\u0631\u0646\u0627\u0645\u0647\u060c \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u063a\u06cc\u0631 \u0645\u062a\u0639\u0627\u0631\u0641 \u0648 \u0628\u06cc\u0634 \u0627\u0632 \u062d\u062f \u06a9\u0647 \u0628\u0627 \u0647\u062f\u0641 \u0641\u0634\u0627\u0631\u0622\u0648\u0631\u062f\u0646 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0647\u0627\u06cc \u0645\u0627 \u0627\u0646\u062c\u0627\u0645 \u067e\u0630\u06cc\u0631\u062f\u060c \u062e\u0644\u0627\u0641 \u0642\u0648\u0627\u0646\u06cc\u0646 \u0628\u0648\u062f\u0647 \u0648 \u062d\u0633\u0627\u0628 \u06a9\u0627\u0631\u0628\u0631\u06cc \u0645\u0633\u062f\u0648\u062f \u0645\u06cc\u200c\u06af\u0631\u062f\u062f");
        answerText3.setPlainText("\u0628\u06cc\u0634 \u0627\u0632 \u06cc\u06a9 \u0633\u0627\u0644 \u0648\u0642\u062a\u060c \u0627\u0646\u0631\u0698\u06cc \u0648 \u0647\u0632\u06cc\u0646\u0647 \u0632\u06cc\u0627\u062f\u06cc \u0635\u0631\u0641 \u0633\u0627\u062e\u062a \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0634\u062f\u0647 \u0627\u0633\u062a \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0628\u0647 \u062f\u0644\u06cc\u0644 \u0622\u0646\u0644\u0627\u06cc\u0646 \u0628\u0648\u062f\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u0648 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0647\u0627\u06cc\u06cc \u06a9\u0647 \u0627\u0646\u062c\u0627\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f \u0647\u0632\u06cc\u0646\u0647 \u0647\u0627\u06cc \u0645\u0627\u0644\u06cc \u0648 \u0632\u0645\u0627\u0646\u06cc \u0628\u0631\u0627\u06cc \u0645\u0627 \u062f\u0627\u0631\u062f.\n\u0644\u0630\u0627 \u0627\u0631\u0633\u0627\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0647 \u062f\u0648\u0633\u062a\u0627\u0646 \u0648 \u0622\u0634\u0646\u0627\u06cc\u0627\u0646 \u0645\u062c\u0627\u0632 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0628\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9 \u06af\u0630\u0627\u0631\u06cc \u06cc\u0627 \u0641\u0631\u0648\u0634 \u063a\u06cc\u0631 \u0645\u062c\u0627\u0632 \u0641\u0627\u06cc\u0644 \u0645\u0648\u0631\u062f \u067e\u06cc\u06af\u06cc\u0631\u062f \u0642\u0627\u0646\u0648\u0646\u06cc \u0642\u0631\u0627\u0631 \u062e\u0648\u0627\u0647\u062f \u06af\u0631\u0641\u062a.\n\u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u0645\u06cc\u062e\u0648\u0627\u0647\u06cc\u062f \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0628\u0647 \u062f\u0648\u0633\u062a\u0627\u0646 \u0648 \u0622\u0634\u0646\u0627\u06cc\u0627\u0646 \u0628\u062f\u0647\u06cc\u062f. \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 (\u0645\u0639\u0631\u0641\u06cc \u0628\u0647 \u062f\u0648\u0633\u062a\u0627\u0646) \u062f\u0631 \u0645\u0646\u0648\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u06cc\u0627 \u0645\u0639\u0631\u0641\u06cc \u0627\u0633\u0645 \u0628\u0631\u0646\u0627\u0645\u0647 \u0648 \u062c\u0633\u062a\u062c\u0648 \u062f\u0631 \u0645\u0627\u0631\u06a9\u062a \u0645\u0631\u0628\u0648\u0637\u0647 \u0627\u0642\u062f\u0627\u0645 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
        answerText4.setPlainText("\u062f\u0631 \u0627\u0628\u062a\u062f\u0627 \u0627\u06cc\u0646 \u0636\u0645\u0627\u0646\u062a \u0631\u0627 \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u0647 \u0628\u0648\u062f\u06cc\u0645 \u06a9\u0647 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646\u06cc \u06a9\u0647 \u062f\u0631 10 \u0622\u0632\u0645\u0648\u0646 \u0622\u062e\u0631 \u062e\u0648\u062f \u0645\u0648\u0641\u0642 \u0628\u0647 \u0642\u0628\u0648\u0644\u06cc \u062f\u0631 \u062d\u062f\u0627\u0642\u0644 8 \u0622\u0632\u0645\u0648\u0646 \u0634\u0648\u0646\u062f\u060c \u0648\u0644\u06cc \u062f\u0631 \u0622\u0632\u0645\u0648\u0646 \u0627\u0635\u0644\u06cc \u0642\u0628\u0648\u0644 \u0646\u0634\u0648\u0646\u062f\u060c \u06a9\u0644 \u0647\u0632\u06cc\u0646\u0647 \u0647\u0627 \u0628\u062f\u0648\u0646 \u0647\u06cc\u0686 \u067e\u0631\u0633\u0634\u06cc \u0628\u0631\u06af\u0634\u062a \u062f\u0627\u062f\u0647 \u0634\u0648\u062f. \u0648\u0644\u06cc \u0627\u06cc\u0646 \u0627\u0645\u0631 \u062e\u0644\u0627\u0641 \u0642\u0648\u0627\u0646\u06cc\u0646 \u0645\u0627\u0631\u06a9\u062a \u0647\u0627\u06cc \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\u06cc \u0627\u0633\u062a \u06a9\u0647 \u0628\u0631\u0646\u0627\u0645\u0647 \u0631\u0627 \u0627\u0632 \u0622\u0646 \u062f\u0627\u0646\u0644\u0648\u062f \u06a9\u0631\u062f\u0647\u200c\u0627\u06cc\u062f.");
        answerText5.setPlainText("\u06a9\u0627\u0631\u0628\u0631 \u06af\u0631\u0627\u0645\u06cc\u060c \u062f\u0631 \u0635\u0648\u0631\u062a\u06cc \u06a9\u0647 \u0633\u0648\u0627\u0644\u06cc \u0628\u0631\u0627\u06cc\u062a\u0627\u0646 \u067e\u06cc\u0634 \u0622\u0645\u062f\u0647 \u0627\u0633\u062a\u060c \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u067e\u0634\u062a\u06cc\u0628\u0627\u0646\u06cc \u0645\u0648\u062c\u0648\u062f \u062f\u0631 \u0645\u0646\u0648\u06cc \u0628\u0631\u0646\u0627\u0645\u0647 \u0628\u0627 \u0645\u0627 \u062f\u0631 \u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627\u0634\u06cc\u062f.");
        // Must be read before the first switchQuestion call below. That call turns the opened
        // header's text white, and reading afterwards could capture white as the default.
        defaultTextColors = expandText0.getTextColors();
        Bundle extras = getIntent().getExtras();
        // Stays 0 when the intent carries no extras; getInt also returns 0 when the key is
        // missing.
        int questionNumber = 0;
        if (extras != null) {
            questionNumber = extras.getInt("QuestionNumber", 0);
        }
        // Only the values 0 to 3 select their own question. Any other value, including 4 and 5,
        // falls to the final branch and opens question 0; an extra of 4, for example, opens the
        // first panel. selectedQuestion is still -1 here, so each branch opens a panel without
        // collapsing anything.
        if (questionNumber == 0) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 0;
            switchQuestion(0, previousQuestion);
        } else if (questionNumber == 1) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 1;
            switchQuestion(1, previousQuestion);
        } else if (questionNumber == 2) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 2;
            switchQuestion(2, previousQuestion);
        } else if (questionNumber == 3) {
            previousQuestion = selectedQuestion;
            selectedQuestion = 3;
            switchQuestion(3, previousQuestion);
        } else {
            previousQuestion = selectedQuestion;
            selectedQuestion = 0;
            switchQuestion(0, previousQuestion);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closing without animation (false) means the activity reappears with the drawer already
        // shut rather than sliding closed in view.
        if (activity_faq_drawer_layout.isDrawerOpen(Gravity.RIGHT)) {
            activity_faq_drawer_layout.closeDrawer(Gravity.RIGHT, false);
        }
        // Refreshes the drawer's user info each time the activity returns to the foreground, not
        // only when it is first created.
        if (activity_faq_NavigationView != null) {
            activity_faq_NavigationView.updateUserInfo();
        }
    }
}
