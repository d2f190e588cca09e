package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Stand-in for the Mobile Ads SDK's media view (the SDK is not served here): an empty frame. */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the SDK's view scales its main image with it.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
