/*
 * Shows a short custom-styled toast at the bottom centre of the screen, with a message, an icon
 * and a bordered background picked from a type string. Each showToast call inflates the
 * custom_toast layout, fills it and shows a new Toast, cancelling the one this instance showed
 * before so repeated calls replace rather than queue.
 */
package com.tellevex.tasdigh;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast {

        /**
         * The toast shown last by this instance; separate CustomToast instances do not cancel each
         * other's toasts.
         */
        Toast currentToast;

        public CustomToast(Context context){
            super(context);
        }


    public void showToast(Context context, String msg, String alertType) {

        // Cancels the previous toast first, so a quick second call replaces the first message
        // instead of waiting behind it.
        if(currentToast!=null)currentToast.cancel();
        View toastView;
        // The context must be an Activity, as both the inflater and the root lookup are taken from
        // it.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        toastView = inflater.inflate(R.layout.custom_toast, (ViewGroup)((Activity)context).findViewById(R.id.custom_toast_ll));

        TextView toastText = (TextView) toastView.findViewById(R.id.custom_toast_tv);
        LinearLayout toastLayout = (LinearLayout) toastView.findViewById(R.id.custom_toast_ll2);
        ImageView toastimage = (ImageView) toastView.findViewById(R.id.custom_toast_img);

        toastText.setText(msg);

        // Matching is exact and case-sensitive: "okey" and "cross" get their own style, and any
        // other string falls to the warning style. A null alertType throws NullPointerException
        // from equals.
        if(alertType.equals("okey")) {
            toastLayout.setBackgroundResource(R.drawable.custom_toast_border_okey);
            toastimage.setImageResource(R.drawable.alert_img_okey);
        }
        else if(alertType.equals("cross")) {
            toastLayout.setBackgroundResource(R.drawable.custom_toast_border_cross);
            toastimage.setImageResource(R.drawable.alert_img_cross);
        }
        else {
            toastLayout.setBackgroundResource(R.drawable.custom_toast_border_warning);
            toastimage.setImageResource(R.drawable.alert_img_warning);
        }

        // Create a new Toast
        currentToast = new Toast(context);

        // Set the gravity, duration and view of the toast
        currentToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 40);
        // The offset of 40 given with the bottom gravity is in pixels, not dp, so the gap above
        // the screen edge varies with density.
        currentToast.setDuration(Toast.LENGTH_SHORT);
        currentToast.setView(toastView);
        currentToast.show();

    }


}
