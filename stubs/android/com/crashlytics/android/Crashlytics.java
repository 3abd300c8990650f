/*
 * Stand-in for the Crashlytics crash-reporting service, which cannot be had here: it keeps only
 * the member the app calls, and logs the reported throwable instead of sending it. It never throws.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
