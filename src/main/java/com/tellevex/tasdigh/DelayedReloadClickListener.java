/*
 * Closes the error dialog and, one second later through a new Handler, runs a ReloadRunnable that
 * asks the splash activity to reload its data.
 */
package com.tellevex.tasdigh;

import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

class DelayedReloadClickListener implements View.OnClickListener {
    final ShowErrorRunnable showErrorRunnable;
    final AlertDialog dialog;

    DelayedReloadClickListener(ShowErrorRunnable showErrorRunnable, AlertDialog dialog) {
        this.showErrorRunnable = showErrorRunnable;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();

        // reload
        new Handler().postDelayed(new ReloadRunnable(this), 1000);
    }
}
