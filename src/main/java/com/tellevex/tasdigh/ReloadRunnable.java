/*
 * Posted by DelayedReloadClickListener; when run, it reaches the activity through the listener's
 * ShowErrorRunnable and startup task and calls reloadData.
 */
package com.tellevex.tasdigh;

class ReloadRunnable implements Runnable {
    final DelayedReloadClickListener delayedReloadClickListener;

    ReloadRunnable(DelayedReloadClickListener delayedReloadClickListener) {
        this.delayedReloadClickListener = delayedReloadClickListener;
    }

    public void run() {
        delayedReloadClickListener.showErrorRunnable.startupTask.activity.reloadData();
    }
}
