/*
 * Keeps a sticker's placement as a matrix from bitmap pixels to view coordinates; subclasses
 * supply the bitmap and, optionally, the paint. Drags add translations. The toolbar steps and the
 * slider go through transform, which scales, flips and rotates about the centre of the current
 * bounding box. Every change invalidates the collage view so that it redraws.
 */
package collage.engine.core.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lib.collageview.CollageView;

/**
 * A picture laid over a collage, placed by its matrix in the collage view's coordinates. The
 * toolbar buttons turn, zoom, move and flip it in small steps; the size slider sets its scale in
 * percent (20 to 255, 100 as added).
 */
public abstract class Sticker {
    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    /**
     * The slider's last value, used to turn the next slider value into a relative factor; zoomIn
     * and zoomOut leave it unchanged.
     */
    private int scaleValue = 100;

    public Sticker(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract Bitmap getBitmap();

    /** The paint it is drawn with; a mask is drawn in its colour. */
    protected Paint getPaint() {
        return null;
    }

    public void draw(Canvas canvas) {
        if (getBitmap() != null) canvas.drawBitmap(getBitmap(), matrix, getPaint());
    }

    /** Puts it at the given scale in the middle of the collage. */
    protected void place(float scale) {
        // Replaces the whole matrix, so any rotation or flip is lost and the slider reads 100
        // again; the bitmap must not be null here.
        matrix.setScale(scale, scale);
        matrix.postTranslate((collageView.getWidth() - getBitmap().getWidth() * scale) / 2f,
                (collageView.getHeight() - getBitmap().getHeight() * scale) / 2f);
        scaleValue = 100;
    }

    public RectF getBounds() {
        RectF bounds = new RectF(0, 0, getBitmap().getWidth(), getBitmap().getHeight());
        // The box that holds the mapped bitmap; once the sticker is rotated, this box is larger
        // than the bitmap itself.
        matrix.mapRect(bounds);
        return bounds;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to zero, counts as a miss.
        if (getBitmap() == null || !matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getBitmap().getWidth() && point[1] <= getBitmap().getHeight();
    }

    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        collageView.invalidate();
    }

    private void transform(float scale, float degrees, float flipX) {
        RectF bounds = getBounds();
        matrix.postScale(scale * flipX, scale, bounds.centerX(), bounds.centerY());
        matrix.postRotate(degrees, bounds.centerX(), bounds.centerY());
        collageView.invalidate();
    }

    public int getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(int value) {
        // The factor is the new value over the old one. Going from 100 to 150 scales by 1.5, then
        // 150 to 75 scales by 0.5, which ends at 0.75 of the placed size.
        transform(value / (float) scaleValue, 0, 1);
        scaleValue = value;
    }

    public void rotateLeft() {
        transform(1, -5, 1);
    }

    public void rotateRight() {
        transform(1, 5, 1);
    }

    public void zoomIn() {
        transform(1.1f, 0, 1);
    }

    public void zoomOut() {
        transform(0.9f, 0, 1);
    }

    public void flip() {
        transform(1, 0, -1);
    }

    public void moveLeft() {
        move(-10, 0);
    }

    public void moveRight() {
        move(10, 0);
    }

    public void moveUp() {
        move(0, -10);
    }

    public void moveDown() {
        move(0, 10);
    }
}
