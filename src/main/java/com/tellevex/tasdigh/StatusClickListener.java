/*
 * Error-dialog button that closes the dialog and opens the server status page in a browser through
 * an ACTION_VIEW intent.
 */
package com.tellevex.tasdigh;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

class StatusClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final AlertDialog dialog;

    StatusClickListener(ShowErrorRunnable showErrorRunnable, AlertDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();

        // show status page
        Intent showServerStatus = new Intent(Intent.ACTION_VIEW, Uri.parse("https://my.vendor.example/status/app"));
        // resolveActivity returns null when no installed app can handle the intent; then a warning
        // toast is shown instead of starting the activity.
        if (showServerStatus.resolveActivity(showErrorRunnable.startupTask.activity.getPackageManager()) != null) {

            showErrorRunnable.startupTask.activity.startActivity(showServerStatus);
        } else {
            showErrorRunnable.startupTask.activity.toast.showToast(showErrorRunnable.startupTask.activity, "مرورگری بر روی دستگاه شما نصب نیست", "warning");
        }
    }
}
