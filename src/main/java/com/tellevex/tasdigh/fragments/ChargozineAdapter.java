/*
 * Shows starred multiple-choice questions as RecyclerView cards, each built from a '/'-separated
 * record string, and lets the user unstar a card with a timed undo. The adapter owns two parallel
 * lists, questions and chosenAnswers, which must stay the same length and index-aligned: the
 * constructor sizes them equally, and the star handler and its undo always remove or insert at the
 * same index in both. onBindViewHolder decodes a record and calls QuestionHolder.highlightAnswers
 * to style the four answer rows. The holder's click listeners update chosenAnswers, the shared
 * ShowAns preference and the star state in PrefsHelper. Answer rows and the star button carry the
 * bound position in their tags, so handlers find the record through the list and not through a
 * captured reference.
 */
package com.tellevex.tasdigh.fragments;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevex.shinebutton.ShineButton;
import com.tellevex.tasdigh.JustifyTextView;
import com.tellevex.tasdigh.PrefsHelper;
import com.tellevex.tasdigh.R;
import com.tellevex.tasdigh.StarActivity;

import java.util.ArrayList;
import java.util.Random;

public class ChargozineAdapter extends RecyclerView.Adapter<ChargozineAdapter.QuestionHolder> {
    Context context;
    LayoutInflater inflater;
    String[] categoryNames;
    ArrayList<String> questions;
    /**
     * One entry per question, index-aligned with questions. A value of -1 means no answer picked,
     * and 0 to 3 means the picked row. It starts at -1 for every item and is changed only by the
     * answer-row clicks and by the star and undo handlers.
     */
    ArrayList<Integer> chosenAnswers;
    private CoordinatorLayout coordinator;
    TextView emptyView;
    /**
     * These three fields hold the most recently unstarred card so the snackbar undo can reinsert
     * it. A second removal before undo overwrites them, and the undo then restores only that later
     * card.
     */
    int removedChoice = -1;
    int removedPosition;
    String removedItem;

    /**
     * items is stored by reference, so removals and reinsertions made here change the caller's
     * list as well. categories is indexed by the record's category field minus one.
     */
    public ChargozineAdapter(Context context, ArrayList<String> items, String[] categories, CoordinatorLayout coordinatorLayout, TextView emptyView) {
        this.context = context;
        questions = items;
        categoryNames = categories;
        chosenAnswers = new ArrayList<>();
        // Start every question with no answer chosen, giving chosenAnswers the same size as
        // questions.
        for (int i = 0; i < questions.size(); i++) {
            chosenAnswers.add(-1);
        }
        this.coordinator = coordinatorLayout;
        this.emptyView = emptyView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Lenient parse used for the correct-answer, image-id and tag fields, for example "3" gives 3
     * and "x" gives 0. Integer.parseInt also throws NumberFormatException for null, so null yields
     * 0 as well.
     */
    int parseIntOrZero(String str) {
        int result;
        try {
            result = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }


    /**
     * Record fields split on "/": 0 is the question text, 1 to 4 the answers, 5 the 1-based
     * correct answer, 6 the image id, 7 the key for PrefsHelper, 8 the category, 9 the free/VIP
     * marker ("0" free) that ChargozineFragment appends.
     */
    @Override
    public void onBindViewHolder(final QuestionHolder holder, final int position) {

        // The label combines the 1-based position with the current total, so every card's label
        // changes after a removal. The full rebind in the star handler refreshes them.
        holder.questionNumber.setText("سوال " + (position + 1) + " از " + getItemCount());

        final String[] fields = questions.get(position).split("\\/");
        // The category field is 1-based, for example a field value of 2 selects categoryNames[1].
        // It uses strict parseInt, so a non-numeric category throws here.
        holder.categoryName.setText(categoryNames[Integer.parseInt(fields[8]) - 1]);
        // The checkbox always mirrors the single ShowAns preference, so every card shows the same
        // state.
        holder.showAnswerBox.setChecked(PrefsHelper.getDataBoolean(context, "ShowAns", false));

        // Unchecked, the correct row is marked outright and no pick is shown. Checked, marking
        // waits for a pick. For example, correct field "3" with saved pick 0 marks row three as
        // correct and row one as wrong, while no saved pick resets all rows.
        if (!holder.showAnswerBox.isChecked()) {
            holder.highlightAnswers(parseIntOrZero(fields[5]) - 1, -1);
        } else {
            if (chosenAnswers.get(position) != -1)
                holder.highlightAnswers(parseIntOrZero(fields[5]) - 1, chosenAnswers.get(position));
            else
                holder.highlightAnswers(-1, -1);
        }

        // fields[0] is parsed as HTML along with the prefix, so markup characters in the question
        // text are interpreted.
        holder.questionTitle.setPlainText(Html.fromHtml("<font color='#008000'>سوال : </font>" + fields[0]));
        holder.answerText1.setPlainText(fields[1]);
        holder.answerText2.setPlainText(fields[2]);
        holder.answerText3.setPlainText(fields[3]);
        holder.answerText4.setPlainText(fields[4]);

        LinearLayout.LayoutParams param;
        // A negative image id, or one without a drawable, means no image and a 0.23 frame
        // weight. An id that does not parse counts as 0 and still triggers an image lookup.
        if (parseIntOrZero(fields[6]) >= 0) {
            // getIdentifier returns 0 when no drawable of that name exists, which sends the lookup
            // on to the numbered variants.
            int resID = context.getResources().getIdentifier("a" + fields[6], "drawable", context.getPackageName());

            if (resID == 0) {
                // Image variants are named a<id>_<n>; pick one of them at random
                int resID_1 = context.getResources().getIdentifier("a" + fields[6] + "_1", "drawable", context.getPackageName());
                // Variants are probed only when a<id>_1 exists. Because nextInt(5) can return 1,
                // the loop below ends once that suffix is drawn.
                if (resID_1 != 0) {
                    while (resID == 0) {
                        // Suffixes 0 to 4 are tried at random, and a missing one returns 0 and is
                        // retried. The variant shown can therefore differ each time the card is
                        // rebound.
                        int randomSuffix = new Random().nextInt(5);
                        resID = context.getResources().getIdentifier("a" + fields[6] + "_" + randomSuffix, "drawable", context.getPackageName());
                    }
                    if (resID != 0) {
                        holder.questionImage.setImageResource(resID);
                        // The frame gets a 0.31 weight when an image is shown. Params are replaced
                        // only when the weight differs, so a recycled view that already has the
                        // right size skips a new layout request.
                        if (((LinearLayout.LayoutParams) holder.imageFrame.getLayoutParams()).weight != 0.31f) {
                            param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.31f);
                            holder.imageFrame.setLayoutParams(param);
                        }
                    }
                } else {
                    // Clear any drawable left over from a recycled card before shrinking the
                    // frame.
                    holder.questionImage.setImageDrawable(null);
                    if (((LinearLayout.LayoutParams) holder.imageFrame.getLayoutParams()).weight != 0.23f) {
                        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.23f);
                        holder.imageFrame.setLayoutParams(param);
                    }
                }
            } else {
                holder.questionImage.setImageResource(resID);
                if (((LinearLayout.LayoutParams) holder.imageFrame.getLayoutParams()).weight != 0.31f) {
                    param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.31f);
                    holder.imageFrame.setLayoutParams(param);
                }
            }
        } else {
            holder.questionImage.setImageDrawable(null);
            if (((LinearLayout.LayoutParams) holder.imageFrame.getLayoutParams()).weight != 0.23f) {
                param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.23f);
                holder.imageFrame.setLayoutParams(param);
            }
        }

        // Tags hold the position of the latest bind, so the row listeners, which are set once per
        // holder, look up the record and chosenAnswers slot of whichever card the holder shows
        // now.
        holder.answerRow1.setTag(position);
        holder.answerRow2.setTag(position);
        holder.answerRow3.setTag(position);
        holder.answerRow4.setTag(position);
        // The tag is "position|field7|field9" and is split on "|" on click. Fields 7 and 9
        // therefore cannot contain "|".
        holder.starButton.setTag(position + "|" + questions.get(position).split("\\/")[7] + "|" + questions.get(position).split("\\/")[9]);
        // Each bound card is shown with a checked star, since unchecking it is what removes the
        // card.
        holder.starButton.setChecked(true);
    }


    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The third argument, false, inflates the view with the parent's layout params but without
        // attaching it, because RecyclerView attaches item views itself.
        View v = inflater.inflate(R.layout.chargozine_items, parent, false);
        return new QuestionHolder(v);
    }

    /**
     * Holds one card's views and wires their listeners once, at creation. All handlers work from
     * view tags or adapter lists, so they stay correct across rebinds of the same holder.
     */
    public class QuestionHolder extends RecyclerView.ViewHolder {
        JustifyTextView questionNumber, categoryName, questionTitle, answerText1, answerText2, answerText3, answerText4;
        ImageView questionImage, answerImage1, answerImage2, answerImage3, answerImage4;
        LinearLayout answerRow1, answerRow2, answerRow3, answerRow4;
        CheckBox showAnswerBox;
        ShineButton starButton;
        FrameLayout imageFrame;

        public QuestionHolder(View itemView) {
            super(itemView);
            starButton = (ShineButton) itemView.findViewById(R.id.chargozine_item_star);
            questionNumber = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_qNO);
            categoryName = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_catName);
            questionTitle = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_questiontitle_tv);
            answerRow1 = (LinearLayout) itemView.findViewById(R.id.chargozine_item_gozineha_ll1);
            answerRow2 = (LinearLayout) itemView.findViewById(R.id.chargozine_item_gozineha_ll2);
            answerRow3 = (LinearLayout) itemView.findViewById(R.id.chargozine_item_gozineha_ll3);
            answerRow4 = (LinearLayout) itemView.findViewById(R.id.chargozine_item_gozineha_ll4);
            answerText1 = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_gozineha_txt1);
            answerText2 = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_gozineha_txt2);
            answerText3 = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_gozineha_txt3);
            answerText4 = (JustifyTextView) itemView.findViewById(R.id.chargozine_item_gozineha_txt4);
            questionImage = (ImageView) itemView.findViewById(R.id.chargozine_item_gozineha_img);
            answerImage1 = (ImageView) itemView.findViewById(R.id.chargozine_item_gozineha_img1);
            answerImage2 = (ImageView) itemView.findViewById(R.id.chargozine_item_gozineha_img2);
            answerImage3 = (ImageView) itemView.findViewById(R.id.chargozine_item_gozineha_img3);
            answerImage4 = (ImageView) itemView.findViewById(R.id.chargozine_item_gozineha_img4);
            showAnswerBox = (CheckBox) itemView.findViewById(R.id.chargozine_item_checkbox);
            imageFrame = (FrameLayout) itemView.findViewById(R.id.chargozine_item_FL);


            showAnswerBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving to the shared preference is what makes the change apply to every
                    // card. The rebind makes each card re-read the preference and re-run
                    // highlightAnswers.
                    PrefsHelper.putDataBoolean(getAdapter().context, "ShowAns", showAnswerBox.isChecked());
                    /**
                     * Notify dataset change so the answer component gets refreshed
                     */
                    notifyDataSetChanged();
                }
            });

            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // tags[2] is compared with "0" to choose the boolean scope passed to
                    // PrefsHelper. The same value is reused by the undo below.
                    final String[] tags = v.getTag().toString().split("\\|");
                    // Unstar in storage first, then take the tagged position and drop the record
                    // and its pick from both lists at that same index.
                    PrefsHelper.removeQuestionFlag(context, tags[1], PrefsHelper.PrefScope.CHGOZINEI, !tags[2].equals("0"));
                    removedPosition = Integer.parseInt(tags[0]);
                    // Captured before removal so the undo can put back the same record and pick.
                    removedItem = questions.get(removedPosition).toString();
                    removedChoice = chosenAnswers.get(removedPosition);
                    questions.remove(removedPosition);
                    chosenAnswers.remove(removedPosition);
                    // A full rebind is needed because every card after the removed index shifts,
                    // and its label and position tags must be refreshed.
                    notifyDataSetChanged();
                    ((StarActivity) context).setChgozineiCount(getItemCount());
                    if (getItemCount() < 1) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    final android.support.design.widget.Snackbar snackbar;
                    snackbar = android.support.design.widget.Snackbar.make(coordinator, "از لیست علاقه مندی ها حذف شد.", android.support.design.widget.Snackbar.LENGTH_LONG);
                    // The snackbar is laid out right-to-left to match its right-to-left text.
                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                    // This replaces the LENGTH_LONG duration with 5000 ms.
                    snackbar.setDuration(5000);
                    snackbar.setAction("برگرداندن", (new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hide the empty view before the list becomes non-empty again.
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                            // The record and pick are reinserted at the saved index in both lists.
                            // The question is re-starred with the same scope flag read from tags
                            // at removal, and then the cards are rebound and the count updated.
                            questions.add(removedPosition, removedItem);
                            chosenAnswers.add(removedPosition, removedChoice);
                            PrefsHelper.markQuestionStarred(context, tags[1], PrefsHelper.PrefScope.CHGOZINEI, !tags[2].equals("0"));
                            notifyDataSetChanged();
                            ((StarActivity) context).setChgozineiCount(getItemCount());
                            snackbar.dismiss();
                        }
                    }));
                    snackbar.show();


                }


            });

            answerRow1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks are recorded only while the checkbox is checked. Unchecked mode
                    // already shows the correct answer, and clicks do nothing.
                    if (showAnswerBox.isChecked()) {
                        // The record is re-split from the tagged position to read the correct
                        // answer. The row is restyled right away without a rebind, and pick 0 (the
                        // first row) is stored so later binds restore it.
                        String[] fields = getAdapter().questions.get(parseIntOrZero(v.getTag().toString())).split("\\/");
                        highlightAnswers(parseIntOrZero(fields[5]) - 1, 0);
                        chosenAnswers.set(parseIntOrZero(v.getTag().toString()), 0);
                    }
                }
            });
            // Same as the first row, but stores pick 1.
            answerRow2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAnswerBox.isChecked()) {
                        String[] fields = getAdapter().questions.get(parseIntOrZero(v.getTag().toString())).split("\\/");
                        highlightAnswers(parseIntOrZero(fields[5]) - 1, 1);
                        chosenAnswers.set(parseIntOrZero(v.getTag().toString()), 1);
                    }
                }
            });
            // Same as the first row, but stores pick 2.
            answerRow3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAnswerBox.isChecked()) {
                        String[] fields = getAdapter().questions.get(parseIntOrZero(v.getTag().toString())).split("\\/");
                        highlightAnswers(parseIntOrZero(fields[5]) - 1, 2);
                        chosenAnswers.set(parseIntOrZero(v.getTag().toString()), 2);
                    }
                }
            });
            // Same as the first row, but stores pick 3.
            answerRow4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showAnswerBox.isChecked()) {
                        String[] fields = getAdapter().questions.get(parseIntOrZero(v.getTag().toString())).split("\\/");
                        highlightAnswers(parseIntOrZero(fields[5]) - 1, 3);
                        chosenAnswers.set(parseIntOrZero(v.getTag().toString()), 3);
                    }
                }
            });
        }

        /**
         * Gives the anonymous listeners an explicit handle on the enclosing adapter's context and
         * lists.
         */
        final ChargozineAdapter getAdapter() {
            return ChargozineAdapter.this;
        }


        /**
         * Both arguments are 0-based row indexes. -1, or any value outside 0 to 3, marks no row.
         * All four rows are first reset to the default style, because a recycled holder keeps the
         * styles from its earlier bind.
         */
        private void highlightAnswers(int trueAnswer, int chosenAnswer) {

            answerText1.setBackgroundResource(R.drawable.quizz_btn1_1);
            answerText2.setBackgroundResource(R.drawable.quizz_btn1_1);
            answerText3.setBackgroundResource(R.drawable.quizz_btn1_1);
            answerText4.setBackgroundResource(R.drawable.quizz_btn1_1);

            answerImage1.setImageResource(R.drawable.quizz_btn1_2);
            answerImage2.setImageResource(R.drawable.quizz_btn1_2);
            answerImage3.setImageResource(R.drawable.quizz_btn1_2);
            answerImage4.setImageResource(R.drawable.quizz_btn1_2);

            answerText1.setTextColor(context.getResources().getColor(R.color.default_ans));
            answerText2.setTextColor(context.getResources().getColor(R.color.default_ans));
            answerText3.setTextColor(context.getResources().getColor(R.color.default_ans));
            answerText4.setTextColor(context.getResources().getColor(R.color.default_ans));


            // The correct row gets the btn3 background and image and the true_ans text color.
            switch (trueAnswer) {
                case 0:
                    answerText1.setBackgroundResource(R.drawable.quizz_btn3_1);
                    answerImage1.setImageResource(R.drawable.quizz_btn3_2);
                    answerText1.setTextColor(context.getResources().getColor(R.color.true_ans));
                    break;
                case 1:
                    answerText2.setBackgroundResource(R.drawable.quizz_btn3_1);
                    answerImage2.setImageResource(R.drawable.quizz_btn3_2);
                    answerText2.setTextColor(context.getResources().getColor(R.color.true_ans));
                    break;
                case 2:
                    answerText3.setBackgroundResource(R.drawable.quizz_btn3_1);
                    answerImage3.setImageResource(R.drawable.quizz_btn3_2);
                    answerText3.setTextColor(context.getResources().getColor(R.color.true_ans));

                    break;
                case 3:
                    answerText4.setBackgroundResource(R.drawable.quizz_btn3_1);
                    answerImage4.setImageResource(R.drawable.quizz_btn3_2);
                    answerText4.setTextColor(context.getResources().getColor(R.color.true_ans));
                    break;
            }
            // A right pick (chosen equal to true) keeps only the correct styling, and both set to
            // -1 leaves every row at the default. A wrong pick gets the btn4 styling and the
            // false_ans color.
            if (chosenAnswer != trueAnswer) {
                switch (chosenAnswer) {
                    case 0:
                        answerText1.setBackgroundResource(R.drawable.quizz_btn4_1);
                        answerImage1.setImageResource(R.drawable.quizz_btn4_2);
                        answerText1.setTextColor(context.getResources().getColor(R.color.false_ans));
                        break;
                    case 1:
                        answerText2.setBackgroundResource(R.drawable.quizz_btn4_1);
                        answerImage2.setImageResource(R.drawable.quizz_btn4_2);
                        answerText2.setTextColor(context.getResources().getColor(R.color.false_ans));
                        break;
                    case 2:
                        answerText3.setBackgroundResource(R.drawable.quizz_btn4_1);
                        answerImage3.setImageResource(R.drawable.quizz_btn4_2);
                        answerText3.setTextColor(context.getResources().getColor(R.color.false_ans));
                        break;
                    case 3:
                        answerText4.setBackgroundResource(R.drawable.quizz_btn4_1);
                        answerImage4.setImageResource(R.drawable.quizz_btn4_2);
                        answerText4.setTextColor(context.getResources().getColor(R.color.false_ans));
                        break;
                    default:
                        break;
                }
                // In checked mode the correct row's image becomes btn5_2 after a wrong pick.
                // Unchecked, for example true 2 and chosen -1, row three keeps btn3_2.
                switch (trueAnswer) {
                    case 0:
                        if (showAnswerBox.isChecked()) {
                            answerImage1.setImageResource(R.drawable.quizz_btn5_2);
                        } else {
                            answerImage1.setImageResource(R.drawable.quizz_btn3_2);
                        }
                        break;
                    case 1:
                        if (showAnswerBox.isChecked()) {
                            answerImage2.setImageResource(R.drawable.quizz_btn5_2);
                        } else {
                            answerImage2.setImageResource(R.drawable.quizz_btn3_2);
                        }
                        break;
                    case 2:
                        if (showAnswerBox.isChecked()) {
                            answerImage3.setImageResource(R.drawable.quizz_btn5_2);
                        } else {
                            answerImage3.setImageResource(R.drawable.quizz_btn3_2);
                        }
                        break;
                    case 3:
                        if (showAnswerBox.isChecked()) {
                            answerImage4.setImageResource(R.drawable.quizz_btn5_2);
                        } else {
                            answerImage4.setImageResource(R.drawable.quizz_btn3_2);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
