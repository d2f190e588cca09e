package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's app-open ad, which is not served here. There is never an ad
 * to show: every load fails at once, so no ad blocks a screen.
 */
public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    public abstract void show(Activity activity);

    public static void load(Context context, String adUnitId, int orientation, AppOpenAdLoadCallback callback) {
        callback.onAdFailedToLoad("No ad to show");
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        /**
         * Gets a String here, where the SDK's callback receives a LoadAdError.
         */
        public void onAdFailedToLoad(String error) {
        }
    }
}
