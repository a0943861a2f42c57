/*
 * Reacts to a failed startup task by choosing one of three paths from the task type and state. An
 * app-update failure shows a two-button CustomDialog for retry or close. A failure while
 * retryCount is nonzero, or while the activity is stopped, shows a full custom AlertDialog with
 * retry, exit, optional offline entry, server status and contact buttons. Otherwise the task is
 * retried at once. Each button gets a small listener class that holds this runnable, so it can
 * reach the startup task and its activity.
 */
package com.tellevex.tasdigh;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ShowErrorRunnable implements Runnable {
    final SplashActivity.StartupTask startupTask;
    final SplashActivity.TaskType taskType;

    ShowErrorRunnable(SplashActivity.StartupTask startupTask, SplashActivity activity, SplashActivity.TaskType taskType) {
        this.startupTask = startupTask;
        this.taskType = taskType;
    }

    public void run() {
        // Progress is hidden on every path, before any dialog is shown or any retry starts.
        startupTask.hideProgress();

        if (taskType == SplashActivity.TaskType.UpdateAppTask) {
            if (startupTask.activity.progressDialog != null)
                startupTask.activity.progressDialog.dismiss();

            CustomDialog dialog = new CustomDialog(startupTask.activity);
            dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات"
                    , "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است."
                    , "تلاش مجدد", new RetryDialogClickListener(this, dialog)
                    , "بستن", new CloseClickListener(this, dialog)
                    , CustomDialog.AlertType.CROSS);
        } else if (startupTask.retryCount != 0 || startupTask.activity.isStopped) {
            // Created before the buttons are wired because each listener keeps a reference to it
            // in order to dismiss it.
            final AlertDialog showDialog = new AlertDialog.Builder(startupTask.activity).create();
            // set dialog view
            View dialogLayout = startupTask.activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);

            TextView titleView = (TextView) dialogLayout.findViewById(R.id.custom_dialog_title);
            JustifyTextView messageView = (JustifyTextView) dialogLayout.findViewById(R.id.custom_dialog_message);
            Button retry = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn1);
            Button exit = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn2);
            Button reload = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn3);
            Button status = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn4);
            Button contact = (Button) dialogLayout.findViewById(R.id.custom_dialog_btn5);
            ImageView icon = (ImageView) dialogLayout.findViewById(R.id.custom_dialog_image);

            icon.setImageResource(R.drawable.alert_img_cross);

            titleView.setText("خطا در دریافت اطلاعات");
            messageView.setPlainText("کاربر گرامی، متاسفانه مشکل موقتی در دریافت اطلاعات پیش آمده است و ما در حال پیگیری هستیم.\n" +
                    "از صبر و شکیبایی شما سپاسگزاریم.");
            retry.setText("تلاش مجدد");
            retry.setOnClickListener(new StartupRetryClickListener(this, showDialog));
            exit.setText("خروج");
            exit.setOnClickListener(new ExitClickListener(this, showDialog));

            // Offline entry is offered only when the activity reports login access; otherwise the
            // button is left as the layout defines it.
            if (startupTask.activity.hasLoginAccess()) {
                reload.setVisibility(View.VISIBLE);
                reload.setText("ورود آفلاین به برنامه");
                reload.setOnClickListener(new DelayedReloadClickListener(this, showDialog));
            }

            status.setVisibility(View.VISIBLE);
            status.setText("وضعیت سرور");
            status.setOnClickListener(new StatusClickListener(this, showDialog));

            contact.setVisibility(View.VISIBLE);
            contact.setText("تماس با ما");
            contact.setOnClickListener(new StartupContactClickListener(this, showDialog));

            // Outside taps cannot dismiss the dialog, so the user has to leave through one of the
            // buttons; the transparent window background lets only the inflated layout's own
            // background show.
            showDialog.setCanceledOnTouchOutside(false);
            showDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showDialog.setView(dialogLayout);
            showDialog.show();

        } else {
            // skipNextError suppresses one message and is then cleared, but the retry below still
            // happens; login and auto-register failures also retry without a message.
            if (startupTask.activity.skipNextError) {
                startupTask.activity.skipNextError = false;
            } else if (taskType != SplashActivity.TaskType.DologinTask
                    && taskType != SplashActivity.TaskType.AutoRegister) {
                startupTask.activity.showMessage("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
            }

            // A payment-token failure re-runs processToken with the stored token value and name
            // instead of the generic retry.
            if (taskType == SplashActivity.TaskType.PaymentToken)
                startupTask.processToken(startupTask.tokenValue, startupTask.tokenName);
            else
                startupTask.retry();
        }
    }
}
