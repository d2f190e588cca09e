/*
 * Sets up the process once at start: it installs MultiDex, starts the Mobile Ads SDK, and creates
 * the shared AppOpenManager with the app-open ad unit string resource.
 */
package com.soltara.photocollage.application;

import androidx.multidex.MultiDex;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import com.soltara.photocollage.utils.AppOpenManager;
import com.glitchphoto.collagemaker.pipcamera.R;

public class MyApplication extends Application {
    /**
     * Stays null until onCreate has run.
     */
    public static AppOpenManager appOpenManager;

    public static AppOpenManager getAppOpenManager() {
        return appOpenManager;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class in a secondary dex is loaded.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, initializationStatus -> {
        });
        appOpenManager = new AppOpenManager(this,getString(R.string.app_open_ad_id));
    }

}
