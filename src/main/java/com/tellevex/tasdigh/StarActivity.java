/*
 * Shows a tabbed screen of three lists built from string arrays in the launching intent, each tab
 * carrying a count badge read from PrefsHelper. onCreate redirects to SplashActivity when the app
 * has not been started. Otherwise it builds a custom action bar, the right-hand navigation drawer
 * with an animated menu icon, and the pager, in that order, because setupDrawer reads views from
 * the inflated action bar. onResume and onPause bracket a visible period whose length is added to
 * PrefsHelper's spent time.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellevex.tasdigh.fragments.ChargozineFragment;
import com.tellevex.tasdigh.fragments.NsKetabFragment;
import com.tellevex.tasdigh.fragments.TabloFragment;
import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StarActivity extends android.support.v7.app.AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Badge views of the three tabs, assigned in setupTabs; the setXCount methods write to them,
     * so those must not be called before setupTabs runs.
     */
    JustifyTextView tablosBadge;
    JustifyTextView ketabBadge;
    JustifyTextView chgozineiBadge;
    CustomNavigationView navigationView;
    DrawerLayout drawerLayout;

    ViewGroup actionBarView;
    JustifyTextView titleView;
    JustifyTextView subtitleView;
    ImageButton homeButton;

    /**
     * True after the drawer has fully opened and false after it has fully closed; it picks the
     * direction of the icon animation and the icon shown at rest.
     */
    private boolean arrowState;
    private MaterialMenuView menuView;
    /**
     * Arrays from the launching intent's extras; they stay null when the intent has no extras and
     * are passed on to the fragments as they are.
     */
    private String[] Cats;
    private String[] NSCGozinei;
    private String[] NSKetab;

    private String[] Tablos;

    long lastResumeTime;

    /**
     * Builds the three fragments, each with its own argument bundle, and adds them to the adapter
     * in the order that fixes tab indices 0, 1 and 2. It then replaces each tab's view with an
     * inflated layout holding a title and a count badge.
     */
    private void setupTabs(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Tablos = bundle.getStringArray("Tablos");
            Cats = bundle.getStringArray("Cats");
            NSCGozinei = bundle.getStringArray("NSCGozinei");
            NSKetab = bundle.getStringArray("NSKetab");
        }

        android.support.v4.app.Fragment ketabFragment = new NsKetabFragment();
        Bundle b3 = new Bundle();
        b3.putStringArray("NSKetab", NSKetab);
        ketabFragment.setArguments(b3);

        android.support.v4.app.Fragment chgozineiFragment = new ChargozineFragment();
        Bundle b2 = new Bundle();
        b2.putStringArray("Cats", Cats);
        b2.putStringArray("NSCGozinei", NSCGozinei);
        chgozineiFragment.setArguments(b2);

        android.support.v4.app.Fragment tabloFragment = new TabloFragment();
        Bundle b = new Bundle();
        b.putStringArray("Tablos", Tablos);
        tabloFragment.setArguments(b);

        // add tabs to pager and set counts on them
        adapter.addFragment(tabloFragment, "تابلوشناسی");
        adapter.addFragment(chgozineiFragment, "چهارگزینه ای");
        adapter.addFragment(ketabFragment, "تشریحی");

        // Setting the adapter makes the TabLayout linked in onCreate create one tab per fragment,
        // so getTabAt(0..2) only returns tabs after this line.
        viewPager.setAdapter(adapter);

        // inject tablos tab layout
        View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab_activity_star, null, false);
        ((JustifyTextView) tab.findViewById(R.id.custim_tab_activity_star_title)).setText("تابلوشناسی");
        View divider = tab.findViewById(R.id.custim_tab_activity_star_divider);
        // The divider is hidden only on the first tab; the other two keep the layout's setting.
        divider.setVisibility(View.INVISIBLE);

        tablosBadge = (JustifyTextView) tab.findViewById(R.id.custim_tab_activity_star_badge);
        // When canShowAds(false) is true the badge shows the sum of both counts for the scope,
        // else only the count with flag false. For example, counts of 3 (true) and 5 (false) give
        // "8" in the first case and "5" in the second; appending "" turns the int into text.
        tablosBadge.setText(((PrefsHelper.canShowAds(false) ?
                PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.TABLOS, true)
                        + PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.TABLOS, false)
                : PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.TABLOS, false)) + ""));

        tabLayout.getTabAt(0).setCustomView(tab);

        // inject chgozinei tab layout
        View tab2 = LayoutInflater.from(this).inflate(R.layout.custom_tab_activity_star, null, false);
        ((TextView) tab2.findViewById(R.id.custim_tab_activity_star_title)).setText("چهارگزینه ای");

        chgozineiBadge = (JustifyTextView) tab2.findViewById(R.id.custim_tab_activity_star_badge);
        chgozineiBadge.setText(((PrefsHelper.canShowAds(false) ?
                PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.CHGOZINEI, true)
                        + PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.CHGOZINEI, false)
                : PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.CHGOZINEI, false)) + ""));

        tabLayout.getTabAt(1).setCustomView(tab2);

        // inject ketab tab layout
        View tab3 = LayoutInflater.from(this).inflate(R.layout.custom_tab_activity_star, null, false);
        ((TextView) tab3.findViewById(R.id.custim_tab_activity_star_title)).setText("تشریحی");

        ketabBadge = (JustifyTextView) tab3.findViewById(R.id.custim_tab_activity_star_badge);
        // Same counting rule for the NSKETAB scope; this is the tab at index 2, which onCreate
        // selects at start.
        ketabBadge.setText(((PrefsHelper.canShowAds(false) ?
                PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.NSKETAB, true)
                        + PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.NSKETAB, false)
                : PrefsHelper.countEntries(getApplicationContext(), PrefsHelper.PrefScope.NSKETAB, false)) + ""));

        tabLayout.getTabAt(2).setCustomView(tab3);
    }

    /**
     * Needs actionBarView and drawerLayout already set, since it looks up the menu icon in the
     * action bar and attaches listeners to the drawer.
     */
    private void setupDrawer() {
        menuView = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);

        // handle drawer opening and closing
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer sits at the right edge, so both the check and the open or close calls
                // use Gravity.RIGHT; each tap toggles it with animation.
                if (!StarActivity.this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    StarActivity.this.drawerLayout.openDrawer(Gravity.RIGHT, true);
                } else {
                    StarActivity.this.drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });

        // handle hamburger icon transformation when drawer opens or closes
        menuView.setScaleX(1.25f);
        menuView.setScaleY(1.25f);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // When the drawer settles, the icon snaps to the arrow or burger state from
                // arrowState, so a partial animation offset never stays on screen.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (arrowState)
                        menuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else
                        menuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                arrowState = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The BURGER_ARROW offset runs from 0 to 2. Opening from closed maps slideOffset
                // 0→1 directly, and closing from open maps it through 2 - slideOffset, so
                // slideOffset 0.5 while closing gives 1.5.
                menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW,
                        arrowState ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                arrowState = false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its font settings apply to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment extends together, so a
     * position indexes the same entry in both; getItem returns the stored instance rather than
     * creating one.
     */
    class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private final List<android.support.v4.app.Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    public void setChgozineiCount(int newVal) {
        chgozineiBadge.setText(newVal + "");
    }

    public void setKetabCount(int newVal) {
        ketabBadge.setText(newVal + "");
    }

    public void setTabloCount(int newVal) {
        tablosBadge.setText(newVal + "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the app has not been started, the activity restarts from SplashActivity in a fresh
        // task, clearing this one, and returns before any view setup, so the fields below stay
        // unset.
        if (!PrefsHelper.getAppStarted()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_star);

        ActionBar actionBar = getSupportActionBar();

        // load navigation view
        navigationView = (CustomNavigationView) findViewById(R.id.activity_star_NavigationView);
        navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_star_drawer_layout);

        // setup the action bar
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
        actionBar.setElevation(0);
        // MATCH_PARENT, so the custom view fills the action bar in both directions.
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Showing only the custom view hides the default title and home elements of the action
        // bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);

        // add custom gradiant background
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

        setupDrawer();

        titleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleView.setText("نشان شده ها");
        subtitleView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        subtitleView.setVisibility(View.GONE);

        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.activity_star_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.activity_star_tabs);
        // The TabLayout is linked before setupTabs, so that setting the adapter there creates the
        // tabs it then customises; item 2 is then selected as the starting tab.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs(viewPager);
        viewPager.setCurrentItem(2);
    }

    @Override
    protected void onPause() {
        // The elapsed time since onResume goes to PrefsHelper; for example, resuming at 10000 ms
        // and pausing at 70000 ms adds 60000 ms.
        super.onPause();

        // add time spent since resume
        PrefsHelper.addRateSpentTime(this, System.currentTimeMillis() - lastResumeTime);
    }

    @Override
    protected void onResume() {
        super.onResume();

        lastResumeTime = System.currentTimeMillis();

        // close the drawer if it is open
        if (this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // An open drawer is closed without animation on return, so the screen resumes with it
            // shut.
            this.drawerLayout.closeDrawer(Gravity.RIGHT, false);
        }

        // update user info
        if (navigationView != null)
            navigationView.updateUserInfo();
    }

}
