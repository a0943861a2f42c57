/*
 * Builds the click handler for the app's navigation drawer menu and the logout step it can
 * trigger. Each selection starts a screen, opens a share chooser or shows a dialog, and sets a
 * flag saying whether the drawer must be closed by hand. After the switch, the handler finds the
 * DrawerLayout at the root of the current activity's content and closes its right-side drawer when
 * the flag is set. The Context given to createNavigationListener is used both to start screens
 * and, cast to Activity, to reach that layout, so it must be an Activity whose content root is a
 * DrawerLayout.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class NavigationMenuHelper {

    /**
     * Returns a new listener bound to the given Context; nothing is cached, so each call builds a
     * fresh one.
     */
    public static android.support.design.widget.NavigationView.OnNavigationItemSelectedListener createNavigationListener(final Context context) {
        /**
         * navigation drawer on click listener
         */

        return new android.support.design.widget.NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {


                //declaring
                Intent intent;
                // Assigned once, in the rate case, so the button callbacks there can read it.
                CustomDialog customDialog;
                // Set per case and read once after the switch, where isDrawerOpen and closeDrawer
                // are called on the right drawer only when it is true.
                boolean needToCloseRightDrawerLayout = false;

                //checking menu items and clicking action handling
                switch (item.getItemId()) {


                    case R.id.login_menu_item:
                        // The login screen gets the stored user name, element 0 of the credentials
                        // array, so that array must hold at least one element.
                        intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(context)[0]);
                        context.startActivity(intent);
                        break;

                    case R.id.logOut_menu_item:
                        // logOut decides between leaving the account and showing a no-network
                        // dialog; the drawer flag stays false on both paths.
                        logOut(context);
                        break;


                    case R.id.register_menu_item:
                        intent = new Intent(context, Register1Activity.class);
                        context.startActivity(intent);
                        break;


                    case R.id.upgradeAccount_menu_item:
                        // For screens started with FLAG_ACTIVITY_REORDER_TO_FRONT, the flag is
                        // true only when the current activity already is the target: then no new
                        // screen covers the drawer, so it has to be closed here. The same pattern
                        // recurs in the share, support, about and affiliate cases.
                        needToCloseRightDrawerLayout = context instanceof UpgradeActivity;
                        intent = new Intent(context, UpgradeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;


                    case R.id.share_menu_item:
                        // Stores other than these four constants get RefferActivity. For the four,
                        // the break below is skipped and a share chooser is built instead.
                        if (PrefsHelper.getCurrentStore() != PrefsHelper.Market.BAZAAR && PrefsHelper.getCurrentStore() != PrefsHelper.Market.CHARKHONEH && PrefsHelper.getCurrentStore() != PrefsHelper.Market.GOLDENBAZAAR && PrefsHelper.getCurrentStore() != PrefsHelper.Market.GOLDENMYKET) {
                            needToCloseRightDrawerLayout = context instanceof RefferActivity;
                            intent = new Intent(context, RefferActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(intent);
                            break;
                        }
                        // This path leaves the flag false, so isDrawerOpen and closeDrawer are
                        // called here, with false, before the chooser opens.
                        ViewGroup parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                        DrawerLayout rightDrawerLayout = (DrawerLayout) parent.getChildAt(0);
                        if (rightDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                            rightDrawerLayout.closeDrawer(Gravity.RIGHT, false);


                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");

                            String subject;
                            String body;

                            // Subject and opening text depend on getExitRatingFlag; the same flag
                            // later picks one of two links in one store branch.
                            if (PrefsHelper.getExitRatingFlag()) {
                                subject = "نرم افزار آیین نامه حرفه ای";
                                body = "می خوای تو آزمون آیین نامه راحت قبول بشی؟\n\n کافیه نرم افزار حرفه ای رو نصب کنی!\n\n";
                            } else {
                                subject = "نرم افزار آیین نامه تصدیق";
                                body = "می خوای تو آزمون آیین نامه راحت قبول بشی؟\n\n کافیه نرم افزار تصدیق رو نصب کنی!\n\n";
                            }

                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                            // Within this path the store is one of the four constants checked
                            // above, so exactly one of these arms appends a store link to the
                            // body.
                            if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.BAZAAR) {
                                body += "https://cafebazaar.ir/app/com.tellevex.tasdigh/?l=fa";
                            } else if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENBAZAAR) {
                                if (PrefsHelper.getExitRatingFlag()) {
                                    body += "https://cafebazaar.ir/app/com.sibetorsh.herfei/?l=fa";
                                } else
                                    body += "https://cafebazaar.ir/app/com.tellevex.tasdighgolden/?l=fa";

                            } else if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.CHARKHONEH) {
                                body += "http://www.charkhoneh.com/push/APP/930629145";
                            } else if (PrefsHelper.getCurrentStore() == PrefsHelper.Market.GOLDENMYKET) {
                                body += "https://developer.example/?p=8";
                            }

                            shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                            context.startActivity(Intent.createChooser(shareIntent, "پیشنهاد به دوستان"));
                        } catch (Exception e) {
                            // Any exception from building or starting the chooser ends here and is
                            // reported as a warning toast instead of leaving the handler. The
                            // break below still runs, with the drawer already closed.
                            CustomToast toast = new CustomToast(context);
                            toast.showToast(context, "برنامه ای جهت معرفی به دوستان یافت نشد...!", "warning");
                        }
                        break;


                    case R.id.rate_menu_item:

                        customDialog = new CustomDialog(context);

                        // Yes records satisfaction 1 and passes true to showRatingOrExitDialog; No
                        // records 2 and passes false. Each button dismisses the dialog first.
                        customDialog.showAlertWithTwoButtons("نظرسنجی", "آیا از برنامه آیین نامه " + ((PrefsHelper.getExitRatingFlag()) ? "( حرفه ای )" : "تصدیق") + " راضی هستید؟", "بله", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                PrefsHelper.recordSatisfaction(context, 1);
                                PrefsHelper.showRatingOrExitDialog(context, true);
                            }
                        }, "خیر", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                                PrefsHelper.recordSatisfaction(context, 2);
                                PrefsHelper.showRatingOrExitDialog(context, false);
                            }
                        }, CustomDialog.AlertType.SURVEY);

                        // The survey dialog appears over the current screen, so the drawer is
                        // always closed for this item.
                        needToCloseRightDrawerLayout = true;
                        break;


                    case R.id.support_menu_item:
                        needToCloseRightDrawerLayout = context instanceof ContactUsActivity;
                        intent = new Intent(context, ContactUsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;

                    case R.id.about_us_menu_item:
                        // With getExitRatingFlag set, the credits are shown in a dialog and no
                        // screen is started. Otherwise AboutActivity is opened with the same
                        // reorder rule as the other screens.
                        if (PrefsHelper.getExitRatingFlag()) {
                            String version;
                            try {
                                // versionName comes from this app's own package. The
                                // NameNotFoundException branch substitutes a fixed string, so the
                                // dialog still has a value to show.
                                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                version = pInfo.versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                version = "1.5.1.0";
                            }
                            final CustomDialog dialog = new CustomDialog(context);
                            dialog.showAlert("منابع",
                                    "منبع: کتاب آیین نامه رانندگی \n" +
                                            "ویرایش برنامه: " + version + "\n" +
                                            "نام فونت: ایران سانس\n" +
                                            "اجاره نامه فونت: DC4FF \n",
                                    "باشه", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    }, CustomDialog.AlertType.OK);

                            needToCloseRightDrawerLayout = true;
                            // This break skips the AboutActivity code below.
                            break;
                        }
                        needToCloseRightDrawerLayout = context instanceof AboutActivity;
                        intent = new Intent(context, AboutActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;

                    case R.id.affiliate_menu_item:
                        needToCloseRightDrawerLayout = context instanceof AffiliateActivity;
                        intent = new Intent(context, AffiliateActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                        break;
                }

                //closing drawer and return value
                ViewGroup parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                // The first child of android.R.id.content is cast straight to DrawerLayout, so a
                // layout with any other root throws ClassCastException here, for every menu item.
                DrawerLayout rightDrawerLayout = (DrawerLayout) parent.getChildAt(0);
                // closeDrawer is reached only when the flag is true, so its second argument is
                // always true here.
                if (needToCloseRightDrawerLayout && rightDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                    rightDrawerLayout.closeDrawer(Gravity.RIGHT, needToCloseRightDrawerLayout);
                // Returning true tells NavigationView the selection was handled, so the item is
                // shown as selected.
                return true;
            }
        };
    }

    /**
     * Logs the user out if connected to a network, otherwise alerts them in a dialog.
     */
    private static void logOut(final Context context) {
        /**
         * checking network that should be ON
         */
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network blocks logout; any non-null NetworkInfo lets it proceed.
        NetworkInfo network = connManager.getActiveNetworkInfo();

        if (network != null) {
            // The password is removed before the user name is read, so the login screen still gets
            // the name while the saved password is gone.
            PrefsHelper.removePassword(context);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(context)[0]);
            // Unlike the login case above, this launch also carries isLogOut set to true.
            intent.putExtra("isLogOut", true);
            // NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back cannot return
            // to a screen from the logged-in session.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.showAlert("عدم اتصال به اینترنت", "لطفا جهت خروج از حساب کاربری، از اتصال دستگاه خود به اینترنت مطمئن شوید.", "باشه", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }, CustomDialog.AlertType.WIFI);
        }
    }
}
