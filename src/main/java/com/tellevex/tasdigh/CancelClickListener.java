/*
 * Handles the cancel button of the retry alert that ResultRunnable shows. It closes that alert,
 * then closes the activity's message dialog if one is open. Unless the failed task was a
 * RequestPayment, it also sets the activity's reloadPending flag.
 */
package com.tellevex.tasdigh;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ResultRunnable resultRunnable;
    final CustomDialog dialog;

    CancelClickListener(ResultRunnable resultRunnable, CustomDialog dialog) {
        this.resultRunnable = resultRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (resultRunnable.taskType != KharidActivity.TaskType.RequestPayment) {
            resultRunnable.taskRunner.activity.reloadPending = true;
        }
        if (resultRunnable.taskRunner.activity.messageDialog != null) {
            resultRunnable.taskRunner.activity.messageDialog.dismiss();
        }
    }
}
