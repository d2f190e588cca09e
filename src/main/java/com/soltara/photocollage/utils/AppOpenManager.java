/*
 * Registers itself for every activity's lifecycle and starts loading one ad as soon as it is made.
 * Each time an activity starts, a loaded ad is shown and dropped, or, if none is ready, a load
 * begins so a later start can show one. The loading flag and the held ad keep at most one load
 * running and one ad waiting.
 */
package com.soltara.photocollage.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads an app-open ad and shows it when an activity of the app comes to the foreground.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    private final String adUnitId;
    private AppOpenAd appOpenAd;
    private boolean loading;

    public AppOpenManager(Application application, String adUnitId) {
        this.application = application;
        this.adUnitId = adUnitId;
        // Only onActivityStarted does anything; the other callbacks are empty.
        application.registerActivityLifecycleCallbacks(this);
        fetchAd();
    }

    public void fetchAd() {
        // A pending load or an ad already waiting stops a second request.
        if (appOpenAd != null || loading) return;
        loading = true;
        AppOpenAd.load(application, adUnitId, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                loading = false;
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(String error) {
                // The ad stays null, so the next activity start tries to load again.
                loading = false;
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When no ad is ready, nothing is shown this time; the ad loads for a later start.
        if (appOpenAd == null) {
            fetchAd();
            return;
        }
        // An ad is shown once; the next foreground needs a new one.
        AppOpenAd ad = appOpenAd;
        appOpenAd = null;
        ad.show(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
