/*
 * Click handler that closes the given dialog and then opens a contact web page in a browser. It
 * reaches the activity, its package manager and its toast through
 * showErrorRunnable.startupTask.activity, so that chain must be set before the button can be
 * clicked.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

class StartupContactClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final AlertDialog dialog;

    StartupContactClickListener(ShowErrorRunnable showErrorRunnable, AlertDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The dialog is dismissed first, so it closes whether the page opens or the warning toast
        // is shown instead.
        dialog.dismiss();

        // show contact page
        Intent showContactPage = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/contact-us/"));
        // Same guard as the status button. When no app can open the contact URL, startActivity is
        // skipped and a warning toast is shown, avoiding ActivityNotFoundException.
        if (showContactPage.resolveActivity(showErrorRunnable.startupTask.activity.getPackageManager()) != null) {
            showErrorRunnable.startupTask.activity.startActivity(showContactPage);
        } else {
            showErrorRunnable.startupTask.activity.toast.showToast(showErrorRunnable.startupTask.activity, "مرورگری بر روی دستگاه شما نصب نیست", "warning");
        }
    }
}
