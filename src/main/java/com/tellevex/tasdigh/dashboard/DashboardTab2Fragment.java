/*
 * Builds a dashboard tab that shows a remaining-count text and one clickable start area, plus a
 * set of views exposed as public fields for other code to use. The remaining text and the start
 * listener are both cached in fields so they can be set before the view exists. onCreateView looks
 * up every view, then replays the cached text and listener onto the new widgets.
 */
package com.tellevex.tasdigh.dashboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevex.tasdigh.JustifyTextView;
import com.tellevex.tasdigh.R;

public class DashboardTab2Fragment extends Fragment {

    public LinearLayout startLayout;
    public LinearLayout remainLayout;
    public View topStartButtonLayout;
    public View bottomStartButtonLayout;
    public CheckBox autoNextCheckBox;
    public TextView remainTextView;
    public JustifyTextView info11Text, info12Text, info13Text;
    public JustifyTextView info21Text, info22Text, info23Text;
    public JustifyTextView info31Text, info32Text, info33Text;

    /**
     * Shown on first inflation until setRemainText supplies another value; keeping the value in a
     * field lets one given before onCreateView last until the TextView exists.
     */
    private String remainText = "0";

    private View.OnClickListener startClickListener;

    public static DashboardTab2Fragment newInstance(){
        return new DashboardTab2Fragment();
    }

    public DashboardTab2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_tab2, container, false);

        // The start-button layouts, the checkbox and the nine info texts are only looked up here;
        // this class sets no text or listener on them.
        startLayout = (LinearLayout)view.findViewById(R.id.dash_frag2_start_azmoon);
        remainLayout = (LinearLayout)view.findViewById(R.id.dash_frag2_quiz_remain_LL);
        topStartButtonLayout = view.findViewById(R.id.dash_frag2_quiz_TopStartBTN_LL);
        bottomStartButtonLayout = view.findViewById(R.id.dash_frag2_quiz_BottomStartBTN_LL);
        remainTextView = (TextView)view.findViewById(R.id.dash_frag2_quiz_remain_txt);
        info11Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info11);
        info12Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info12);
        info13Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info13);
        info21Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info21);
        info22Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info22);
        info23Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info23);
        info31Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info31);
        info32Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info32);
        info33Text = (JustifyTextView)view.findViewById(R.id.dash_frag2_info33);
        autoNextCheckBox = (CheckBox)view.findViewById(R.id.dash_frag2_auto_next_checkbox);

        // Always run, so the TextView shows either the default or the last value passed to
        // setRemainText.
        setRemainText(remainText);

        if (startClickListener != null)
            setStartClickListener(startClickListener);

        return view;
    }

    public void setStartClickListener(View.OnClickListener startClickListener) {
        this.startClickListener = startClickListener;
        if (startLayout != null)
            startLayout.setOnClickListener(startClickListener);
    }

    /**
     * May be called before the view exists; the value is then applied by onCreateView instead of
     * here.
     */
    public void setRemainText(String remainText) {
        this.remainText = remainText;
        if (remainTextView != null)
            remainTextView.setText(remainText);
    }
}
