/*
 * Wraps the library's zooming image view with a switch that turns off all of its touch handling.
 */
package com.soltara.photocollage.ui.view.eraser.background;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A picture that can be moved and zoomed with the fingers, unless its touch is locked.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {
    private boolean lockTouch;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockTouch(boolean lock) {
        lockTouch = lock;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked, the method returns false before super runs, so the library gets no gesture
        // events at all.
        return !lockTouch && super.onTouchEvent(event);
    }
}
