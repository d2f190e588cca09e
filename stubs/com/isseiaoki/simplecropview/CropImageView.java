package com.isseiaoki.simplecropview;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.ImageView;

/**
 * Stand-in for SimpleCropView's CropImageView (the library is not served here), with the members
 * the app calls. It shows the picture fitted to the view with a crop frame over it; the frame
 * keeps the mode's ratio (the picture's own for FIT_IMAGE, 1:1 for CIRCLE, the custom ratio, or
 * none for FREE), starts as the largest such frame in the middle, moves when dragged inside and
 * resizes from a corner. getCroppedBitmap cuts the frame out of the picture (a circle in CIRCLE
 * mode, transparent outside); rotateImage turns the picture.
 */
public class CropImageView extends ImageView {
    /**
     * Only four of the library's modes are here; SimpleCropView also has fixed ratios such as
     * SQUARE, RATIO_4_3 and RATIO_16_9.
     */
    public enum CropMode {FIT_IMAGE, FREE, CIRCLE, CUSTOM}

    /**
     * SimpleCropView also has NOT_SHOW and SHOW_ON_TOUCH; with only SHOW_ALWAYS here, the corner
     * handles are always drawn.
     */
    public enum ShowMode {SHOW_ALWAYS}

    /**
     * The library also turns by 180 and 270 degrees and counter-clockwise; only a quarter turn
     * clockwise is here.
     */
    public enum RotateDegrees {
        ROTATE_90D(90);
        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FIT_IMAGE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private float customRatioX = 1, customRatioY = 1;
    /** The frame, in picture pixels. */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;
    private int dragCorner = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap == null) return;
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    /** Width over height that the frame keeps, or 0 for any. */
    private float ratio() {
        switch (cropMode) {
            case FIT_IMAGE:
                return bitmap.getWidth() / (float) bitmap.getHeight();
            case CIRCLE:
                return 1f;
            case CUSTOM:
                return customRatioX / customRatioY;
            default:
                return 0f;
        }
    }

    private void resetFrame() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight(), ratio = ratio();
        if (ratio > 0) {
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        frame.set((bitmap.getWidth() - w) / 2f, (bitmap.getHeight() - h) / 2f,
                (bitmap.getWidth() + w) / 2f, (bitmap.getHeight() + h) / 2f);
        invalidate();
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int width = Math.max(1, Math.min(Math.round(frame.width()), bitmap.getWidth() - left));
        int height = Math.max(1, Math.min(Math.round(frame.height()), bitmap.getHeight() - top));
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
        if (cropMode != CropMode.CIRCLE) return cropped;
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), circlePaint);
        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, circlePaint);
        return circle;
    }

    /** Picture pixels to view pixels. */
    private Matrix toView() {
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF shown = new RectF(frame);
        toView().mapRect(shown);
        Path outside = new Path();
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (cropMode == CropMode.CIRCLE) outside.addOval(shown, Path.Direction.CCW);
        else outside.addRect(shown, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xAA000000);
        canvas.drawPath(outside, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        canvas.drawRect(shown, paint);
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            float radius = 7f * getResources().getDisplayMetrics().density;
            canvas.drawCircle(shown.left, shown.top, radius, paint);
            canvas.drawCircle(shown.right, shown.top, radius, paint);
            canvas.drawCircle(shown.left, shown.bottom, radius, paint);
            canvas.drawCircle(shown.right, shown.bottom, radius, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        Matrix toPicture = new Matrix();
        toView().invert(toPicture);
        float[] point = {event.getX(), event.getY()};
        toPicture.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y, 24f * getResources().getDisplayMetrics().density / scaleOf(toPicture));
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) resizeFrom(dragCorner, x, y);
                else moveFrame(x - lastX, y - lastY);
                invalidate();
                break;
            default:
                invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private static float scaleOf(Matrix toPicture) {
        float[] values = new float[9];
        toPicture.getValues(values);
        return 1f / Math.max(values[Matrix.MSCALE_X], 1e-6f);
    }

    /** 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, or -1. */
    private int cornerAt(float x, float y, float reach) {
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom}, {frame.right, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.abs(corners[i][0] - x) <= reach && Math.abs(corners[i][1] - y) <= reach) return i;
        }
        return -1;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Moves the corner to (x, y) within the picture, the opposite corner staying put. */
    private void resizeFrom(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 2, top = corner == 0 || corner == 1;
        float anchorX = left ? frame.right : frame.left, anchorY = top ? frame.bottom : frame.top;
        float w = Math.max(16f, Math.min(Math.abs(x - anchorX), left ? anchorX : bitmap.getWidth() - anchorX));
        float h = Math.max(16f, Math.min(Math.abs(y - anchorY), top ? anchorY : bitmap.getHeight() - anchorY));
        float ratio = ratio();
        if (ratio > 0) {
            if (w / h > ratio) w = h * ratio;
            else h = w / ratio;
        }
        frame.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
