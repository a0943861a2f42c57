/*
 * Keeps the Application instance in a static field during onCreate and sets Calligraphy's default
 * font and font attribute.
 */
package com.tellevex.tasdigh;

import android.app.Application;
import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The Application: keeps itself for getContext(), which PrefsHelper uses also on background
 * threads, and sets Calligraphy's default font.
 */
public class AppProvider extends Application {

    /**
     * volatile, so a background thread calling getContext sees the instance set on the main
     * thread. It is null until onCreate runs.
     */
    private static volatile Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/IRANSansMobile_FaNum.ttf")
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());
    }

    public static Context getContext() {
        return context;
    }
}
