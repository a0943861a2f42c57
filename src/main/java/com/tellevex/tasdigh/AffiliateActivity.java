/*
 * Adds the FAQ fragment to its container on first creation. The base class sets up the layout and
 * drawer from the ids passed to its constructor.
 */
package com.tellevex.tasdigh;

import android.os.Bundle;

/**
 * Affiliate programme page: hosts AffiliateFaqFragment (six accordion panels), with the drawer
 * like the other screens.
 */
public class AffiliateActivity extends DrawerPageActivity {

    public AffiliateActivity() {
        super(R.layout.activity_affiliate, R.id.activity_affiliate_drawer_layout, R.id.activity_affiliate_NavigationView, "همکاری در فروش");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;

        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and replacing it again would drop its saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_affiliate_container, new AffiliateFaqFragment())
                    .commit();
        }
    }
}
