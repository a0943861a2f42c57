/*
 * Lets a signed-in user pick a subscription plan, pay for it through the current store's billing,
 * and report the purchase token to the server. The buy button sets paymentRunner.productId and
 * starts a RequestPaymentTask. Its payload goes to StoreBilling.purchase, and purchaseListener
 * then either cancels the payment or stores the token and starts tokenRunner's PaymentTokenTask.
 * Both runners share messageDialog, the network check and errorCode/onTaskError, which choose
 * between a retry, a dialog and logout. A server answer to the token clears the stored pending
 * keys and restarts the app through SplashActivity. If the user gives up on an unsent token,
 * reloadPending makes the back key restart the app the same way.
 */
package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import com.tellevex.billing.StoreBilling;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Purchase screen. In: "plans" (String[], GetPlans pieces "title/price/discount/prize", prices in
 * Rial). Buying a plan: RequestPayment asks the server for a payment payload with the current
 * store's request, then the store's in-app billing takes the payment. Unpaid: the payment is
 * cancelled on the server. Paid: PaymentToken sends the purchase token with SetPaymentRefID; the
 * token is kept ("PendingPayLoad"/"PendingRefID") until the server answered, so SplashActivity
 * can re-send it. Failures go through ResultRunnable.
 */
public class KharidActivity extends AppCompatActivity {
    /**
     * Chooses which AsyncTask a TaskRunner builds in startTask. It also decides whether cancelling
     * a failure dialog marks the purchase token as still pending.
     */
    public enum TaskType { PaymentToken, RequestPayment }

    /**
     * Set by refreshSession on the background thread; the next automatic retry then skips its
     * progress message once (ResultRunnable).
     */
    boolean loginChecked = false;
    /**
     * A purchase token is still unsent: leaving the screen restarts at SplashActivity, which
     * re-sends it.
     */
    boolean reloadPending = false;
    /**
     * Shared by both runners and created lazily by showProgress. onFinished and onDestroy dismiss
     * it whichever runner showed it.
     */
    ProgressDialog messageDialog;
    /**
     * Created in onCreate only after the splash redirect check, so toasts can only appear once
     * that redirect has been passed.
     */
    CustomToast warningNotifier;

    Spinner plansSpinner;
    LinearLayout buyButton;
    /**
     * These are parallel lists: index i of each belongs to the same plan. The spinner position
     * indexes titles directly when buying, so all four must always be appended together.
     */
    final List<String> titles = new ArrayList<>(), prices = new ArrayList<>(),
            discounts = new ArrayList<>(), prizes = new ArrayList<>();
    /**
     * Payment payload (the server's payment id) of the purchase the store answered paid.
     */
    String payLoad = "";

    /**
     * Built with the activity on the main thread, so their Handler posts run there.
     */
    TaskRunner paymentRunner = new TaskRunner(TaskType.RequestPayment);
    /**
     * Only started from purchaseListener through startTokenTask, so its productId and purchaseData
     * are set before its first attempt.
     */
    TaskRunner tokenRunner = new TaskRunner(TaskType.PaymentToken);

    /**
     * Runs one task type with a 15 s time-out, like UpgradeActivity.RetryLoader. retryCount is -1
     * while idle and is raised by every attempt made with a network. productId is the plan title
     * (the store's product); purchaseData is the store's purchase token (PaymentToken only).
     */
    class TaskRunner {
        final KharidActivity activity = KharidActivity.this;
        final TaskType type;
        /**
         * Raised only when a network exists, so attempts made offline are not counted; onFinished
         * resets it after a success. Example: two offline tries and then one online try leave it
         * at 0.
         */
        int retryCount = -1;
        int timeoutMs = 15000;
        /**
         * Posts to the looper of the thread that built it, which is the main thread here.
         * startTask rebuilds it if it is null.
         */
        Handler handler;
        /**
         * The same ResultRunnable serves both as the time-out and as the immediate failure report,
         * so removing it cancels either one.
         */
        Runnable timeoutRunnable;
        String productId, purchaseData;
        AsyncTask<Void, Void, Void> task;

        TaskRunner(TaskType type) {
            this.type = type;
            handler = new Handler();
            timeoutRunnable = new ResultRunnable(this, KharidActivity.this, type);
        }

        /**
         * Each call creates a fresh AsyncTask, because an AsyncTask instance can execute only
         * once. The thread pool executor lets the two runners' tasks run side by side instead of
         * queueing on the serial executor.
         */
        void startTask() {
            // Counted before the task runs, so this check can give a different answer from the one
            // doInBackground makes a moment later.
            if (isNetworkAvailable()) retryCount++;
            // Cancels the previous task and timer so they do not overlap the new attempt.
            cancelPending();
            if (handler == null) handler = new Handler();
            task = type == TaskType.PaymentToken ? new PaymentTokenTask(this) : new RequestPaymentTask(this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Stores the product and token on the runner before starting, because PaymentTokenTask
         * reads runner.purchaseData on its background thread.
         */
        void startTokenTask(String productId, String purchaseData) {
            this.productId = productId;
            this.purchaseData = purchaseData;
            startTask();
        }

        void cancelPending() {
            // cancel(true) may interrupt the background call. A cancelled AsyncTask skips
            // onPostExecute, so no result dialog or restart follows it.
            if (task != null) task.cancel(true);
            if (handler != null) handler.removeCallbacks(timeoutRunnable);
        }

        /**
         * Reports a failed attempt at once.
         */
        void retry() {
            // The pending time-out is removed first, so the runnable runs once now and not a
            // second time after timeoutMs.
            handler.removeCallbacks(timeoutRunnable);
            handler.post(timeoutRunnable);
        }

        void onStarted() {
            // Called from onPreExecute on the main thread, so the time-out is armed before the
            // background call starts. If a dialog is already showing, showProgress with true
            // leaves its text as it is.
            handler.postDelayed(timeoutRunnable, timeoutMs);
            showProgress("در حال اتصال به سرور...", true);
        }

        void onFinished(boolean success) {
            // Called from onPostExecute. A failure leaves retryCount unchanged; only a success
            // resets it to -1.
            handler.removeCallbacks(timeoutRunnable);
            if (messageDialog != null) messageDialog.dismiss();
            if (success) retryCount = -1;
        }
    }

    /**
     * Result codes: 2 answered, 3 refused by the server, 0 unauthorized, 4 expired session, 8 timed
     * out, 9 no network, 1 any other failure (retried through ResultRunnable).
     */
    private int errorCode(Exception e, ExamServiceClient client) {
        // Classifies the failure by its message text alone. Any non-ApiException, and any message
        // containing "refused", gives 1, even if the message also says "Unauthorized". Example: an
        // ApiException reading "session expired" runs refreshSession on the calling thread and
        // returns 4.
        String message = e.getMessage() == null ? "" : e.getMessage();
        if (!(e instanceof ApiException) || message.contains("refused")) return 1;
        if (message.contains("Unauthorized")) return 0;
        // refreshSession makes a network call, so errorCode is only called from doInBackground and
        // never on the main thread.
        if (message.contains("expired")) { refreshSession(client); return 4; }
        if (message.contains("timed out")) return 8;
        return 1;
    }

    private void onTaskError(int resultCode, TaskRunner runner) {
        // Runs on the main thread from onPostExecute. Code 1, and any code not listed, falls to
        // runner.retry, which posts the ResultRunnable at once.
        switch (resultCode) {
            case 0: logout(); break;
            case 4: showAccessDenied(runner); break;
            case 8: showServerUnreachable(runner); break;
            case 9: showNoInternet(runner); break;
            default: runner.retry(); break;
        }
    }

    /**
     * The payment request of the current store. The GOLDEN stores are the Bazaar and Myket builds;
     * MAIN rates the app on Bazaar (DashboardActivity.rateApp) and GOOGLEPLAY has no request of
     * its own, so both use Bazaar's.
     */
    private String requestPayment(ExamServiceClient client, String planTitle) throws ApiException {
        // Returns the server's payload for the plan title. Any store value not listed in the cases
        // takes the default request.
        switch (PrefsHelper.getCurrentStore()) {
            case MYKET:
            case GOLDENMYKET:
                return client.getMyketPayment(planTitle);
            case IRANAPPS:
                return client.getIranappsPayment(planTitle);
            case CHARKHONEH:
                return client.getCharkhonehPayment(planTitle);
            default:
                return client.getBazaarPayment(planTitle);
        }
    }

    /**
     * One attempt to get a payment payload for runner.productId. The server's refusal (code 3) is
     * told apart from failures, which go to onTaskError.
     */
    private class RequestPaymentTask extends AsyncTask<Void, Void, Void> {
        final TaskRunner runner;
        int resultCode;
        String payload = "";

        RequestPaymentTask(TaskRunner runner) { this.runner = runner; }

        @Override protected void onPreExecute() { runner.onStarted(); }

        @Override protected Void doInBackground(Void... voids) {
            // Starts as 1, so an early exit counts as a retryable failure.
            resultCode = 1;
            if (!isNetworkAvailable()) { resultCode = 9; return null; }
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                payload = requestPayment(client, runner.productId);
                // An unknown plan gives "-1".
                resultCode = (payload == null || payload.equals("") || payload.equals("-1")) ? 3 : 2;
            } catch (Exception e) {
                // Any failure, including one thrown inside the store switch, is mapped by
                // errorCode.
                resultCode = errorCode(e, client);
            }
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            // Codes 2 and 3 are both server answers. They end the attempt as a success and reset
            // retryCount; only the other codes go to onTaskError.
            runner.onFinished(resultCode == 2 || resultCode == 3);
            if (resultCode == 2) {
                // Billing runs on this activity, and purchaseListener receives the outcome
                // together with the payload and token.
                StoreBilling.purchase(KharidActivity.this, runner.productId, payload, purchaseListener);
            } else if (resultCode == 3) {
                warningNotifier.showToast(KharidActivity.this, "این طرح در حال حاضر قابل خرید نیست.", "warning");
            } else {
                onTaskError(resultCode, runner);
            }
        }
    }

    /**
     * Sends the stored payment payload with the store's token. Any answer from the server counts
     * as code 2, and applied keeps the boolean that server returned.
     */
    private class PaymentTokenTask extends AsyncTask<Void, Void, Void> {
        final TaskRunner runner;
        int resultCode;
        boolean applied;

        PaymentTokenTask(TaskRunner runner) { this.runner = runner; }

        @Override protected void onPreExecute() { runner.onStarted(); }

        @Override protected Void doInBackground(Void... voids) {
            resultCode = 1;
            if (!isNetworkAvailable()) { resultCode = 9; return null; }
            ExamServiceClient client = new ExamServiceClient(ApiConfig.getChannel());
            try {
                // Reads the activity's payLoad field, which purchaseListener sets just before this
                // runner starts.
                applied = client.setPaymentRefId(payLoad, runner.purchaseData);
                resultCode = 2;
            } catch (Exception e) {
                resultCode = errorCode(e, client);
            }
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            runner.onFinished(resultCode == 2);
            if (resultCode == 2) {
                // Answered either way, so the purchase is no longer pending. The next status load
                // (SplashActivity) brings the new days and credit; the dashboard then announces
                // the outcome (server flag, purchase flag).
                PrefsHelper.putDataString(getApplicationContext(), "PendingPayLoad", "");
                PrefsHelper.putDataString(getApplicationContext(), "PendingRefID", "");
                reloadPending = false;
                PrefsHelper.setServerFlag(true);
                // The server's boolean answer is stored as the purchase flag, whether it is true
                // or false.
                PrefsHelper.setPurchaseFlag(applied);
                // restartApp also finishes this activity, so nothing here runs after it.
                restartApp();
            } else {
                onTaskError(resultCode, runner);
            }
        }
    }

    /**
     * Cancels an unpaid payment on the server. No retry: a payment left pending grants nothing,
     * since SetPaymentRefID needs a purchase token from the store.
     */
    private class CancelPaymentTask extends AsyncTask<String, Void, Void> {
        @Override protected Void doInBackground(String... payloads) {
            // Offline it does nothing, and a failed cancel is only printed.
            if (!isNetworkAvailable()) return null;
            try {
                new ExamServiceClient(ApiConfig.getChannel()).cancelPayment(payloads[0]);
            } catch (Exception e) {
                System.out.println("Exception occurred: " + e.getMessage());
            }
            return null;
        }
    }

    /**
     * Receives the store's outcome for a plan. On the paid path, the keys are written before the
     * token task starts, so the token is still stored if the process dies during the call. Nothing
     * here sets reloadPending; only cancelling a dialog does.
     */
    final StoreBilling.PurchaseListener purchaseListener = (paid, productId, payload, purchaseToken) -> {
        if (paid) {
            // Kept until the server has answered, for SplashActivity's PaymentToken task.
            PrefsHelper.putDataString(getApplicationContext(), "PendingPayLoad", payload);
            PrefsHelper.putDataString(getApplicationContext(), "PendingRefID", purchaseToken);
            payLoad = payload;
            tokenRunner.startTokenTask(productId, purchaseToken);
        } else {
            new CancelPaymentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, payload);
            warningNotifier.showToast(KharidActivity.this, "پرداخت انجام نشد و خرید لغو گردید.", "warning");
        }
    };

    /**
     * Checks only that some active network exists, not that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        return (((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null);
    }

    /**
     * Asks the server about the stored lastSession and saves the answer with setPendingRefresh.
     * Called from errorCode on the background thread.
     */
    public void refreshSession(ExamServiceClient client) {
        // Runs on the background thread; errors from the check are ignored.
        if (!PrefsHelper.isSessionMissing()) {
            try {
                PrefsHelper.setPendingRefresh(client.isWaskicked(PrefsHelper.getDataString(getApplicationContext(), "lastSession", "")));
            } catch (ApiException e) {
                System.out.println("Exception occurred: " + e.getMessage());
            }
        }
        // Set even when no check ran or the check failed.
        loginChecked = true;
    }

    public void showAccessDenied(TaskRunner runner) {
        // Only when hasRefreshed is true is the password removed and the user sent to logout from
        // the dialog. Otherwise code 4 is retried like any other failure.
        if (PrefsHelper.hasRefreshed()) {
            PrefsHelper.removePassword(getApplicationContext());
            CustomDialog dialog = new CustomDialog(this);
            dialog.showAlert("عدم دسترسی",
                    "متاسفانه به دلیل استفاده چندکاربره از حساب کاربری شما، ارتباط شما قطع گردید.",
                    "باشه",
                    v -> {
                        dialog.dismiss();
                        logout();
                    },
                    CustomDialog.AlertType.CROSS);
        } else {
            runner.retry();
        }
    }

    public void showServerUnreachable(TaskRunner runner) {
        CustomDialog dialog = new CustomDialog(this);
        // Retry starts a fresh attempt with the runner's current fields. Cancel on the token
        // runner sets reloadPending, so a later back press restarts at SplashActivity, which
        // re-sends the stored token.
        dialog.showAlertWithTwoButtons(
                "عدم اتصال به سرور",
                "متاسفانه ارتباط با سرور برقرار نشد.",
                "تلاش مجدد",
                v -> { dialog.dismiss(); runner.startTask(); },
                "انصراف",
                v -> { dialog.dismiss(); if (runner.type == TaskType.PaymentToken) reloadPending = true; },
                CustomDialog.AlertType.CROSS);
    }

    public void showNoInternet(TaskRunner runner) {
        CustomDialog dialog = new CustomDialog(this);
        // Offers the same choices as showServerUnreachable with the network icon. startTask raises
        // retryCount only if a network has appeared by then.
        dialog.showAlertWithTwoButtons(
                "عدم اتصال به اینترنت",
                "کاربر گرامی، لطفا از اتصال دستگاه به اینترنت مطمئن شوید و مجددا اقدام نمایید.",
                "تلاش مجدد",
                v -> { dialog.dismiss(); runner.startTask(); },
                "انصراف",
                v -> { dialog.dismiss(); if (runner.type == TaskType.PaymentToken) reloadPending = true; },
                CustomDialog.AlertType.WIFI);
    }

    public void logout() {
        // The flags start LoginActivity in a new, cleared task, so this screen and everything
        // under it are dropped.
        PrefsHelper.removePassword(getApplicationContext());
        Intent intent = new Intent(KharidActivity.this, LoginActivity.class);
        // Index 0 of the stored credentials is passed as the user name, so loadEncodedCredentials
        // must return at least one entry here.
        intent.putExtra("UserName", PrefsHelper.loadEncodedCredentials(getApplicationContext())[0]);
        intent.putExtra("isLogOut", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Starts the app again (status load, pending purchase token) in a cleared task.
     */
    void restartApp() {
        Intent intent = new Intent(KharidActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void showProgress(String text, boolean indeterminate) {
        // As UpgradeActivity.showProgress: with true, a showing dialog keeps its text.
        if (messageDialog != null) {
            // Example: onStarted passes true while a dialog is already showing, so the dialog
            // keeps its current text. With false the message is replaced.
            if (indeterminate && messageDialog.isShowing()) return;
        } else {
            messageDialog = new ProgressDialog(this);
            // Not cancelable, so the user cannot close it while a task runs; only onFinished or
            // onDestroy close it.
            messageDialog.setCancelable(false);
            messageDialog.setCanceledOnTouchOutside(false);
        }
        // A leading tab is added to every message.
        messageDialog.setMessage("\t" + text);
        if (!messageDialog.isShowing()) messageDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app was not started through the splash, it restarts there and returns before any
        // view is set up.
        if (PrefsHelper.getAppStarted() == false) {
            Intent intent = new Intent(KharidActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_kharid);
        warningNotifier = new CustomToast(getApplicationContext());

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_action_bar_layout, null);
        actionBar.setElevation(0);
        actionBar.setCustomView(actionBarView, new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ((Toolbar) actionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_gradiant));
        // No drawer on this screen.
        actionBarView.findViewById(R.id.actionbar_material_menu).setVisibility(View.INVISIBLE);
        ((JustifyTextView) actionBarView.findViewById(R.id.actionbar_title_tv)).setText("خرید اشتراک");
        actionBarView.findViewById(R.id.actionbar_subtitle_tv).setVisibility(View.GONE);
        ImageButton homeButton = (ImageButton) actionBarView.findViewById(R.id.actionbar_home_btn);
        homeButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
        homeButton.setOnClickListener(view -> onBackPressed());

        String[] plans = getIntent().getStringArrayExtra("plans");
        if (plans != null) {
            for (String plan : plans) {
                // "title/price/discount/prize"; the title (which may hold '/') is what the payment
                // request sends. Pieces that PlansAdapter could not show are left out.
                int c = plan.lastIndexOf('/'), b = c < 1 ? -1 : plan.lastIndexOf('/', c - 1), a = b < 1 ? -1 : plan.lastIndexOf('/', b - 1);
                // The three cuts are taken from the end, so only the last three '/' split the
                // fields. Example: "Gold/3/5000/10/0" gives c=14, b=11 and a=6, so the title is
                // "Gold/3", the price 5000, the discount 10 and the prize 0. An a below 1 means
                // fewer than three separators or an empty title, so the plan is skipped.
                if (a < 1) continue;
                try {
                    int price = Integer.parseInt(plan.substring(a + 1, b).trim());
                    int discount = Integer.parseInt(plan.substring(b + 1, c).trim());
                    int prize = Integer.parseInt(plan.substring(c + 1).trim());
                    // Example: price 5 with discount 10 is dropped, while price 5 with both
                    // discount and prize at 0 is kept.
                    if (price < 10 && (discount > 0 || prize > 0)) continue;
                    titles.add(plan.substring(0, a));
                    // Stored back as text from the parsed int, so " 5000 " becomes "5000".
                    prices.add("" + price);
                    discounts.add("" + discount);
                    prizes.add("" + prize);
                } catch (NumberFormatException e) {
                    System.out.println("Exception occurred: " + e.getMessage());
                }
            }
        }

        plansSpinner = (Spinner) findViewById(R.id.kharid_plans_spinner);
        plansSpinner.setAdapter(new PlansAdapter(this, R.layout.spinner_plans_closed_row, R.layout.spinner_plans_row, titles, prices, discounts, prizes));
        buyButton = (LinearLayout) findViewById(R.id.kharid_buy_btn);
        buyButton.setOnClickListener(view -> {
            int position = plansSpinner.getSelectedItemPosition();
            // getSelectedItemPosition gives -1 when nothing is selected, as happens with an empty
            // plan list.
            if (position < 0 || position >= titles.size()) {
                warningNotifier.showToast(KharidActivity.this, "در حال حاضر طرحی برای خرید موجود نیست.", "warning");
            } else if (PrefsHelper.isSessionMissing()) {
                warningNotifier.showToast(KharidActivity.this, "لطفا ابتدا وارد حساب کاربری خود شوید.", "warning");
            } else {
                // The title, including any '/', becomes the product id sent in the payment request
                // and to the store.
                paymentRunner.productId = titles.get(position);
                paymentRunner.startTask();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set only when a token dialog was cancelled; the restart lets SplashActivity re-send the
        // token.
        if (reloadPending) {
            restartApp();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // An unsent purchase token stays stored for SplashActivity.
        paymentRunner.cancelPending();
        tokenRunner.cancelPending();
        if (messageDialog != null) messageDialog.dismiss();
        super.onDestroy();
    }
}
