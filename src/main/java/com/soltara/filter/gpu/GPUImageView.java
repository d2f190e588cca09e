/*
 * Narrows getFilter to the app's ImageFilter type so callers need no cast. The cast throws
 * ClassCastException if a filter of another type was set.
 */
package com.soltara.filter.gpu;

import android.content.Context;
import android.util.AttributeSet;

import app.photo.gpu.filter.base.ImageFilter;

/**
 * The live filter preview of the adjust screen; its filters are the app's own.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {
    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ImageFilter getFilter() {
        return (ImageFilter) super.getFilter();
    }
}
