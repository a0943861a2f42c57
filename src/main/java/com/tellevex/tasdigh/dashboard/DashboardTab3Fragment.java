/*
 * Builds a dashboard tab with four clickable rows, each pairing a LinearLayout with a
 * JustifyTextView that shows a text value. Every row keeps its text and its listener in fields,
 * and each setter writes the field and updates the widget only when that widget has been looked
 * up. onCreateView inflates the layout, finds all eight views, then replays the four stored texts
 * and any non-null listeners. Callers can therefore configure the fragment before or after its
 * view is created.
 */
package com.tellevex.tasdigh.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellevex.tasdigh.JustifyTextView;
import com.tellevex.tasdigh.R;

public class DashboardTab3Fragment extends Fragment {

    public LinearLayout explanationLayout;
    public LinearLayout optionsLayout;
    public LinearLayout tableLayout;
    public LinearLayout starLayout;
    public JustifyTextView explanationQuestionText;
    public JustifyTextView optionsQuestionText;
    public JustifyTextView tableQuestionText;
    public JustifyTextView starQuestionText;

    /**
     * Each text starts as "0" and stays that way on screen until its setter is called; the field,
     * not the widget, holds the value across the gap before inflation.
     */
    private String explanationText = "0";
    private String optionsText = "0";
    private String tableText = "0";
    private String starText = "0";

    /**
     * Null until set; a null listener is not replayed in onCreateView.
     */
    private View.OnClickListener explanationClickListener;
    private View.OnClickListener optionsClickListener;
    private View.OnClickListener tableClickListener;
    private View.OnClickListener starClickListener;

    public static DashboardTab3Fragment newInstance(){
        return new DashboardTab3Fragment();
    }

    public DashboardTab3Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_tab3, container, false);

        explanationLayout = (LinearLayout)view.findViewById(R.id.dash_frag3_tashrihi_ll);
        optionsLayout = (LinearLayout)view.findViewById(R.id.dash_frag3_chargozine_ll);
        tableLayout = (LinearLayout)view.findViewById(R.id.dash_frag3_tablo_ll);
        starLayout = (LinearLayout)view.findViewById(R.id.dash_frag3_star_ll);

        explanationQuestionText = (JustifyTextView)view.findViewById(R.id.dash_frag3_tashrihi_qn);
        optionsQuestionText = (JustifyTextView)view.findViewById(R.id.dash_frag3_chargozine_qn);
        tableQuestionText = (JustifyTextView)view.findViewById(R.id.dash_frag3_tablo_qn);
        starQuestionText = (JustifyTextView)view.findViewById(R.id.dash_frag3_star_qn);

        // Unlike listeners, texts are pushed unconditionally, because each text field starts with
        // a default value.
        setExplanationText(explanationText);
        setOptionsText(optionsText);
        setTableText(tableText);
        setStarText(starText);

        // Each listener is replayed through its own setter, which stores the same value again and
        // now finds the layout non-null.
        if (explanationClickListener != null)
            setExplanationClickListener(explanationClickListener);

        if (optionsClickListener != null)
            setOptionsClickListener(optionsClickListener);

        if (tableClickListener != null)
            setTableClickListener(tableClickListener);

        if (starClickListener != null)
            setStarClickListener(starClickListener);

        return view;
    }

    /**
     * If this is called before onCreateView, only the field changes and the layout picks up the
     * listener at inflation; if it is called after, the listener is attached at once.
     */
    public void setExplanationClickListener(View.OnClickListener explanationClickListener){
        this.explanationClickListener = explanationClickListener;
        if (explanationLayout != null)
            explanationLayout.setOnClickListener(explanationClickListener);
    }

    public void setOptionsClickListener(View.OnClickListener optionsClickListener) {
        this.optionsClickListener = optionsClickListener;
        if (optionsLayout != null)
            optionsLayout.setOnClickListener(optionsClickListener);
    }

    public void setTableClickListener(View.OnClickListener tableClickListener) {
        this.tableClickListener = tableClickListener;
        if (tableLayout != null)
            tableLayout.setOnClickListener(tableClickListener);
    }

    public void setStarClickListener(View.OnClickListener starClickListener) {
        this.starClickListener = starClickListener;
        if (starLayout != null)
            starLayout.setOnClickListener(starClickListener);
    }

    /**
     * For example, setExplanationText("5") before inflation stores "5", and onCreateView then
     * shows "5" instead of the default "0".
     */
    public void setExplanationText(String explanationText) {
        this.explanationText = explanationText;
        if (explanationQuestionText != null)
            explanationQuestionText.setText(explanationText);
    }

    public void setOptionsText(String optionsText) {
        this.optionsText = optionsText;
        if (optionsQuestionText != null)
            optionsQuestionText.setText(optionsText);
    }

    public void setTableText(String tableText) {
        this.tableText = tableText;
        if (tableQuestionText != null)
            tableQuestionText.setText(tableText);
    }

    /**
     * Same store-then-apply rule as the other three text setters; the last value passed wins.
     */
    public void setStarText(String starText) {
        this.starText = starText;
        if (starQuestionText != null)
            starQuestionText.setText(starText);
    }
}
