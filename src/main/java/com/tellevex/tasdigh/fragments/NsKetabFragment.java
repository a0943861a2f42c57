/*
 * Builds a list of starred entries from the fragment's string-array argument and shows them in a
 * RecyclerView that snaps to an item once scrolling stops. onCreate reads the array, and
 * onCreateView filters it through loadItems. When anything is left, onCreateView wires an adapter
 * and touch, fling and scroll listeners. Those listeners share the isSettling, isFlinging and
 * isDragging flags. When the list goes idle, the scroll listener picks scrollTarget and calls
 * reposition, which sets a scroll speed and posts smoothScrollRunnable; the runnable checks the
 * flags again and scrolls to scrollTarget, or further by the adapter's span count.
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
import com.tellevex.tasdigh.ItemsAdapter;
import com.tellevex.tasdigh.PrefsHelper;
import com.tellevex.tasdigh.R;

import java.util.ArrayList;

public class NsKetabFragment  extends Fragment {

    /**
     * Set only in onCreate from the "NSKetab" argument; it stays null when the fragment has no
     * arguments.
     */
    private String[] entries;
    ArrayList<String> items;
    RecyclerView recyclerView;
    ItemsAdapter adapter;
    View rootView;
    Customlayoutmanager layoutManager;
    /**
     * Motion flags written by the touch, fling and scroll listeners and read by
     * smoothScrollRunnable; isScrollingForward is written only by reposition and picks the
     * runnable's target.
     */
    Boolean isSettling = false,isScrollingForward = false,isFlinging = false,isDragging = false;
    Runnable smoothScrollRunnable;
    /**
     * Adapter position chosen by the idle-scroll handler and read when smoothScrollRunnable runs.
     */
    int scrollTarget;

    public NsKetabFragment() {

        }
    // entries[0] and entries[1] hold item counts; the items themselves start at index 2
    private ArrayList<String> loadItems(){

        // The first group spans indices 2 to entries[1]+1, and each kept entry gets "/0" appended.
        // Example: entries[0] "5" and entries[1] "3" scan indices 2 to 4 here and 5 to 6 in the
        // second loop.
        for (int i = 2; i < Integer.parseInt(entries[1])+2; i++) {
            // The key is the third "/"-separated field of the entry; an entry is kept when it is
            // starred in the NSKETAB scope under either boolean flag.
            if (PrefsHelper.isQuestionStarred(getContext(), entries[i].split("\\/")[2],PrefsHelper.PrefScope.NSKETAB, false)
                    || PrefsHelper.isQuestionStarred(getContext(), entries[i].split("\\/")[2],PrefsHelper.PrefScope.NSKETAB, true)) {
                items.add(entries[i]+"/0");
            }

        }
        // The remaining entries, up to index entries[0]+1, are scanned only when
        // PrefsHelper.canShowAds(true) returns true, and kept ones get "/1" appended.
        if (PrefsHelper.canShowAds(true)) {

            for (int i = Integer.parseInt(entries[1])+2; i < Integer.parseInt(entries[0])+2; i++) {
                if (PrefsHelper.isQuestionStarred(getContext(), entries[i].split("\\/")[2],PrefsHelper.PrefScope.NSKETAB, true)
                        || PrefsHelper.isQuestionStarred(getContext(), entries[i].split("\\/")[2],PrefsHelper.PrefScope.NSKETAB, false)) {
                    items.add(entries[i]+"/1");
                }
            }

        }
        // Returns the same list it appended to, so the caller must create that list before
        // calling.
        return items;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_nsketab, container, false);

        // loadItems appends to this field, so it must exist before the call; assigning the result
        // back keeps the same list.
        items = new ArrayList<String>();
        items = loadItems();
        // With nothing kept, none of the RecyclerView wiring happens, the empty-state text view
        // keeps its layout visibility, and layoutManager and smoothScrollRunnable stay null.
        if(items.size()>=1){
            TextView textView = (TextView) rootView.findViewById(R.id.fragment_snketab_TV);
            textView.setVisibility(View.GONE);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout)rootView.findViewById(R.id.fragment_nsketab_crd_layout);

            recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_snketab_recycler_view);

            // Set the layout manager to your recyclerview
            layoutManager = new Customlayoutmanager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // The text view and coordinator layout are handed to the adapter along with the items
            // list.
            adapter = new ItemsAdapter(getActivity(), items,true, coordinatorLayout, textView);


            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                    // A new touch clears the settling and fling flags, and lifting the finger
                    // clears the drag flag; returning false never takes the touch from the list,
                    // so normal scrolling still happens.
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
            // Repeats the item touch listener's flag resets at view level; returning false leaves
            // the event to the RecyclerView.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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

                    // Only records that a fling started; returning false lets RecyclerView run its
                    // own fling.
                    isFlinging=true;
                    return false;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // findViewByPosition returns null when no child holds that position; the
                    // exception that follows is caught below and ends handling of this state
                    // change.
                    try{

                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_SETTLING:
                                System.out.println("Scroll Settling");

                                // Settling follows a fling or a programmatic scroll, including the
                                // one smoothScrollRunnable starts.
                                isSettling=true;
                                isDragging=false;
                                break;
                            case RecyclerView.SCROLL_STATE_DRAGGING:

                                System.out.println("Scrolling now");
                                // A finger drag clears any fling or settle state, so a runnable
                                // that fires during the drag does nothing.
                                isFlinging=false;
                                isSettling = false;
                                isDragging = true;
                                break;
                            case RecyclerView.SCROLL_STATE_IDLE:
                                System.out.println("The RecyclerView is not scrolling");

                                isDragging = false;
                                // The target stays at the first visible item when the distance
                                // from its top to the list's bottom is more than half its height;
                                // otherwise it is the next item. Example: a list 1000 px tall with
                                // the child at y 600 and 300 px high gives 400 > 150, so it stays.
                                if(isFlinging){
                                    int rightPosition;
                                    if (recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY() > layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight()/2){
                                        rightPosition = layoutManager.findFirstVisibleItemPosition();
                                    }else{

                                        rightPosition = layoutManager.findFirstVisibleItemPosition() + 1;

                                    }
                                    // reposition posts the runnable with a 300 ms delay, so
                                    // scrollTarget, assigned on the next line, is in place before
                                    // the runnable runs.
                                    reposition(300);
                                    scrollTarget = rightPosition;

                                }
                                // Do processing now that scrolling stopped.

                                if(layoutManager.findFirstCompletelyVisibleItemPosition()>0 && layoutManager.findLastCompletelyVisibleItemPosition() < items.size()){

                                    // Reached only when the first fully shown item is past
                                    // position 0, so a list resting at its top is left alone. A
                                    // fling handled above still has isFlinging set here, so this
                                    // block also runs and clears it.
                                    if (!isSettling||isFlinging) {

                                        isFlinging=false;
                                        int rightPosition = 0;
                                        // This uses the same half-height test as the fling branch.
                                        // reposition is called before the target is picked, which
                                        // works because the runnable runs only after the delay.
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
                    // Checks the flags again when it finally runs: if a fling or drag began during
                    // the delay, no scroll happens.
                    if(!isFlinging && !isDragging) {
                        isSettling = true;
                        // When reposition found at least half the top item hidden, it set
                        // isScrollingForward, and the target then moves on by
                        // adapter.getSpanCount() positions.
                        if (!isScrollingForward) {
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), scrollTarget);
                        } else {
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
     * Chooses a scroll direction and a duration from how far the first visible item sits above the
     * list's top. It passes the duration to setScrollSpeed and then posts smoothScrollRunnable
     * after delay milliseconds. It needs layoutManager and smoothScrollRunnable, which
     * onCreateView creates only when the list has items.
     */
    public void reposition(int delay){
        System.out.println("Repositioning");
        // Top of the first fully shown child, used as the divisor in the forward branch.
        int completelyVisibleTop = (int) layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition()).getY();
        int firstVisibleTop = (int) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY();
        // halfItemHeight holds half the measured height of the first visible child, not the full
        // height.
        int halfItemHeight = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight()/2;
        float allowedDuration;
        // Less than half the top item hidden means scrolling back to scrollTarget. Example: with
        // halfItemHeight 150, firstVisibleTop -100 hides 100 px, so it goes back; at -200, 200 px
        // are hidden and the forward branch runs.
        if (-(firstVisibleTop) < halfItemHeight) {
            isScrollingForward=false;
            // The quotient is integer division, done before scaling. With halfItemHeight 150 and
            // firstVisibleTop -100, 150/100 = 1 gives 1000, and any result over 1000 is capped. A
            // top at or below the list's top counts as 1 px hidden, so it gets the cap.
            allowedDuration = (halfItemHeight / Math.max(-(firstVisibleTop), 1))*500f+500f;
            if (allowedDuration>1000f) {
                allowedDuration = 1000f;
            }
            //Position is in second item drag down
        } else {
            isScrollingForward=true;
            // Same scale with the fully shown child's top as divisor: halfItemHeight 150 over 100
            // gives 1*500+500 = 1000, and over 200 the quotient is 0, so 500.
            allowedDuration = (halfItemHeight / completelyVisibleTop)*500f+500f;
            if (allowedDuration>1000f) {
                allowedDuration = 1000f;
            }
            //Position In first item Drag Up

        }

        layoutManager.setScrollSpeed(allowedDuration);
        // Posting on the RecyclerView runs the runnable on the UI thread after the delay, when the
        // flags are read again.
        recyclerView.postDelayed(smoothScrollRunnable, delay);
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle mArgs =  getArguments();
        if( mArgs!=null){
            // Read in onCreate so entries is ready before onCreateView calls loadItems; the array
            // holds two count fields followed by the entries.
            entries = mArgs.getStringArray("NSKetab");

        }

    }

}
