package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.app.Application;
import android.content.Context;

import app.ads.InterstitialAdManager;

/**
 * Holds the application context for code that outlives an activity, and starts the interstitial
 * manager once per process.
 */
public class AppClass extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static field
        // holds no activity alive.
        appContext = getApplicationContext();
        InterstitialAdManager.getInstance().init(this, null);
    }
}
