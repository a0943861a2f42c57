/*
 * Handles the retry button of the update-failure dialog by dismissing the dialog, then calling
 * retry() on the startup task that reported the error.
 */
package com.tellevex.tasdigh;

import android.view.View;

class RetryDialogClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final CustomDialog dialog;

    RetryDialogClickListener(ShowErrorRunnable showErrorRunnable, CustomDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        showErrorRunnable.startupTask.retry();
    }
}
