package com.tellevex.tasdigh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.LinearLayout;
import app.UserSession;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;

/**
 * Dashboard screen that loads question data from PrefsHelper caches or from ExamServiceClient and
 * opens the matching activity. The loaded arrays are fields of the activity, not of a task, so
 * data loaded by one task stays and is reused by the other tasks while this activity lives.
 */
public class DashboardActivity extends AppCompatActivity {

    LinearLayout layoutTablos;
    LinearLayout layoutStars;

    JustifyTextView actionBarSubtitle;
    JustifyTextView descriptionView;

    LinearLayout basicLayout;

    LinearLayout azmoonLayout;
    LinearLayout azmoonLayout2;
    private String[] cachedNewsItems = {};
    private String[] cachedValues = {};
    private String[] answerTexts = {};
    private String[] cachedItems = {};
    String[] newsItems = {};
    private ProgressDialog progressDialog;

    TabPagerAdapter appConfig;
    JustifyTextView statsValueOne;
    int azmoonId;
    boolean dataLoaded = false;
    /**
     * One ActionHandler per TaskType. A task calls retry() on its own handler for state 1 and
     * passes it to the error dialogs, so a rerun always restarts the same kind of task.
     */
    ActionHandler nsKetabRunner = new ActionHandler(TaskType.nsKetabTask);
    ActionHandler soalatRunner = new ActionHandler(TaskType.soalatChaharGozineiTask);
    ActionHandler tablosRunner = new ActionHandler(TaskType.tablosTask);
    ActionHandler starsRunner = new ActionHandler(TaskType.starsTask);
    ActionHandler newAzmoonRunner = new ActionHandler(TaskType.newAzmoonTask);
    ActionHandler azmoonDataRunner = new ActionHandler(TaskType.azmoonDataTask);

    /**
     * toString keeps the Enum default, so it yields the constant name, e.g. "starsTask".
     */
    public enum TaskType {
        nsKetabTask("nsKetabTask"),
        soalatChaharGozineiTask("soalatChaharGozineiTask"),
        tablosTask("tablosTask"),
        starsTask("starsTask"),
        newAzmoonTask("newAzmoonTask"),
        azmoonDataTask("azmoonDataTask"),
        vipReportsTask("vipReportsTask"),
        dataTask("dataTask"),
        submitComment("submitComment"),
        getPlans("getPlans"),
        loadLastNews("loadLastNews");

        TaskType(String s) {

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public interface TaskStartListener {
        void onConnecting(TaskType tasktype);
    }

    public interface TaskResultListener {
        void onTaskResult(TaskType tasktype, Boolean result);
    }

    /**
     * Loads the book examples and opens NSKetabActivity with them on success.
     */
    public class NsKetabTask extends AsyncTask<Void, Void, Void> {
        // 0 unauthorized, 1 retry, 2 success, 4 session expired, 8 timed out, 9 no network
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Retry is the default. Any path that returns without setting another state ends in a
            // retry, including an ApiException whose message matches none of the checks below.
            state = 1;
            // A non-empty cached string wins and the network is never touched. '|' is escaped
            // because split takes a regex.
            if (!PrefsHelper.getCachedNsKetab().equals("")) {
                cachedNewsItems = PrefsHelper.getCachedNsKetab().split("\\|");
                if (cachedNewsItems.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(UserSession.getSession());
                try {
                    // Reached only when the prefs cache is empty. An array already filled earlier
                    // in this activity, for example by StarsTask, is reused without a network
                    // call.
                    if (cachedNewsItems.length == 0) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }

                        cachedNewsItems = examServiceClient.getBookExamples().split("\\|");
                        if (cachedNewsItems.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    // Errors are told apart only by substrings of the message. The first matching
                    // branch wins, so keep this order if a message could contain two of these
                    // words.
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        // restoreSession runs on the background thread before state 4 is set, so
                        // it has finished by the time showAccessDenied offers to rerun the task.
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            // The listener hears before the switch acts. Only state 2 counts as success; every
            // other state reports false.
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.nsKetabTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (nsKetabRunner != null)
                        nsKetabRunner.retry();
                    break;
                case 2:
                    // The progress dialog is shown just before the next activity is started.
                    progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0633\u0648\u0627\u0644\u0627\u062a...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, NSKetabActivity.class);
                    intent.putExtra("NSKetab", cachedNewsItems);
                    // getMeasuredHeight returns 0 if basicLayout has not been measured yet.
                    intent.putExtra("workingheight", basicLayout.getMeasuredHeight());
                    startActivity(intent);
                    break;
                case 4:
                    showAccessDenied(nsKetabRunner);
                    break;
                case 8:
                    showServerError(nsKetabRunner);
                    break;
                case 9:
                    showInternetError(nsKetabRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.nsKetabTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the start listener is told the task is connecting.
            refreshBalances(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.nsKetabTask);
        }
    }

    public class SoalatChaharGozineiTask extends AsyncTask<Void, Void, Void> {
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            state = 1;
            // Both caches must be non-empty to skip the network. Questions are split on '_',
            // categories on '|'.
            if (!PrefsHelper.getCachedChaharGozinei().equals("") && !PrefsHelper.getCachedCategories().equals("")) {
                cachedValues = PrefsHelper.getCachedChaharGozinei().split("\\_");
                answerTexts = PrefsHelper.getCachedCategories().split("\\|");
                if (cachedValues.length > 0 && answerTexts.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(UserSession.getSession());
                try {
                    // Runs the fetch if either array is still empty, and then refetches both,
                    // replacing any array that was already filled.
                    if ((answerTexts.length == 0 || cachedValues.length == 0)) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }
                        answerTexts = examServiceClient.getCategories().split("\\|");
                        // Questions are requested for category 0.
                        cachedValues = examServiceClient.getQuestionByCat(0).split("\\_");
                        if (cachedValues.length > 0 && answerTexts.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.soalatChaharGozineiTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (soalatRunner != null)
                        soalatRunner.retry();
                    break;
                case 2:
                    progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0633\u0648\u0627\u0644\u0627\u062a...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, ChaharGozineiActivity.class);
                    intent.putExtra("Cats", answerTexts);
                    intent.putExtra("NSCGozinei", cachedValues);
                    startActivity(intent);
                    break;
                case 4:
                    showAccessDenied(soalatRunner);
                    break;
                case 8:
                    showServerError(soalatRunner);
                    break;
                case 9:
                    showInternetError(soalatRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.soalatChaharGozineiTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshBalances(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.soalatChaharGozineiTask);
        }
    }

    public class TablosTask extends AsyncTask<Void, Void, Void> {
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Default is retry, as in NsKetabTask.
            state = 1;
            if (!PrefsHelper.getCachedTablos().equals("")) {
                cachedItems = PrefsHelper.getCachedTablos().split("\\|");

                if (cachedItems.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(UserSession.getSession());
                try {
                    if (cachedItems.length == 0) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }

                        cachedItems = examServiceClient.getSignByCat(0).split("\\|");
                        if (cachedItems.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.tablosTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (tablosRunner != null)
                        tablosRunner.retry();
                    break;
                case 2:
                    // The launch has a second length check; with an empty list nothing is started
                    // and the listener has still been told true.
                    if (cachedItems.length > 0) {
                        progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0627\u0637\u0644\u0627\u0639\u0627\u062a...");
                        progressDialog.show();
                        startActivity(new Intent(DashboardActivity.this, TabloActivity.class)
                                .putExtra("Tablos", cachedItems));
                    }
                    break;
                case 4:
                    showAccessDenied(tablosRunner);
                    break;
                case 8:
                    showServerError(tablosRunner);
                    break;
                case 9:
                    showInternetError(tablosRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.tablosTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshBalances(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.tablosTask);
        }
    }

    public class StarsTask extends AsyncTask<Void, Void, Void> {
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            state = 1;
            // This branch needs all four caches non-empty. If any one is empty, the whole cache is
            // skipped and only the in-memory arrays decide what gets fetched.
            if (!PrefsHelper.getCachedTablos().equals("") && !PrefsHelper.getCachedNsKetab().equals("") && !PrefsHelper.getCachedChaharGozinei().equals("") && !PrefsHelper.getCachedCategories().equals("")) {
                cachedItems = PrefsHelper.getCachedTablos().split("\\|");
                cachedNewsItems = PrefsHelper.getCachedNsKetab().split("\\|");
                cachedValues = PrefsHelper.getCachedChaharGozinei().split("\\_");
                answerTexts = PrefsHelper.getCachedCategories().split("\\|");

                if (cachedItems.length > 0 && cachedNewsItems.length > 0 && cachedValues.length > 0 && answerTexts.length > 0) {
                    state = 2;
                }
            } else {
                ExamServiceClient examServiceClient = new ExamServiceClient(UserSession.getSession());
                try {

                    // answerTexts is not part of this check. When the other three are filled, it
                    // is used as it is and no request is made for it.
                    if (cachedItems.length <= 0 || cachedNewsItems.length <= 0 || cachedValues.length <= 0) {
                        if (!isNetworkAvailable()) {
                            state = 9;
                            return null;
                        }
                        // Each list is fetched only if still empty, so lists already loaded by the
                        // other tasks are kept.
                        if (cachedItems.length == 0)
                            cachedItems = examServiceClient.getSignByCat(0).split("\\|");
                        if (cachedNewsItems.length == 0)
                            cachedNewsItems = examServiceClient.getBookExamples().split("\\|");
                        if (cachedValues.length == 0)
                            cachedValues = examServiceClient.getQuestionByCat(0).split("\\_");
                        if (answerTexts.length == 0)
                            answerTexts = examServiceClient.getCategories().split("\\|");
                        // Any list still empty returns with state 1, which leads to a retry.
                        if (cachedItems.length > 0 && cachedNewsItems.length > 0 && cachedValues.length > 0 && answerTexts.length > 0) {

                        } else return null;
                    }
                    state = 2;
                } catch (ApiException apiE) {
                    if (apiE.getMessage().contains("refused")) {
                        // Connection refused: state stays 1 so the task is retried.
                    } else if (apiE.getMessage().contains("Unauthorized")) {
                        state = 0;
                    } else if (apiE.getMessage().contains("expired")) {
                        restoreSession(examServiceClient);
                        state = 4;
                    } else if (apiE.getMessage().contains("timed out")) {
                        state = 8;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.starsTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (starsRunner != null)
                        starsRunner.retry();
                    break;
                case 2:
                    progressDialog.setMessage("\t \u062f\u0631 \u062d\u0627\u0644 \u067e\u0631\u062f\u0627\u0632\u0634 \u0633\u0648\u0627\u0644\u0627\u062a...");
                    progressDialog.show();
                    Intent intent = new Intent(DashboardActivity.this, StarActivity.class);
                    // The extras are added only when the tablos and news lists are non-empty.
                    // Otherwise StarActivity is started with no extras at all.
                    if (cachedItems.length > 0 && cachedNewsItems.length > 0) {
                        intent.putExtra("NSKetab", cachedNewsItems);
                        intent.putExtra("Tablos", cachedItems);
                        intent.putExtra("Cats", answerTexts);
                        intent.putExtra("NSCGozinei", cachedValues);
                    }
                    startActivity(intent);

                    break;
                case 4:
                    showAccessDenied(starsRunner);
                    break;
                case 8:
                    showServerError(starsRunner);
                    break;
                case 9:
                    showInternetError(starsRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.starsTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshBalances(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.starsTask);
        }
    }

    /**
     * Asks the server to generate a new azmoon. There is no cache, so this task always needs the
     * network.
     */
    public class NewAzmoonTask extends AsyncTask<Void, Void, Void> {
        // 3 means no azmoon could be generated
        int state;
        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            state = 1;
            // The network check comes first, so with no network no client is built and state 9 is
            // reported.
            if (!isNetworkAvailable()) {
                state = 9;
                return null;
            }

            ExamServiceClient examServiceClient = new ExamServiceClient(UserSession.getSession());
            try {

                // The id is stored on the activity, not on the task, so it is still there after
                // this task ends.
                azmoonId = examServiceClient.getGeneratedAzmoon();
                // A negative id gives state 3. The switch has no case for 3, so the listener gets
                // false and nothing else happens.
                state = (azmoonId >= 0) ? 2 : 3;
            } catch (ApiException apiE) {
                if (apiE.getMessage().contains("refused")) {
                    // Connection refused: state stays 1 so the task is retried.
                } else if (apiE.getMessage().contains("Unauthorized")) {
                    state = 0;
                } else if (apiE.getMessage().contains("expired")) {
                    restoreSession(examServiceClient);
                    state = 4;
                } else if (apiE.getMessage().contains("timed out")) {
                    state = 8;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.newAzmoonTask, state == 2);
            switch (state) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (newAzmoonRunner != null)
                        newAzmoonRunner.retry();
                    break;
                case 2:
                    // On these two markets the remaining count is left unchanged.
                    if (PrefsHelper.getMarket() == PrefsHelper.Market.GOLDENBAZAAR || PrefsHelper.getMarket() == PrefsHelper.Market.GOLDENMYKET) {

                    } else {
                        // Reached only after the server returned an id of 0 or more. For example,
                        // a remaining count of 5 becomes 4. The temp user state is then joined
                        // with '|' and saved under "tmpUS".
                        PrefsHelper.setRemainingCount(PrefsHelper.getRemainingCount() - 1);
                        PrefsHelper.putString(getApplicationContext(), "tmpUS", TextUtils.join("|", PrefsHelper.getTempUserState()));
                    }
                    // The data task is started only after a generated id was stored, so it always
                    // runs after azmoonId is set.
                    if (azmoonDataRunner != null)
                        azmoonDataRunner.start();

                    break;
                case 4:
                    showAccessDenied(newAzmoonRunner);
                    break;
                case 8:
                    showServerError(newAzmoonRunner);
                    break;
                case 9:
                    showInternetError(newAzmoonRunner);
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null)
                resultListener.onTaskResult(TaskType.newAzmoonTask, false);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the other tasks, refreshBalances(false) runs before the start listener is
            // notified.
            refreshBalances(false);
            if (startListener != null)
                startListener.onConnecting(TaskType.newAzmoonTask);
        }
    }

}
