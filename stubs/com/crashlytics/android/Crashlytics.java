/*
 * Stand-in for the Crashlytics crash-reporting service, which is not served here. It sends
 * nothing anywhere: what the app would report is written to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
