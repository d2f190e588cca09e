/*
 * Keeps a cell's polygon twice: as a Path for clipping and outlining, and as a Region for hit
 * tests. The photo's placement is a matrix from bitmap pixels to view coordinates. A new outline
 * or bitmap refits the photo and resets any move or zoom; move and zoom then build on that fitted
 * matrix.
 */
package collage.engine.core.photo.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * One photo cell of a collage: the cell's outline in view coordinates, the photo in it and where
 * the photo lies (it starts filling the cell, centred), and which photo of the collage it holds.
 */
public class PhotoView {
    private final Path outline = new Path();
    private final RectF bounds = new RectF();
    private final Region region = new Region();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private boolean modified;
    private int photoId = -1;

    /** Gives the cell the polygon of x, y pairs, and fits the photo to it again. */
    public void setOutline(float[] points) {
        outline.reset();
        outline.moveTo(points[0], points[1]);
        // points holds x, y pairs and needs an even length of at least 2.
        for (int i = 2; i < points.length; i += 2) outline.lineTo(points[i], points[i + 1]);
        outline.close();
        outline.computeBounds(bounds, true);
        // The clip region is the bounds rounded outward, so the whole polygon fits in it, and hit
        // tests follow the polygon's shape rather than its box.
        region.setPath(outline, new Region((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
        fit();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    private void fit() {
        matrix.reset();
        // With no bitmap or an empty cell, the matrix stays the identity.
        if (bitmap == null || bounds.isEmpty()) return;
        // The larger ratio makes the photo cover the cell and crops the overflow. A 400x400 bitmap
        // in a 200x100 cell at 0, 0 gets scale 0.5, so it is 200x200 and moves up by 50, cutting
        // 50 off the top and the bottom.
        float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2f, bounds.centerY() - bitmap.getHeight() * scale / 2f);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public int getPhotoId() {
        return photoId;
    }

    public boolean contains(float x, float y) {
        // The coordinates are truncated to whole pixels.
        return region.contains((int) x, (int) y);
    }

    /** Moves the photo inside the cell. */
    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
    }

    /** Zooms the photo about the cell's centre. */
    public void zoom(float factor) {
        matrix.postScale(factor, factor, bounds.centerX(), bounds.centerY());
    }

    public void draw(Canvas canvas, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) return;
        canvas.save();
        canvas.clipPath(outline);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    public void drawOutline(Canvas canvas, Paint paint) {
        canvas.drawPath(outline, paint);
    }
}
