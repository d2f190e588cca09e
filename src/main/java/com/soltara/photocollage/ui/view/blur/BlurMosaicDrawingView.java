/*
 * Drawing state for a blur or mosaic brush on top of ImageViewTouchAndDraw. The three-argument
 * constructor sets the default stroke width and mosaic size, clears touchActive, builds blurPaint
 * and starts the first Path in paths. The two-argument constructor skips this, leaving blurPaint
 * and currentPath null and strokeWidth at 0.
 */
package com.soltara.photocollage.ui.view.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import com.soltara.photocollage.ui.view.mosaic.ImageViewTouchAndDraw;

import java.util.ArrayList;

public class BlurMosaicDrawingView extends ImageViewTouchAndDraw {
    public static final float DEFAULT_STROKE_WIDTH = 25.0f;
    public static final int DEFAULT_MOSAIC_SIZE = 20;

    public int mosaicSize;
    public int viewHeight;
    public int viewWidth;

    public float strokeWidth;

    public boolean touchActive;
    public boolean blurEnabled;

    public Paint blurPaint = null;
    public Bitmap mosaicBitmap;
    public Path currentPath = null;
    public ArrayList<Path> paths = new ArrayList<>();

    public Canvas bitmapCanvas = null;

    public BlurMosaicDrawingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BlurMosaicDrawingView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        // Only this constructor initialises the brush state.
        resetState();
    }

    private void initPaint() {
        blurPaint = new Paint();
        blurPaint.setAlpha(0);
        // With alpha 0, DST_IN scales destination alpha by the source alpha, so the stroke clears
        // destination pixels it covers. The blur mask then softens the stroke's edges.
        blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        blurPaint.setAntiAlias(true);
        blurPaint.setStyle(Paint.Style.STROKE);
        // Relies on resetState assigning strokeWidth before calling this method. Otherwise the
        // stroke width would be 0.
        blurPaint.setStrokeWidth(strokeWidth);
        blurPaint.setStrokeJoin(Paint.Join.ROUND);
        blurPaint.setStrokeCap(Paint.Cap.ROUND);
        blurPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
        blurPaint.setFilterBitmap(false);
        // The new path is stored in paths so the list includes the stroke currently being built.
        currentPath = new Path();
        paths.add(currentPath);
    }

    private void resetState() {
        strokeWidth = DEFAULT_STROKE_WIDTH;
        mosaicSize = DEFAULT_MOSAIC_SIZE;
        touchActive = false;
        initPaint();
    }
}
