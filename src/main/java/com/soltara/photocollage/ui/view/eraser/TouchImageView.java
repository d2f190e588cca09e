/*
 * Wraps the zooming image view so its gestures run only while panning is on. It reads the
 * translation and the x scale from the image matrix. For example, with translation (100,50) and
 * zoom 2, a touch at (300,250) lands on picture pixel (100,100).
 */
package com.soltara.photocollage.ui.view.eraser;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The picture being erased: it zooms and pans while panning is on, and tells how it is placed so
 * a touch maps to picture pixels as (touch - translation) / zoom.
 */
public class TouchImageView extends ImageViewTouch {
    private boolean pan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When panning is off the touch is not consumed and super never sees it, so no zoom or pan
        // starts.
        return pan && super.onTouchEvent(event);
    }

    private float value(int index) {
        // A new array is filled from the current matrix on each call, so every value is read
        // fresh.
        float[] values = new float[9];
        getImageViewMatrix().getValues(values);
        return values[index];
    }

    /** Where the picture's top-left corner is in the view. */
    public PointF getTransForm() {
        return new PointF(value(Matrix.MTRANS_X), value(Matrix.MTRANS_Y));
    }

    /** View pixels a picture pixel takes. */
    public float getCurrentZoom() {
        // Only the x scale is read; the y scale is taken to be the same.
        return value(Matrix.MSCALE_X);
    }
}
