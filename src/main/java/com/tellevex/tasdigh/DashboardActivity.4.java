package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DashboardActivity extends AppCompatActivity {
    DrawerLayout drawerLayout;
    TabPagerAdapter appConfig;

    LinearLayout firstLayout;
    LinearLayout secondLayout;
    LinearLayout thirdLayout;
    LinearLayout fourthLayout;
    LinearLayout fifthLayout;
    LinearLayout sixthLayout;
    LinearLayout seventhLayout;
    JustifyTextView firstJustifyTextView;
    JustifyTextView secondJustifyTextView;
    JustifyTextView thirdJustifyTextView;
    private String[] cachedValues = new String[0];
    private String[] cachedLabels = new String[0];
    private String[] cachedItems = new String[0];


    private ProgressDialog progressDialog;
    CustomDialog messageDialog;
    boolean statsLoaded = false;
    boolean azmoonLoaded2 = false;
    boolean dataLoaded = false;

    @Override
    public void onResume() {
        super.onResume();

        // A progress dialog left over from before the activity was hidden is closed on return.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (drawerLayout.d(Gravity.RIGHT))
            drawerLayout.a(Gravity.RIGHT, false);

        // The true argument is passed on every resume, including the first one after creation.
        refreshBalances(true);



        // At most one prompt per resume, and only once data has loaded and no other dialog is
        // showing. The rate dialog takes priority over the big-sale dialog.
        if (dataLoaded && !isDialogShowing()) {
            if (AppSettings.shouldShowRateDialog(this)) {
                showSurveyDialog();
            } else if (!AppSettings.canShowAds(false) && AppSettings.shouldShowBigSale(getApplicationContext(), false)) {
                showBigSaleDialog();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * cancels all running tasks
     */
    public void cancelAllTasks() {
        if (nsKetabRunner != null)
            nsKetabRunner.cancelTask();
        if (soalatRunner != null)
            soalatRunner.cancelTask();
        if (tablosRunner != null)
            tablosRunner.cancelTask();
        if (starsRunner != null)
            starsRunner.cancelTask();
        if (newAzmoonRunner != null)
            newAzmoonRunner.cancelTask();
        if (azmoonDataRunner != null)
            azmoonDataRunner.cancelTask();
        if (vipReportsRunner != null)
            vipReportsRunner.cancelTask();
        if (lastNewsRunner != null)
            lastNewsRunner.cancelTask();
        if (dataRunner != null)
            dataRunner.cancelTask();
        if (plansRunner != null)
            plansRunner.cancelTask();
    }

    public interface TaskStartListener {
        public void onConnecting(TaskType taskType);
    }

    public interface TaskResultListener {
        public void onTaskResult(TaskType taskType, Boolean success);
    }

    ServerTask nsKetabRunner = new ServerTask(TaskType.nsKetabTask);
    ServerTask soalatRunner = new ServerTask(TaskType.soalatChaharGozineiTask);
    ServerTask tablosRunner = new ServerTask(TaskType.tablosTask);
    ServerTask starsRunner = new ServerTask(TaskType.starsTask);
    ServerTask newAzmoonRunner = new ServerTask(TaskType.newAzmoonTask);
    ServerTask azmoonDataRunner = new ServerTask(TaskType.azmoonDataTask);
    ServerTask vipReportsRunner = new ServerTask(TaskType.vipReportsTask);
    ServerTask lastNewsRunner = new ServerTask(TaskType.loadLastNews);
    ServerTask dataRunner = new ServerTask(TaskType.dataTask);
    ServerTask plansRunner = new ServerTask(TaskType.getPlans);

    /**
     * One runner per TaskType. It owns the timeout, the retry counting and the error dialogs for
     * the AsyncTask it starts. A retryCount of -1 means no counted attempt yet. startTask raises
     * it to 0 on the first attempt made with a network, and any success resets it to -1.
     */
    public class ServerTask {
        public ServerTask(TaskType type) {
            taskType = type;
            // Handler() binds to the looper of the constructing thread. The runners are built as
            // activity fields, so the timeout runs on the same thread as the dialogs it shows.
            handler = new Handler();
            retryCount = -1;
            // Runs when the task times out: shows an error dialog or retries the task.
            timeoutRunnable = new Runnable() {
                public void run() {
                    // The stalled task is cancelled before anything else, so a late result cannot
                    // arrive after the retry or the dialog below.
                    cancelTask();
                    // News loading never shows a dialog or progress here. It always falls through
                    // to a silent restart.
                    if (type != TaskType.loadLastNews) {
                        // With retryCount 0 (first attempt), any type except newAzmoonTask skips
                        // the dialogs and retries automatically once. newAzmoonTask always gets a
                        // dialog instead.
                        if (retryCount != 0 || type == TaskType.newAzmoonTask) {
                            // Attempts 1 to 4, and every newAzmoonTask timeout, offer a manual
                            // retry. Any other count, including -1 when the first start found no
                            // network, leads to the contact dialog.
                            if ((retryCount >= 1 && retryCount <= 4) ||
                                    type == TaskType.newAzmoonTask) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // Clears any other open dialog so that messageDialog refers only
                                // to the one created next.
                                dismissDialogs();
                                messageDialog = new CustomDialog(DashboardActivity.this);
                                messageDialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                                        "متاسفانه در دریافت اطلاعات مشکلی پیش آمده است.", "تلاش مجدد", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                // A manual retry goes through startTask, so
                                                // retryCount is raised again and the next timeout
                                                // may reach the contact branch.
                                                startTask();
                                            }
                                        }, "انصراف", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }, CustomDialog.AlertType.CROSS);
                            } else {
                                // Reached with retryCount above 4 or below 0. It offers the
                                // contact screen instead of another retry.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                dismissDialogs();
                                messageDialog = new CustomDialog(DashboardActivity.this);
                                messageDialog.showAlertWithTwoButtons("خطا در دریافت اطلاعات",
                                        "لطفا دقایقی دیگر مجددا تلاش نمایید و یا با پشتیبانی تماس بگیرید."
                                        , "تماس با ما", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                Intent intent = new Intent(DashboardActivity.this, ContactUsActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(intent);
                                            }
                                        }, "انصراف", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        }, CustomDialog.AlertType.CROSS);
                            }
                            // A dialog was shown, so the task is not restarted until the user asks
                            // for it.
                            return;
                        }
                        // If azmoonLoaded2 is set, the automatic retry runs without a progress
                        // message and the flag is cleared. Only the first timeout after it was set
                        // is silent.
                        if (!azmoonLoaded2) {
                            showProgress("خطا در دریافت اطلاعات، در حال تلاش مجدد...", false);
                        } else {
                            azmoonLoaded2 = false;
                        }
                    }
                    // Automatic restart. Only first-attempt timeouts of most types and every news
                    // timeout reach this line.
                    startTask();
                }
            };
        }

        /**
         * Removes any pending timeout and posts it to run at once, not after a delay. This forces
         * the cancel-and-retry path immediately. Nothing is posted while paused is set.
         */
        public void rescheduleTimeout() {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
                if (!paused) {
                    handler.post(timeoutRunnable);
                }
            }
        }


        private NsKetabTask ketabTask;
        SoalatChaharGozineiTask choiceTask;
        TablosTask tablosTask;
        StarsTask starsTask;
        NewAzmoonTask newAzmoonTask;
        AzmoonDataTask azmoonDataTask;
        VipReportsTask vipReportsTask;
        LastNewsTask lastNewsTask;
        DataTask dataTask;
        GetPlansTask plansTask;
        SubmitCommentTask commentTask;

        private TaskType taskType;
        Runnable timeoutRunnable;
        Handler handler;
        Boolean paused = false;
        int retryCount = -1;
        int retryIntervalMs = 15000;
        int timeoutMs = 15000;
        int extendedTimeoutMs = 20000;

        /**
         * Starts, or restarts, this runner's task. The timeout is posted from each task's start
         * callback, so the countdown begins when the task reports it is connecting, not here.
         */
        public void startTask() {
            // Attempts made without a network are not counted, so being offline does not push the
            // count toward the contact dialog.
            if (isNetworkAvailable()) {
                retryCount = retryCount + 1;
            }

            // Every type except loadLastNews stops all runners first, including the news runner,
            // so only one of them is in flight. News loading only replaces its own task and can
            // run beside the others.
            if (taskType != TaskType.loadLastNews)
                cancelAllTasks();
            else
                cancelTask();

            if (handler == null) {
                handler = new Handler();
            }

            switch (taskType) {
                case nsKetabTask:
                    ketabTask = new NsKetabTask();
                    ketabTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {

                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    ketabTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    // Runs on the thread pool so this task does not wait behind other AsyncTasks
                    // on the default serial executor.
                    ketabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case soalatChaharGozineiTask:
                    choiceTask = new SoalatChaharGozineiTask();
                    choiceTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    choiceTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    choiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case tablosTask:
                    tablosTask = new TablosTask();
                    tablosTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    tablosTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    tablosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case starsTask:
                    starsTask = new StarsTask();
                    starsTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    starsTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    starsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case newAzmoonTask:
                    newAzmoonTask = new NewAzmoonTask();
                    newAzmoonTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            // newAzmoonTask alone waits extendedTimeoutMs (20000 ms) instead of
                            // timeoutMs (15000 ms).
                            handler.postDelayed(timeoutRunnable, extendedTimeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    newAzmoonTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    newAzmoonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case azmoonDataTask:
                    azmoonDataTask = new AzmoonDataTask();
                    azmoonDataTask.setPreExecuteListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            // This type reports through a pre-execute listener, not a start
                            // listener. The timeout is armed from that callback.
                            showProgress("در حال دریافت سوالات...", true);
                        }
                    });
                    azmoonDataTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    azmoonDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case vipReportsTask:
                    vipReportsTask = new VipReportsTask();
                    vipReportsTask.setPreExecuteListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    vipReportsTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                    vipReportsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case dataTask:
                    dataTask = new DataTask();
                    dataTask.setPreExecuteListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    dataTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            // dataTask, getPlans and submitComment dismiss the progress dialog on
                            // every result. The other types dismiss it here only on failure.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            if (success) {
                                retryCount = -1;
                            }
                        }
                    });
                    dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case getPlans:
                    plansTask = new GetPlansTask();
                    plansTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            showProgress("در حال اتصال به سرور...", true);
                        }
                    });
                    plansTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (success) {
                                retryCount = -1;
                            }
                        }
                    });
                    plansTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case submitComment:
                    commentTask = new SubmitCommentTask();
                    commentTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            handler.postDelayed(timeoutRunnable, timeoutMs);
                            // Sending a message shows its progress with false as the second
                            // argument. The fetch types pass true.
                            showProgress("در حال ارسال پیام...", false);
                        }
                    });
                    commentTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (success) {
                                retryCount = -1;
                            }
                        }
                    });
                    commentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    break;
                case loadLastNews:
                    lastNewsTask = new LastNewsTask();
                    lastNewsTask.setStartListener(new TaskStartListener() {
                        @Override
                        public void onConnecting(TaskType taskType) {
                            int retInt = retryCount;
                            // The timeout grows by retryIntervalMs per attempt, capped after 4
                            // attempts. For example, attempt 0 gives 10000 ms, attempt 2 gives
                            // 10000 + 15000 * 2 = 40000 ms, and attempt 6 or later gives 10000 +
                            // 15000 * 4 = 70000 ms.
                            int timeout = 10000 + (retryIntervalMs * ((retInt > 4) ? 4 : retInt));
                            handler.postDelayed(timeoutRunnable, timeout);
                            // Passes the current attempt number to the task itself.
                            lastNewsTask.setRetryCount(retryCount);
                        }
                    });
                    lastNewsTask.setResultListener(new TaskResultListener() {
                        @Override
                        public void onTaskResult(TaskType taskType, Boolean success) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (success) {
                                retryCount = -1;
                            } else {
                                // A cancelled run is taken back out of the count, so cancellations
                                // do not lengthen the next timeout.
                                if (lastNewsTask.isCancelled()) {
                                    retryCount = retryCount - 1;
                                } else {
                                    // Any other failure retries at once through the timeout path
                                    // instead of waiting for the delay.
                                    rescheduleTimeout();
                                }
                            }
                        }
                    });
                    lastNewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }

        }

        /**
         * Only the first non-null task field in this order is cancelled. startTask only ever
         * assigns the field that matches taskType, so for a runner used only through startTask
         * that is its own task. cancel(true) also interrupts the worker thread if it is running.
         */
        public void cancelTask() {
            if (ketabTask != null) {
                ketabTask.cancel(true);
            }
            else if (choiceTask != null) {
                choiceTask.cancel(true);
            }
            else if (tablosTask != null) {
                tablosTask.cancel(true);
            }
            else if (starsTask != null) {
                starsTask.cancel(true);
            }
            else if (newAzmoonTask != null) {
                newAzmoonTask.cancel(true);
            }
            else if (azmoonDataTask != null) {
                azmoonDataTask.cancel(true);
            }
            else if (vipReportsTask != null) {
                vipReportsTask.cancel(true);
            }
            else if (dataTask != null) {
                dataTask.cancel(true);
            }
            else if (lastNewsTask != null) {
                lastNewsTask.cancel(true);
            }
            else if (commentTask != null) {
                commentTask.cancel(true);
            }
            else if (plansTask != null) {
                plansTask.cancel(true);
            }
            // Drops the pending timeout so a cancelled task does not later trigger a retry or an
            // error dialog.
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    }

    /**
     * task type to be executed for synchronization with server
     */
    public enum TaskType {
        nsKetabTask("nsKetabTask"), soalatChaharGozineiTask("soalatChaharGozineiTask"),
        tablosTask("tablosTask"), starsTask("starsTask"), newAzmoonTask("newAzmoonTask"),
        azmoonDataTask("azmoonDataTask"), vipReportsTask("vipReportsTask"),
        dataTask("dataTask"), submitComment("submitComment"), getPlans("getPlans"),
        loadLastNews("loadLastNews");

        @Override
        public String toString() {
            // Returns the enum constant's declared name, unchanged from the default.
            return super.toString();
        }

        private TaskType(String name) {
        }
    }

}
