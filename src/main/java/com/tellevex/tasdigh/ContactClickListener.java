/*
 * Handles the contact button of the final failure alert that ResultRunnable shows: it closes the
 * alert, then opens a support page through an ACTION_VIEW intent.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ContactClickListener implements View.OnClickListener {
    final ResultRunnable resultRunnable;
    final CustomDialog dialog;

    ContactClickListener(ResultRunnable resultRunnable, CustomDialog dialog) {
        this.resultRunnable = resultRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/contact-us/"));
        // resolveActivity returns null when no installed app can open the link, and starting the
        // intent then would throw ActivityNotFoundException, so a warning toast is shown instead.
        if (intent.resolveActivity(resultRunnable.taskRunner.activity.getPackageManager()) != null) {
            resultRunnable.taskRunner.activity.startActivity(intent);
        } else {
            resultRunnable.taskRunner.activity.warningNotifier.showToast(resultRunnable.taskRunner.activity, "مرورگری بر روی دستگاه شما نصب نیست", "warning");
        }
    }
}
