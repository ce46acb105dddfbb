package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics kit. Nothing is reported; calls are only logged.
 */
public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
        Log.d("Crashlytics", "setUserIdentifier: " + identifier);
    }
}
