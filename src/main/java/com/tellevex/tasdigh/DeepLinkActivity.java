/*
 * Deep-link entry screen: when the app has started and the intent carries a URI, it shows its
 * layout and finishes at once only for the /payment-failed path.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.os.Bundle;

public class DeepLinkActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);

        if (PrefsHelper.getAppStarted() && getIntent().getData() != null) {

            // if deep link is payment failed, activity must finished
            if (getIntent().getData().getPath().equals("/payment-failed"))
                finish();

        } else {
            // shows splash screen
            Intent intent = new Intent(this, SplashActivity.class);
            // Without a started app or a URI, the task is cleared and the splash screen starts in
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }


    }

}
