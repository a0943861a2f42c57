/*
 * Dismisses the dialog, cancels the startup task's pending reload, then finishes the activity and
 * ends the process.
 */
package com.tellevex.tasdigh;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final CustomDialog dialog;

    CloseClickListener(ShowErrorRunnable showErrorRunnable, CustomDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();

        // The handler may be null, and then there is nothing to cancel.
        if (showErrorRunnable.startupTask.handler != null)
            showErrorRunnable.startupTask.handler.removeCallbacks(showErrorRunnable.startupTask.reloadRunnable);

        showErrorRunnable.startupTask.activity.finish();
        System.exit(0);
    }
}
