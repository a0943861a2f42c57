package com.tellevex.tasdigh;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.b_2;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.ApiConfig;
import app.rpc.client.ApiException;
import app.rpc.client.ExamServiceClient;
import com.tellevex.swipeselector.SwipeSelector;
import com.tellevex.tasdigh.DateConverter.PersianDate;
import com.tellevex.tasdigh.aviLoading.AVLoadingIndicatorView2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DashboardActivity extends AppCompatActivity {
    /**
     * The x position at ACTION_DOWN, truncated to int, is the origin for the swipe threshold.
     */
    int touchDownX;
    b_2 dialog;
    LinearLayout loadLayout, azmoonLayout, azmoonLayout2, footerLayout;

    AVLoadingIndicatorView2 loadingIndicator;
    SwipeSelector dateSelector;
    JustifyTextView descriptionText, descriptionView;

    private String[] entries = new String[0];
    /**
     * Starting empty means any read before the news loads sees length 0.
     */
    String[] newsItems = new String[0];
    View newsTouchArea;
    TextView dateText;
    /**
     * Set by the touch listener and read by the click listener on the same view to tell a swipe
     * from a tap.
     */
    boolean touchMoved = false;
    boolean stateFlag = false;

    /**
     * These rerun the matching task after a failed or retried request.
     */
    Callback submitCallback = new Callback(TaskType.submitComment), plansRunner = new Callback(TaskType.getPlans);

    CustomToast notifier;

    public enum TaskType{
        nsKetabTask("nsKetabTask"), soalatChaharGozineiTask("soalatChaharGozineiTask"), tablosTask("tablosTask"),
        starsTask("starsTask"), newAzmoonTask("newAzmoonTask"), azmoonDataTask("azmoonDataTask"),
        vipReportsTask("vipReportsTask"), dataTask("dataTask"), submitComment("submitComment"),
        getPlans("getPlans"), loadLastNews("loadLastNews");

        /**
         * The string argument is not stored; toString returns the constant name, which each string
         * repeats exactly.
         */
        TaskType(String value) {}

        @Override
        public String toString() {
            return super.toString();
        }
    }

    public interface TaskResultListener {
        void onTaskResult(TaskType taskType, Boolean result);
    }

    public interface TaskStartListener {
        void onConnecting(TaskType taskType);
    }



    private class SubmitCommentTask extends AsyncTask<Void, Void, Void> {
        int resultCode;

        @Override
        protected Void doInBackground(Void... params) {
            // Result codes: 1 means the call did not complete, including a "refused" message; 0
            // unauthorized, 2 sent, 3 rejected, 4 session expired, 8 timed out, 9 no network.
            resultCode = 1;
            if (isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.get());
                try {
                    boolean commentResult = client.submitComment(AppSettings.getRatingMsg(DashboardActivity.this));
                    if (commentResult) {
                        resultCode = 2;
                        // The stored rating message is cleared only after a confirmed send, so a
                        // failed send keeps it for the retry.
                        AppSettings.setRatingMsg(DashboardActivity.this, "");
                    }else {
                        resultCode = 3;
                    }
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused"));
                    else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (e.getMessage().contains("expired")) {
                        // The session is restored here on the background thread, and code 4 then
                        // lets the user retry through the access dialog.
                        restoreSession(client);
                        resultCode = 4;
                    } else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                    }
                } catch (Exception e) {
                    System.out.println("Exception occurred: " + e.getMessage());
                }
            } else {
                resultCode = 9;
            }
            return null;
        }

        private TaskResultListener resultListener;
        private TaskStartListener startListener;

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (resultListener != null) {
                // Only code 2 counts as success for the listener.
                resultListener.onTaskResult(TaskType.submitComment, (resultCode == 2));
            }

            switch (resultCode) {
                case 0:
                    logOut();
                    break;
                // Codes 1 and 3 rerun the callback at once without any dialog.
                case 1:
                    if (submitCallback != null) {
                        submitCallback.run();
                    }
                    break;
                case 2:
                    notifier.showToast(DashboardActivity.this, "پیغام شما ارسال شد. با تشکر", "okey");
                    break;
                case 3:
                    if (submitCallback != null) {
                        submitCallback.run();
                    }
                    break;
                case 4:
                    showAccessDenied(submitCallback);
                    break;
                case 8:
                    showServerError(submitCallback);
                    break;
                case 9:
                    showInternetError(submitCallback);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null) {
                resultListener.onTaskResult(TaskType.submitComment, false);
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) {
                startListener.onConnecting(TaskType.submitComment);
            }
        }
    }

    private class GetPlansTask extends AsyncTask<Void, Void, Void> {
        int resultCode;

        @Override
        protected Void doInBackground(Void... params) {
            resultCode = 1;
            if (isNetworkAvailable()) {
                ExamServiceClient client = new ExamServiceClient(ApiConfig.get());
                try {
                    // The reply is split on "|". Fewer than two parts gives code 3, which reruns
                    // the callback instead of opening the purchase screen.
                    plans = client.getPlans().split("\\|");
                    if (plans.length > 1) resultCode = 2;
                    else resultCode = 3;
                } catch (ApiException e) {
                    if (e.getMessage().contains("refused"));
                    else if (e.getMessage().contains("Unauthorized")) {
                        resultCode = 0;
                    } else if (e.getMessage().contains("expired")) {
                        restoreSession(client);
                        resultCode = 4;
                    } else if (e.getMessage().contains("timed out")) {
                        resultCode = 8;
                    }
                } catch (Exception e) {
                    System.out.println("Exception occurred: " + e.getMessage());
                }
            } else {
                resultCode = 9;
            }
            return null;
        }

        private TaskResultListener resultListener;
        private TaskStartListener startListener;
        String[] plans = new String[0];

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (resultListener != null) {
                // Codes 2 and 3 both count as success for the listener, even though 3 leads to a
                // retry.
                resultListener.onTaskResult(TaskType.getPlans, ((resultCode == 2) || (resultCode == 3)));
            }

            switch (resultCode) {
                case 0:
                    logOut();
                    break;
                case 1:
                    if (plansRunner != null) {
                        plansRunner.run();
                    }
                    break;
                case 2:
                    Intent goShopping = new Intent(DashboardActivity.this, KharidActivity.class);
                    // The split plan strings go to KharidActivity under the "plans" extra.
                    goShopping.putExtra("plans", plans);
                    startActivity(goShopping);
                    break;
                case 3:
                    if (plansRunner != null) {
                        plansRunner.run();
                    }
                    break;
                case 4:
                    showAccessDenied(plansRunner);
                    break;
                case 8:
                    showServerError(plansRunner);
                    break;
                case 9:
                    showInternetError(plansRunner);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null) {
                resultListener.onTaskResult(TaskType.getPlans, false);
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) {
                startListener.onConnecting(TaskType.getPlans);
            }
        }
    }

    public class LastNewsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // The stored news is used only when it is non-empty; otherwise the network fetch is
            // tried even when offline.
            if (AppSettings.getUseCurrentTime() || !isNetworkAvailable()) {
                if (!AppSettings.getAppString(getApplicationContext(), "lastNews", "").equals("")) {
                    return AppSettings.getLastNews();
                }
            }

            BufferedReader reader = null;
            try {
                // waits longer with each retry, at most four steps
                Thread.sleep(retryDelayMs * ((retryCount > 4) ? 4 : retryCount));
                URL url = new URL("https://news.example/lastnews/7.12");
                URLConnection con = url.openConnection();

                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                String line;
                while((line = reader.readLine()) != null) {
                    result += line;
                }
                reader.close();
            } catch (InterruptedException | MalformedURLException e) {
            } catch  (IOException e) {
                System.out.println(e.getCause());
            } catch (Exception ignore) {
            } finally {
                try {
                    if(reader != null) reader.close();
                } catch (Exception ignore) {}
            }

            return result;
        }

        private TaskResultListener resultListener;
        private TaskStartListener startListener;
        /**
         * The wait before a fetch is retryDelayMs times the retry count capped at 4. Count 0 means
         * no wait, count 2 waits 30000 ms, and any count above 4 waits 60000 ms.
         */
        int retryDelayMs = 15 * 1000;
        int retryCount = 0;

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public void setResultListener(TaskResultListener resultListener) {
            this.resultListener = resultListener;
        }

        public void setStartListener(TaskStartListener startListener) {
            this.startListener = startListener;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            super.onPostExecute(aVoid);

            // An empty download falls back to the stored news. The result is then stored, even if
            // empty, so it replaces the cache.
            if (aVoid.equals("")) {
                String local = AppSettings.getAppString(getApplicationContext(), "lastNews", "");
                if (!local.equals("")) aVoid = local;
            }

            AppSettings.setLastNews(aVoid);
            newsItems = aVoid.split("\\<br>");

            if (resultListener != null) {
                // Success means at least four "<br>"-separated items, the number the selector is
                // filled with.
                resultListener.onTaskResult(TaskType.loadLastNews, ((newsItems.length >= 4)));
            }

            // Below four items nothing is shown and the loading indicator stays visible; the
            // listener above reports failure for the same case.
            if (newsItems.length >= 4) {
                loadingIndicator.hide();
                loadLayout.setVisibility(View.GONE);

                // Each news item holds "|"-separated fields: 0 goes to the selector item, 1 is the
                // link opened on tap, 2 is a "yyyy-MM-dd HH:mm:ss" date, and 3 goes to the
                // selector item with the encoded ellipsis replaced.
                String all0 [] = newsItems[3].split("\\|");
                String all1 [] = newsItems[2].split("\\|");
                String all2 [] = newsItems[1].split("\\|");
                String all3 [] = newsItems[0].split("\\|");

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date sa2 = format.parse(all3[2]);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sa2);

                    PersianDate psDate = new PersianDate(calendar.get(Calendar.YEAR),
                            (calendar.get(Calendar.MONTH) + 1),
                            calendar.get(Calendar.DAY_OF_MONTH));

                    dateText.setText(DateConverter.gregorianToPersian(psDate).toString());

                    // Selector position p shows newsItems[length-1-p], so with four items position
                    // 0 is newsItems[3] and position 3 is newsItems[0]. The click and page
                    // listeners use the same length-1-p mapping.
                    dateSelector.setItems(
                            new com.tellevex.swipeselector.SwipeItem("0", all0[0], all0[3].replace("&#8230;", "...")),
                            new com.tellevex.swipeselector.SwipeItem("1", all1[0], all1[3].replace("&#8230;", "...")),
                            new com.tellevex.swipeselector.SwipeItem("2", all2[0], all2[3].replace("&#8230;", "...")),
                            new com.tellevex.swipeselector.SwipeItem("3", all3[0], all3[3].replace("&#8230;", "...")));

                    // Position 3 is newsItems[0], the item whose date was just written to
                    // dateText, so the label and selection start out matching.
                    dateSelector.selectItemAt(3);
                } catch (Exception e) {}

                newsTouchArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is read when the tap happens, so the link opened later matches
                        // the item shown at that moment.
                        final String currentNewsId = dateSelector.getSelectedItem().getValue();

                        // A tap that followed a swipe, or a tap while a dialog is already open,
                        // opens nothing.
                        if (!touchMoved && !isDialogShowing()) {
                            dialog = new b_2.a_2(DashboardActivity.this).a();
                            LayoutInflater inflater = getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.custom_dialog, null);

                            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.custom_dialog_title);
                            JustifyTextView dialogMessage = (JustifyTextView) dialogView.findViewById(R.id.custom_dialog_message);
                            Button leftButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn1);
                            Button rightButton = (Button) dialogView.findViewById(R.id.custom_dialog_btn2);

                            dialogTitle.setText("مشاهده خبر");
                            dialogMessage.setPlainText("آیا مایل به مشاهده این خبر در مرورگر خود می باشید؟");

                            leftButton.setText("بله");
                            rightButton.setText("خیر");

                            rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            leftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The tapped item's id is turned back into its index with the
                                    // length-1-id mapping; for example, with four items id "1"
                                    // opens the link in field 1 of newsItems[2].
                                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsItems[(newsItems.length - 1 - Integer.parseInt(currentNewsId))].split("\\|")[1]));
                                    if (webIntent.resolveActivity(getPackageManager()) != null) startActivity(webIntent);
                                    else notifier.showToast(DashboardActivity.this, "مرورگری بر روی دستگاه شما نصب نیست", "warning");
                                }
                            });

                            // The dialog closes only through its buttons.
                            dialog.setCanceledOnTouchOutside(false);
                            // A transparent window lets the inflated layout draw its own
                            // background.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.a(dialogView);
                            dialog.show();
                        }
                    }
                });

                newsTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A horizontal move of 10 px or more from the down position marks the
                        // gesture as a swipe, which suppresses the click handler.
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (!touchMoved && Math.abs(event.getX() - touchDownX) >= 10) touchMoved = true;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            touchDownX = (int) event.getX();
                            touchMoved = false;
                        }
                        // Every event is forwarded so the selector can page, and returning false
                        // lets the view still deliver the click.
                        dateSelector.dispatchTouchEvent(event);
                        return false;
                    }
                });

                dateSelector.setOnPageChangeListener(new ViewPager.j() {
                    @Override
                    public void a(int state) {}

                    @Override
                    public void a(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void b(int position) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date sa2 = format.parse(newsItems[(newsItems.length - 1 - position)].split("\\|")[2]);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(sa2);

                            PersianDate psDate = new PersianDate(calendar.get(Calendar.YEAR),
                                    (calendar.get(Calendar.MONTH) + 1),
                                    calendar.get(Calendar.DAY_OF_MONTH));

                            dateText.setText(DateConverter.gregorianToPersian(psDate).toString());

                        } catch (ParseException e) {
                            // An unparsable date leaves the previous date text in place.
                            return;
                        }
                    }
                });
            }
        }

        @Override
        protected void onCancelled() {
            if (resultListener != null) {
                resultListener.onTaskResult(TaskType.loadLastNews, false);
            }
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (startListener != null) {
                startListener.onConnecting(TaskType.loadLastNews);
            }
        }
    }

}
