/*
 * Drawer navigation view that builds itself as it is constructed. It caches the header's text and
 * icon views and inflates the guest or main menu based on whether a session is missing. It then
 * hides or relabels header parts and menu items based on the current store and the exit-rating
 * flag. updateUserInfo() later fills the header with guest placeholders or account data from
 * PrefsHelper, and the hosting activity calls it on resume. All three constructors run
 * setupMenu(), so header 0 must already exist when the view is built.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ApiConfig;

public class CustomNavigationView extends android.support.design.widget.NavigationView {

    /**
     * Views from header 0, looked up once in setupMenu(); updateUserInfo() checks most of them for
     * null before writing.
     */
    TextView userNameText;
    TextView userTypeText;
    TextView premiumRemainText;
    TextView quizzAvailableText;
    TextView giftPointText;
    ImageView userTypeIcon;

    public CustomNavigationView(Context context) {
        super(context);
        setupMenu();
    }

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMenu();
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMenu();
    }

    public void setupMenu() {

        // A null tint list makes the menu show each icon in its own colors instead of a single
        // tint.
        this.setItemIconTintList(null);

        userNameText = getHeaderView(0).findViewById(R.id.main_menu_userNameContent);
        userTypeText = getHeaderView(0).findViewById(R.id.main_menu_userTypeContent);
        premiumRemainText = getHeaderView(0).findViewById(R.id.main_menu_premiumRemainContent);
        quizzAvailableText = getHeaderView(0).findViewById(R.id.main_menu_quizzAvailbleContent);
        giftPointText = getHeaderView(0).findViewById(R.id.main_menu_giftPointContent);
        userTypeIcon = getHeaderView(0).findViewById(R.id.main_menu_userTypeIMG);

        // The menu is inflated only here, so switching between guest and signed-in does not change
        // the menu until the view is built again.
        setMenu(PrefsHelper.isSessionMissing());

        // hiding specific views regarding to PrefsHelper.Market
        if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {
            // goldenmarkets
            // for herfei app
            if (PrefsHelper.getExitRatingFlag()) {
                // replacing logo
                ImageView logotip = (ImageView) getHeaderView(0).findViewById(R.id.main_menu_TasdighLogo);
                // When the exit-rating flag is set, the header logo is swapped and the about-us
                // item gets a different title.
                logotip.setImageResource(R.drawable.menu_logo_herfei);
                // editing about us title
                MenuItem aboutUsItem = this.getMenu().findItem(R.id.about_us_menu_item);
                aboutUsItem.setTitle("منابع");
            } else {
                // for other apps setting the golden logo
                ImageView logo = (ImageView) getHeaderView(0).findViewById(R.id.main_menu_TasdighLogo);
                logo.setImageResource(R.drawable.logotasighgolden);
            }
            // hiding other views
            getHeaderView(0).findViewById(R.id.main_menu_InfoLL).setVisibility(View.GONE);
            getHeaderView(0).findViewById(R.id.main_menu_InfoDivider).setVisibility(View.GONE);
            this.getMenu().findItem(R.id.affiliate_menu_item).setVisible(false);
            this.getMenu().findItem(R.id.logOut_menu_item).setVisible(false);
            this.getMenu().findItem(R.id.upgradeAccount_menu_item).setVisible(false);

        } else if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.BAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.CHARKHONEH) {
            // common app
            //hiding gift point information for other apps
            this.getMenu().findItem(R.id.affiliate_menu_item).setVisible(false);
            // These two stores hide the gift-point row and the affiliate item, and give the quiz
            // row a small bottom padding instead.
            getHeaderView(0).findViewById(R.id.main_menu_giftPointLL).setVisibility(View.GONE);
            // bottom padding of quizz count layout
            getHeaderView(0).findViewById(R.id.main_menu_quizzAvailbleLL);
            // Converts 1 dp to pixels, rounded: a density of 2.0 gives (int)(2.0 + 0.5) = 2, and
            // 1.5 gives (int)2.0 = 2.
            int numPixelsOfPadding = (int) (1 * this.getResources().getDisplayMetrics().density + 0.5f);
            getHeaderView(0).findViewById(R.id.main_menu_quizzAvailbleLL).setPadding(0, 0, 0, numPixelsOfPadding);
        }

    }

    public void updateUserInfo() {

        // The body runs for every store except GOLDENBAZAAR: for GOLDENMYKET the first test is
        // already true, and for GOLDENBAZAAR both tests are false.
        if (PrefsHelper.getCurrentStore() != PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {

            // Read before the branch, but used only when a session exists.
            int remainedDays = PrefsHelper.getRemainingDays();

            if (PrefsHelper.isSessionMissing()) {
                // when user session is missing --> User is guest
                if (premiumRemainText != null && premiumRemainText != null)
                    premiumRemainText.setText("0 روز");
                if (userTypeText != null && userTypeText != null)
                    userTypeText.setText("میهمان");
                if (userNameText != null && userNameText != null)
                    userNameText.setText("Guest");

            } else {

                // Navigation items layout
                if (PrefsHelper.canShowAds(false)) {
                    // user is vip
                    if (userTypeText != null)
                        userTypeText.setText("ویژه");

                    // The label and medal icon depend on canShowAds(false); userTypeIcon is
                    // written without a null check, so the header must contain it.
                    userTypeIcon.setImageResource(R.drawable.menu_medal_ico3);

                } else {
                    if (userTypeText != null)
                        userTypeText.setText("عادی");

                    userTypeIcon.setImageResource(R.drawable.menu_medal_ico2);
                }

                // setting user information
                if (quizzAvailableText != null)
                    quizzAvailableText.setText("" + PrefsHelper.getCachedCounter());
                if (giftPointText != null)
                    giftPointText.setText(String.format("%,d", PrefsHelper.getCachedCapacity()) + " تومان");
                if (userNameText != null)
                    userNameText.setText(ApiConfig.getChannel().getUsername());
                if (premiumRemainText != null)
                    premiumRemainText.setText((remainedDays) + " روز");
            }
        }
    }

    public void setMenu(Boolean isGuest) {
        // Inflates the guest menu when isGuest is true and the main menu otherwise; a null
        // argument would throw when it is unboxed.
        inflateMenu(isGuest ? R.menu.guest_menu : R.menu.main_menu);
    }
}
