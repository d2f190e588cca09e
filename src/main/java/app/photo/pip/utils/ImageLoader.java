/*
 * Holds two unrelated helpers: a network check, and one that binds a native ad's headline, call to
 * action and media view into a prepared ad view. That view must hold views with the ids
 * ad_headline, ad_call_to_action and ad_media.
 */
package app.photo.pip.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class ImageLoader {
    /** Whether the device has an active network. */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline.
        return network != null && network.isConnected();
    }

    /**
     * Shows a native ad in its view: headline and call to action, and the media only when
     * showMedia is set.
     */
    public static void bindNativeAd(UnifiedNativeAd ad, UnifiedNativeAdView adView, boolean showMedia) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        adView.findViewById(R.id.ad_media).setVisibility(showMedia ? View.VISIBLE : View.GONE);
        // The asset views are registered before setNativeAd is called, and the ad view stays
        // hidden until the ad is bound.
        adView.setNativeAd(ad);
        adView.setVisibility(View.VISIBLE);
    }
}
