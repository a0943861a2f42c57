/*
 * Shared base for drawer pages: a subclass passes its layout, drawer id, navigation id and title
 * to the constructor, and onCreate builds the page from them. If the app has not started, onCreate
 * sends the user to SplashActivity and stops. Otherwise it sets the layout, wires the navigation
 * menu, and replaces the action bar with a custom view holding the title, a back button and the
 * menu icon. The drawer listener keeps drawerOpened in step, and the slide callback reads it to
 * animate the icon. onResume closes any open drawer at once and refreshes the navigation view's
 * user info.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * What the about and affiliate pages share: the start-up guard, the custom action bar with its
 * title and back button, and the right drawer with its menu icon, like the other screens. A page
 * gives its layout, the ids of its drawer and navigation view, and its title, and adds its content
 * in onCreate unless the guard has finished it.
 */
public abstract class DrawerPageActivity extends AppCompatActivity {
    private final int layoutId, drawerId, navigationId;
    private final String title;
    /**
     * These views are package-private, so subclasses in this package can reach them once
     * super.onCreate has set them.
     */
    JustifyTextView titleText, subtitleText;
    ImageButton homeButton;
    DrawerLayout drawerLayout;
    CustomNavigationView navigationView;
    ViewGroup actionBarView;
    private MaterialMenuView materialMenu;
    /**
     * Only onDrawerOpened and onDrawerClosed write this flag; the slide and idle callbacks read it
     * to pick the icon's direction and final state.
     */
    private boolean drawerOpened;

    DrawerPageActivity(int layoutId, int drawerId, int navigationId, String title) {
        this.layoutId = layoutId;
        this.drawerId = drawerId;
        this.navigationId = navigationId;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning early skips setContentView, so every view field stays null for a finished
        // page.
        if (!PrefsHelper.getAppStarted()) {
            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK with CLEAR_TASK removes the activities already in the task, so Back cannot
            // return to this page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(layoutId);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(drawerId);
        navigationView = (CustomNavigationView) findViewById(navigationId);
        // Menu item clicks go to the listener NavigationMenuHelper builds for this activity.
        navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));

        actionBar.setElevation(0);
        // The view is inflated without a parent; the params on the next line make it fill the bar.
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
        actionBar.setCustomView(actionBarView, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM alone clears the other display flags, so the standard title
        // and home icon are hidden.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));
        // This call needs actionBarView and drawerLayout already set, because it reads both.
        initMaterialMenu();

        titleText = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleText.setText(title);
        subtitleText = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        subtitleText.setVisibility(View.GONE);
        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow acts exactly like the system Back key.
        homeButton.setOnClickListener(view -> onBackPressed());
    }

    /**
     * The menu icon opens and closes the right drawer; the icon follows the drawer, as on
     * ContactUsActivity.
     */
    private void initMaterialMenu() {
        materialMenu = actionBarView.findViewById(R.id.actionbar_material_menu);
        materialMenu.setOnClickListener(view -> {
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.openDrawer(Gravity.RIGHT, true);
            } else {
                drawerLayout.closeDrawer(Gravity.RIGHT, true);
            }
        });
        materialMenu.setScaleX(1.25f);
        materialMenu.setScaleY(1.25f);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // At rest the icon snaps to ARROW or BURGER, so a stopped slide never leaves it
                // between the two.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (drawerOpened) {
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // A closed drawer opening gives offsets 0 to 1; an open drawer closing gives 2 -
                // slideOffset, so 1 to 2. Halfway through closing, 0.5 becomes 1.5.
                materialMenu.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW,
                        drawerOpened ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // Passing false closes the drawer without animation, so a page that comes back shows
            // its drawer already shut.
            drawerLayout.closeDrawer(Gravity.RIGHT, false);
        }
        if (navigationView != null) {
            // User info is read again on each resume, so changes made on other screens show up
            // here.
            navigationView.updateUserInfo();
        }
    }
}
