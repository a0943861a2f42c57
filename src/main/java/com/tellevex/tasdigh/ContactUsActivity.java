/*
 * Builds the support screen, or sends the user to the splash screen when the app has not started
 * yet. The action bar is replaced by an inflated custom view that has a title, a back button and a
 * drawer icon. The contact rows are filled in and wired to the dialer or a mail chooser, and phone
 * calls are allowed only when isSupportHours() is true. initMaterialMenu() reads actionBarView and
 * drawerLayout, so it must run after both are assigned. onResume() closes an open right drawer
 * without animation and refreshes the navigation header.
 */
package com.tellevex.tasdigh;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Contact screen; PrefsHelper.getExitRatingFlag() picks the shown contact details, the dialled
 * number, the mail address and the subject, read afresh on each click.
 */
public class ContactUsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * titleText, subtitleText and homeButton are looked up in the inflated action bar view; the
     * other views are looked up in the activity layout.
     */
    JustifyTextView titleText, subtitleText, emailText, smartphoneText;
    LinearLayout emailLayout, smartphoneLayout, dialLayout;
    RelativeLayout addressLayout;
    /**
     * Built on the application context; each showToast call is also given the activity.
     */
    CustomToast messageHelper;
    ImageButton homeButton;
    DrawerLayout drawerLayout;
    CustomNavigationView navigationView;
    ViewGroup actionBarView;
    /**
     * materialMenu is the drawer icon in the custom action bar; drawerOpened is false until the
     * drawer first reports it has opened.
     */
    private MaterialMenuView materialMenu;
    private boolean drawerOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash check comes after super.onCreate so that finish() and startActivity act on a
        // created activity.
        super.onCreate(savedInstanceState);

        // shows splash screen
        if (!PrefsHelper.getAppStarted()) {
            // Until getAppStarted() is true this screen is never built; clearing the task leaves
            // the splash as the only activity.
            Intent intent = new Intent(this, SplashActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task before the
            // splash starts.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // Every findViewById on the activity below depends on this layout being set first.
        setContentView(R.layout.activity_contact_us);

        // The theme must supply an action bar, because the reference is used below without a
        // check.
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_contact_us_drawer_layout);
        navigationView = (CustomNavigationView) findViewById(R.id.activity_contact_us_NavigationView);
        // Menu item clicks are handled by a listener that NavigationMenuHelper builds for this
        // activity.
        navigationView.setNavigationItemSelectedListener(
                NavigationMenuHelper.createNavigationListener(this)
        );

        //region Action bar config
        actionBar.setElevation(0);
        // Loading custom action bar
        actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
        // The custom view fills the whole bar, and the zero content insets set after it remove the
        // toolbar's default left gap.
        actionBar.setCustomView(actionBarView, new android.support.v7.app.ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With only DISPLAY_SHOW_CUSTOM set, the default title and home icon are hidden and just
        // the custom view shows.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        // Set action bar background
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));


        // Must come after actionBarView and drawerLayout are assigned, because the method reads
        // both.
        initMaterialMenu();

        // inflating action bar childes
        titleText = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        // The fixed screen title; the subtitle view in the shared action bar layout is hidden
        // because this screen has none.
        titleText.setText("پشتیبانی");
        subtitleText = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        subtitleText.setVisibility(View.GONE);
        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        // The shared home button gets a back-arrow icon, and its click runs onBackPressed().
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        //endregion

        // setOnClickListener for back button
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  exit activity
                onBackPressed();
            }
        });

        // assigning objects to variables
        messageHelper = new CustomToast(this.getApplicationContext());
        // These ids must exist in activity_contact_us, because each result is used without a null
        // check.
        smartphoneLayout = (LinearLayout) findViewById(R.id.activity_contact_us_smartphone);
        emailText = (JustifyTextView) findViewById(R.id.activity_contact_us_email_txt);
        smartphoneText = (JustifyTextView) findViewById(R.id.activity_contact_us_smartphone_txt);
        dialLayout = (LinearLayout) findViewById(R.id.activity_contact_us_dial);
        addressLayout = (RelativeLayout) findViewById(R.id.activity_contact_us_adress_RL);

        // gone lanline for all platforms
        dialLayout.setVisibility(View.GONE);

        // if exitRating is true
        if (PrefsHelper.getExitRatingFlag()) {
            // Custom text for herfe app
            emailText.setPlainText("personal.support@mail.example");
            // In this branch dialLayout gets no click listener, but it has already been hidden
            // above, so it cannot be tapped.
            smartphoneText.setPlainText("09000000001");
            // hide address for herfe
            addressLayout.setVisibility(View.GONE);
        } else {
            // for other markets
            // setting click listener for dial layout
            dialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // redirecting user to dialer app
                    if (isSupportHours()) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still has to place the call.
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:02100000000"));
                        // If no app can handle the dial intent, startActivity here throws, because
                        // no try block surrounds it.
                        startActivity(dialIntent);
                    } else {
                        // Showing warning message
                        messageHelper.showToast(ContactUsActivity.this, "لطفا از تماس تلفنی در غیر از ساعات ذکر شده اجتناب نمایید. در صورت بروز مشکل پشتیبانی از طریق ایمیل بصورت 24 ساعته در خدمت شما می باشد.", "cross");
                    }
                }
            });
        }

        // setting click listener for smartphone layout
        smartphoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // redirecting user to dialer app
                if (isSupportHours()) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    // The flag is read on every click, so a change made while the screen is open
                    // applies to the next tap.
                    String phoneNumber = PrefsHelper.getExitRatingFlag() ? "tel:09000000001" : "tel:09000000002";
                    dialIntent.setData(Uri.parse(phoneNumber));
                    startActivity(dialIntent);
                } else {
                    // Showing warning message
                    messageHelper.showToast(ContactUsActivity.this, "لطفا از تماس تلفنی در غیر از ساعات ذکر شده اجتناب نمایید. در صورت بروز مشکل پشتیبانی از طریق ایمیل بصورت 24 ساعته در خدمت شما می باشد.", "cross");
                }
            }
        });

        //set OnClickListener for email layout
        emailLayout = (LinearLayout) findViewById(R.id.activity_contact_us_email);
        // The mail intent is rebuilt on every click with the address and subject chosen from the
        // current flag.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // creating mail intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks the chooser to offer apps that handle mail
                // messages.
                intent.setType("message/rfc822");
                String emailAdress = PrefsHelper.getExitRatingFlag() ? "personal.support@mail.example" : "support@vendor.example";
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAdress});
                String subject = PrefsHelper.getExitRatingFlag() ? "حرفه ای"  : "تصدیق";
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // The body is an empty string, so the mail app opens with only the recipient and
                // subject filled in.
                intent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    // When starting the chooser throws ActivityNotFoundException, only the branch
                    // where the flag is false opens the web contact page; with the flag true
                    // nothing happens.
                    startActivity(Intent.createChooser(intent, "ارسال ایمیل ..."));
                } catch (android.content.ActivityNotFoundException err) {
                    if (!PrefsHelper.getExitRatingFlag()) {
                        // creating href intent
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://vendor.example/contact-us/";
                        browserIntent.setData(Uri.parse(url));
                        Intent userChoosed = Intent.createChooser(browserIntent, "انتخاب مرورگر :");
                        // resolveActivity is called on the plain VIEW intent, not on the chooser;
                        // null means no app can open the link, so a warning toast is shown.
                        if (browserIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(userChoosed);
                        } else {
                            messageHelper.showToast(ContactUsActivity.this, "مرورگری بر روی دستگاه شما نصب نیست", "warning");
                        }
                    }
                }
            }
        });

    }

    /**
     * Wires the drawer icon: a tap opens or closes the right drawer, and drawer events move the
     * icon between the burger and arrow shapes.
     */
    private void initMaterialMenu() {
        materialMenu = actionBarView.findViewById(R.id.actionbar_material_menu);
        materialMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer is attached to the right edge (Gravity.RIGHT), and both opening and
                // closing are animated.
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.openDrawer(Gravity.RIGHT, true);
                } else {
                    drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
        // The icon is drawn 25% larger than its layout size in both directions.
        materialMenu.setScaleX(1.25f);
        materialMenu.setScaleY(1.25f);

        // setDrawerListener replaces any listener set earlier, so this is the only drawer callback
        // on this layout.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // Only when newState equals STATE_IDLE is the icon snapped to the state that matches
                // drawerOpened, clearing any partial value left by the slide below.
                if (newState == DrawerLayout.STATE_IDLE) {
                    if (drawerOpened) {
                        // When the drawer settles open, the icon snaps to ARROW; when it settles
                        // closed, it snaps to BURGER.
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    } else {
                        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // drawerOpened is read by the slide callback and the idle check; it changes only
                // here and in onDrawerClosed(View).
                drawerOpened = true;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // While drawerOpened is false, slideOffset from 0 to 1 gives 0 to 1; while true,
                // slideOffset from 1 to 0 gives 2 - slideOffset from 1 to 2, so the transformation
                // runs on past 1 instead of back to 0. For example, slideOffset = 0.25 gives 1.75.
                materialMenu.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW,
                        drawerOpened ? 2 - slideOffset : slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Cleared here so that the next slide starts from offset 0 in the burger-to-arrow
                // direction.
                drawerOpened = false;
            }
        });
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> attachBaseContext
    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> isSupportHours
    //--------------------------------------------------------------------------------------------------------------------------------
    // returns true if current time is in support hours
    public boolean isSupportHours() {
        // hours are ---> 10:00 - 14:00 & 16:00 - 21:00
        try {
            // Support hours are two windows, 10:00 to 14:00 and 16:00 to 21:00; the strings are
            // split and parsed on every call.
            String morningStartHour = "10:00";
            String morningEndHour = "14:00";
            String eveningStartHour = "16:00";
            String eveningEndHour = "21:00";

            // getting current time
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH-mm");
            Date date = new Date();
            // The current time is formatted as HH-mm, so at half past noon the string is "12-30"
            // and the split gives hour "12" and minute "30".
            String dateString = dateFormat.format(date);
            String[] currentTimeComp = dateString.split("-");

            // Morning support hours
            String[] morningStartArr = morningStartHour.split(":");
            String[] morningEndArr = morningEndHour.split(":");

            // Each Calendar.getInstance() holds today's date and the moment it was made, and only
            // the hour and minute are overwritten, so the three calendars differ only in time of
            // day.
            Calendar morningStartCalendar = Calendar.getInstance();
            morningStartCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(morningStartArr[0]));
            morningStartCalendar.set(Calendar.MINUTE, Integer.valueOf(morningStartArr[1]));

            Calendar morningEndCalendar = Calendar.getInstance();
            morningEndCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(morningEndArr[0]));
            morningEndCalendar.set(Calendar.MINUTE, Integer.valueOf(morningEndArr[1]));

            Calendar currentTimeCalendar = Calendar.getInstance();
            currentTimeCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(currentTimeComp[0]));
            currentTimeCalendar.set(Calendar.MINUTE, Integer.valueOf(currentTimeComp[1]));
            // if current time is between support hours return true
            if (currentTimeCalendar.after(morningStartCalendar) && currentTimeCalendar.before(morningEndCalendar)) {
                // At 12:30 the current calendar is after 10:00 and before 14:00 today, so the
                // method returns here; at 15:00 this test fails and the evening test runs.
                return true;
            }

            // evening support hours
            String[] eveningStartArr = eveningStartHour.split(":");
            String[] eveningEndArr = eveningEndHour.split(":");

            morningStartCalendar.clear();
            morningEndCalendar.clear();

            Calendar eveningStartCalendar = Calendar.getInstance();
            eveningStartCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(eveningStartArr[0]));
            eveningStartCalendar.set(Calendar.MINUTE, Integer.valueOf(eveningStartArr[1]));

            Calendar eveningEndCalendar = Calendar.getInstance();
            eveningEndCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(eveningEndArr[0]));
            eveningEndCalendar.set(Calendar.MINUTE, Integer.valueOf(eveningEndArr[1]));

            // if current time is between support hours return true
            if (currentTimeCalendar.after(eveningStartCalendar) && currentTimeCalendar.before(eveningEndCalendar)) {
                // At 20:15 the current calendar is after 16:00 and before 21:00, so the method
                // returns true; at 22:00 both tests fail.
                return true;
            }

        } catch (Exception ignore) {
        }

        // Reached when neither window matches, or when any parse step throws and the empty catch
        // swallows the exception.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer is closed without animation, so the screen comes back showing its content
        // rather than an open menu.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT, false);
        }

        if (navigationView != null) {
            // The header is refreshed on every resume, so account data that changed on other
            // screens shows here.
            navigationView.updateUserInfo();
        }

    }
}
