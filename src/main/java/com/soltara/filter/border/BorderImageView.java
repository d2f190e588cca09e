/*
 * Draws the normal image first, then stretches the border bitmap over the whole view while the
 * flag is on and a bitmap is set. Both setters end in invalidate, so a change shows on the next
 * draw.
 */
package com.soltara.filter.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image with a border picture drawn over it while the border is shown.
 */
public class BorderImageView extends AppCompatImageView {
    private boolean showBorder;
    private Bitmap border;

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void setBorderImage(boolean show, Bitmap border) {
        // The bitmap is stored before setShowBorder so that the redraw it requests already sees
        // the new border.
        this.border = border;
        setShowBorder(show);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null source rect takes the whole bitmap and scales it to the view's size, whatever its
        // aspect ratio.
        if (showBorder && border != null) canvas.drawBitmap(border, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
