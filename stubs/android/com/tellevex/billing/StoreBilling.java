/*
 * STAND-IN. Replaces the app stores' in-app billing (the Bazaar, Myket, IranApps and Charkhoneh
 * billing services and their purchase flow), which cannot be had here. No store is contacted and
 * nothing is charged: every purchase ends UNPAID, as if the user cancelled the store's payment
 * page, unless a test's own call to setNextPurchasePaid marks the next single purchase paid.
 * Nothing in the app calls setNextPurchasePaid.
 */
package com.tellevex.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class StoreBilling {

    /** The result of one purchase, delivered on the main thread. */
    public interface PurchaseListener {
        /**
         * @param paid          false: the user cancelled or the store refused; purchaseToken is null
         * @param productId     the product (plan) asked for
         * @param payload       the developer payload passed to purchase
         * @param purchaseToken the store's purchase token when paid
         */
        void onPurchaseFinished(boolean paid, String productId, String payload, String purchaseToken);
    }

    /** Token of the one purchase a test marked paid; null: the next purchase ends unpaid. */
    private static String nextPaidToken;

    private StoreBilling() {
    }

    /**
     * For tests only: the next purchase (only that one) ends paid with this purchase token.
     * null or "" clears an earlier mark.
     */
    public static synchronized void setNextPurchasePaid(String purchaseToken) {
        nextPaidToken = (purchaseToken == null || purchaseToken.isEmpty()) ? null : purchaseToken;
    }

    private static synchronized String takePaidToken() {
        String token = nextPaidToken;
        nextPaidToken = null;
        return token;
    }

    /**
     * Buys productId with the given payload. The answer is posted to the main thread, as the
     * store's payment page would return after the calling code has finished.
     */
    public static void purchase(Activity activity, final String productId, final String payload,
                                final PurchaseListener listener) {
        // The activity argument is never used, since no payment page opens. The paid mark is taken
        // here, when purchase is called, so a later setNextPurchasePaid does not change a purchase
        // already started.
        final String token = takePaidToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(token != null, productId, payload, token);
            }
        });
    }
}
