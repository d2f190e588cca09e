/*
 * Base of every overlay item. Subclasses supply the bitmap, its type and the paint, while this
 * class keeps the one Matrix that maps bitmap pixels to overlay coordinates. Hit tests, bounds and
 * drawing all read that matrix. rotate, scale and move compose their change after the existing
 * ones, so each gesture acts in overlay space.
 */
package app.photo.core.utils.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.soltara.photocollage.utils.text.CollageView;

/**
 * An item laid over a picture: a bitmap placed by a matrix in the overlay's coordinates, which
 * can be moved, scaled and rotated about its centre.
 */
public abstract class TextItem {
    public enum ItemType {TEXT, IMAGE}

    public interface OnItemListener {
        void onItemClicked(TextItem item);

        void onItemMoved(TextItem item);

        void onItemRemoved(TextItem item);

        void onItemTouched(TextItem item, boolean selected);

        void onItemSelected(TextItem item);

        void onItemDeselected(TextItem item);
    }

    protected final CollageView collageView;
    protected final Matrix matrix = new Matrix();
    protected OnItemListener listener;

    public TextItem(CollageView collageView) {
        this.collageView = collageView;
    }

    public abstract Bitmap getBitmap();

    public abstract ItemType getType();

    /** The paint the overlay and the export draw the bitmap with. */
    public abstract Paint getPaint();

    public Matrix getMatrix() {
        return matrix;
    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    public OnItemListener getListener() {
        return listener;
    }

    /** The item's outline in the overlay. */
    public RectF getBounds() {
        Bitmap bitmap = getBitmap();
        // mapRect gives the axis-aligned box around the transformed bitmap, so a rotated item's
        // bounds are larger than its bitmap.
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Whether an overlay point falls on the item. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that cannot be inverted, such as one scaled to zero, hits nothing.
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        // The point is taken back into bitmap pixels, so the test is a plain range check even for
        // a rotated item; edges count as inside.
        inverse.mapPoints(point);
        Bitmap bitmap = getBitmap();
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    private float[] center() {
        Bitmap bitmap = getBitmap();
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        // The bitmap's centre in overlay coordinates, recomputed from the current matrix on every
        // call.
        matrix.mapPoints(center);
        return center;
    }

    public void rotate(float degrees) {
        float[] center = center();
        // Pivoting on the current centre keeps the item in place while it turns; scale pivots the
        // same way.
        matrix.postRotate(degrees, center[0], center[1]);
    }

    public void scale(float factor) {
        float[] center = center();
        matrix.postScale(factor, factor, center[0], center[1]);
    }

    /** Moves the item by (dx, dy); direction says which way (1 up, 2 down, 3 left, 4 right). */
    public void move(int direction, int dx, int dy) {
        matrix.postTranslate(dx, dy);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(getBitmap(), matrix, getPaint());
    }
}
