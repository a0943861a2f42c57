/*
 * Feeds a RecyclerView grid of question-and-answer cards, each with a star button that records or
 * clears a favourite through PrefsHelper. It runs in two modes: a browsing mode built from a list
 * whose first two entries are counts, which may end with an upgrade card, and a selection mode for
 * the starred list where unstarring removes the card and offers an undo Snackbar. Item strings
 * hold slash-separated fields; onBindViewHolder copies the position and stored fields into each
 * star button's tag, and the click listener parses that tag back. Row height and span count are
 * computed once, on the first onCreateViewHolder call, from the parent's height.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevex.shinebutton.ShineButton;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each entry is "question/answer/id" in browsing mode and "question/answer/id/flag" in
     * selection mode; browsing mode may also end with the literal "upgrade".
     */
    ArrayList<String> items;
    Context context;
    LayoutInflater inflater;
    /**
     * True for the starred list: every row starts starred, unstarring removes the row, and the
     * upgrade card is never shown.
     */
    boolean selectionMode = false;
    int totalCount = 0;
    /**
     * Items at positions below this count and at or above it pass opposite booleans to PrefsHelper
     * when read, starred or unstarred.
     */
    int favoriteCount = 0;
    /**
     * Zero means the first view holder has not been created yet, which triggers the one-time size
     * calculation.
     */
    int itemHeight = 0;
    private int spanCount = 3;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyView;
    CustomToast toast;
    /**
     * One undo slot shared by all rows: only the most recent selection-mode removal is held, and a
     * later removal overwrites it.
     */
    String removedItem; int selectedPosition;
    AlertDialog dialog;

    /**
     * Selection-mode constructor; the list is used as given and its size becomes the total shown
     * in each row's label.
     */
    public ItemsAdapter(Context context, ArrayList<String> items, Boolean selectionMode, CoordinatorLayout coordinatorLayout, TextView emptyView) {

        this.context = context;
        this.items = items;
        this.selectionMode = selectionMode;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyView = emptyView;
        this.totalCount = items.size();

        inflater = LayoutInflater.from(context);
    }

    /**
     * Browsing-mode constructor. It changes the caller's list: for ["120", "15", "q/a/7", ...]
     * totalCount becomes 120, favoriteCount 15, and both count entries are removed so the list
     * starts at the first question. When PrefsHelper.canShowAds(true) returns false, an "upgrade"
     * entry is appended at the end.
     */
    public ItemsAdapter(Context context, ArrayList<String> items) {

        this.context = context;
        this.selectionMode = false;
        this.totalCount = Integer.parseInt(items.get(0));
        this.favoriteCount = Integer.parseInt(items.get(1));
        items.remove(0);
        items.remove(0);
        if(!PrefsHelper.canShowAds(true)) items.add("upgrade");
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Converts dp to pixels using the display density, rounded; for example 6 dp at density 2.75
     * is 16.5, which rounds to 17.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only the last position can be the upgrade card, and only outside selection mode when
        // PrefsHelper.canShowAds(false) returns false; every other position uses the question
        // layout.
        boolean isLastRow = position == getItemCount() - 1;
        if (isLastRow && !PrefsHelper.canShowAds(false) && !selectionMode) return 1;
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Runs once: rows per column are parent height / 500 with a floor of 3, and each row gets
        // an equal share after a 6 dp gap per row. For a 1200 px parent at density 2, 1200 / 500 =
        // 2 is raised to 3, and itemHeight = (1200 - 12 * 3) / 3 = 388.
        if (itemHeight == 0) {
            // The toast helper exists only in browsing mode; selection mode reports removals
            // through a Snackbar instead.
            if(!selectionMode) toast = new CustomToast(context);
            spanCount = parent.getHeight() / 500;
            spanCount = spanCount < 3 ? 3 : spanCount;
            itemHeight = (parent.getHeight() - (dpToPx(inflater.getContext(), 6) * spanCount)) / spanCount;
        }

        switch (viewType) {
            case 0:
                // inflate normal layout
                View view1 = inflater.inflate(R.layout.nsk_items, parent, false);
                viewHolder = new ItemViewHolder(view1);
                break;
            case 1:
                View view2 = inflater.inflate(R.layout.nsk_items_upgrade, parent, false);
                viewHolder = new UpgradeViewHolder(view2);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case 0:
                ItemViewHolder vh = (ItemViewHolder) holder;
                vh.cardView.getLayoutParams().height = itemHeight;
                // The label combines the 1-based position with the list size in selection mode, or
                // with the header's totalCount in browsing mode; position 0 of 120 shows 1 and
                // 120.
                vh.numberView.setText("سوال " + (position + 1) + " از " + (selectionMode ? getItemCount() : totalCount));
                // Field 0 of the slash-separated item is the question and field 1 the answer.
                vh.questionView.setPlainText(items.get(position).split("\\/")[0]);
                vh.answerView.setPlainText(items.get(position).split("\\/")[1]);
                if(selectionMode){
                    // The tag is "position|id|flag" here and "position|id" in browsing mode; the
                    // click listener splits it back on "|". Selection-mode rows are always shown
                    // starred.
                    vh.starButton.setTag(position+"|"+items.get(position).split("\\/")[2]+"|"+items.get(position).split("\\/")[3]);
                    vh.starButton.setChecked(true);
                } else {
                    vh.starButton.setTag(position+"|"+items.get(position).split("\\/")[2]);
                    // The starred state is read from PrefsHelper by id, passing true for positions
                    // at or above favoriteCount and false below it.
                    vh.starButton.setChecked(PrefsHelper.isQuestionStarred(context, items.get(position).split("\\/")[2], PrefsHelper.PrefScope.NSKETAB, position < favoriteCount ? false : true));
                }
                break;
            case 1:
                UpgradeViewHolder uVH = (UpgradeViewHolder) holder;
                uVH.cardView.getLayoutParams().height = itemHeight;
                break;
        }

    }

    /**
     * Returns 3 until the first onCreateViewHolder call has measured the parent.
     */
    public int getSpanCount() {
        return spanCount;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ShineButton starButton;
        TextView numberView;
        JustifyTextView questionView, answerView;
        CardView cardView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            starButton = (ShineButton) itemView.findViewById(R.id.nsk_items_star);
            numberView = (TextView) itemView.findViewById(R.id.nsk_items_qNO);
            questionView = (JustifyTextView) itemView.findViewById(R.id.nsk_items_question);
            answerView = (JustifyTextView) itemView.findViewById(R.id.nsk_items_answer);
            cardView = (CardView) itemView.findViewById(R.id.nsk_items_mainLayout);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // parts[0] is the bound position, parts[1] the id and, in selection mode,
                    // parts[2] the stored flag.
                    String parts[] = view.getTag().toString().split("\\|");

                    if (starButton.isChecked()){
                        if(!selectionMode) {
                            PrefsHelper.markQuestionStarred(context, parts[1], PrefsHelper.PrefScope.NSKETAB, Integer.parseInt(parts[0]) >= favoriteCount ? true : false);
                        }
                    }
                    else {
                        // The boolean is chosen by mode: in browsing mode it is position >=
                        // favoriteCount, and in selection mode it is true unless the stored flag
                        // is "0".
                        PrefsHelper.removeQuestionFlag(context, parts[1], PrefsHelper.PrefScope.NSKETAB, !selectionMode ? Integer.parseInt(parts[0]) >= favoriteCount ? true : false : parts[2].equals("0") ? false : true);
                    }

                    if(starButton.isChecked())
                        toast.showToast(context, "به لیست علاقه مندی ها اضافه شد.", "okey");
                    else {
                        if(!selectionMode) toast.showToast(context, "از لیست علاقه مندی ها حذف شد.", "cross");
                        else{
                            // Saves the removed entry and its position so the Snackbar action can
                            // reinsert it at the same place.
                            selectedPosition = Integer.parseInt(parts[0]); removedItem = items.get(selectedPosition).toString();
                            items.remove(selectedPosition);
                            // Every row is rebound rather than just the removed one, because each
                            // star tag holds its position and the rows after the removal have
                            // shifted by one.
                            notifyDataSetChanged();
                            ((StarActivity)context).setKetabCount(getItemCount());
                            if(getItemCount()<1) emptyView.setVisibility(View.VISIBLE);
                            // The empty view appears once the last row is removed and is hidden
                            // again by the undo action.
                            final Snackbar snackbar = Snackbar.make(coordinatorLayout, "از لیست علاقه مندی ها حذف شد.", Snackbar.LENGTH_LONG);
                            ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                            // An explicit 5000 ms duration replaces the LENGTH_LONG given to make.
                            snackbar.setDuration(5000);
                            snackbar.setAction("برگرداندن", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Undo restores the saved entry at its old position, marks it
                                    // starred again with the flag from the tag, rebinds all rows
                                    // and updates the activity's count.
                                    if(emptyView.getVisibility() == View.VISIBLE) emptyView.setVisibility(View.GONE);
                                    items.add(selectedPosition, removedItem);
                                    PrefsHelper.markQuestionStarred(context, parts[1], PrefsHelper.PrefScope.NSKETAB, parts[2].equals("0") ? false : true);
                                    notifyDataSetChanged();
                                    ((StarActivity)context).setKetabCount(getItemCount());
                                    snackbar.dismiss();
                                }
                            });
                            snackbar.show();
                        }
                    }

                }
            });
        }
    }

    public class UpgradeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout upgradeButton;
        CardView cardView;
        JustifyTextView messageView;

        public UpgradeViewHolder(View itemView) {
            super(itemView);

            upgradeButton = (LinearLayout) itemView.findViewById(R.id.nsk_items_upgrade_btn);
            cardView = (CardView) itemView.findViewById(R.id.nsk_items_upgrade_mainLayout);
            messageView = (JustifyTextView) itemView.findViewById(R.id.nsk_items_upgrade_txt);

            // The span range is the match position plus 11, the length of the searched phrase,
            // colouring and bolding exactly those characters.
            Spannable spannable = new SpannableString(messageView.getText().toString());
            int index = messageView.getText().toString().indexOf("کاربری ویژه");
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(16,150,0)), index, index+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), index, index+11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(spannable);

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a session, a three-button dialog offering login, back and upgrade is
                    // built by hand from the same custom_dialog layout; with a session the upgrade
                    // screen opens directly.
                    if (PrefsHelper.isSessionMissing()) {
                        // Kept in an adapter field so the three button listeners below can dismiss
                        // the dialog created by the latest click.
                        dialog = new AlertDialog.Builder(context).create();
                        View dialogView = inflater.inflate(R.layout.custom_dialog, null);
                        TextView titleView = (TextView)dialogView.findViewById(R.id.custom_dialog_title);
                        JustifyTextView messageView = (JustifyTextView)dialogView.findViewById(R.id.custom_dialog_message);
                        Button btn1 = (Button)dialogView.findViewById(R.id.custom_dialog_btn1);
                        Button btn2 = (Button)dialogView.findViewById(R.id.custom_dialog_btn2);
                        Button btn3 = (Button)dialogView.findViewById(R.id.custom_dialog_btn3);
                        ImageView image = (ImageView)dialogView.findViewById(R.id.custom_dialog_image);

                        image.setImageResource(R.drawable.alert_img_warning);
                        titleView.setText("کاربری ویژه");
                        messageView.setPlainText("کاربر گرامی، جهت تهیه کاربری ویژه بر روی ارتقاء حساب کلیک کنید.\nدر صورتی که قبلا خرید کرده اید، وارد حساب کاربری خود شوید.");
                        btn1.setText("ورود");
                        btn2.setText("برگشت");
                        // The run of non-breaking spaces before the label keeps the text clear of
                        // the drawable placed at the button's start.
                        btn3.setVisibility(View.VISIBLE);btn3.setText("\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0ارتقاء حساب");
                        Drawable img = context.getResources().getDrawable( R.drawable.off50);
                        // setCompoundDrawables uses these explicit bounds, a 240 by 124 pixel box,
                        // instead of the drawable's own size.
                        img.setBounds(5,1,245,125);
                        btn3.setCompoundDrawables(img, null, null, null);
                        btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed before starting the next activity so it
                                // does not remain over this screen.
                                dialog.dismiss();
                                Intent login = new Intent(context, LoginActivity.class);
                                // Pass the stored user name to the login screen
                                login.putExtra("UserName", PrefsHelper.loadEncodedCredentials(context)[0]);
                                context.startActivity(login);
                            }
                        });
                        btn3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Intent upgrade = new Intent(context, UpgradeActivity.class);
                                context.startActivity(upgrade);
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setView(dialogView);
                        dialog.show();
                    } else {
                        // A session is present, so the upgrade screen opens without the
                        // intermediate dialog.
                        Intent upgrade = new Intent(context, UpgradeActivity.class);
                        context.startActivity(upgrade);
                    }
                }
            });

        }
    }

}//class ItemsAdapter...
