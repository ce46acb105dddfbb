package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers. Events are only logged, nothing is sent.
 */
public class Answers {
    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    /**
     * Exists even if Fabric.with was never called; the real kit's instance is the one Fabric
     * starts.
     */
    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        Log.d(TAG, "logLogin: " + event);
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, "logCustom: " + event);
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.d(TAG, "logAddToCart: " + event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.d(TAG, "logStartCheckout: " + event);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d(TAG, "logPurchase: " + event);
    }
}
