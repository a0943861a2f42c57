/*
 * Binds favourite sign entries, each a "/"-separated string, into fixed-height cards with an icon,
 * a title, a star toggle and a type tag. The first holder created sizes every card so that
 * spanCount cards, each with a 4 dp gap, fill the parent's height, and getSpanCount exposes that
 * count. Tapping the star clears its preference and removes the entry from the list shared with
 * the caller. It then updates the StarActivity count and shows an undo snackbar that puts the
 * entry back and marks it again.
 */
package com.tellevex.tasdigh.fragments;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellevex.shinebutton.ShineButton;
import com.tellevex.tasdigh.CustomToast;
import com.tellevex.tasdigh.JustifyTextView;
import com.tellevex.tasdigh.PrefsHelper;
import com.tellevex.tasdigh.R;
import com.tellevex.tasdigh.StarActivity;

import java.util.ArrayList;
import java.util.Random;


public class TabloAdapter extends RecyclerView.Adapter<TabloAdapter.TabloViewHolder> {
    TextView emptyView;
    ArrayList<String> items;
    Context context;
    /**
     * Position of the latest removal, shared by all holders and read by the snackbar's undo
     * action.
     */
    int selectedPosition;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Text of the latest removed entry, reinserted by the undo action.
     */
    private String removedItem;
    /**
     * Zero until the first onCreateViewHolder computes it; onBindViewHolder copies it into each
     * card's height.
     */
    int itemHeight = 0;

    /**
     * Number of cards that fit the parent's height; starts at 5 and is replaced when the first
     * holder is created.
     */
    private int spanCount = 5;
    LayoutInflater inflater;
    public TabloAdapter(Context context, ArrayList<String> listItems, CoordinatorLayout coordinatorLayout, TextView emptyView) {
        super();
        this.context = context;
        this.items=listItems;
        this.coordinatorLayout = coordinatorLayout;
        this.emptyView = emptyView;
        inflater = LayoutInflater.from(context);
    }
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 4 dp at density 2.75 gives 11 px.
        return Math.round(dp * density);
    }

    // Picks the drawable "a<cat>", or a random "a<cat>_<n>" variant when only numbered ones exist
    private int getCategoryIcon(Context context,String cat){
        // Stays 0 for an empty category, or when neither the plain drawable nor the _1 drawable
        // exists.
        int resId=0;
        if(!cat.isEmpty()) {
            int id = context.getResources().getIdentifier("a" + cat, "drawable", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier("a" + cat + "_1", "drawable", context.getPackageName());
                if (id != 0) {
                    // Reached only when "a<cat>_1" exists, so a match is always found; nextInt(5)
                    // tries suffixes 0 to 4 and retries until one resolves.
                    while (resId==0) {
                        Random rand = new Random();
                        int rnd = rand.nextInt(5);
                        resId = context.getResources().getIdentifier("a" + cat + "_" + rnd, "drawable", context.getPackageName());
                    }
                }

            } else {
                resId = id;
            }
        }


        return resId;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TabloViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
        // Writes the height straight into the card's existing layout params.
        params.height = itemHeight;
        // Fields: 0 is the category for the icon, 1 the title, 2 the key for the star preference,
        // and 3 a type number from 1 to 9 for the tag drawable.
        String entry[] = items.get(position).split("\\/");
        holder.titleText.setText(entry[1]);
        holder.imageView.setImageResource(getCategoryIcon(inflater.getContext(), entry[0]));

        // The tag carries "position|key" for the click listener and is rewritten on every bind, so
        // it follows the refresh after a removal.
        holder.starButton.setTag(position+"|"+entry[2]);
        holder.starButton.setChecked(PrefsHelper.isQuestionStarred(context,entry[2], PrefsHelper.PrefScope.TABLOS, false));
        int ImgResource =0;
        switch(Integer.parseInt(entry[3])){
            case 1:
                ImgResource = R.drawable.tag_tablo_1_ekhtari;

                break;
            case 2:
                ImgResource = R.drawable.tag_tablo_2_entezami;

                break;
            case 3:
                ImgResource = R.drawable.tag_tablo_3_akhbari;

                break;
            case 4:
                ImgResource = R.drawable.tag_tablo_4_rahnama_masir;

                break;
            case 5:
                ImgResource = R.drawable.tag_tablo_5_mokammel;

                break;
            case 6:
                ImgResource = R.drawable.tag_tablo_6_mahalli;

                break;
            case 7:
                ImgResource = R.drawable.tag_tablo_7_barchasb;

                break;
            case 8:
                ImgResource = R.drawable.tag_tablo_8_ashkal;

                break;
            case 9:
                ImgResource = R.drawable.tag_tablo_9_rangha;

                break;
            // Any other type hides the tag and returns before the drawable is set.
            default:
                holder.categoryIcon.setVisibility(View.INVISIBLE);
                return;
        }
        // Restores visibility that a recycled holder may have lost in the default case.
        holder.categoryIcon.setVisibility(View.VISIBLE);
        holder.categoryIcon.setImageResource(ImgResource);
    }

    @Override
    public TabloViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Computed once, from the first parent seen. Example: a height of 1040 px gives 1040/260 =
        // 4 cards, while 700 px gives 2, which is raised to 3. With 4 dp = 8 px, each card is
        // (1040 - 32)/4 = 252 px.
        if(itemHeight<=0) {
            new CustomToast(context);

            spanCount = viewGroup.getHeight()/260;
            if(spanCount<3){
                spanCount=3;
            }
            itemHeight = ((viewGroup.getHeight() - dpToPx(inflater.getContext(), 4) * spanCount)/spanCount);
        }
        View view = inflater.inflate(R.layout.tablo_star_items, viewGroup, false);

        return new TabloViewHolder(view);
    }
    public class TabloViewHolder extends RecyclerView.ViewHolder {

        ShineButton  starButton;
        JustifyTextView titleText;
        ImageView imageView, categoryIcon;
        CardView cardView;

        public TabloViewHolder(View itemView) {
            super(itemView);
            starButton = (ShineButton) itemView.findViewById(R.id.sign_tablo_items_star);
            titleText = (JustifyTextView) itemView.findViewById(R.id.sign_tablo_items_txt);
            cardView = (CardView) itemView.findViewById(R.id.sign_tablo_items_card_view);
            imageView = (ImageView) itemView.findViewById(R.id.sign_tablo_items_image);
            categoryIcon = (ImageView) itemView.findViewById(R.id.sign_tablo_items_category);
            starButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // itemData[0] is the bound position and itemData[1] the key.
                    final String itemData[] = v.getTag().toString().split("\\|");

                    PrefsHelper.removeQuestionFlag(context,itemData[1],PrefsHelper.PrefScope.TABLOS,false);
                    selectedPosition = Integer.parseInt(itemData[0]);
                    removedItem = items.get(selectedPosition).toString();
                    // The list is the one the fragment passed in, so the removal shows there too;
                    // context must be a StarActivity for the count update below.
                    items.remove(selectedPosition);
                    notifyDataSetChanged();
                    ((StarActivity) context).setTabloCount(getItemCount());
                    if(getItemCount()<1){
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    final Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "از لیست علاقه مندی ها حذف شد.", Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), View.LAYOUT_DIRECTION_RTL);
                    // Replaces the LENGTH_LONG duration with 5000 ms.
                    snackbar.setDuration(5000);
                    snackbar.setAction("برگرداندن", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(emptyView.getVisibility() == View.VISIBLE){
                                emptyView.setVisibility(View.GONE);
                            }
                            // Reinserts the latest removal at its old position and restores its
                            // star before refreshing the count.
                            items.add(selectedPosition, removedItem);
                            PrefsHelper.markQuestionStarred(context,itemData[1],PrefsHelper.PrefScope.TABLOS,false);
                            notifyDataSetChanged();
                            ((StarActivity) context).setTabloCount(getItemCount());
                            snackbar.dismiss();
                        }
                    });


                    snackbar.show();

                }
            });
        }
    }
    public int getSpanCount() {
        return spanCount;
    }

}
