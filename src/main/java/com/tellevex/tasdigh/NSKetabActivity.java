/*
 * Shows the string array from the launching intent's "NSKetab" extra as a vertical list in a
 * RecyclerView driven by Customlayoutmanager, under a custom action bar and a right-side drawer
 * whose menu icon animates between burger and arrow. Touch, fling and scroll-state listeners set
 * the shared Boolean flags isSettling, isFlinging, isDragging and scrollForward. When scrolling
 * goes idle, smoothScrollToNearest picks a direction and speed and posts scrollRunnable, which
 * scrolls to pendingPosition only if no fling or drag has started meanwhile. onPause stores the
 * first completely visible position and the session time, and the first onResume scrolls back to
 * that position.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NSKetabActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    CustomNavigationView navigationView;

    ViewGroup actionBarView;
    private MaterialMenuView menuView;
    private boolean drawerOpened;

    JustifyTextView titleTextView;
    JustifyTextView subtitleTextView;
    ImageButton homeButton;

    RecyclerView recyclerView;
    Customlayoutmanager layoutManager;
    ItemsAdapter adapter;
    private String[] pageTexts;
    long sessionStartTime;
    int pendingPosition;

    /**
     * The Boolean fields have no initializers, so they are set here; left null, the unboxing in
     * checks such as !isSettling would throw a NullPointerException.
     */
    public NSKetabActivity() {
        isSettling = false;
        scrollForward = false;
        isFlinging = false;
        isDragging = false;
        isRestored = false;
    }

    /**
     * These flags are read and written only by the listeners and the runnable below, all on the UI
     * thread.
     */
    Boolean isSettling;
    Boolean scrollForward;
    Boolean isFlinging;
    Boolean isDragging;
    Boolean isRestored;

    /**
     * Created at the end of onCreate and posted by smoothScrollToNearest; it reads pendingPosition
     * and scrollForward when it runs, not when it is posted.
     */
    Runnable scrollRunnable;

    /**
     * Needs actionBarView and drawerLayout to be assigned first; onCreate calls it only after
     * both.
     */
    private void setupDrawerMenu(){
        menuView = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);
        menuView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                    drawerLayout.openDrawer(Gravity.RIGHT, true);
                }else {
                    drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
        menuView.setScaleX(1.25f);
        menuView.setScaleY(1.25f);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // When a drag or animation settles, the icon is set to its end state so a partial
                // slide offset does not leave it halfway.
                if(state==DrawerLayout.STATE_IDLE){
                    if(drawerOpened)
                        menuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else
                        menuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Opening from closed runs offsets 0 to 1 directly; closing runs drawerOpened
                // true, so 2 - slideOffset maps 1 to 0 onto 1 to 2, for example 0.25 becomes 1.75,
                // the other half of the transformation.
                menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, drawerOpened ? 2-slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // drawerOpened changes only in onDrawerOpened and onDrawerClosed. The slide
                // callback reads it to pick which half of the transformation to run.
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Reads the first visible item, which may be partly above the list's top, and the first
     * completely visible item, so it needs at least one visible item; its callers run inside the
     * scroll listener's try block.
     */
    public void smoothScrollToNearest(int delay){
        System.out.println("Repositioning");
        int firstViewTop = (int) layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition()).getY();
        int lastViewTop = (int) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY();
        int halfLastViewHeight = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight() / 2;
        // A top of -150 px means 150 px of the item are above the list.
        int lastViewHiddenPart = lastViewTop * (-1);
        float scrollSpeed = 1000;
        float computedSpeed;

        // direction and speed depend on how much of the last visible item is hidden
        if(lastViewHiddenPart < halfLastViewHeight){
            scrollForward = false;
            // Integer division truncates before the multiply: a half height of 200 and a hidden
            // part of 150 give 200/150 = 1, and 1 * 500 + 500 = 1000. With positive inputs the
            // result is at least 500, and anything above 1000 keeps the default of 1000. A top at
            // or below the list's top counts as 1 px hidden, so it keeps the default too.
            computedSpeed = halfLastViewHeight / Math.max(lastViewHiddenPart, 1) * 500f + 500f;
            if (computedSpeed <= 1000)
                scrollSpeed = computedSpeed;
        }else
        {
            scrollForward = true;
            // The same truncating division uses the top of the first completely visible item: a
            // half height of 200 and a top of 120 give 1, so 1000; a top of 60 gives 3, so 2000,
            // which keeps the default 1000.
            computedSpeed = halfLastViewHeight / firstViewTop * 500f + 500f;
            if (computedSpeed <= 1000)
                scrollSpeed = computedSpeed;
        }
        // The speed is set before the runnable is posted, so it is in place when the runnable's
        // smoothScrollToPosition call runs.
        layoutManager.setScrollSpeed(scrollSpeed);
        recyclerView.postDelayed(scrollRunnable, delay);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before startup has completed, the screen hands over to the splash screen and clears the
        // task; finish() inside onCreate means onResume and onPause do not run for this instance,
        // so the fields left unset here are never read.
        if(!PrefsHelper.getAppStarted()) {
            Intent i = new Intent(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }
        setContentView(R.layout.activity_nsketab);

        Bundle b = getIntent().getExtras();
        // The extras must carry a string array under this key; its length bounds the snapping and
        // restore checks below.
        pageTexts = b.getStringArray("NSKetab");
        b.getInt("workingheight");

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_nsketab_drawer_layout);
        navigationView = (CustomNavigationView) findViewById(R.id.activity_nsketab_NavigationView);
        navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(this));

        ActionBar actionBar = getSupportActionBar();
        actionBarView = (ViewGroup) (getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null));
        actionBar.setElevation(0);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // After setCustomView the custom view sits inside the action bar's Toolbar, whose content
        // insets the next line sets to zero so the view spans the full width.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar)actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

        // Must follow the assignment of drawerLayout and actionBarView, which it uses.
        setupDrawerMenu();

        titleTextView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleTextView.setText("نمونه سوالات تشریحی");

        subtitleTextView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        subtitleTextView.setVisibility(View.GONE);

        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.activity_nsketab_recyclerView);

        layoutManager = new Customlayoutmanager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With a cache size of zero, items that scroll off screen are not kept in the view cache
        // and are rebound when they return.
        recyclerView.setItemViewCacheSize(0);

        // The adapter takes a list, so the array is copied in order.
        ArrayList<String> strings = new ArrayList<String>();
        for (String pageText: pageTexts)
            strings.add(pageText);

        adapter = new ItemsAdapter(this, strings);
        recyclerView.setAdapter(adapter);
        // A new touch clears the settle and fling flags, and lifting the finger clears the drag
        // flag; returning false leaves the event to RecyclerView's normal handling.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch(e.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        isSettling = false;
                        isFlinging = false;
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
        });

        // Mirrors the item touch listener above on the view's own touch stream and also returns
        // false, so scrolling is not blocked.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        System.out.println("isflinging = false;");
                        isSettling = false;
                        isFlinging = false;
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                        isDragging = false;
                        break;
                }
                return false;
            }
        });

        // Returning false lets RecyclerView run its normal fling; the flag tells the next idle
        // state that a fling ended the scroll.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
            System.out.println("isflinging = true;");
            isFlinging = true;
            return false;
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                try {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE: {
                            System.out.println("The RecyclerView is not scrolling");
                            isDragging = false;
                            if (isFlinging) {
                                int nearestPosition;
                                // Despite the name, this is the distance from the first visible
                                // item's top to the list's bottom: in a 1000 px list with a 600 px
                                // item at top -300, it is 1300, above the half height of 300, so
                                // the first visible position is chosen; the next one is chosen
                                // only when the top lies below 700.
                                float lastViewHiddenPart = recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY();
                                int lastViewHeight = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight();
                                if (lastViewHiddenPart > lastViewHeight / 2) {
                                    nearestPosition = layoutManager.findFirstVisibleItemPosition();
                                } else {
                                    nearestPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                                }

                                smoothScrollToNearest(300);
                                // Set after the post, but the runnable runs 300 ms later on this
                                // same thread, so it reads this value.
                                pendingPosition = nearestPosition;

                            }


                           // Snapping is skipped when the first completely visible item is 0 or
                           // when the last completely visible item is within two of the last
                           // index; for example, with 10 pages it must be below 8. After a
                           // programmatic settle, this block runs only if a fling was recorded.
                           if(layoutManager.findFirstCompletelyVisibleItemPosition() > 0 && layoutManager.findLastCompletelyVisibleItemPosition() < pageTexts.length-2 && (!isSettling ||isFlinging)){
                               // Cleared so that the runnable's !isFlinging check lets the snap
                               // run.
                               isFlinging=false;
                                float lastViewHiddenPart = recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY();
                                int lastViewHeight = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight();
                               // Same split as above: far enough up keeps the first visible
                               // position, otherwise the one after it.
                               if (lastViewHiddenPart > lastViewHeight/2) {
                                   smoothScrollToNearest(300);
                                   pendingPosition=layoutManager.findFirstVisibleItemPosition();

                               } else {
                                   smoothScrollToNearest(300);
                                   pendingPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                               }}
                        }
                        break;
                        // A new drag sets isDragging, so a snap still waiting to run does nothing,
                        // and clears the fling and settle state from the previous gesture.
                        case RecyclerView.SCROLL_STATE_DRAGGING: {
                            System.out.println("Scrolling now");
                            isFlinging = false;
                            isSettling = false;
                            isDragging = true;
                        }
                        break;
                        case RecyclerView.SCROLL_STATE_SETTLING: {
                            // Set both by RecyclerView after a fling and by the runnable's own
                            // scroll, which keeps a programmatic settle from snapping again on its
                            // idle unless a fling was recorded.
                            isSettling = true;
                            isDragging = false;
                            System.out.println("Scroll Settling");
                        }
                        break;
                    }
                }catch (Exception e){
                    // failures while repositioning are ignored
                }
            }
        });

//create the runnable for smooth scrolling
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("issmoothscrolling = true;");
                // Runs only if no fling or drag has begun since the post. A backward snap targets
                // pendingPosition itself; a forward one adds the adapter's span count, so with a
                // span of 1 and pendingPosition 4 it targets 5.
                if (!isFlinging && !isDragging) {
                    isSettling = true;
                    if (!scrollForward) {
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), pendingPosition);
                    } else
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), pendingPosition + adapter.getSpanCount());
                }
            }
        };


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is -1 when no item is completely visible; onResume reads the same key.
        PrefsHelper.putDataInt(getApplicationContext(), "NSKlastCQID", layoutManager.findFirstCompletelyVisibleItemPosition());
        // Milliseconds since the last onResume are added to both stored totals.
        PrefsHelper.addRateSpentTime(this, System.currentTimeMillis() - sessionStartTime);
        PrefsHelper.addAppSpentTime(this, System.currentTimeMillis() - sessionStartTime);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the session start that onPause subtracts from.
        sessionStartTime = System.currentTimeMillis();

        // Closes the drawer without animation so the screen reopens with it shut.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT, false);

        if(navigationView != null){
            navigationView.updateUserInfo();
        }

        // The flag makes the restore happen once per activity instance; later resumes keep the
        // current scroll position.
        if (!isRestored) {
            isRestored = true;
            final int savedPosition = PrefsHelper.getDataInt(getApplicationContext(), "NSKlastCQID", 0);
            int adjustedPosition = savedPosition;
            // When ads cannot be shown, the bound check uses a position one lower; the scroll
            // itself still uses savedPosition.
            if (!PrefsHelper.canShowAds(false)) {
                adjustedPosition = savedPosition - 1;
            }

            final int belowpos=adjustedPosition+adapter.getSpanCount()-1;

            // Restoring is skipped near the end: with 10 pages, a span of 1 and ads shown, a saved
            // 5 gives 5 and scrolls, while a saved 8 gives 8, above 7, and does nothing.
            if( belowpos<= pageTexts.length-1-2 ) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Distant positions scroll more slowly per item: a saved 5 with a span of
                        // 1 gives 300 / (5 / 1 + 1) = 50, after integer division inside the
                        // brackets.
                        layoutManager.setScrollSpeed(300f / (savedPosition / adapter.getSpanCount() + 1));
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), savedPosition + adapter.getSpanCount() - 1);
                    }
                },500);
            }
        }
    }
}
