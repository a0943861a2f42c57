/*
 * Shows a list of road-sign entries that can be filtered by type and starred. onCreate sends the
 * user to SplashActivity when the app has not been started. Otherwise it builds the custom action
 * bar and drawer, reads the "Tablos" string array from the intent, and wires the category spinner
 * to filterByType. filterByType refills items, which TabloListAdapter reads. The adapter splits
 * each entry by "/" when it binds a row, and the star button writes the sign id through
 * PrefsHelper. onResume rebinds the rows so star changes made elsewhere appear, and onPause adds
 * the visible time to two counters.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * Road signs. "Tablos" holds one "imageKey/title/signId/typeCode" entry per sign. The spinner
 * (CategorySpinnerAdapter) shows all signs or one of the nine sign types; a star keeps the sign
 * id in the TABLOS scope (normal file), where StarActivity's signs tab finds it.
 */
public class TabloActivity extends AppCompatActivity {

    CustomNavigationView navigationView;
    DrawerLayout drawerLayout;
    ViewGroup actionBarView;
    JustifyTextView titleView;
    JustifyTextView subtitleView;
    ImageButton homeButton;
    Spinner categorySpinner;
    TextView emptyView;
    RecyclerView recyclerView;
    CustomToast toast;
    private MaterialMenuView menuView;
    /**
     * This flag is true once the drawer has finished opening and false once it has finished
     * closing. onDrawerSlide uses it to choose between the 0–1 half and the 1–2 half of the icon
     * offset.
     */
    private boolean drawerOpened;
    /**
     * Set in onResume. onPause subtracts it from the current time to get how long the screen was
     * visible.
     */
    long resumeTime;

    /**
     * The array starts empty, so filterByType and the adapter work even when the intent carries no
     * "Tablos" extra.
     */
    private String[] tablos = new String[0];
    /** The entries of the selected type; the adapter shows this list. */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Created in onCreate before the first filterByType call, because filterByType calls
     * notifyDataSetChanged on it.
     */
    private TabloListAdapter adapter;

    /** Spinner rows: position 0 is every sign, position n (1 to 9) is typeCode n. */
    static final String[] TYPE_TITLES = {"همه تابلوها", "تابلوهای اخطاری", "تابلوهای انتظامی", "تابلوهای اخباری",
            "تابلوهای راهنمای مسیر", "تابلوهای مکمل", "تابلوهای محلی", "برچسب ها", "اشکال", "رنگ ها"};
    /**
     * Indexed like TYPE_TITLES. Index 0 has no icon, and onBindViewHolder only reads indexes 1 to
     * 9.
     */
    static final String[] TYPE_ICONS = {"", "tag_tablo_1_ekhtari", "tag_tablo_2_entezami", "tag_tablo_3_akhbari",
            "tag_tablo_4_rahnama_masir", "tag_tablo_5_mokammel", "tag_tablo_6_mahalli", "tag_tablo_7_barchasb",
            "tag_tablo_8_ashkal", "tag_tablo_9_rangha"};

    /**
     * Needs actionBarView and drawerLayout, so onCreate calls it after both are assigned.
     */
    private void setupDrawer() {
        menuView = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer sits on the right edge, so every open, close and open check uses
                // Gravity.RIGHT.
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
                // Opening moves slideOffset from 0 to 1, which gives an offset of 0 to 1, from
                // burger to arrow. Closing an open drawer moves slideOffset from 1 to 0, which
                // gives 2 − slideOffset = 1 to 2, so the icon keeps turning the same way back to a
                // burger.
                menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW,
                        drawerOpened ? 2 - slideOffset : slideOffset);
            }
            @Override public void onDrawerClosed(View drawerView) { drawerOpened = false; }
            @Override public void onDrawerOpened(View drawerView) { drawerOpened = true; }
            @Override public void onDrawerStateChanged(int newState) {
                // When the drawer stops moving, the icon snaps to offset 1 or 0. A finished close
                // therefore resets the offset from 2 to 0, which draws the same burger.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (drawerOpened) menuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else menuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        });
    }

    /** Keeps the entries whose typeCode (field 3) is the given type; 0 keeps them all. */
    void filterByType(int type) {
        // Example: for "12/title/305/2", fields[3] is "2", so the entry is kept for type 2 and for
        // type 0. Entries with fewer than four fields appear only under type 0.
        items.clear();
        for (String entry : tablos) {
            String[] fields = entry.split("\\/");
            if (type == 0 || (fields.length > 3 && fields[3].trim().equals(String.valueOf(type)))) {
                items.add(entry);
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolling to the top stops the old scroll position from carrying into a shorter filtered
        // list.
        recyclerView.scrollToPosition(0);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        // The subtitle counts only the entries that passed the filter, not the whole array.
        subtitleView.setText(items.size() + " تابلو");
    }

    /** Drawable "a<key>", or a random "a<key>_<n>" when only numbered ones exist; 0 when none. */
    private int getSignImage(String key) {
        int resId = 0;
        if (!key.isEmpty()) {
            resId = getResources().getIdentifier("a" + key, "drawable", getPackageName());
            if (resId == 0 && getResources().getIdentifier("a" + key + "_1", "drawable", getPackageName()) != 0) {
                while (resId == 0) {
                    resId = getResources().getIdentifier("a" + key + "_" + new Random().nextInt(5), "drawable", getPackageName());
                }
            }
        }
        return resId;
    }

    class TabloListAdapter extends RecyclerView.Adapter<TabloListAdapter.TabloViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public TabloViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new TabloViewHolder(getLayoutInflater().inflate(R.layout.tablo_star_items, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(TabloViewHolder holder, int position) {
            // split always returns at least one element, so entry[0] is safe. Missing later fields
            // give an empty title and sign id, and a type of 0.
            String[] entry = items.get(position).split("\\/");
            holder.titleText.setPlainText(entry.length > 1 ? entry[1] : "");
            holder.imageView.setImageResource(getSignImage(entry[0]));
            holder.signId = entry.length > 2 ? entry[2] : "";
            // Every bind sets the star state again, so a recycled holder never shows the previous
            // row's star.
            holder.starButton.setChecked(PrefsHelper.isQuestionStarred(getApplicationContext(), holder.signId, PrefsHelper.PrefScope.TABLOS, false));
            int type = 0;
            // A missing or non-numeric fourth field throws here. The exception is swallowed, so
            // type stays 0 and the row gets no icon.
            try {
                type = Integer.parseInt(entry[3].trim());
            } catch (Exception e) {
            }
            // The 1–9 check keeps the TYPE_ICONS index in range. INVISIBLE keeps the icon's space,
            // so rows with and without an icon line up.
            if (type >= 1 && type <= 9) {
                holder.categoryIcon.setImageResource(getResources().getIdentifier(TYPE_ICONS[type], "drawable", getPackageName()));
                holder.categoryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.categoryIcon.setVisibility(View.INVISIBLE);
            }
        }

        class TabloViewHolder extends RecyclerView.ViewHolder {
            ShineButton starButton;
            JustifyTextView titleText;
            ImageView imageView, categoryIcon;
            /**
             * Reassigned on every bind. The click listener reads this field at click time, so a
             * recycled holder stars the sign it is currently showing.
             */
            String signId;

            TabloViewHolder(View itemView) {
                super(itemView);
                starButton = (ShineButton) itemView.findViewById(R.id.sign_tablo_items_star);
                titleText = (JustifyTextView) itemView.findViewById(R.id.sign_tablo_items_txt);
                imageView = (ImageView) itemView.findViewById(R.id.sign_tablo_items_image);
                categoryIcon = (ImageView) itemView.findViewById(R.id.sign_tablo_items_category);
                starButton.init(TabloActivity.this);
                // The click has already toggled the star, so isChecked() is the new state.
                starButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (starButton.isChecked()) {
                            PrefsHelper.markQuestionStarred(getApplicationContext(), signId, PrefsHelper.PrefScope.TABLOS, false);
                            toast.showToast(TabloActivity.this, "به لیست علاقه مندی ها اضافه شد.", "okey");
                        } else {
                            PrefsHelper.removeQuestionFlag(getApplicationContext(), signId, PrefsHelper.PrefScope.TABLOS, false);
                            toast.showToast(TabloActivity.this, "از لیست علاقه مندی ها حذف شد.", "cross");
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NEW_TASK with CLEAR_TASK clears the current task, leaving the splash screen as the only
        // activity. The return skips the view setup that follows.
        if (!PrefsHelper.getAppStarted()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_tablo);
        toast = new CustomToast(getApplicationContext());

        navigationView = (CustomNavigationView) findViewById(R.id.activity_tablo_NavigationView);
        navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_tablo_drawer_layout);

        ActionBar actionBar = getSupportActionBar();
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
        actionBar.setElevation(0);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));
        setupDrawer();

        titleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleView.setText("تابلوهای راهنمایی و رانندگی");
        subtitleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(view -> onBackPressed());

        Bundle extras = getIntent().getExtras();
        // The extra is kept only when present, so a missing extra leaves the empty default.
        if (extras != null && extras.getStringArray("Tablos") != null) {
            tablos = extras.getStringArray("Tablos");
        }

        emptyView = (TextView) findViewById(R.id.activity_tablo_empty_tv);
        recyclerView = (RecyclerView) findViewById(R.id.activity_tablo_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TabloListAdapter();
        recyclerView.setAdapter(adapter);

        categorySpinner = (Spinner) findViewById(R.id.activity_tablo_cats_sp);
        categorySpinner.setAdapter(new CategorySpinnerAdapter(this, R.layout.spinner_tablo_cats_row,
                new ArrayList<>(Arrays.asList(TYPE_TITLES)), new ArrayList<>(Arrays.asList(TYPE_ICONS))));
        ((LinearLayout) findViewById(R.id.activity_tablo_cats_sp_ll)).setOnClickListener(view -> categorySpinner.performClick());
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions match type codes, with 0 for every sign and 1 to 9 for the
                // types, so the position passes straight through.
                filterByType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Fills the list with every sign as soon as the screen is created.
        filterByType(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The same visible interval is added to both the rate counter and the app-time counter.
        PrefsHelper.addRateSpentTime(this, System.currentTimeMillis() - resumeTime);
        PrefsHelper.addAppSpentTime(this, System.currentTimeMillis() - resumeTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // Without animation, so a drawer left open when another screen was opened is already shut
        // when this one returns.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT, false);
        if (navigationView != null)
            navigationView.updateUserInfo();
        // Stars may have changed in StarActivity meanwhile.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
