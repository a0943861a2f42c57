/*
 * Runs a multiple-choice quiz screen. Category data arrives as intent extras, one '|'-separated
 * string per category, and choosing a spinner item splits one of them into questionData. Each
 * question appears as a card in a horizontal RecyclerView strip and also in the detail area below,
 * where its four options slide in and are coloured right or wrong. goToQuestion is the hub: the
 * prev/next buttons, strip taps, drawer swipes and scroll-idle snapping all call it to show a
 * question, clamp to the loaded range and, when asked, post smoothScrollRunnable to recentre the
 * strip. Boolean flags shared by the touch, fling and scroll listeners keep user scrolling apart
 * from programmatic scrolling, and onPause saves the category and question index that the first
 * load reads back.
 */
package com.tellevex.tasdigh;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellevex.shinebutton.ShineButton;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChaharGozineiActivity extends AppCompatActivity {

    //Layout Variables---------
    Customlayoutmanager layoutManager;
    /**
     * Horizontal strip of question cards. The item at adapter position p is built from
     * questionData[p], so question index i sits at position i + 2, behind two empty padding items.
     */
    RecyclerView recyclerView;
    JustifyTextView titleView;
    /**
     * Shows where the user is in the category; written by updateQuestionTitle and quoted in the
     * educational dialog.
     */
    JustifyTextView subtitleView;
    ImageButton homeButton;
    CustomNavigationView navigationView;
    /**
     * Category picker. Its position indexes both categoryNames and rawQuestionData, so both extras
     * must list the categories in the same order.
     */
    Spinner categorySpinner;
    LinearLayout catsSpinnerLayout;
    ViewGroup actionBarLayout;
    DrawerLayout drawerLayout;
    ImageButton prevButton;
    ImageButton nextButton;
    /**
     * Checked means the user answers by tapping an option; unchecked means the correct option is
     * highlighted as soon as a question appears. Its state is saved under "ShowAns".
     */
    CheckBox showAnswersCheckBox;
    /**
     * Wraps the four option rows; showQuestion switches it to VISIBLE if it is INVISIBLE when a
     * new question is built.
     */
    LinearLayout subOptionsLayout;

    ImageView questionImage;
    JustifyTextView questionTitleView;
    LinearLayout optionLayout1;
    LinearLayout optionLayout2;
    LinearLayout optionLayout3;
    LinearLayout optionLayout4;
    JustifyTextView optionTextView1;
    JustifyTextView optionTextView2;
    JustifyTextView optionTextView3;
    JustifyTextView optionTextView4;
    ImageView answerImage1;
    ImageView answerImage2;
    ImageView answerImage3;
    ImageView answerImage4;

    /**
     * One animator per option row. Each is cancelled before it is replaced, so a row never runs
     * two slides at once.
     */
    AnimatorSet slideAnimator1;
    AnimatorSet slideAnimator2;
    AnimatorSet slideAnimator3;
    AnimatorSet slideAnimator4;

    /**
     * Star toggle for the shown question; showQuestion sets its checked state from PrefsHelper.
     */
    ShineButton starButton;

    /**
     * Posted by showQuestion with delays of 0, 100, 200 and 300 ms so the rows slide in one after
     * another; created at the end of onCreate.
     */
    Runnable slideRunnable1;
    Runnable slideRunnable2;
    Runnable slideRunnable3;
    Runnable slideRunnable4;
    //-------------------------

    //Non-layout variables
    private ArrayAdapter<String> spinnerAdapter; // for header spinner
    private MaterialMenuView materialMenu; // for header menu icon
    private boolean isDrawerOpened; // for handling material menu icon state updating
    /**
     * Created only by initQuestionList(true) and reused by later calls, which just change its
     * message; dismissed after the strip's first layout.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the last access dialog built by goToQuestion. The button listeners read this field to
     * dismiss it, so a newer dialog replaces what they close.
     */
    AlertDialog alertDialog;
    CustomToast messageHelper;

    /**
     * Wall-clock time of the last onResume; onPause adds the elapsed time to two counters.
     */
    long resumeTime;

    /**
     * Created on the first initQuestionList call and refilled with setItems on later ones.
     */
    ScrollAdapter questionAdapter;
    String[] categoryNames = new String[0];
    /**
     * Current category split on '|': [0] is the total question count, [1] a second count used in
     * the subtitle and when starring, and each entry from [2] on is one '/'-separated question.
     * The loaded questions are indices 0 to questionData.length - 3.
     */
    String[] questionData = new String[0];
    /**
     * One unsplit string per category, in spinner order.
     */
    String[] rawQuestionData = new String[0];

    /**
     * Spinner position last reported, or -1 when nothing is selected; saved in onPause.
     */
    int selectedCategoryIndex;
    /**
     * Category whose data is loaded now; onItemSelected reloads only when the reported position
     * differs from it.
     */
    int lastCategoryIndex;
    /**
     * Index of the shown question among the loaded ones. It is -1 right after a category switch,
     * so showQuestion rebuilds the options for the first question.
     */
    int currentQuestionIndex;

    // true once the finger has been lifted from the drawer layout
    Boolean isTouchReleased;
    /**
     * navigationView's x at touch-down; any later change means the drawer itself is being dragged.
     */
    Integer navStartX = 0;
    /**
     * True from the start of a programmatic smooth scroll or a settling phase until a touch or the
     * idle handler clears it; while set, onScrolled does not preview questions.
     */
    Boolean isScrolling = false;
    /**
     * Set by the fling listener and cleared by touches, drags and idle handling.
     */
    Boolean isFlinging = false;
    /**
     * Direction of the next recentring scroll. goToQuestion chooses it, and smoothScrollRunnable
     * and checkScrollPosition read it.
     */
    Boolean isScrollingForward = false;
    /**
     * True while a finger drags the strip; the star button and smoothScrollRunnable do nothing
     * while it is set.
     */
    Boolean isDragging = false;
    /**
     * Set when a touch cuts off a running scroll, so the next idle state snaps to the nearest
     * question.
     */
    Boolean needsSnap = false;
    /**
     * Together with swipingLeft, limits a drawer swipe to one question step per direction until
     * the finger lifts.
     */
    Boolean swipingRight = false;
    Boolean swipingLeft = false;
    /**
     * True once navigationView has moved during the current gesture; swipe handling then yields to
     * the drawer.
     */
    Boolean isNavDragging = false;
    /**
     * False until the first category is loaded. Only that load resumes from the saved question
     * index and restores the saved category.
     */
    Boolean firstCategoryLoaded = false;
    /**
     * x at touch-down. It follows the finger after each swipe step, so the next step is measured
     * from there.
     */
    int touchDownX = 0;

    /**
     * Recentres the strip on currentQuestionIndex; goToQuestion posts it when reposition is true.
     */
    Runnable smoothScrollRunnable;

    /**
     * Colours the four options in three passes: all four are reset to neutral, the correct index
     * (0 to 3) is marked correct, and if the selected index differs, that option is marked wrong
     * and the correct option's image is switched by the checkbox. Indices outside 0 to 3 match no
     * case, so (-1, -1) leaves all four neutral. Example: (2, 0) marks option 3 right and option 1
     * wrong.
     */
    private void showAnswerColors(int correctAnswerIndex, int selectedAnswerIndex) {
        optionTextView1.setBackgroundResource(R.drawable.quizz_btn1_1);
        optionTextView2.setBackgroundResource(R.drawable.quizz_btn1_1);
        optionTextView3.setBackgroundResource(R.drawable.quizz_btn1_1);
        optionTextView4.setBackgroundResource(R.drawable.quizz_btn1_1);
        answerImage1.setImageResource(R.drawable.quizz_btn1_2);
        answerImage2.setImageResource(R.drawable.quizz_btn1_2);
        answerImage3.setImageResource(R.drawable.quizz_btn1_2);
        answerImage4.setImageResource(R.drawable.quizz_btn1_2);
        optionTextView1.setTextColor(getResources().getColor(R.color.default_ans));
        optionTextView2.setTextColor(getResources().getColor(R.color.default_ans));
        optionTextView3.setTextColor(getResources().getColor(R.color.default_ans));
        optionTextView4.setTextColor(getResources().getColor(R.color.default_ans));

        switch (correctAnswerIndex) {
            case 0: {
                optionTextView1.setBackgroundResource(R.drawable.quizz_btn3_1);
                answerImage1.setImageResource(R.drawable.quizz_btn3_2);
                optionTextView1.setTextColor(getResources().getColor(R.color.true_ans));
                break;
            }
            case 1: {
                optionTextView2.setBackgroundResource(R.drawable.quizz_btn3_1);
                answerImage2.setImageResource(R.drawable.quizz_btn3_2);
                optionTextView2.setTextColor(getResources().getColor(R.color.true_ans));
                break;
            }
            case 2: {
                optionTextView3.setBackgroundResource(R.drawable.quizz_btn3_1);
                answerImage3.setImageResource(R.drawable.quizz_btn3_2);
                optionTextView3.setTextColor(getResources().getColor(R.color.true_ans));
                break;
            }
            case 3: {
                optionTextView4.setBackgroundResource(R.drawable.quizz_btn3_1);
                answerImage4.setImageResource(R.drawable.quizz_btn3_2);
                optionTextView4.setTextColor(getResources().getColor(R.color.true_ans));
                break;
            }
        }

        // Also reached with a selected index of -1, as from showQuestion. The correct option keeps
        // its colours and only its image may change below; for (2, -1) with the box unchecked, it
        // stays the plain correct image.
        if (selectedAnswerIndex != correctAnswerIndex) {
            switch (selectedAnswerIndex) {
                case 0: {
                    optionTextView1.setBackgroundResource(R.drawable.quizz_btn4_1);
                    answerImage1.setImageResource(R.drawable.quizz_btn4_2);
                    optionTextView1.setTextColor(getResources().getColor(R.color.false_ans));
                    break;
                }
                case 1: {
                    optionTextView2.setBackgroundResource(R.drawable.quizz_btn4_1);
                    answerImage2.setImageResource(R.drawable.quizz_btn4_2);
                    optionTextView2.setTextColor(getResources().getColor(R.color.false_ans));
                    break;
                }
                case 2: {
                    optionTextView3.setBackgroundResource(R.drawable.quizz_btn4_1);
                    answerImage3.setImageResource(R.drawable.quizz_btn4_2);
                    optionTextView3.setTextColor(getResources().getColor(R.color.false_ans));
                    break;
                }
                case 3: {
                    optionTextView4.setBackgroundResource(R.drawable.quizz_btn4_1);
                    answerImage4.setImageResource(R.drawable.quizz_btn4_2);
                    optionTextView4.setTextColor(getResources().getColor(R.color.false_ans));
                    break;
                }
            }

            // With the box checked (answer by tapping), a wrong tap gives the correct option a
            // different image from the one used when the answer is shown outright.
            switch (correctAnswerIndex) {
                case 0: {
                    if (showAnswersCheckBox.isChecked())
                        answerImage1.setImageResource(R.drawable.quizz_btn5_2);
                    else
                        answerImage1.setImageResource(R.drawable.quizz_btn3_2);
                    break;
                }
                case 1: {
                    if (showAnswersCheckBox.isChecked())
                        answerImage2.setImageResource(R.drawable.quizz_btn5_2);
                    else
                        answerImage2.setImageResource(R.drawable.quizz_btn3_2);
                    break;
                }
                case 2: {
                    if (showAnswersCheckBox.isChecked())
                        answerImage3.setImageResource(R.drawable.quizz_btn5_2);
                    else
                        answerImage3.setImageResource(R.drawable.quizz_btn3_2);
                    break;
                }
                case 3: {
                    if (showAnswersCheckBox.isChecked())
                        answerImage4.setImageResource(R.drawable.quizz_btn5_2);
                    else
                        answerImage4.setImageResource(R.drawable.quizz_btn3_2);
                    break;
                }
            }
        }
    }

    /**
     * Slides option row 1 in from the right over 400 ms. Any running slide is cancelled, and the
     * row is pushed right by its getRight() value (its right edge in parent pixels), then animated
     * back to 0. A one-value ObjectAnimator reads its start value when start() runs, so it begins
     * from that offset; a row ending at 1000 px starts 1000 px to the right.
     */
    public void slideInOption1() {
        ObjectAnimator animatorOption1 = ObjectAnimator.ofFloat(optionLayout1, "translationX", 0f);
        if (slideAnimator1 != null)
            slideAnimator1.cancel();
        optionLayout1.setTranslationX(optionLayout1.getRight());

        slideAnimator1 = new AnimatorSet();
        slideAnimator1.setDuration(400);
        slideAnimator1.playTogether(animatorOption1);
        slideAnimator1.start();
    }

    /**
     * Same as slideInOption1, for row 2.
     */
    public void slideInOption2() {
        ObjectAnimator animatorOption2 = ObjectAnimator.ofFloat(optionLayout2, "translationX", 0f);
        if (slideAnimator2 != null)
            slideAnimator2.cancel();
        optionLayout2.setTranslationX(optionLayout2.getRight());

        slideAnimator2 = new AnimatorSet();
        slideAnimator2.setDuration(400);
        slideAnimator2.playTogether(animatorOption2);
        slideAnimator2.start();
    }

    /**
     * Same as slideInOption1, for row 3.
     */
    public void slideInOption3() {
        ObjectAnimator animatorOption3 = ObjectAnimator.ofFloat(optionLayout3, "translationX", 0f);
        if (slideAnimator3 != null)
            slideAnimator3.cancel();
        optionLayout3.setTranslationX(optionLayout3.getRight());

        slideAnimator3 = new AnimatorSet();
        slideAnimator3.setDuration(400);
        slideAnimator3.playTogether(animatorOption3);
        slideAnimator3.start();
    }

    /**
     * Same as slideInOption1, for row 4.
     */
    public void slideInOption4() {
        ObjectAnimator animatorOption4 = ObjectAnimator.ofFloat(optionLayout4, "translationX", 0f);
        if (slideAnimator4 != null)
            slideAnimator4.cancel();
        optionLayout4.setTranslationX(optionLayout4.getRight());

        slideAnimator4 = new AnimatorSet();
        slideAnimator4.setDuration(400);
        slideAnimator4.playTogether(animatorOption4);
        slideAnimator4.start();
    }

    /**
     * Displays question id. The options are rebuilt and animated only when id differs from
     * currentQuestionIndex. The answers are always recoloured according to showAnswer.
     */
    private void showQuestion(int id, boolean showAnswer) {
        // Valid ids run up to the total in questionData[0], which can be larger than the loaded
        // count. For an id that is in range but not loaded, only the subtitle changes.
        if (id >= 0 && id < Integer.parseInt(questionData[0])) {
            updateQuestionTitle(id);
            if (id < questionData.length - 2) {
                String[] fields = questionData[id + 2].split("\\/");// 0=>questionTitle|1=>answer1|2=>answer2|3=>answer3|4=>answer4|5=>trueAnswer|6=>questionImageID|7=>questionID

                // currentQuestionIndex still holds the previous question here, because callers
                // update it after calling this method. An equal id skips the rebuild and only
                // recolours below.
                if (currentQuestionIndex != id) {
                    if (slideAnimator1 != null)
                        slideAnimator1.cancel();
                    if (slideAnimator2 != null)
                        slideAnimator2.cancel();
                    if (slideAnimator3 != null)
                        slideAnimator3.cancel();
                    if (slideAnimator4 != null)
                        slideAnimator4.cancel();

                    // Rows are parked off-screen at once, so the new text is not seen in place
                    // before the staggered slides begin.
                    optionLayout1.setTranslationX(optionLayout1.getRight());
                    optionLayout2.setTranslationX(optionLayout2.getRight());
                    optionLayout3.setTranslationX(optionLayout3.getRight());
                    optionLayout4.setTranslationX(optionLayout4.getRight());

                    if (subOptionsLayout.getVisibility() == View.INVISIBLE)
                        subOptionsLayout.setVisibility(View.VISIBLE);

                    // removeCallbacks drops slides still pending from a quick earlier change, so
                    // each row gets a single slide.
                    optionLayout1.removeCallbacks(slideRunnable1);
                    optionLayout1.post(slideRunnable1);
                    optionLayout2.removeCallbacks(slideRunnable2);
                    optionLayout2.postDelayed(slideRunnable2, 100);
                    optionLayout3.removeCallbacks(slideRunnable3);
                    optionLayout3.postDelayed(slideRunnable3, 200);
                    optionLayout4.removeCallbacks(slideRunnable4);
                    optionLayout4.postDelayed(slideRunnable4, 300);

                    //----------------START OF WORKS THAT ARE NOT RELATED TO LAYOUTS-----------------
                    starButton.setChecked(PrefsHelper.isQuestionStarred(getApplicationContext(), fields[7], PrefsHelper.PrefScope.CHGOZINEI, false) || PrefsHelper.isQuestionStarred(getApplicationContext(), fields[7], PrefsHelper.PrefScope.CHGOZINEI, true));
                    //----------------END OF WORKS THAT ARE NOT RELATED TO LAYOUTS-------------------

                    questionTitleView.setPlainText(Html.fromHtml("<font color='#008000'>سوال : </font>" + fields[0]));

                    optionTextView1.setPlainText(fields[1]);
                    optionTextView2.setPlainText(fields[2]);
                    optionTextView3.setPlainText(fields[3]);
                    optionTextView4.setPlainText(fields[4]);

                    // Text that does not parse counts as 0 and passes this check, and the lookup
                    // below still uses the raw text. A negative number, or an id without a
                    // drawable, clears the image.
                    int imgId = parseIntSafe(fields[6]);
                    if (imgId >= 0) {
                        // Looks up a drawable named "a" followed by field 6; a result of 0 means
                        // no such resource.
                        int drawableId = this.getResources().getIdentifier("a" + fields[6], "drawable", getApplicationContext().getPackageName());
                        if (drawableId == 0) {
                            // the question may have several numbered images; one of them is picked at random
                            if (this.getResources().getIdentifier("a" + fields[6] + "_1", "drawable", getApplicationContext().getPackageName()) != 0) {
                                // Draws suffixes 0 to 4 at random until one names an existing
                                // drawable. The _1 check above ensures at least one exists; if
                                // only _1 and _2 exist, each is picked about half the time.
                                int randomDrawableId = 0;

                                while (randomDrawableId == 0) {
                                    int randomNo = new Random().nextInt(5);
                                    randomDrawableId = this.getResources().getIdentifier("a" + fields[6] + "_" + randomNo, "drawable", getApplicationContext().getPackageName());
                                }

                                if (randomDrawableId != 0)
                                    questionImage.setImageResource(randomDrawableId);
                            } else
                                questionImage.setImageDrawable(null);
                        } else
                            questionImage.setImageResource(drawableId);
                    } else
                        questionImage.setImageDrawable(null);
                }

                // Field 5 is the 1-based correct option, so "3" means index 2. With showAnswer
                // true that option is highlighted at once. With false, all four are reset to
                // neutral and the user picks by tapping.
                if (showAnswer)
                    showAnswerColors(parseIntSafe(fields[5]) - 1, -1);
                else
                    showAnswerColors(-1, -1);
            }
        }
    }

    /**
     * Writes a subtitle that holds id + 1. When canShowAds(false) is true it adds questionData[0];
     * otherwise it adds questionData[1] and then questionData[0] in parentheses. Example: id 4
     * with counts 120 and 30 shows 5, 30 and 120.
     */
    private void updateQuestionTitle(int id) {
        if (PrefsHelper.canShowAds(false))
            subtitleView.setText("سوال " + (id + 1) + " از " + questionData[0]);
        else
            subtitleView.setText("سوال " + (id + 1) + " از " + questionData[1] + "  (کل : " + questionData[0] + ")");
    }

    /**
     * After 40 ms, reissues the recentring scroll if isScrolling has been cleared and the strip
     * has not reached its goal. Going back, that is while the first visible position is at or past
     * currentQuestionIndex - 1. Going forward, it is while the last visible position is at or
     * before currentQuestionIndex + 3; with current 10 the target is 14, and the scroll is retried
     * while 13 or less is last.
     */
    private void checkScrollPosition() {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.out.println("Checking");
                if (!isScrollingForward) {
                    if (layoutManager.findFirstVisibleItemPosition() >= currentQuestionIndex - 1 && !isScrolling)
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), currentQuestionIndex);
                } else {
                    if (layoutManager.findLastVisibleItemPosition() <= currentQuestionIndex + 3 && !isScrolling)
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), currentQuestionIndex + 4);
                }
            }
        }, 40);
    }

    /**
     * Connects the header menu icon to the right-hand drawer and keeps the icon's morph in step
     * with the drawer. isDrawerOpened changes only when a slide ends, so during a slide it tells
     * which way the drawer started.
     */
    private void setupDrawer() {
        materialMenu = (MaterialMenuView) actionBarLayout.findViewById(R.id.actionbar_material_menu);

        materialMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT))
                    drawerLayout.openDrawer(Gravity.RIGHT, true);
                else
                    drawerLayout.closeDrawer(Gravity.RIGHT, true);
            }
        });

        materialMenu.setScaleX(1.25f);
        materialMenu.setScaleY(1.25f);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                isDrawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                isDrawerOpened = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // At rest the icon is set to its end state, so a slide that stopped midway does
                // not leave it between shapes.
                if (newState == DrawerLayout.STATE_IDLE)
                    if (isDrawerOpened)
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                MaterialMenuDrawable materialMenuIcon = materialMenu.getDrawable();

                // Opening from closed maps slideOffset 0 to 1 onto offsets 0 to 1. Closing from
                // open maps slideOffset 1 to 0 onto offsets 1 to 2, so half closed gives 1.5 and
                // the morph keeps moving forward instead of reversing.
                if (isDrawerOpened)
                    materialMenuIcon.setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, 2.0f - slideOffset);
                else
                    materialMenuIcon.setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, slideOffset);
            }
        });
    }

    // Parse string to integer and handle exception
    int parseIntSafe(String value) {
        // Returns 0 for any text Integer.parseInt rejects, null included, so callers cannot tell a
        // real 0 from bad input: "12" gives 12, "x1" gives 0.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Moves to a question by its index among the loaded ones. A loaded index is shown; an index
     * past the last loaded one is clamped to it and may raise an access dialog; a negative index
     * becomes 0. With reposition, it picks a scroll direction and speed and posts
     * smoothScrollRunnable after delayMSec. currentQuestionIndex is set to the final index after
     * showQuestion runs, so showQuestion sees the previous value.
     */
    public void goToQuestion(int targetQuestionID, int delayMSec, boolean reposition, boolean showAnswer) {
        if (targetQuestionID >= 0 && targetQuestionID < questionData.length - 2)
            showQuestion(targetQuestionID, showAnswer);

        // Example: 12 entries hold 10 questions, indices 0 to 9, so a target of 10 becomes 9. The
        // next button and the drawer swipe reach this path from the last loaded question.
        if (targetQuestionID > questionData.length - 3) {
            targetQuestionID = questionData.length - 3;

            // Both dialogs use custom_dialog. This one offers login, upgrade and back; the other
            // appears only when canShowAds(true) is false and offers upgrade and back. When
            // neither condition holds, the index is clamped and no dialog appears.
            if (PrefsHelper.isSessionMissing()) {
                alertDialog = new AlertDialog.Builder(this).create();
                View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
                TextView titleTextView = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
                JustifyTextView textTextView = (JustifyTextView) dialogView.findViewById(R.id.custom_dialog_message);
                Button primaryButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn1);
                Button cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn2);
                Button extraButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn3);
                ImageView imageIV = (ImageView) dialogView.findViewById(R.id.custom_dialog_image);

                imageIV.setImageResource(R.drawable.alert_img_warning);
                titleTextView.setText("عدم دسترسی");
                textTextView.setPlainText("کاربر گرامی، لطفا جهت دسترسی به تمامی سوالات، حساب کاربری خود را به کاربری ویژه ارتقاء دهید." + System.getProperty("line.separator") + "در صورتی که قبلا خرید کرده اید، وارد حساب کاربری خود شوید.");
                cancelButton.setText("برگشت");
                primaryButton.setText("ورود");

                extraButton.setVisibility(View.VISIBLE);
                extraButton.setText("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0ارتقاء حساب");
                Drawable img = getResources().getDrawable(R.drawable.off50);
                // The drawable is drawn on the left of the button at fixed bounds, and the leading
                // non-breaking spaces keep the label clear of it.
                img.setBounds(5, 1, 245, 125);
                extraButton.setCompoundDrawables(img, null, null, null);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        Intent login = new Intent(ChaharGozineiActivity.this, LoginActivity.class);
                        // Fills the login screen with the first element of the stored credentials.
                        login.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
                        startActivity(login);
                    }
                });
                extraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        Intent upgrade = new Intent(ChaharGozineiActivity.this, UpgradeActivity.class);
                        startActivity(upgrade);
                    }
                });

                // The dialog can only be closed with its buttons, and the transparent window
                // background leaves only the inflated layout drawn.
                alertDialog.setCanceledOnTouchOutside(false);
                Window window = alertDialog.getWindow();
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                window.setBackgroundDrawable(colorDrawable);
                alertDialog.setView(dialogView);
                alertDialog.show();
            } else {
                if (!PrefsHelper.canShowAds(true)) {
                    // This variant hides the cancel button, uses the extra button for back and
                    // puts the upgrade offer on the primary button.
                    alertDialog = new AlertDialog.Builder(this).create();
                    View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);
                    TextView titleTextView = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
                    JustifyTextView textTextView = (JustifyTextView) dialogView.findViewById(R.id.custom_dialog_message);
                    Button primaryButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn1);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn2);
                    Button extraButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn3);
                    ImageView imageIV = (ImageView) dialogView.findViewById(R.id.custom_dialog_image);

                    cancelButton.setVisibility(View.GONE);
                    extraButton.setVisibility(View.VISIBLE);
                    extraButton.setBackground(getResources().getDrawable(R.drawable.rectangle_alert));
                    imageIV.setImageResource(R.drawable.alert_img_warning);
                    titleTextView.setText("عدم دسترسی");
                    textTextView.setPlainText("کاربر گرامی، لطفا جهت دسترسی به تمامی سوالات، حساب کاربری خود را به کاربری ویژه ارتقاء دهید.");
                    primaryButton.setText("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0ارتقاء حساب");
                    Drawable img = getResources().getDrawable(R.drawable.off50);
                    img.setBounds(5, 1, 245, 125);
                    primaryButton.setCompoundDrawables(img, null, null, null);
                    extraButton.setText("برگشت");

                    primaryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            Intent upgrade = new Intent(ChaharGozineiActivity.this, UpgradeActivity.class);
                            startActivity(upgrade);
                        }
                    });
                    extraButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.setCanceledOnTouchOutside(false);
                    Window window = alertDialog.getWindow();
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    window.setBackgroundDrawable(colorDrawable);
                    alertDialog.setView(dialogView);
                    alertDialog.show();
                }
            }
        }

        // Also covers an empty category: with no loaded questions the clamp above yields -1, which
        // becomes 0 here.
        if (targetQuestionID < 0)
            targetQuestionID = 0;

        if (reposition) {
            System.out.println("Repositioning");
            int distance = 0;
            // For the same index, the direction comes from where the first visible card sits,
            // using the same half-width test as the scroll listener. distance stays 0 and no speed
            // is set.
            if (currentQuestionIndex == targetQuestionID) {
                if (recyclerView.getMeasuredWidth() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getX() > (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredWidth() / 2))
                    isScrollingForward = false;
                else
                    isScrollingForward = true;
            } else if (currentQuestionIndex < targetQuestionID) {
                // Moving to a higher index sets isScrollingForward, which makes
                // smoothScrollRunnable aim at index + 4.
                isScrollingForward = true;
                // distance is counted in adapter positions from the first fully visible item, e.g.
                // target 12 with item 5 first fully visible gives 7.
                distance = targetQuestionID - layoutManager.findFirstCompletelyVisibleItemPosition();
            } else {
                isScrollingForward = false;
                distance = layoutManager.findFirstCompletelyVisibleItemPosition() - targetQuestionID;
            }

            // the further the target, the faster the smooth scroll
            if (currentQuestionIndex != targetQuestionID) {
                // Example: distance 7 gives 1200 / 8 = 150. The + 1 keeps the divisor from being
                // zero when distance is 0, which gives 1200.
                layoutManager.setScrollSpeed(1200f / (distance + 1));
            }

            // Set before posting because smoothScrollRunnable reads currentQuestionIndex when it
            // runs.
            currentQuestionIndex = targetQuestionID;
            recyclerView.postDelayed(smoothScrollRunnable, delayMSec);
        }

        // Covers the path without reposition; the stored value is the clamped index.
        currentQuestionIndex = targetQuestionID;
    }

    /**
     * Rebuilds the strip for the current questionData and reinstalls its listeners. The drawer
     * swipe handler is removed first and put back only by a one-shot global layout listener, so
     * swipes cannot move questions while the new list is laid out. Only a call with firstTime true
     * creates the progress dialog, and later calls reuse it.
     */
    private void initQuestionList(boolean firstTime) {
        drawerLayout.setOnTouchListener(null);

        if (firstTime) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        progressDialog.setMessage("\tدر حال پردازش سوالات...");

        // two empty items on each side keep the first and last questions centred
        ArrayList<String> scrollSheet = new ArrayList<>();
        // Example: 3 questions give questionData a length of 5 and the sheet 2 + 3 + 2 = 7 items.
        // Item j is built from questionData[j] as j, "C2Q" and the question id, joined by '/'.
        scrollSheet.add("");
        scrollSheet.add("");
        // Every entry from index 2 on needs at least eight "/"-separated fields, or fields[7]
        // throws.
        for (int j = 2; j < questionData.length; j++) {
            String[] fields = questionData[j].split("\\/");
            scrollSheet.add(j + "/" + "C2Q" + "/" + fields[7]);
        }
        scrollSheet.add("");
        scrollSheet.add("");

        if (questionAdapter == null) {
            // The third argument is evaluated only here, when the adapter is created; later calls
            // only pass new items through setItems.
            questionAdapter = new ScrollAdapter(this, scrollSheet, !PrefsHelper.canShowAds(true));
            recyclerView.setAdapter(questionAdapter);
        } else
            questionAdapter.setItems(scrollSheet);

        // A new click listener is set on each call. Taps at positions 2 and up map to index
        // position - 2; the trailing padding at questionData.length and questionData.length + 1
        // maps past the last loaded question, which goToQuestion clamps.
        questionAdapter.setClickListener(new ScrollAdapter.ScrollClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position > 1 && position < questionData.length + 2)
                    goToQuestion(position - 2, 0, true, !showAnswersCheckBox.isChecked());
            }
        });
        // Removes the scroll listener added by an earlier call, so each category switch leaves a
        // single one.
        recyclerView.clearOnScrollListeners();

        //NOTE: A new touch stops the running smooth scroll and clears 'isFlinging';
        //      an interrupted smooth scroll asks for a snap when scrolling stops
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only watches the events. Returning false lets the touch reach the strip and its
                // children.
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isScrolling)
                            needsSnap = true;
                        isScrolling = false;
                        isFlinging = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        // Repeats the item touch listener's bookkeeping; setOnTouchListener replaces any listener
        // set by an earlier call.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        System.out.println("isflinging = false;");
                        if (isScrolling)
                            needsSnap = true;
                        isScrolling = false;
                        isFlinging = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                }
                return false;
            }
        });

        //NOTE: This listener sets 'isFlinging' to TRUE, which is needed for
        //      the recyclerview fling work around
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                System.out.println("isflinging = true;");
                isFlinging = true;
                // Returning false lets RecyclerView run its normal fling.
                return false;
            }
        });

        //NOTE: This listener is used for recyclerview fling work around implementation
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        System.out.println("The RecyclerView is not scrolling");
                        isDragging = false;
                        // After a fling, or a smooth scroll cut off by a touch, the strip settles
                        // on findFirstVisibleItemPosition() or the one after. The choice compares the space from the x of that
                        // child to the recycler's right edge with half the child's width.
                        // goToQuestion runs without reposition here, so only the question and the
                        // index change.
                        if (isFlinging || needsSnap) {
                            needsSnap = false;
                            int target;
                            if (recyclerView.getMeasuredWidth() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getX() > (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredWidth() / 2))
                                target = layoutManager.findFirstVisibleItemPosition();
                            else
                                target = layoutManager.findFirstVisibleItemPosition() + 1;
                            // Without reposition this only updates the question and the index; the
                            // block below can then recentre the strip.
                            goToQuestion(target, 0, false, !showAnswersCheckBox.isChecked());
                            isScrolling = false;
                            isFlinging = false;
                        }
                        // Recentres once idle when isScrolling is clear or a fling is marked. It
                        // posts smoothScrollRunnable after 300 ms and breaks early, leaving
                        // isScrolling as it is. When the first fully visible position is 0 or
                        // none, no recentring is done.
                        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                            if (layoutManager.findLastCompletelyVisibleItemPosition() < questionData.length + 3 && (!isScrolling || isFlinging)) {
                                isFlinging = false;
                                int target;
                                // Example of the half-width test: on a strip 1000 px wide, a card
                                // 200 px wide at x = -80 gives 1000 + 80 = 1080 > 100, so the
                                // first visible position wins. The next position is picked only
                                // when that card's x exceeds 900.
                                if (recyclerView.getMeasuredWidth() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getX() > (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredWidth() / 2))
                                    target = layoutManager.findFirstVisibleItemPosition();
                                else
                                    target = layoutManager.findFirstVisibleItemPosition() + 1;
                                goToQuestion(target, 300, true, !showAnswersCheckBox.isChecked());
                                break;
                            }
                        }
                        isScrolling = false;
                        break;
                    // A finger drag clears the fling and programmatic-scroll marks, so onScrolled
                    // previews questions while the strip moves.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        System.out.println("Scrolling now");
                        isFlinging = false;
                        isScrolling = false;
                        isDragging = true;
                        break;
                    // Settling covers both flings and programmatic smooth scrolls; isScrolling
                    // blocks onScrolled previews during it.
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        isDragging = false;
                        isScrolling = true;
                        System.out.println("Scroll Settling");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Only user-driven movement previews questions, because programmatic scrolls and
                // flings set the flags that skip this. showQuestion is called directly and a loaded
                // previewed index kept, so a question is rebuilt only when the preview moves on to
                // another one; the idle handler repositions the strip.
                if (!isScrolling && !isFlinging) {
                    int target;
                    if (recyclerView.getMeasuredWidth() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getX() > (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredWidth() / 2))
                        target = layoutManager.findFirstVisibleItemPosition();
                    else
                        target = layoutManager.findFirstVisibleItemPosition() + 1;
                    showQuestion(target, !showAnswersCheckBox.isChecked());
                    if (target < questionData.length - 2) currentQuestionIndex = target;
                }
            }
        });

        //NOTE: UserInteractions start after all children of RecyclerView
        //      had their layouts initialized
        recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Records the category loaded by this call as the current one.
                        lastCategoryIndex = selectedCategoryIndex;
                        // horizontal swipes on the drawer layout move to the previous or next question
                        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // On touch-down, stores the start points and closes an open drawer
                                // so the gesture can move between questions.
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    isTouchReleased = false;

                                    touchDownX = (int) motionEvent.getX();
                                    navStartX = (int) navigationView.getX();
                                    isNavDragging = false;

                                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
                                        drawerLayout.closeDrawer(Gravity.RIGHT, true);
                                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                    isTouchReleased = false;

                                    // diff is how far the finger has moved since touchDownX,
                                    // negative when moving left. realDiff is how far
                                    // navigationView has moved since touch-down.
                                    int diff = (int) (motionEvent.getX() - touchDownX);
                                    int realDiff = (int) (navStartX - navigationView.getX());
                                    if (realDiff != 0)
                                        isNavDragging = true;

                                    if (!isNavDragging) {
                                        if (diff < 0) {
                                            // The threshold is a fifth of the layout width, e.g.
                                            // 216 px on a 1080 px layout. Moving left past it goes
                                            // to the previous question, once per gesture unless
                                            // the direction changes.
                                            if (diff * -1 > (drawerLayout.getMeasuredWidth() / 5) && !swipingLeft) {
                                                if (currentQuestionIndex > 0) {
                                                    goToQuestion(currentQuestionIndex - 1, 0, true, !showAnswersCheckBox.isChecked());
                                                    swipingLeft = true;
                                                    swipingRight = false;
                                                }
                                            }
                                            if (swipingLeft) {
                                                touchDownX = (int) motionEvent.getX();
                                                return true;
                                            }
                                        } else {
                                            if (diff > (drawerLayout.getMeasuredWidth() / 5) && !swipingRight) {
                                                // Allows a step to questionData.length - 2, one past
                                                // the last loaded index. goToQuestion clamps that
                                                // index and may answer with the access dialog.
                                                if (currentQuestionIndex < questionData.length - 2) {
                                                    goToQuestion(currentQuestionIndex + 1, 0, true, !showAnswersCheckBox.isChecked());
                                                    swipingRight = true;
                                                    swipingLeft = false;
                                                    touchDownX = (int) motionEvent.getX();
                                                }
                                            }
                                            if (swipingRight) {
                                                touchDownX = (int) motionEvent.getX();
                                                return true;
                                            }
                                        }
                                        // Consumes horizontal moves while no drawer drag is seen.
                                        // Once navigationView moves, returning false leaves the
                                        // gesture to the drawer.
                                        return true;
                                    } else
                                        return false;
                                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                    // Lifting the finger re-arms both swipe directions.
                                    isTouchReleased = true;

                                    swipingRight = false;
                                    swipingLeft = false;
                                }

                                return false;
                            }
                        });
                        // The list has been laid out, so the dialog shown by initQuestionList is
                        // closed.
                        progressDialog.dismiss();
                        if (!firstCategoryLoaded) {
                            // Restores the saved category. setSelection reports through
                            // onItemSelected, which loads that category if it differs from the
                            // loaded one.
                            categorySpinner.setSelection(PrefsHelper.getDataInt(getApplicationContext(), "CharGozinehLastCategory", 0));

                            if (!PrefsHelper.canShowAds(false)) {
                                // Shown after 500 ms to users for whom canShowAds(false) is false,
                                // until its button is pressed, which stores false under the flag.
                                // The message is built from the subtitle, the selected category
                                // name and both counts.
                                if (PrefsHelper.getDataBoolean(getApplicationContext(), "canShowCharGozinehEducationalMSG", true)) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            final CustomDialog d = new CustomDialog(ChaharGozineiActivity.this);

                                            d.showAlert("توضیح کوتاه",
                                                    "کاربر گرامی، منظور از (" + subtitleView.getText().toString() + ") در قسمت بالای صفحه این است که دسته بندی فعلی (" + categorySpinner.getSelectedItem().toString() + ") شامل " + questionData[0] + " سوال می باشد که شما به " + questionData[1] + " سوال آن دسترسی دارید و در صورت ارتقاء حساب، به تمامی سوالات دسترسی خواهید داشت.\n"
                                                            + "لازم به ذکر است تعداد کل سوالات چهار گزینه ای " + PrefsHelper.getChoiceQuestionCount() + " عدد می باشد.", "متوجه شدم",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            d.dismiss();
                                                            PrefsHelper.putDataBoolean(getApplicationContext(), "canShowCharGozinehEducationalMSG", false);
                                                        }
                                                    }, CustomDialog.AlertType.SURVEY);
                                        }
                                    }, 500);
                                }
                            }
                        }
                        // Because the listener removes itself, it runs once per initQuestionList
                        // call.
                        recyclerView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Wraps the base context with Calligraphy so its font handling reaches the views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context mContext) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(mContext));
    }

    /**
     * Builds the screen only when PrefsHelper reports the app as started; otherwise it restarts
     * the task at SplashActivity. Order matters here: questionData is split before
     * updateQuestionTitle, the layout manager is set before initQuestionList, and the slide and
     * scroll runnables are created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calling finish() inside onCreate skips onStart, onResume and onPause, so those methods
        // never see the fields left null on this path.
        if (!PrefsHelper.getAppStarted()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_chahar_gozinei);
            messageHelper = new CustomToast(getApplicationContext());

            // -1 means no category yet, so the spinner's first report always counts as a change.
            selectedCategoryIndex = -1;
            lastCategoryIndex = -1;

            navigationView = (CustomNavigationView) findViewById(R.id.chahar_gozinei_activity_main_menu);
            navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));

            drawerLayout = (DrawerLayout) findViewById(R.id.chahar_gozinei_drawer_layout);

            ActionBar actionBar = getSupportActionBar();

            actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
            actionBar.setElevation(0);
            // The custom bar fills the action bar. The cast below expects its parent to be a
            // Toolbar and clears that Toolbar's insets so the bar reaches both edges.
            actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((Toolbar) actionBarLayout.getParent()).setContentInsetsAbsolute(0, 0);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

            setupDrawer();

            titleView = (JustifyTextView) actionBarLayout.findViewById(R.id.actionbar_title_tv);
            subtitleView = (JustifyTextView) actionBarLayout.findViewById(R.id.actionbar_subtitle_tv);
            homeButton = (ImageButton) actionBarLayout.findViewById(R.id.actionbar_home_btn);
            homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            titleView.setText("نمونه سوالات چهار گزینه ای");

            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            categorySpinner = (Spinner) findViewById(R.id.chahar_gozinei_cats_sp);

            // "Cats" holds the category names and "NSCGozinei" one '|'-separated data string per
            // category. Category 0 is split now, so the subtitle and the first list have data
            // before any selection.
            Bundle bundle = getIntent().getExtras();
            categoryNames = bundle.getStringArray("Cats");
            rawQuestionData = bundle.getStringArray("NSCGozinei");
            questionData = rawQuestionData[0].split("\\|");

            ArrayList<String> list = new ArrayList<>();
            list.addAll(Arrays.asList(categoryNames));

            spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_rows, list);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_rows);

            categorySpinner.setAdapter(spinnerAdapter);
            catsSpinnerLayout = (LinearLayout) findViewById(R.id.chahar_gozinei_cats_sp_ll);
            // A tap anywhere on the wrapping layout opens the spinner.
            catsSpinnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    categorySpinner.performClick();
                }
            });
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedCategoryIndex = position;

                    // Selecting the loaded category again does nothing.
                    if (position != lastCategoryIndex) {
                        questionData = rawQuestionData[position].split("\\|");
                        // -1 differs from every valid index, so the start question is rebuilt and
                        // its options animated.
                        currentQuestionIndex = -1;
                        lastCategoryIndex = selectedCategoryIndex;

                        initQuestionList(false);

                        // the first loaded category resumes from the last viewed question
                        int startPoint = 0;
                        if (!firstCategoryLoaded) {
                            firstCategoryLoaded = true;
                            // Example: 10 loaded questions give a questionData length of 12 and a
                            // limit of 9, so a saved index of 12 falls back to 0.
                            startPoint = PrefsHelper.getDataInt(getApplicationContext(), "CharGozinehLastQID", 0);
                            if (startPoint > questionData.length - 1 - 2)
                                startPoint = 0;
                        }
                        // Puts adapter position startPoint at the left edge. With two cards on
                        // each side of the centre, that centres question startPoint, which sits at
                        // position startPoint + 2.
                        layoutManager.scrollToPositionWithOffset(startPoint, 0);
                        goToQuestion(startPoint, 0, false, !showAnswersCheckBox.isChecked());

                        // Shown after 500 ms for one category, chosen by its name, until its
                        // button is pressed.
                        if (categorySpinner.getSelectedItem().toString().equals("موتور سیکلت") && PrefsHelper.getDataBoolean(getApplicationContext(), "canShowMotorMSG", true))
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception thrown while building or showing the dialog is
                                    // ignored.
                                    try {
                                        final CustomDialog d = new CustomDialog(ChaharGozineiActivity.this);

                                        d.showAlert("توضیح کوتاه",
                                                "کاربر گرامی، نمونه سوالات دسته موتور سیکلت مختص کاربرانی است که قصد گرفتن گواهینامه موتور سیکلت را دارند.", "متوجه شدم",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        d.dismiss();
                                                        PrefsHelper.putDataBoolean(getApplicationContext(), "canShowMotorMSG", false);
                                                    }
                                                }, CustomDialog.AlertType.SURVEY);
                                    } catch (Exception e) {
                                    }
                                }
                            }, 500);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedCategoryIndex = -1;
                }
            });

            starButton = (ShineButton) findViewById(R.id.activity_chahar_gozinei_star);
            starButton.init(this);

            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stars or unstars the current question by its id in field 7. The last
                    // argument is true when the 1-based question number is above questionData[1];
                    // with 30 there, index 29 gives false and index 30 gives true. showQuestion
                    // checks both values when it sets the star state.
                    if (questionData != null) {
                        if (!isFlinging && !isDragging) {
                            if (starButton.isChecked()) {
                                PrefsHelper.markQuestionStarred(getApplicationContext(), questionData[currentQuestionIndex + 2].split("\\/")[7], PrefsHelper.PrefScope.CHGOZINEI, !(currentQuestionIndex + 1 <= Integer.parseInt(questionData[1])));
                            } else {
                                PrefsHelper.removeQuestionFlag(getApplicationContext(), questionData[currentQuestionIndex + 2].split("\\/")[7], PrefsHelper.PrefScope.CHGOZINEI, !(currentQuestionIndex + 1 <= Integer.parseInt(questionData[1])));
                            }

                            // Updates the star icon on the strip card at adapter position
                            // currentQuestionIndex + 2.
                            ImageView imageStarButton = (ImageView) (layoutManager.findViewByPosition(currentQuestionIndex + 2).findViewById(R.id.scroll_star));

                            if (starButton.isChecked()) {
                                imageStarButton.setImageResource(R.drawable.list_btn5);
                                messageHelper.showToast(ChaharGozineiActivity.this, "به لیست علاقه مندی ها اضافه شد.", "okey");
                            } else {
                                imageStarButton.setImageResource(R.drawable.list_btn1);
                                messageHelper.showToast(ChaharGozineiActivity.this, "از لیست علاقه مندی ها حذف شد.", "cross");
                            }
                        } else
                            starButton.setChecked(!starButton.isChecked());
                    }
                }
            });

            optionLayout1 = (LinearLayout) findViewById(R.id.activity_chahar_gozinei_gozineha_ll1);
            optionLayout2 = (LinearLayout) findViewById(R.id.activity_chahar_gozinei_gozineha_ll2);
            optionLayout3 = (LinearLayout) findViewById(R.id.activity_chahar_gozinei_gozineha_ll3);
            optionLayout4 = (LinearLayout) findViewById(R.id.activity_chahar_gozinei_gozineha_ll4);

            answerImage1 = (ImageView) findViewById(R.id.activity_chahar_gozinei_gozineha_img1);
            answerImage2 = (ImageView) findViewById(R.id.activity_chahar_gozinei_gozineha_img2);
            answerImage3 = (ImageView) findViewById(R.id.activity_chahar_gozinei_gozineha_img3);
            answerImage4 = (ImageView) findViewById(R.id.activity_chahar_gozinei_gozineha_img4);

            subOptionsLayout = (LinearLayout) findViewById(R.id.activity_chahar_gozinei_gozinehasublayout);

            questionTitleView = (JustifyTextView) findViewById(R.id.activity_chahar_gozinei_questiontitle_tv);
            optionTextView1 = (JustifyTextView) findViewById(R.id.activity_chahar_gozinei_gozineha_txt1);
            optionTextView2 = (JustifyTextView) findViewById(R.id.activity_chahar_gozinei_gozineha_txt2);
            optionTextView3 = (JustifyTextView) findViewById(R.id.activity_chahar_gozinei_gozineha_txt3);
            optionTextView4 = (JustifyTextView) findViewById(R.id.activity_chahar_gozinei_gozineha_txt4);

            nextButton = (ImageButton) findViewById(R.id.activity_chahar_gozinei_questionselector_nxt_btn);
            prevButton = (ImageButton) findViewById(R.id.activity_chahar_gozinei_questionselector_prv_btn);
            questionImage = (ImageView) findViewById(R.id.activity_chahar_gozinei_gozineha_img);

            showAnswersCheckBox = (CheckBox) findViewById(R.id.activity_chahar_gozinei_checkbox);

            // Shows the current question again in the new mode. The index is unchanged, so only
            // the colours change; option rows accept taps only while the box is checked.
            showAnswersCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToQuestion(currentQuestionIndex, 0, false, !showAnswersCheckBox.isChecked());

                    PrefsHelper.putDataBoolean(getApplicationContext(), "ShowAns", showAnswersCheckBox.isChecked());

                    if (!showAnswersCheckBox.isChecked()) {
                        optionLayout1.setClickable(false);
                        optionLayout2.setClickable(false);
                        optionLayout3.setClickable(false);
                        optionLayout4.setClickable(false);
                    } else {
                        optionLayout1.setClickable(true);
                        optionLayout2.setClickable(true);
                        optionLayout3.setClickable(true);
                        optionLayout4.setClickable(true);
                    }
                }
            });

            // Each row passes its fixed 0-based index together with the correct index from field
            // 5; field 5 "3" with a tap on row 1 calls showAnswerColors(2, 0).
            optionLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showAnswersCheckBox.isChecked())
                        showAnswerColors(parseIntSafe(questionData[currentQuestionIndex + 2].split("\\/")[5]) - 1, 0);
                }
            });
            optionLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showAnswersCheckBox.isChecked())
                        showAnswerColors(parseIntSafe(questionData[currentQuestionIndex + 2].split("\\/")[5]) - 1, 1);
                }
            });
            optionLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showAnswersCheckBox.isChecked())
                        showAnswerColors(parseIntSafe(questionData[currentQuestionIndex + 2].split("\\/")[5]) - 1, 2);
                }
            });
            optionLayout4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (showAnswersCheckBox.isChecked())
                        showAnswerColors(parseIntSafe(questionData[currentQuestionIndex + 2].split("\\/")[5]) - 1, 3);
                }
            });

            // setChecked does not fire the click listener, so clickability is set here.
            // setOnClickListener above already made the rows clickable, so only the unchecked case
            // needs handling.
            showAnswersCheckBox.setChecked(PrefsHelper.getDataBoolean(getApplicationContext(), "ShowAns", false));
            if (!showAnswersCheckBox.isChecked()) {
                optionLayout1.setClickable(false);
                optionLayout2.setClickable(false);
                optionLayout3.setClickable(false);
                optionLayout4.setClickable(false);
            }

            recyclerView = (RecyclerView) findViewById(R.id.activity_chahar_gozinei_recycleview);
            layoutManager = new Customlayoutmanager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // Runs before any category is selected, while currentQuestionIndex still holds its
            // default 0 and questionData comes from category 0.
            updateQuestionTitle(currentQuestionIndex);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound is the total in questionData[0], not the loaded count, so pressing
                    // next on the last loaded question reaches goToQuestion's clamp and access
                    // dialog.
                    if (currentQuestionIndex < Integer.parseInt(questionData[0])) {
                        goToQuestion(currentQuestionIndex + 1, 0, true, !showAnswersCheckBox.isChecked());
                    }
                }
            });
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentQuestionIndex > 0)
                        goToQuestion(currentQuestionIndex - 1, 0, true, !showAnswersCheckBox.isChecked());
                }
            });

            // Needs the layout manager set above; it creates the progress dialog that later calls
            // reuse.
            initQuestionList(true);

            slideRunnable1 = new Runnable() {
                @Override
                public void run() {
                    slideInOption1();
                }
            };

            slideRunnable2 = new Runnable() {
                @Override
                public void run() {
                    slideInOption2();
                }
            };

            slideRunnable3 = new Runnable() {
                @Override
                public void run() {
                    slideInOption3();
                }
            };

            slideRunnable4 = new Runnable() {
                @Override
                public void run() {
                    slideInOption4();
                }
            };

            // Marks a programmatic scroll. Unless the user is flinging or dragging, it then
            // smooth-scrolls toward the side given by isScrollingForward and schedules
            // checkScrollPosition as a retry.
            smoothScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    System.out.println("issmoothscrolling = true;");
                    isScrolling = true;

                    if (!isFlinging && !isDragging) {
                        System.out.println("" + currentQuestionIndex);
                        System.out.println(isScrollingForward);
                        // The question at index i sits at adapter position i + 2, behind the two
                        // padding items. With isScrollingForward false the target is position i,
                        // two items before it. With it true the target is i + 4, two items past
                        // it.
                        if (!isScrollingForward)
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), currentQuestionIndex);
                        else
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), currentQuestionIndex + 4);

                        checkScrollPosition();
                    }
                }
            };
        }
    }

    /**
     * Adds the time since onResume to both spent-time counters, then saves the category and
     * question index that the next first load reads back.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PrefsHelper.addRateSpentTime(this, System.currentTimeMillis() - resumeTime);
        PrefsHelper.addAppSpentTime(this, System.currentTimeMillis() - resumeTime);
        PrefsHelper.putDataInt(getApplicationContext(), "CharGozinehLastCategory", selectedCategoryIndex);
        PrefsHelper.putDataInt(getApplicationContext(), "CharGozinehLastQID", currentQuestionIndex);
    }

    /**
     * Records the resume time, closes the drawer without animation so the screen returns with it
     * shut, and calls updateUserInfo on navigationView.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumeTime = System.currentTimeMillis();

        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT, false);

        if (navigationView != null)
            navigationView.updateUserInfo();
    }
}
