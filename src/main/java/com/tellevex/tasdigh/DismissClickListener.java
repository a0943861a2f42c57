/*
 * Handles the cancel button of the final failure alert: it closes that alert and then the
 * activity's message dialog if one is open, leaving reloadPending as ResultRunnable set it.
 */
package com.tellevex.tasdigh;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ResultRunnable resultRunnable;
    final CustomDialog dialog;

    DismissClickListener(ResultRunnable resultRunnable, CustomDialog dialog) {
        this.resultRunnable = resultRunnable;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (resultRunnable.taskRunner.activity.messageDialog != null) {
            resultRunnable.taskRunner.activity.messageDialog.dismiss();
        }
    }
}
