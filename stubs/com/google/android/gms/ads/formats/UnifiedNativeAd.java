package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Mobile Ads SDK's unified native ad (the SDK is not served here). Nothing makes
 * one: the stand-in SDK never delivers an ad.
 */
public abstract class UnifiedNativeAd extends NativeAd {
    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
