/*
 * Builds a styled copy of the photo and a mask, and combines them in drawSplash in photo-pixel
 * coordinates. onDraw scales the canvas so the same code serves the screen and any full-size
 * canvas. In touch mode the mask is an alpha bitmap painted by the finger. In shape mode the mask
 * is an asset bitmap stretched over shapeRect, which a drag moves. setBitmap must come first;
 * until then drawing and touches do nothing. The mode, style and inverse settings can change at
 * any time and are applied on the next draw.
 */
package com.soltara.photocollage.ui.view.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Colour splash over a photo, shown at setBitmap's scale and drawn at the photo's own size.
 * Touch mode: painting reveals the photo's colour over a styled (gray) copy. Shape mode: the photo
 * keeps its colour inside a shape's mask, with the shape's frame on top, and the rest takes the
 * style; dragging moves the shape. Inverse swaps which side is in colour.
 */
public class SplashShapeView extends View {
    public enum SplashType {touch, shape}

    public enum StyleMode {B_W, MOSAIC, POLKA_DOT}

    /**
     * Shared by every bitmap draw. drawSplash sets SRC_IN on it and takes it off again.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The styled copy and the touch mask are made here and recycled in release. source and the two
     * shape bitmaps are not.
     */
    private Bitmap source, styled, touchMask, shapeMask, shapeFrame;
    private final RectF shapeRect = new RectF();
    /**
     * View pixels per photo pixel. Touches are divided by it and the canvas is multiplied by it.
     */
    private float scale = 1f;
    private float touchSize = 30f;
    private float lastX, lastY;
    private SplashType splashType = SplashType.touch;
    private StyleMode styleMode = StyleMode.B_W;
    private boolean inverse;

    public SplashShapeView(Context context) {
        super(context);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The photo and how many view pixels stand for one of its pixels.
     */
    public void setBitmap(Bitmap bitmap, float scale) {
        this.source = bitmap;
        this.scale = scale;
        // An ALPHA_8 bitmap starts fully transparent, so in touch mode nothing is in colour until
        // painted.
        touchMask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        // The shape starts as a centred square, 70% of the shorter side. For example, a 1000×600
        // photo gives side 420 and the rect (290,90)-(710,510).
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.7f;
        shapeRect.set((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f,
                (bitmap.getWidth() + side) / 2f, (bitmap.getHeight() + side) / 2f);
        // Rebuilds the styled copy for the new photo in the current style.
        setStyleMode(styleMode);
    }

    public void setSplashType(SplashType type) {
        splashType = type;
        invalidate();
    }

    /** Brush diameter in view pixels. */
    public void setSplashTouchSize(int size) {
        // Converted to photo pixels at touch time by dividing by scale.
        touchSize = size;
    }

    public void setSplashInverse(boolean inverse) {
        this.inverse = inverse;
        invalidate();
    }

    public void toggleInverse() {
        setSplashInverse(!inverse);
    }

    /** The shape's frame and mask, as asset paths. */
    public void setShape(String framePath, String maskPath) {
        shapeFrame = loadAsset(framePath);
        shapeMask = loadAsset(maskPath);
        invalidate();
    }

    private Bitmap loadAsset(String path) {
        // The stream is closed either way. A missing asset gives null, and drawSplash then skips
        // that mask or frame.
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** What the side out of colour looks like. */
    public void setStyleMode(StyleMode mode) {
        styleMode = mode;
        // With no photo yet, the mode is only stored; setBitmap builds the copy later.
        if (source == null) return;
        styled = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(styled);
        Paint stylePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (mode == StyleMode.B_W) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0f);
            stylePaint.setColorFilter(new ColorMatrixColorFilter(gray));
            canvas.drawBitmap(source, 0, 0, stylePaint);
        } else {
            if (mode == StyleMode.POLKA_DOT) canvas.drawColor(Color.WHITE);
            // The block is one fortieth of the longer side, never under 4 pixels. For example,
            // 1000×600 gives 25.
            int block = Math.max(4, Math.max(source.getWidth(), source.getHeight()) / 40);
            for (int y = 0; y < source.getHeight(); y += block) {
                for (int x = 0; x < source.getWidth(); x += block) {
                    // Takes each block's colour from its centre pixel, clamped to the edge for
                    // partial blocks. With width 1000 and block 25, the last block starts at 975
                    // and is sampled at 987.
                    stylePaint.setColor(source.getPixel(Math.min(x + block / 2, source.getWidth() - 1),
                            Math.min(y + block / 2, source.getHeight() - 1)));
                    if (mode == StyleMode.MOSAIC) {
                        // Blocks tile the whole bitmap, so no background is needed. Parts past the
                        // edge are clipped.
                        canvas.drawRect(x, y, x + block, y + block, stylePaint);
                    } else {
                        // Dots are 0.8 block wide, with the white background showing between them.
                        canvas.drawCircle(x + block / 2f, y + block / 2f, block * 0.4f, stylePaint);
                    }
                }
            }
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) return false;
        // Converted to photo pixels, the space used by the mask and shapeRect.
        float x = event.getX() / scale, y = event.getY() / scale;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (splashType == SplashType.touch) {
                // Width in photo pixels. For example, size 30 at scale 1.5 gives 20.
                brushPaint.setStrokeWidth(touchSize / scale);
                // The default paint colour is opaque, so the line writes full alpha into the mask.
                new Canvas(touchMask).drawLine(lastX, lastY, x, y, brushPaint);
            } else {
                // Moves the shape by the finger's change in photo pixels since the last event.
                shapeRect.offset(x - lastX, y - lastY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN && splashType == SplashType.touch) {
            // A dot on touch-down means a tap with no move still reveals colour.
            new Canvas(touchMask).drawCircle(x, y, touchSize / scale / 2f, brushPaint);
        }
        // Kept for every action, so the first move draws from the touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) return;
        canvas.save();
        // Scales the canvas so drawSplash's photo-pixel coordinates fill the view.
        canvas.scale(scale, scale);
        drawSplash(canvas);
        canvas.restore();
    }

    /**
     * Draws the result at the photo's own size onto canvas.
     */
    public void drawSplash(Canvas canvas) {
        if (source == null) return;
        // Inverse swaps which bitmap fills the background and which shows through the mask.
        Bitmap outside = inverse ? source : styled, inside = inverse ? styled : source;
        canvas.drawBitmap(outside, 0, 0, paint);
        // SRC_IN must composite against the mask alone. Without the layer it would also keep the
        // outside bitmap already drawn.
        int layer = canvas.saveLayer(0, 0, source.getWidth(), source.getHeight(), null);
        if (splashType == SplashType.touch) {
            canvas.drawBitmap(touchMask, 0, 0, paint);
        } else if (shapeMask != null) {
            // The mask is stretched to fill shapeRect.
            canvas.drawBitmap(shapeMask, null, shapeRect, paint);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(inside, 0, 0, paint);
        // Cleared so the frame, and the next call's first draw, use normal drawing.
        paint.setXfermode(null);
        canvas.restoreToCount(layer);
        if (splashType == SplashType.shape && shapeFrame != null) {
            // Drawn after the layer is restored, so the mask does not cut the frame.
            canvas.drawBitmap(shapeFrame, null, shapeRect, paint);
        }
    }

    /**
     * After this, drawing and touches do nothing until setBitmap is called, which makes a new
     * mask.
     */
    public void release() {
        if (styled != null) styled.recycle();
        if (touchMask != null) touchMask.recycle();
        styled = touchMask = null;
        source = null;
    }
}
