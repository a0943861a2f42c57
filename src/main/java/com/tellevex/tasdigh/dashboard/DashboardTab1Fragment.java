/*
 * Builds a dashboard tab whose two inflated LinearLayouts act as click targets, with their
 * handlers supplied from outside. Each setter stores its listener in a field and attaches it at
 * once only if the view already exists. onCreateView reattaches whatever was stored, so callers
 * may set listeners before or after the view is inflated, in any order.
 */
package com.tellevex.tasdigh.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellevex.tasdigh.R;

public class DashboardTab1Fragment extends Fragment {

    public LinearLayout resultsLayout;
    public LinearLayout progressReportLayout;

    private View.OnClickListener progressClickListener;
    private View.OnClickListener resultsClickListener;

    public static DashboardTab1Fragment newInstance(){
        return new DashboardTab1Fragment();
    }

    public DashboardTab1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_tab1, container, false);

        resultsLayout = (LinearLayout)view.findViewById(R.id.dash_frag1_natayej_azmoon_ll);
        progressReportLayout = (LinearLayout)view.findViewById(R.id.dash_frag1_gozaresh_pishrafte_ll);

        // Listeners set before inflation are only held in fields, so replaying them here binds
        // them to the new layouts; a null listener is skipped and nothing is attached.
        if (resultsClickListener != null)
            setResultsClickListener(resultsClickListener);

        if (progressClickListener != null)
            setProgressClickListener(progressClickListener);

        return view;
    }

    public void setResultsClickListener(View.OnClickListener resultsClickListener) {
        this.resultsClickListener = resultsClickListener;
        // Before onCreateView the layout field is still null, so the listener is only remembered
        // until inflation.
        if (resultsLayout != null)
            resultsLayout.setOnClickListener(resultsClickListener);
    }

    public void setProgressClickListener(View.OnClickListener progressClickListener) {
        this.progressClickListener = progressClickListener;
        if (progressReportLayout != null)
            progressReportLayout.setOnClickListener(progressClickListener);
    }
}
