package com.google.android.gms.ads.initialization;

/** Stand-in for the Mobile Ads SDK's initialisation callback (the SDK is not served here). */
public interface OnInitializationCompleteListener {
    /**
     * The SDK's parameter is an InitializationStatus.
     */
    void onInitializationComplete(Object initializationStatus);
}
