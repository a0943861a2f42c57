/*
 * Screen for recommending the app to others, with the same custom action bar and right-side drawer
 * as the other screens plus a send button. Users without a session first see a warning dialog
 * whose send button still goes on to sharing; other users go straight to sharing. shareApp sends a
 * fixed text plus a link through the system share chooser and shows a warning toast if that fails.
 */
package com.tellevex.tasdigh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevex.tasdigh.materialmenu.MaterialMenuDrawable;
import com.tellevex.tasdigh.materialmenu.MaterialMenuView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RefferActivity extends AppCompatActivity {

    DrawerLayout drawerLayout;
    CustomNavigationView navigationView;

    /**
     * Inflated in onCreate; setupDrawerMenu and the title lookups all search inside it.
     */
    ViewGroup actionBarView;
    private MaterialMenuView menuView;
    /**
     * Set only by onDrawerOpened and onDrawerClosed; onDrawerSlide reads it to choose the half of
     * the icon transformation.
     */
    private boolean drawerOpened;

    JustifyTextView titleTextView;
    JustifyTextView subtitleTextView;
    ImageButton homeButton;

    LinearLayout sendButton;

    /**
     * Created in onCreate with the application context and used only by shareApp's failure branch.
     */
    CustomToast toast;
    /**
     * Kept as a field so the dialog's button listeners can dismiss the instance that
     * showShareDialog created.
     */
    AlertDialog shareDialog;

    /**
     * Needs actionBarView and drawerLayout assigned first, which onCreate does before calling it.
     */
    private void setupDrawerMenu(){
        menuView = (MaterialMenuView) actionBarView.findViewById(R.id.actionbar_material_menu);
        menuView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                    drawerLayout.openDrawer(Gravity.RIGHT, true);
                }else {
                    drawerLayout.closeDrawer(Gravity.RIGHT, true);
                }
            }
        });
        menuView.setScaleX(1.25f);
        menuView.setScaleY(1.25f);
        // Same icon logic as the other drawer screens: the slide offset animates the icon and the
        // idle state snaps it to burger or arrow.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                if(state==DrawerLayout.STATE_IDLE){
                    if(drawerOpened)
                        menuView.setIconState(MaterialMenuDrawable.IconState.ARROW);
                    else
                        menuView.setIconState(MaterialMenuDrawable.IconState.BURGER);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Closing passes 2 - slideOffset, so an offset of 0.4 while closing becomes 1.6,
                // running the second half of the transformation.
                menuView.getDrawable().setTransformationOffset(MaterialMenuDrawable.Transformation.BURGER_ARROW, drawerOpened ? 2-slideOffset : slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }
        });

    }

    /**
     * Each call builds and shows a new dialog from the custom layout and replaces the stored
     * shareDialog.
     */
    private void showShareDialog(){
        shareDialog = new AlertDialog.Builder(this).create();

        View dialogView = getLayoutInflater().inflate(R.layout.custom_dialog, null);

        TextView titleTV = (TextView)dialogView.findViewById(R.id.custom_dialog_title);
        JustifyTextView messageTV = (JustifyTextView)dialogView.findViewById(R.id.custom_dialog_message);
        Button sendBtn = (Button)dialogView.findViewById(R.id.custom_dialog_btn1);
        Button dismissBtn = (Button)dialogView.findViewById(R.id.custom_dialog_btn2);
        ImageView image = (ImageView)dialogView.findViewById(R.id.custom_dialog_image);

        image.setImageResource(R.drawable.alert_img_warning);
        titleTV.setText("دریافت اعتبار هدیه");
        messageTV.setPlainText("دوست عزیز، شما به عنوان کاربر مهمان در برنامه حضور دارید. جهت دریافت اعتبار هدیه ابتدا ثبت نام کنید، یا به حساب کاربری خود وارد شوید.");

        sendBtn.setText("ارسال");
        dismissBtn.setText("برگشت");

        // Sending closes the dialog and still shares; for users without a session shareApp then
        // uses the fixed link.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                shareApp();
            }
        });

        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

        // Tapping outside does not close the dialog, so it closes only through its buttons or the
        // back key.
        shareDialog.setCanceledOnTouchOutside(false);

        // A transparent window background lets the custom layout's own shape and background show
        // instead of the default dialog frame.
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        shareDialog.setView(dialogView);

        shareDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Any exception while building or starting the chooser is shown as a warning toast and is not
     * rethrown. toast is set in onCreate, so this must not run before onCreate.
     */
    public void shareApp() {
        try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

            // Add data to the intent, the receiving app will decide
            // what to do with it.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "نرم افزار آیین نامه تصدیق");
            // Guests get a fixed link; other users get the referral link from status field 5.
            if (PrefsHelper.isSessionMissing())
                shareIntent.putExtra(Intent.EXTRA_TEXT, "می خوای تو آزمون آیین نامه راحت قبول بشی؟\n" + "\n کافیه نرم افزار تصدیق رو نصب کنی!" + "\n\n" + "https://studio.example/?p=8");
            else
                shareIntent.putExtra(Intent.EXTRA_TEXT, "می خوای تو آزمون آیین نامه راحت قبول بشی؟\n" + "\n کافیه نرم افزار تصدیق رو نصب کنی!" + "\n\n" + PrefsHelper.getReferralLink());

            // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
            startActivity(Intent.createChooser(shareIntent, "پیشنهاد به دوستان"));
        } catch (Exception e) {
            toast.showToast(RefferActivity.this, "نرم افزاری جهت معرفی به دوستان یافت نشد...!", "warning");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before startup has completed, the screen hands over to the splash screen and clears the
        // task; the return skips all setup below.
        if(!PrefsHelper.getAppStarted()) {
            Intent i = new Intent(this, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
            return;
        }

        setContentView(R.layout.activity_reffer);

        ActionBar actionBar = getSupportActionBar();

        navigationView = (CustomNavigationView) findViewById(R.id.activity_reffer_NavigationView);
        // Menu selections are handled by the listener that NavigationMenuHelper builds for this
        // activity.
        navigationView.setNavigationItemSelectedListener(NavigationMenuHelper.createNavigationListener(RefferActivity.this));

        drawerLayout = (DrawerLayout) findViewById(R.id.activity_reffer_drawer_layout);

        actionBarView = (ViewGroup) (getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null));
        actionBar.setElevation(0);
        actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar)actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));

        setupDrawerMenu();

        titleTextView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv);
        titleTextView.setText("معرفی به دوستان");

        subtitleTextView = (JustifyTextView) actionBarView.findViewById(R.id.actionbar_subtitle_tv);
        subtitleTextView.setVisibility(View.GONE);

        homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must be created before shareApp can run, since its catch branch uses it.
        toast = new CustomToast(getApplicationContext());

        sendButton = (LinearLayout)findViewById(R.id.activity_reffer_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without a session see the dialog first; others share at once.
                if(PrefsHelper.isSessionMissing())
                    showShareDialog();
                else
                    shareApp();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the drawer without animation so it is shut whenever the screen returns.
        if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT, false);

        // The drawer's user information is refreshed on each resume.
        if(navigationView != null){
            navigationView.updateUserInfo();
        }
    }
}
