/*
 * Robolectric tests drive the dashboard's navigation drawer through Menu.performIdentifierAction
 * and check which screen or intent each item starts, using AppTestBase helpers such as startApp,
 * started, waitForDialog and press. The current store market lives in preferences and changes
 * which items show and which links are built, so every test runs between two resets of it to MAIN.
 * A guest sees the login item and a signed-up member sees log out. Logging out depends on the
 * active network that the shadowed ConnectivityManager reports.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu (NavigationMenuHelper) of the dashboard: each item leads where the code says. */
public class DrawerMenuTest extends AppTestBase {

    /**
     * Running both before and after each test keeps a market set by one test, such as BAZAAR or
     * GOOGLEPLAY, from carrying into the next, since the setting lives outside the activity.
     */
    @Before
    @After
    public void useTheMainStore() {
        PrefsHelper.setCurrentStore(PrefsHelper.Market.MAIN);
    }

    @Test
    public void guestMenuItemsOpenTheirScreens() throws Exception {
        DashboardActivity d = startApp();
        Menu menu = d.navigationView.getMenu();
        // A guest has no account, so the log-out item stays hidden.
        assertFalse(menu.findItem(R.id.logOut_menu_item).isVisible());
        Object[][] items = {
                {R.id.login_menu_item, LoginActivity.class}, {R.id.register_menu_item, Register1Activity.class},
                {R.id.upgradeAccount_menu_item, UpgradeActivity.class}, {R.id.share_menu_item, RefferActivity.class},
                {R.id.support_menu_item, ContactUsActivity.class}, {R.id.about_us_menu_item, AboutActivity.class},
                {R.id.affiliate_menu_item, AffiliateActivity.class}};
        // The items are clicked one after another on the same dashboard, and started is given each
        // expected class in the same order.
        for (Object[] item : items) {
            menu.performIdentifierAction((Integer) item[0], 0);
            started(d, (Class<?>) item[1]);
        }
    }

    @Test
    public void bazaarBuildHidesAffiliateAndSharesTheStoreLink() throws Exception {
        PrefsHelper.setCurrentStore(PrefsHelper.Market.BAZAAR);
        DashboardActivity d = startApp();
        assertFalse(d.navigationView.getMenu().findItem(R.id.affiliate_menu_item).isVisible());
        d.navigationView.getMenu().performIdentifierAction(R.id.share_menu_item, 0);
        // A null class is passed because the started intent is a share chooser, not one of the
        // app's screens.
        Intent chooser = started(d, null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://cafebazaar.ir/app/com.tellevex.tasdigh/?l=fa"));
    }

    @Test
    public void memberLogsOutToLoginOnlyWithNetwork() throws Exception {
        signUp("nima", "pw1");
        DashboardActivity d = startApp();
        Menu menu = d.navigationView.getMenu();
        assertFalse(menu.findItem(R.id.login_menu_item).isVisible());

        ConnectivityManager network = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the app only shows a dialog and starts nothing; the saved info is
        // put back afterwards so the second log-out goes through.
        shadowOf(network).setActiveNetworkInfo(null);
        menu.performIdentifierAction(R.id.logOut_menu_item, 0);
        waitForDialog("لطفا جهت خروج از حساب کاربری، از اتصال دستگاه خود به اینترنت مطمئن شوید.");
        assertNull(shadowOf(d).getNextStartedActivity());
        press(R.id.custom_dialog_btn1);

        shadowOf(network).setActiveNetworkInfo(connected);
        menu.performIdentifierAction(R.id.logOut_menu_item, 0);
        Intent login = started(d, LoginActivity.class);
        assertEquals("nima", login.getStringExtra("UserName"));
        assertTrue(login.getBooleanExtra("isLogOut", false));
        // The clear-task flag means back can't return to the dashboard, and the second field of
        // the saved credentials, the password, is emptied.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", PrefsHelper.loadEncodedCredentials(context)[1]);
    }

    @Test
    public void rateItemAsksThenOpensTheStorePageOrSendsFeedback() throws Exception {
        PrefsHelper.setCurrentStore(PrefsHelper.Market.GOOGLEPLAY);
        DashboardActivity d = startApp();
        Menu menu = d.navigationView.getMenu();
        // The rate item first opens a poll dialog whose first button leads to a rating dialog; for
        // the GOOGLEPLAY market that one's first button opens the store page of the app's package.
        menu.performIdentifierAction(R.id.rate_menu_item, 0);
        waitForDialog("نظرسنجی");
        press(R.id.custom_dialog_btn1);
        waitForDialog("امتیاز دادن");
        press(R.id.custom_dialog_btn1);
        // the store page of this app, not of a placeholder package
        assertEquals(Uri.parse("market://details?id=com.tellevex.tasdigh"), started(d, null).getData());

        // On the second try the same item ends in sendFeedback with a short text instead.
        menu.performIdentifierAction(R.id.rate_menu_item, 0);
        sendFeedback("خوب است");
    }
}
