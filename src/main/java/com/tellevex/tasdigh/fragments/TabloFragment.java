/*
 * Shows the sign entries starred in the TABLOS scope in a RecyclerView that snaps to an item after
 * scrolling. onCreate reads the "Tablos" string array and filters it with loadFavorites.
 * onCreateView then sets up a TabloAdapter on that filtered list, plus listeners for touch, fling
 * and scroll state. The listeners share the isSettling, isFlinging and isDragging flags. When
 * scrolling goes idle, a target position is chosen, and reposition sets a scroll speed and posts
 * smoothScrollRunnable, which scrolls to scrollTarget, or spanCount positions further when moving
 * forward.
 */
package com.tellevex.tasdigh.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevex.tasdigh.Customlayoutmanager;
import com.tellevex.tasdigh.PrefsHelper;
import com.tellevex.tasdigh.R;

import java.util.ArrayList;

public class TabloFragment  extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Public; smoothScrollRunnable reads its span count, which the adapter computes from the
     * list's height.
     */
    public TabloAdapter adapter;
    Customlayoutmanager layoutManager;
    /**
     * Written by the listeners and read by smoothScrollRunnable; isScrollingForward is written
     * only in reposition.
     */
    Boolean isSettling = false,isScrollingForward = false,isFlinging = false,isDragging = false;
    View rootView;
    /**
     * Position picked by the idle-scroll handler and read when smoothScrollRunnable runs.
     */
    int scrollTarget;
    Runnable smoothScrollRunnable;

    /**
     * Handed to TabloAdapter as its list, so removals and undos there change this list, and the
     * range check in the scroll listener sees the new size.
     */
    private ArrayList<String> filteredItems;
    private String[] entries;
    /**
     * Checks every entry of the array, with no count header; an entry is kept when its third
     * "/"-separated field is starred in TABLOS with the flag false. It replaces filteredItems, so
     * it must run in onCreate before onCreateView reads the list.
     */
    private void loadFavorites() {
        filteredItems = new ArrayList<>();


        for (int i = 0; i < entries.length; i++) {
            String entry[] = entries[i].split("\\/");
            if (PrefsHelper.isQuestionStarred(getContext(), entry[2],PrefsHelper.PrefScope.TABLOS, false)) {
                filteredItems.add(entries[i]);
            }
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_tablo, container, false);

        // With no favourites nothing is wired: the empty text view keeps its layout visibility,
        // and the adapter, layoutManager and runnable stay null.
        if(filteredItems.size()>0){
            recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_tablo_recycler_view);
            // Set the layout manager to your recyclerview
            layoutManager = new Customlayoutmanager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            TextView textView = (TextView) rootView.findViewById(R.id.fragment_tablo_TV);
            textView.setVisibility(View.GONE);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.fragment_tablo_crd_layout);
            adapter = new TabloAdapter(getActivity(), filteredItems, coordinatorLayout, textView);


            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                    // Touch down clears the settling and fling flags and touch up clears dragging;
                    // returning false keeps normal scrolling.
                    switch(e.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            isSettling=false;
                            isFlinging=false;
                            break;
                        case MotionEvent.ACTION_UP:

                            isDragging = false;

                            break;

                    }

                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }
            });
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same resets as the item touch listener; returning false leaves the event to
                    // the RecyclerView.
                    switch(event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            System.out.println("isflinging = false;");
                            isSettling=false;
                            isFlinging=false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isDragging = false;

                            break;

                    }
                    return false;
                }
            });
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    System.out.println("isflinging = true;");

                    // Only marks the fling; returning false lets RecyclerView fling as usual.
                    isFlinging=true;
                    return false;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // findViewByPosition gives null when no child holds the position, and the
                    // exception that follows lands in the catch below, ending this call.
                    try{

                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                System.out.println("Scroll Settling");

                                // Settling covers the end of a fling and the smooth scroll the
                                // runnable starts.
                                isSettling=true;
                                isDragging=false;
                                break;
                            case RecyclerView.SCROLL_STATE_DRAGGING:

                                System.out.println("Scrolling now");
                                // A new drag clears the fling and settle flags, so a runnable that
                                // fires during the drag does nothing.
                                isFlinging=false;
                                isSettling = false;
                                isDragging = true;
                                break;
                            case RecyclerView.SCROLL_STATE_IDLE:
                                System.out.println("The RecyclerView is not scrolling");

                                isDragging = false;
                                // The target stays at the first visible item if more than half of
                                // its height lies between its top and the list's bottom; otherwise
                                // it is the next item. Example: a 1000 px list with a 300 px child
                                // at y 900 gives 100, not above 150, so the next item.
                                if(isFlinging){
                                    int rightPosition;
                                    if (recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY() > layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight()/2){
                                        rightPosition = layoutManager.findFirstVisibleItemPosition();
                                    }else{

                                        rightPosition = layoutManager.findFirstVisibleItemPosition() + 1;

                                    }
                                    // The runnable is posted 300 ms later, so scrollTarget,
                                    // assigned next, is in place when it runs.
                                    reposition(300);
                                    scrollTarget = rightPosition;

                                }
                                // Do processing now that scrolling stopped.

                                if(layoutManager.findFirstCompletelyVisibleItemPosition()>0 && layoutManager.findLastCompletelyVisibleItemPosition() < filteredItems.size()){

                                    // Needs the first fully shown item past position 0, so a list
                                    // at its top stays put. A fling handled above still has
                                    // isFlinging set here, so this block runs too and clears it.
                                    if (!isSettling||isFlinging) {

                                        isFlinging=false;
                                        int rightPosition = 0;
                                        // Same half-height test as above; the target set after
                                        // reposition is read only when the delayed runnable runs.
                                        if (recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY() > layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight()/2){
                                            reposition(300);
                                            rightPosition = layoutManager.findFirstVisibleItemPosition();
                                        }else{
                                            reposition(300);
                                            rightPosition = layoutManager.findFirstVisibleItemPosition() + 1;

                                        }

                                        scrollTarget = rightPosition;

                                    }
                                }
                                break;
                        }


                    }catch (Exception e){
                        // snapping failures are ignored
                    }
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });


            smoothScrollRunnable = new Runnable() {
                @Override public void run() {
                    System.out.println("issmoothscrolling = true;");
                    // Skips the scroll if a fling or drag started during the delay.
                    if(!isFlinging && !isDragging) {
                        isSettling = true;
                        if (!isScrollingForward) {
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), scrollTarget);
                        } else {
                            // Example: scrollTarget 7 with a span count of 4 scrolls to position
                            // 11.
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), scrollTarget + adapter.getSpanCount());

                        }

                    }
                }
            };

            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        return rootView;
    }
    /**
     * Derives a direction and a duration from how far the first visible child sits above the
     * list's top, hands the duration to setScrollSpeed, then posts smoothScrollRunnable after
     * delay ms. It relies on layoutManager and the runnable, which onCreateView creates only when
     * the list has items.
     */
    public void reposition(int delay){
        System.out.println("Repositioning");
        // Top of the first fully shown child, the divisor in the forward branch.
        int completelyVisibleTop = (int) layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition()).getY();
        int firstVisibleTop = (int) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY();
        // halfItemHeight is half the child's measured height.
        int halfItemHeight = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight()/2;
        float allowedDuration;
        // Less than half the top item hidden means scrolling back. Example: halfItemHeight 150
        // with firstVisibleTop -100 goes back, while -200 goes forward and the target gains the
        // span count.
        if (-(firstVisibleTop) < halfItemHeight) {
            isScrollingForward=false;
            // Integer division truncates before scaling. halfItemHeight 150 with firstVisibleTop
            // -200 gives 0, so 500; a quotient of 1 or more reaches the 1000 cap. A top at or
            // below the list's top counts as 1 px hidden, so it gets the cap.
            allowedDuration = (halfItemHeight / Math.max(-(firstVisibleTop), 1))*500f+500f;
            if (allowedDuration>1000f) {
                allowedDuration = 1000f;
            }
            //Position is in second item drag down
        } else {
            isScrollingForward=true;
            // Same formula with the fully shown child's top as divisor: halfItemHeight 150 over
            // 100 gives 1000, and over 200 gives 500.
            allowedDuration = (halfItemHeight / completelyVisibleTop)*500f+500f;
            if (allowedDuration>1000f) {
                allowedDuration = 1000f;
            }
            //Position In first item Drag Up

        }

        layoutManager.setScrollSpeed(allowedDuration);
        recyclerView.postDelayed(smoothScrollRunnable, delay);
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle mArgs =  getArguments();
        if( mArgs!=null){
            // Reads the source array before loadFavorites runs below; without arguments, entries
            // stays null.
            entries = mArgs.getStringArray("Tablos");


        }
        loadFavorites();
    }


}
