/*
 * Closes the error dialog, then finishes the splash activity and terminates the process with
 * System.exit(0), so no further startup work runs.
 */
package com.tellevex.tasdigh;

import android.support.v7.app.AlertDialog;
import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final AlertDialog dialog;

    ExitClickListener(ShowErrorRunnable showErrorRunnable, AlertDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();

        showErrorRunnable.startupTask.activity.finish();
        System.exit(0);
    }
}
