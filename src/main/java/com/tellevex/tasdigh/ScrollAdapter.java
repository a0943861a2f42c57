/*
 * Feeds a strip of numbered cells to a RecyclerView, each cell one fifth of the parent's width.
 * Each cell's icon shows either a numeric state per item or whether the question encoded in the
 * item string is starred. Which icon logic runs depends on the constructor used: a non-empty
 * itemStates list wins, otherwise each item is parsed. A locked adapter also puts a lock icon on
 * the last two cells. Clicks on a cell reach the registered ScrollClickListener through the view
 * holder.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class ScrollAdapter extends RecyclerView.Adapter<ScrollAdapter.ScrollViewHolder> {


    /**
     * Empty defaults let onBindViewHolder test itemStates.isEmpty() without a null check when a
     * constructor leaves it unset.
     */
    private List<String> items = Collections.emptyList();
    private List<Integer> itemStates = Collections.emptyList();
    private LayoutInflater inflater;
    private ScrollClickListener clickListener;
    private int itemWidth;
    private boolean locked = false;

    public ScrollAdapter(Context context, List<String> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public ScrollAdapter(Context context, List<String> items, List<Integer> itemStates) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.itemStates = itemStates;
    }

    public ScrollAdapter(Context context, List<String> items, boolean isLocked) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.locked = isLocked;
    }

    @Override
    public ScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.scroll, parent, false);
        // Recomputed on every holder creation from the parent's current width: a 1000 px parent
        // gives 200 px cells.
        itemWidth = parent.getWidth() / 5;
        ScrollViewHolder holder = new ScrollViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder holder, int position) {
        holder.container.getLayoutParams().width = itemWidth;


        // Only positions 2 to size - 3 get a number, shown as position - 1. With 10 items,
        // positions 2 to 7 read 1 to 6, and positions 0, 1, 8 and 9 stay blank.
        if (position > 1 && position < items.size() - 2)
            holder.titleView.setText(position - 1 + "");
        else
            holder.titleView.setText("");


        // The default icon is set first because holders are reused; without it, a cell would keep
        // the icon of the item it last showed whenever no branch below changes it.
        holder.starView.setImageResource(R.drawable.list_btn1);

        if (!itemStates.isEmpty()) {

            // itemStates must hold an entry for every position: 1, 0 and 2 pick their own icons,
            // and any other value falls back to the default.
            if (itemStates.get(position) == 1)
                holder.starView.setImageResource(R.drawable.list_btn3);
            else if (itemStates.get(position) == 0)
                holder.starView.setImageResource(R.drawable.list_btn4);
            else if (itemStates.get(position) == 2)
                holder.starView.setImageResource(R.drawable.list_btn2);
            else
                holder.starView.setImageResource(R.drawable.list_btn1);

        } else {
            String[] item = null;


            // Items are slash-separated. With at least three parts, part 1 picks the
            // starred-question scope and part 2 is the question key, so "x/C2Q/17" checks key 17
            // in CHGOZINEI.
            item = items.get(position).split("\\/");

            if (item.length > 2) {
                holder.starView.setTag(item[2]);
                if (item[1].equals("C2Q")) {
                    // Both the false and the true variant are checked. Either one marks the item.
                    if (PrefsHelper.isQuestionStarred(inflater.getContext(), item[2], PrefsHelper.PrefScope.CHGOZINEI, false)
                            || PrefsHelper.isQuestionStarred(inflater.getContext(), item[2], PrefsHelper.PrefScope.CHGOZINEI, true)) {

                        holder.starView.setImageResource(R.drawable.list_btn5);
                    }
                } else if (item[1].equals("C3Q")) {

                    if (PrefsHelper.isQuestionStarred(inflater.getContext(), item[2], PrefsHelper.PrefScope.TABLOS, false)
                            || PrefsHelper.isQuestionStarred(inflater.getContext(), item[2], PrefsHelper.PrefScope.TABLOS, true)) {

                        holder.starView.setImageResource(R.drawable.list_btn5);
                    }
                }
            }
        }

        // Applied last, so it replaces any icon chosen above for the final two positions.
        if (locked && (position >= items.size() - 2))
            holder.starView.setImageResource(R.drawable.list_btn_locked);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<String> list) {
        // The new list replaces the old one and every cell is rebound; itemStates is left as it
        // was.
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Only for adapters built with itemStates: the default emptyList is immutable, and its set
     * throws UnsupportedOperationException. Unlike setItems, no notifyDataSetChanged() call
     * follows.
     */
    public void updateItemState(int position, int state) {
        itemStates.set(position, state);
    }

    // allows clicks events to be caught
    public void setClickListener(ScrollClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // receives item click events
    public interface ScrollClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * As a non-static inner class, the holder's onClick reads the adapter's current clickListener,
     * including one set after the holder was built.
     */
    public class ScrollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public FrameLayout container;
        public ImageView starView;

        public ScrollViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.scroll_ll);
            titleView = (TextView) itemView.findViewById(R.id.scroll_txt);
            Typeface typeface = Typeface.createFromAsset(
                    itemView.getContext().getAssets(), "fonts/IRANSansMobile_FaNum_Medium.ttf");
            titleView.setTypeface(typeface);
            starView = (ImageView) itemView.findViewById(R.id.scroll_star);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Calls back only when a listener has been set. The position passed is the value of
            // getAdapterPosition().
            if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        }
    }

}
