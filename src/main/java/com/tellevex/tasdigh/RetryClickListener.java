/*
 * Handles the retry button of the retry alert. It closes the alert and restarts the failed work:
 * startTokenTask with the runner's stored productId and purchaseData for a PaymentToken task, and
 * startTask for any other.
 */
package com.tellevex.tasdigh;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final ResultRunnable resultRunnable;
    final CustomDialog dialog;

    RetryClickListener(ResultRunnable resultRunnable, CustomDialog dialog) {
        this.resultRunnable = resultRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (resultRunnable.taskType == KharidActivity.TaskType.PaymentToken) {
            resultRunnable.taskRunner.startTokenTask(resultRunnable.taskRunner.productId, resultRunnable.taskRunner.purchaseData);
        } else {
            resultRunnable.taskRunner.startTask();
        }
    }
}
