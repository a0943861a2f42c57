package com.tellevex.tasdigh;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tellevex.tasdigh.dashboard.DashboardTab1Fragment;
import com.tellevex.tasdigh.dashboard.DashboardTab2Fragment;
import com.tellevex.tasdigh.dashboard.DashboardTab3Fragment;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
        implements SmartTabLayout.TabProvider {

    private static Context context;

    public enum MainTab {
        /**
         * Each constant creates its fragment once, when the enum is initialised; instantiateItem
         * replaces it with the fragment that the pager shows. The position argument is not stored;
         * declaration order sets the tab order.
         */
        TAB_1(0, null, R.drawable.dashboard_main_ico3, DashboardTab1Fragment.newInstance()),
        TAB_2(1, null, R.drawable.dashboard_main_ico2, DashboardTab2Fragment.newInstance()),
        TAB_3(2, null, R.drawable.dashboard_main_ico1, DashboardTab3Fragment.newInstance());

        public android.support.v4.app.Fragment fragment;
        public int iconRes;
        public String title;


        MainTab(int position, String title, int iconRes, android.support.v4.app.Fragment fragment) {
            this.title = title;
            this.iconRes = iconRes;
            this.fragment = fragment;
        }
    }

    public TabPagerAdapter(android.support.v4.app.FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return MainTab.values().length;
    }

    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

        // Inflated without a parent, so the layout params are set explicitly afterwards.
        View view = LayoutInflater.from(context).inflate(R.layout.smart_tab, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (view != null) {
            ((TintableImageView) view.findViewById(R.id.activity_main_tab_icon)).setImageResource(MainTab.values()[position].iconRes);
        }
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A re-created activity's fragment manager gives back the fragments it restored, and those
        // are shown, so getItem returns them from now on instead of the destroyed activity's.
        return MainTab.values()[position].fragment = (android.support.v4.app.Fragment) super.instantiateItem(container, position);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        return MainTab.values()[position].fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every title is null.
        return MainTab.values()[position].title;
    }
}
