/*
 * Wraps the library's zooming image view with two modes. In IMAGE mode, the starting mode, touches
 * go to the library. In DRAW mode they are not consumed, so the host can handle them for drawing.
 */
package com.soltara.photocollage.ui.view.mosaic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A zoom and pan image view whose gestures can be switched off while the host draws on it: in
 * IMAGE mode touches zoom and pan, in DRAW mode they are left to the host.
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {
    public enum DrawMode {IMAGE, DRAW}

    private DrawMode drawMode = DrawMode.IMAGE;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawMode(DrawMode mode) {
        drawMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In DRAW mode the method returns false without calling super, so no zoom or pan state
        // changes while drawing.
        return drawMode == DrawMode.IMAGE && super.onTouchEvent(event);
    }

    public float getCurrentZoom() {
        // Returns the library's getScale under the same name that TouchImageView uses.
        return getScale();
    }
}
