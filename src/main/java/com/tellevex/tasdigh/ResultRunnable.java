/*
 * Runs when a KharidActivity task fails and picks a recovery by the runner's retryCount. At 0 it
 * retries at once; from 1 to 4 it shows an alert whose buttons go to RetryClickListener and
 * CancelClickListener. Any other count, negative included, offers contact with support or
 * dismissal. Those listeners read taskRunner and taskType from this object to restart or abandon
 * the same kind of task.
 */
package com.tellevex.tasdigh;

class ResultRunnable implements Runnable {
    final KharidActivity.TaskRunner taskRunner;
    final KharidActivity.TaskType taskType;

    ResultRunnable(KharidActivity.TaskRunner taskRunner, KharidActivity activity, KharidActivity.TaskType taskType) {
        this.taskRunner = taskRunner;
        this.taskType = taskType;
    }

    @Override
    public void run() {
        taskRunner.cancelPending();
        if (taskRunner.retryCount == 0) {
            // A set loginChecked suppresses the progress message for this retry and is cleared, so
            // it covers one failure only.
            if (taskRunner.activity.loginChecked) {
                taskRunner.activity.loginChecked = false;
            } else {
                taskRunner.activity.showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
            }
            if (taskType == KharidActivity.TaskType.PaymentToken) {
                taskRunner.startTokenTask(taskRunner.productId, taskRunner.purchaseData);
            } else {
                taskRunner.startTask();
            }
        } else if (taskRunner.retryCount >= 1 && taskRunner.retryCount <= 4) {
            if (taskRunner.activity.messageDialog != null) {
                taskRunner.activity.messageDialog.dismiss();
            }
            CustomDialog dialog = new CustomDialog(taskRunner.activity);
            dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات", "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.", "تلاش مجدد", new RetryClickListener(this, dialog), "انصراف", new CancelClickListener(this, dialog), CustomDialog.AlertType.CROSS);
        } else {
            if (taskRunner.activity.messageDialog != null) {
                taskRunner.activity.messageDialog.dismiss();
            }
            // reloadPending is set before the alert, for every task type but RequestPayment, so it
            // holds whichever button is pressed.
            if (taskType != KharidActivity.TaskType.RequestPayment) {
                taskRunner.activity.reloadPending = true;
            }
            CustomDialog dialog = new CustomDialog(taskRunner.activity);
            dialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات", "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید.", "تماس با ما", new ContactClickListener(this, dialog), "انصراف", new DismissClickListener(this, dialog), CustomDialog.AlertType.CROSS);
        }
    }
}
