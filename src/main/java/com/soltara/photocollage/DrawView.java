/*
 * Paints by stamping randomly sized, randomly rotated copies of the bitmaps in fotos around each
 * touch point onto an offscreen bitmap, and in erase mode clears pixels along the finger's path.
 * Touch handling writes into mBitmap through mCanvas, and onDraw then shows that bitmap plus a
 * circle cursor while erasing. mBitmap is created only on the first stamp, at the view's current
 * size, so the view must be laid out and fotos must be non-empty before the first stamp. mSpacing
 * and mStampSize are recomputed on every stamp from the view width and penBrushSize.
 */
package com.soltara.photocollage;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.Random;

public class DrawView extends View {

    public static final String TAG = "DrawView";
    public Context mContext = null;
    public Bitmap mBitmap;
    public ArrayList<Bitmap> fotos = new ArrayList<Bitmap>();
    public int penBrushSize = 5;
    public int brushSizeErase = 25;
    public Bitmap mStampBitmap;
    public Canvas mCanvas = new Canvas();
    public boolean willErase = false;
    public double mStampSize = 50;
    public Paint mBitmapPaint = new Paint();
    public Paint eraserPaint = new Paint();
    public float mX;
    public float mY;
    public int mSpacing = 0;
    public Random mRandom = new Random();
    public DrawMode mMode = DrawMode.PAINT;
    public Path eraserPath = new Path();
    public Paint pathPaint;

    /**
     * Multiplies by the system display density, so 25 dp at density 2.0 gives 50 px.
     */
    private float dpToPx(Context context, float valueInDp) {
        context.getResources();
        return valueInDp * Resources.getSystem().getDisplayMetrics().density;
    }

    public DrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        // The pen size divides the view width in stampAt, so a zero here would make that division
        // throw.
        penBrushSize = (int) mContext.getResources().getDimension(R.dimen._5sdp);
        // Overwritten by stampAt before any stamp is drawn.
        mStampSize = (int) mContext.getResources().getDimension(R.dimen._50sdp);
        mBitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBitmapPaint.setColor(Color.WHITE);
        mBitmapPaint.setAntiAlias(true);
        // The CLEAR transfer mode sets every pixel the stroke covers to fully transparent,
        // whatever the paint's colour. Round joins and caps give the erased band rounded ends and
        // corners.
        eraserPaint.setAlpha(0);
        eraserPaint.setColor(0x00000000);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);
        // Stroke width is the eraser size in dp converted to px, and it is set again on each touch
        // down so changes from setBrushSizeErase take effect.
        eraserPaint.setStrokeWidth(dpToPx(getContext(), brushSizeErase));

        pathPaint = new Paint();
        pathPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(dpToPx(getContext(), 1.0f));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            if (willErase) {
                // The radius is half the eraser stroke width, so the outline matches the band
                // being cleared. Example: 25 dp at density 2.0 gives a 50 px stroke and a 25 px
                // radius.
                canvas.drawCircle(mX, mY, dpToPx(getContext(), brushSizeErase) / 2, pathPaint);
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pointX = event.getX();
        float pointY = event.getY();
        // The handler always returns true, which keeps the move and up events of the gesture
        // coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = pointX;
                mY = pointY;
                // This is true only in ERASE mode, so a down in PAINT or FALSE mode stamps once.
                if (mMode != DrawMode.PAINT && mMode == DrawMode.ERASE) {
                    eraserPaint.setStrokeWidth(dpToPx(getContext(), brushSizeErase));
                    eraserPath = new Path();
                    eraserPath.moveTo(pointX, pointY); // used for first point
                    // A one-pixel segment gives the path some length, so a tap with no movement
                    // still clears a round dot.
                    eraserPath.lineTo(pointX + 1, pointY + 1);

                    drawPath(eraserPath, eraserPaint);
                    willErase = true;
                } else {
                    stampAt(pointX, pointY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(pointX - mX);
                float dy = Math.abs(pointY - mY);
                // FALSE mode does nothing on move or up.
                if (mMode != DrawMode.PAINT) {
                    if (mMode == DrawMode.ERASE) {
                        mX = pointX;
                        mY = pointY;
                        willErase = true;
                        eraserPath.lineTo(pointX, pointY);
                        // The whole path is redrawn on each move. Clearing pixels that are already
                        // clear changes nothing.
                        drawPath(eraserPath, eraserPaint);
                    }
                } else {
                    // A new stamp is drawn only once the finger has moved at least twice mSpacing
                    // on either axis from the last stamped point. Example: width 1080 and
                    // penBrushSize 20 give mSpacing 54, so the finger needs 108 px of travel.
                    if (dx >= (mSpacing * 2) || dy >= (mSpacing * 2)) {
                        mX = pointX;
                        mY = pointY;

                        stampAt(pointX, pointY);

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx1 = Math.abs(pointX - mX);
                float dy1 = Math.abs(pointY - mY);
                if (mMode != DrawMode.PAINT) {
                    if (mMode == DrawMode.ERASE) {
                        mX = pointX;
                        mY = pointY;
                        // Clearing willErase hides the cursor circle. The path is then reset, so
                        // the drawPath call draws nothing.
                        willErase = false;
                        eraserPath.lineTo(pointX, pointY);
                        eraserPath.reset();
                        drawPath(eraserPath, eraserPaint);
                    }
                } else {
                    if (dx1 >= (mSpacing * 2) || dy1 >= (mSpacing * 2)) {
                        mX = pointX;
                        mY = pointY;
                        stampAt(pointX, pointY);
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    public void setBitmap(ArrayList<Bitmap> listBitmap) {
        this.fotos = listBitmap;
    }

    public void setBrushSizeErase(int brushSize) {
        this.brushSizeErase = brushSize;
    }

    public void setDrawingMode(DrawMode mode) {
        mMode = mode;
    }

    public void setPenBrushSize(int size) {
        penBrushSize = size;
    }

    /**
     * Draws onto the offscreen canvas and requests a redraw. postInvalidate can be called from any
     * thread.
     */
    private void drawPath(Path path, Paint paint) {
        mCanvas.drawPath(path, paint);
        postInvalidate();
    }

    /**
     * Draws a cluster of ten stamps: one at the touch point, three on a ring of radius mSpacing/2
     * at 120-degree steps, and six on a ring of radius mSpacing at 60-degree steps, each ring
     * starting at a random angle.
     */
    public void stampAt(float pX, float pY) {

        int height = this.getHeight();
        int width = this.getWidth();

        // This is integer division, so a view narrower than penBrushSize gives mSpacing 0. Every
        // stamp then has size 0 and every move passes the spacing test.
        mSpacing = width / penBrushSize;
        // Each stamp's size is a random value in [0, mSpacing).
        mStampSize = mSpacing;

        if (mBitmap == null) {
            // createBitmap throws if the view width or height is still 0.
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mCanvas.setBitmap(mBitmap);
        {
            int size = (int) (mStampSize * mRandom.nextFloat());
            // The point is offset by half the size, so the stamp's box is centred on the touch.
            int x = (int) pX - (size / 2);
            int y = (int) pY - (size / 2);
            drawStamp(size, size, x, y, mCanvas);
        }
        Random random = new Random();
        int angle = random.nextInt(360);  //0-359

        {// inset portion
            for (int i = 0; i < 3; i++) {
                int size = (int) (mStampSize * mRandom.nextFloat());
                // mSpacing/2 is integer division, done before the float multiply. Example:
                // mSpacing 54 at 30 degrees gives 27 × 0.866 ≈ 23.4, truncated to 23 px right of
                // pX.
                int x = (int) ((mSpacing / 2) * (float) Math.cos(Math.toRadians(angle))
                        + pX);
                int y = (int) ((mSpacing / 2) * (float) Math.sin(Math.toRadians(angle))
                        + pY);
                x = x - (size / 2);
                y = y - (size / 2);
                drawStamp(size, size, x, y, mCanvas);

                angle += 120;
            }
        }

        {// line portion (six stamps)
            angle = random.nextInt(360);
            for (int i = 0; i < 6; i++) {
                int size = (int) (mStampSize * mRandom.nextFloat());
                int x = (int) (mSpacing * (float) Math.cos(Math.toRadians(angle)) + pX);
                int y = (int) (mSpacing * (float) Math.sin(Math.toRadians(angle)) + pY);
                x = x - (size / 2);
                y = y - (size / 2);
                drawStamp(size, size, x, y, mCanvas);

                angle += 60.0;
            }
        }
        postInvalidate();
    }

    /**
     * Fits the chosen bitmap into the box with its aspect ratio kept and centred, moves it to (x,
     * y), then spins it by a random whole-degree angle about the box centre. Example: a 200×100
     * bitmap in a 40×40 box scales by 0.2 to 40×20 and sits 10 px down. Throws if fotos is empty.
     */
    public void drawStamp(int height, int width, int x, int y, Canvas c) {
        if (fotos.size() == 1)
            mStampBitmap = fotos.get(0);
        else
            mStampBitmap = fotos.get(new Random().nextInt(fotos.size()));
        Matrix m = new Matrix();
        m.reset();
        m.setRectToRect(
                new RectF(0, 0, mStampBitmap.getWidth(), mStampBitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);

        m.postTranslate(x, y);
        // postRotate runs after the translation, so the pivot is given in canvas coordinates as
        // the box centre.
        m.postRotate(new Random().nextInt(360),
                x + (width / 2), y + (height / 2));

        c.drawBitmap(mStampBitmap, m, mBitmapPaint);
    }

    public void clearBitmap() {
        // Replaces all stamps and erasures with a fresh transparent bitmap at the current view
        // size.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        postInvalidate();
    }

    /**
     * PAINT stamps on down and on spaced moves, ERASE clears along the path, and FALSE stamps only
     * on down.
     */
    public enum DrawMode {
        PAINT, ERASE, FALSE
    }
}
