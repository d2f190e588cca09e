/*
 * Holds a bitmap together with the Matrix that places it and an integer opacity. The constructor
 * and setters store the given objects themselves, so a caller changing the Matrix afterwards also
 * changes what this object holds.
 */
package app.pip.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTransform {

    public Bitmap bitmap;
    public Matrix matrix;
    public int opacity;

    public BitmapTransform(Bitmap bitmap, Matrix matrix, int opacity) {
        this.bitmap = bitmap;
        this.matrix = matrix;
        this.opacity = opacity;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
