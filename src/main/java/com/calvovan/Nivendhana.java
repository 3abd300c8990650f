/*
 * The application: keeps the process-wide application context for code that has no context of
 * its own, such as the notification service and the tracking information.
 */
package com.calvovan;

import android.app.Application;
import android.content.Context;

public class Nivendhana extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
