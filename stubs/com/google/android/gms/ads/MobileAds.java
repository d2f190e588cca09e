package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK entry point, which is not served here. Initialising
 * reaches no ad server: the listener is told at once that no adapter is ready.
 */
public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Gets null here, where the SDK passes an InitializationStatus.
        if (listener != null) listener.onInitializationComplete(null);
    }
}
