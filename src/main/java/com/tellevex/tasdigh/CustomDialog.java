/*
 * Shows app-styled alert dialogs built from one inflated custom_dialog layout, offering one, two
 * or three buttons with caller-supplied texts and click listeners, plus an icon chosen from
 * AlertType. Each show method looks up the layout's views, sets the icon, button visibility, texts
 * and listeners, then installs a key listener that swallows the back key, turns off outside-touch
 * dismissal, clears the window background and shows the dialog. The inflated view and the message
 * view are kept in fields, so the same instance can be shown again with new content, and
 * setBottomIcon works only after a show method has run.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class CustomDialog extends android.support.v7.app.AlertDialog {


    /**
     * Selects the dialog's icon. Each label is the same text as its constant's name, so toString
     * returns what name() would.
     */
    public enum AlertType {
        WARNING("WARNING"),
        CROSS("CROSS"),
        QUESTION("QUESTION"),
        WIFI("WIFI"),
        SURVEY("SURVEY"),
        STAR("STAR"),
        OK("OK");

        @Override
        public String toString() {
            return label;
        }

        private String label;

        AlertType(String label) {
            this.label = label;
        }
    }

    /**
     * Assigned only inside the show methods, so it is null until one of them has been called on
     * this instance.
     */
    private JustifyTextView messageView;
    /**
     * Inflated once per instance and reused by every show call, so visibility, texts and listeners
     * set by an earlier call stay until a later call overwrites them.
     */
    private View dialogView;

    public CustomDialog(Context context) {
        super(context);
        // The context must be an Activity, or the cast throws ClassCastException. The layout is
        // inflated without a parent because it becomes the dialog's content view through setView.
        dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_dialog, null);
    }

    public void showAlert(String title, String msg, String btnText, View.OnClickListener btnAction, AlertType alertImage){

        TextView titleView = (TextView)dialogView.findViewById(R.id.custom_dialog_title);
        messageView = (JustifyTextView)dialogView.findViewById(R.id.custom_dialog_message);
        Button btn1 = (Button)dialogView.findViewById(R.id.custom_dialog_btn1);
        Button btn2 = (Button)dialogView.findViewById(R.id.custom_dialog_btn2);
        Button btn3 = (Button)dialogView.findViewById(R.id.custom_dialog_btn3);
        ImageView image = (ImageView)dialogView.findViewById(R.id.custom_dialog_image);

        // A null alertImage throws NullPointerException here, as switching on a null enum does.
        // QUESTION reuses the warning image, and OK goes to the default branch.
        switch (alertImage) {
            case CROSS:
                image.setImageResource(R.drawable.alert_img_cross);
                break;
            case WARNING:
            case QUESTION:
                image.setImageResource(R.drawable.alert_img_warning);
                break;
            case WIFI:
                image.setImageResource(R.drawable.alert_img_wifi);
                break;
            case SURVEY:
                image.setImageResource(R.drawable.alert_img_survey);
                break;
            case STAR:
                image.setImageResource(R.drawable.alert_img_star);
                break;
            default:
                image.setImageResource(R.drawable.alert_img_okey);
        }
        // Hides the second and third buttons so that only btn1 is offered.
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
        titleView.setText(title);
        messageView.setPlainText(msg);
        btn1.setText(btnText);
        btn1.setOnClickListener(btnAction);

        // Consumes the completed, non-canceled back-key release so the dialog is not cancelled by
        // back; all other keys return false and get normal handling.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    return true;
                }
                return false;
            }
        });
        // With outside touches and back both ignored, closing is left to the button listeners the
        // caller passes in, which must dismiss the dialog themselves if it should close.
        setCanceledOnTouchOutside(false);
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog window background behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setView(dialogView);
        show();
    }

    /**
     * Two-button variant. btn1 and btn2 each get their own text and listener, and btn3 is hidden.
     */
    public void showAlertWithTwoButtons(String title, String msg, String btn1Text, View.OnClickListener btn1Action, String btn2Text, View.OnClickListener btn2Action, AlertType alertImage){

        TextView titleView = (TextView)dialogView.findViewById(R.id.custom_dialog_title);
        messageView = (JustifyTextView)dialogView.findViewById(R.id.custom_dialog_message);
        Button btn1 = (Button)dialogView.findViewById(R.id.custom_dialog_btn1);
        Button btn2 = (Button)dialogView.findViewById(R.id.custom_dialog_btn2);
        Button btn3 = (Button)dialogView.findViewById(R.id.custom_dialog_btn3);
        ImageView image = (ImageView)dialogView.findViewById(R.id.custom_dialog_image);

        switch (alertImage) {
            case CROSS:
                image.setImageResource(R.drawable.alert_img_cross);
                break;
            case WARNING:
            case QUESTION:
                image.setImageResource(R.drawable.alert_img_warning);
                break;
            case WIFI:
                image.setImageResource(R.drawable.alert_img_wifi);
                break;
            case SURVEY:
                image.setImageResource(R.drawable.alert_img_survey);
                break;
            case STAR:
                image.setImageResource(R.drawable.alert_img_star);
                break;
            default:
                image.setImageResource(R.drawable.alert_img_okey);
        }
        btn2.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.GONE);
        titleView.setText(title);
        messageView.setPlainText(msg);
        btn1.setText(btn1Text);
        btn2.setText(btn2Text);
        btn1.setOnClickListener(btn1Action);
        btn2.setOnClickListener(btn2Action);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    return true;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
        // Unlike the other two variants this one sets cancelable explicitly, though the key
        // listener above still swallows the back release and outside touches stay off.
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setView(dialogView);
        show();
    }

    /**
     * Three-button variant. btn2 and btn3 are made visible explicitly here, since an earlier call on
     * this instance may have hidden them.
     */
    public void showAlertWithThreeButtons(String title, String msg, String btn1Text, View.OnClickListener btn1Action, String btn2Text, View.OnClickListener btn2Action, String btn3Text, View.OnClickListener btn3Action, AlertType alertImage){

        TextView titleView = (TextView)dialogView.findViewById(R.id.custom_dialog_title);
        messageView = (JustifyTextView)dialogView.findViewById(R.id.custom_dialog_message);
        Button btn1 = (Button)dialogView.findViewById(R.id.custom_dialog_btn1);
        Button btn2 = (Button)dialogView.findViewById(R.id.custom_dialog_btn2);
        Button btn3 = (Button)dialogView.findViewById(R.id.custom_dialog_btn3);
        ImageView image = (ImageView)dialogView.findViewById(R.id.custom_dialog_image);

        switch (alertImage) {
            case CROSS:
                image.setImageResource(R.drawable.alert_img_cross);
                break;
            case WARNING:
            case QUESTION:
                image.setImageResource(R.drawable.alert_img_warning);
                break;
            case WIFI:
                image.setImageResource(R.drawable.alert_img_wifi);
                break;
            case SURVEY:
                image.setImageResource(R.drawable.alert_img_survey);
                break;
            case STAR:
                image.setImageResource(R.drawable.alert_img_star);
                break;
            default:
                image.setImageResource(R.drawable.alert_img_okey);
        }

        btn2.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        titleView.setText(title);
        messageView.setPlainText(msg);
        btn1.setText(btn1Text);
        btn2.setText(btn2Text);
        btn3.setText(btn3Text);
        btn1.setOnClickListener(btn1Action);
        btn2.setOnClickListener(btn2Action);
        btn3.setOnClickListener(btn3Action);

        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    return true;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setView(dialogView);
        show();
    }

    public void setBottomIcon(int imageResourceId){
        // Puts the drawable below the message text; the zeros mean no drawable on the other three
        // sides. Call it only after a show method, since messageView is set there.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, imageResourceId);
    }
}
