/*
 * Builds the list of starred multiple-choice questions from the fragment arguments and shows them
 * in a RecyclerView through ChargozineAdapter, snapping to the nearest card when a drag or fling
 * ends. onCreate reads the category names and grouped question data. onCreateView turns them into
 * the record list and, only when that list is non-empty, wires the adapter, the touch, fling and
 * scroll listeners and the snap runnable. Those listeners share the flags isScrolling, isFlinging
 * and isSettling. snapToNearest picks speed and direction and posts smoothScrollRunnable, and the
 * caller then sets targetPosition.
 */
package com.tellevex.tasdigh.fragments;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellevex.tasdigh.Customlayoutmanager;
import com.tellevex.tasdigh.PrefsHelper;
import com.tellevex.tasdigh.R;

import java.util.ArrayList;

public class ChargozineFragment extends Fragment {
    Customlayoutmanager layoutManager;
    RecyclerView recyclerView;
    ChargozineAdapter adapter;
    Runnable smoothScrollRunnable;
    /**
     * The position the posted runnable scrolls to. It is assigned right after snapToNearest posts
     * the runnable, on the same thread, so it is in place when the runnable runs after the delay.
     */
    int targetPosition;
    View fragmentView;
    /**
     * isSettling marks a settle animation or a snap the runnable started, isFlinging marks a fling
     * since the last touch down, and isScrolling marks an active drag. scrollForward tells the
     * runnable to add one to targetPosition.
     */
    Boolean isSettling = false;
    Boolean scrollForward = false;
    Boolean isFlinging = false;
    Boolean isScrolling = false;
    ArrayList<String> questions;
    private String[] categories;
    /**
     * Each group string is '|'-separated: part 0 is the total record count, part 1 the count of
     * free records, and the records follow from index 2.
     */
    private String[] questionData;
    private String[] currentParts;

    public ChargozineFragment() {
    }

    /**
     * Walks each group and keeps records whose field 7 key is starred in either boolean scope. The
     * first part-1 records get the marker "/0". The rest, up to part 0, get "/1" and are checked
     * only when PrefsHelper.canShowAds(true) returns true. For example, "5|3|r1|r2|r3|r4|r5"
     * treats r1 to r3 as free and r4 and r5 as marked. Results are appended to the questions
     * field, which must be initialized first.
     */
    private ArrayList<String> buildQuestionList() {
        for (int i = 0; i < questionData.length; i++) {
            currentParts = questionData[i].split("\\|");
            for (int j = 2; j < Integer.parseInt(currentParts[1]) + 2; j++) {
                if (PrefsHelper.isQuestionStarred(getContext(), currentParts[j].split("\\/")[7], PrefsHelper.PrefScope.CHGOZINEI, false) || PrefsHelper.isQuestionStarred(getContext(), currentParts[j].split("\\/")[7], PrefsHelper.PrefScope.CHGOZINEI, true)) {
                    questions.add(currentParts[j] + "/0");
                }
            }
            if (PrefsHelper.canShowAds(true)) {
                for (int j = Integer.parseInt(currentParts[1]) + 2; j < Integer.parseInt(currentParts[0]) + 2; j++) {
                    if (PrefsHelper.isQuestionStarred(getContext(), currentParts[j].split("\\/")[7], PrefsHelper.PrefScope.CHGOZINEI, true) || PrefsHelper.isQuestionStarred(getContext(), currentParts[j].split("\\/")[7], PrefsHelper.PrefScope.CHGOZINEI, false)) {
                        questions.add(currentParts[j] + "/1");
                    }
                }
            }
        }
        return questions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_chargozine, container, false);
        // The list must exist before buildQuestionList runs. That method appends to this list and
        // returns the same object.
        questions = new ArrayList<>();
        questions = buildQuestionList();

        // With no questions, no adapter, listener or runnable is created. layoutManager then stays
        // null, so snapToNearest cannot run.
        if (questions.size() >= 1) {
            TextView emptyView = (TextView) fragmentView.findViewById(R.id.fragment_chargozine_TV);
            emptyView.setVisibility(View.GONE);

            recyclerView = (RecyclerView) fragmentView.findViewById(R.id.fragment_chargozine_recycler_view);
            layoutManager = new Customlayoutmanager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            /**
             * Call Adapter
             */
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) fragmentView.findViewById(R.id.fragment_chargozine_crd_layout);
            // The adapter shares this list object, so its removals are visible in this fragment
            // too.
            adapter = new ChargozineAdapter(getActivity(), questions, categories, coordinatorLayout, emptyView);
            recyclerView.setAdapter(adapter);

            // Returning false from every callback leaves all touch handling to RecyclerView. These
            // callbacks only reset the flags.
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_UP:
                            isScrolling = false;
                            break;

                        case MotionEvent.ACTION_DOWN:
                            isSettling = false;
                            isFlinging = false;
                            break;
                    }
                    return false;
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {

                }
            });
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            System.out.println("isflinging = false;");
                            isSettling = false;
                            isFlinging = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isScrolling = false;
                            break;
                    }
                    return false;
                }
            });
            recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    System.out.println("isflinging = true;");
                    // Returning false lets RecyclerView perform the fling itself. The flag makes
                    // the next idle state snap.
                    isFlinging = true;
                    return false;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    try {
                        switch (newState) {
                            case RecyclerView.SCROLL_STATE_IDLE: {
                                // The RecyclerView is not currently scrolling.
                                System.out.println("The RecyclerView is not scrolling");
                                isScrolling = false;
                                if (isFlinging) {
                                    // A card is kept when the list height minus its top Y exceeds
                                    // half its height, and otherwise the next card is used. For
                                    // example, list 1000, Y -300 and card 1000 give 1300 > 500,
                                    // which keeps the first visible card. After a fling, the block
                                    // below also runs and posts the runnable again.
                                    int position = (recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY()) > (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight() / 2) ? layoutManager.findFirstVisibleItemPosition() : layoutManager.findFirstVisibleItemPosition() + 1;
                                    snapToNearest(300);
                                    targetPosition = position;
                                }

                                // Snaps when a drag or fling ends. It skips the idle state that
                                // follows the runnable's own smooth scroll, because isSettling is
                                // still set and isFlinging is not, which keeps a snap from
                                // triggering another.
                                if (!isSettling || isFlinging) {
                                    isFlinging = false;
                                    /**
                                     * Snap to nearest screen
                                     */
                                    if ((recyclerView.getMeasuredHeight() - layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY()) > (layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight() / 2)) {
                                        /**
                                         * Scroll up
                                         */
                                        snapToNearest(300);
                                        targetPosition = layoutManager.findFirstVisibleItemPosition();
                                    } else {
                                        /**
                                         * Scroll down
                                         */
                                        snapToNearest(300);
                                        targetPosition = layoutManager.findFirstVisibleItemPosition() + 1;
                                    }
                                }
                                break;
                            }
                            case RecyclerView.SCROLL_STATE_DRAGGING: {
                                // The RecyclerView is currently being dragged by outside input such as user touch input.
                                System.out.println("Scrolling now");
                                // A new drag cancels any fling or settle bookkeeping. The runnable
                                // will skip its scroll while isScrolling is set.
                                isFlinging = false;
                                isSettling = false;
                                isScrolling = true;
                                break;
                            }
                            case RecyclerView.SCROLL_STATE_SETTLING: {
                                // The RecyclerView is currently animating to a final position while not under outside control.
                                isSettling = true;

                                isScrolling = false;
                                System.out.println("Scroll Settling");
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Errors while snapping are ignored.
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            smoothScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    System.out.println("issmoothscrolling = true;");
                    // Skips the snap if a drag or fling started during the delay. isSettling is
                    // set first so the idle event after this scroll does not snap again.
                    if (!isFlinging && !isScrolling) {
                        isSettling = true;
                        if (!scrollForward) {
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), targetPosition);
                        } else {
                            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), targetPosition + 1);
                        }
                    }
                }
            };


            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        return fragmentView;
    }

    /**
     * offset is how far the first visible card's top sits above the list, and height is half that
     * card's height. An offset below half means scrollForward is false. Speed is 300 plus 300
     * times the integer ratio height / offset, capped at 600. For example, with height 500, offset
     * 200 gives ratio 2, which is 900 and capped to 600. Offset 600 gives ratio 0, which is 300,
     * and scrolls forward.
     */
    public void snapToNearest(int delay) {
        System.out.println("Repositioning");
        int offset = (int) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getY() * -1;
        int height = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition()).getMeasuredHeight() / 2;

        // Scroll speed grows with the (integer) ratio of half the item height to the offset, capped at 600
        if (offset < height) {
            float spd = 600;
            scrollForward = false;
            float temp = 300 + ((height / offset) * 300f);
            if (temp > 600) {
                spd = 600;
            } else {
                spd = temp;
            }
            layoutManager.setScrollSpeed(spd);
            // The runnable is posted with the delay, giving the caller time to set targetPosition
            // before it runs.
            recyclerView.postDelayed(smoothScrollRunnable, delay);
        } else {
            float spd = 600;
            scrollForward = true;
            float temp = 300 + ((height / offset) * 300f);
            if (temp > 600) {
                spd = 600;
            } else {
                spd = temp;
            }
            layoutManager.setScrollSpeed(spd);
            recyclerView.postDelayed(smoothScrollRunnable, delay);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no arguments are set, categories and questionData both stay null. buildQuestionList
        // reads questionData.length.
        Bundle bundle = getArguments();
        if (bundle != null) {
            categories = bundle.getStringArray("Cats");
            questionData = bundle.getStringArray("NSCGozinei");
        }
    }
}
