/*
 * Holds one mirror layout's rectangles and matrices as plain public fields, plus a whole-pixel
 * copy of src that updateMatrices keeps in step. The constructors, restoreRect and updateMatrices
 * are the only places that refresh that copy.
 */
package app.pip.editor.tools.util.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One mirror layout: the part of the photo shown (src, in photo pixels), drawn as is into targetA
 * and through matrixA into targetB; a four-tile layout also draws through matrixB into targetC
 * and matrixC into targetD. fullTarget is the whole layout on screen. mode tells along which axis
 * dragging moves src.
 */
public class MirrorCell {
    public int type;
    public int mode;
    public RectF src;
    public RectF targetA, targetB, targetC, targetD;
    public Matrix matrixA, matrixB, matrixC;
    public RectF fullTarget;
    /** src in whole pixels, as the tiles are drawn from. */
    private final Rect srcPixels = new Rect();

    public MirrorCell(int type, RectF src, RectF targetA, RectF targetB, RectF targetC, RectF targetD,
                      Matrix matrixA, Matrix matrixB, Matrix matrixC, int mode, RectF fullTarget) {
        this.type = type;
        this.src = src;
        this.targetA = targetA;
        this.targetB = targetB;
        this.targetC = targetC;
        this.targetD = targetD;
        this.matrixA = matrixA;
        this.matrixB = matrixB;
        this.matrixC = matrixC;
        this.mode = mode;
        this.fullTarget = fullTarget;
        updateMatrices();
    }

    public MirrorCell(int type, RectF src, RectF targetA, RectF targetB, Matrix matrixA, int mode, RectF fullTarget) {
        // The two-tile form has no targetC, targetD, matrixB or matrixC; all four stay null.
        this(type, src, targetA, targetB, null, null, matrixA, null, null, mode, fullTarget);
    }

    public Rect srcRect() {
        return srcPixels;
    }

    /** The part shown, which a drag moves in place. */
    public RectF currentRect() {
        return src;
    }

    public void restoreRect(RectF rect) {
        // Copies into the existing src, so references taken through currentRect see the new
        // values.
        src.set(rect);
        updateMatrices();
    }

    /** Takes up a src that was moved in place. */
    public void updateMatrices() {
        // Only src is rounded here, and the matrices stay as given. Each side rounds on its own,
        // so (10.4, 0.6, 99.7, 50.2) becomes (10, 1, 100, 50).
        src.round(srcPixels);
    }
}
