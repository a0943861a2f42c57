/*
 * Fills two labels with the application's label and the package's versionName. The base class
 * receives the layout id, the drawer and navigation view ids and the title through the
 * constructor.
 */
package com.tellevex.tasdigh;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About page: the app's name and installed version, with the drawer like the other screens.
 */
public class AboutActivity extends DrawerPageActivity {
    TextView nameText, versionText;

    public AboutActivity() {
        super(R.layout.activity_about, R.id.activity_about_drawer_layout, R.id.activity_about_NavigationView, "درباره ما");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, the views are not looked up.
        if (isFinishing()) return;

        nameText = (TextView) findViewById(R.id.activity_about_name_tv);
        versionText = (TextView) findViewById(R.id.activity_about_version_tv);
        nameText.setText(getApplicationInfo().loadLabel(getPackageManager()));
        String version = "";
        try {
            // versionName may be null; the label line below then shows it as empty text.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText("ویرایش برنامه: " + (version == null ? "" : version));
    }
}
