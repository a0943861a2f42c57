/*
 * Retry button of the multi-button error dialog, which re-runs the task held by
 * showErrorRunnable.startupTask.
 */
package com.tellevex.tasdigh;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Retry button of the multi-button error dialog. It re-runs the task exactly as the automatic
 * branch does, with payment tokens going through processToken.
 */
class StartupRetryClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final AlertDialog dialog;

    StartupRetryClickListener(ShowErrorRunnable showErrorRunnable, AlertDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The dialog closes before the task runs again. Both branches read their state from
        // startupTask, so a payment-token retry sends the same tokenValue and tokenName that were
        // stored there.
        dialog.dismiss();
        // retry the failed task
        if (showErrorRunnable.taskType == SplashActivity.TaskType.PaymentToken)
            showErrorRunnable.startupTask.processToken(showErrorRunnable.startupTask.tokenValue, showErrorRunnable.startupTask.tokenName);
        else
            showErrorRunnable.startupTask.retry();
    }
}
