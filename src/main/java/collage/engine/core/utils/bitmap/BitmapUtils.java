/*
 * Bitmap helpers for the collage: recycling, loading assets, building a text sticker's mask,
 * keeping a sticker's centre when its bitmap changes size, and making blank bitmaps.
 */
package collage.engine.core.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.photo.core.utils.BitmapAssets;

public class BitmapUtils {
    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so repeat calls do nothing.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /** The picture at assets/assetPath, or null when it can't be read. */
    public static Bitmap loadFromAssets(Context context, String assetPath) {
        return BitmapAssets.load(context.getResources(), assetPath);
    }

    /**
     * The shape of text as paint draws it (its typeface and size), with padding pixels of room
     * around it, as an alpha mask.
     */
    public static Bitmap textMask(Paint paint, String text, int padding) {
        // Empty text is drawn as a space so the mask still has a measurable width, and max(1, ...)
        // keeps both sides positive.
        String shown = text.isEmpty() ? " " : text;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(shown)) + 2 * padding);
        // The baseline sits at padding minus ascent, since ascent is negative. With ascent -45,
        // descent 12, padding 5 and text 100 wide, the mask is 110x67 and the baseline is at 50.
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding);
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        // A copy keeps the typeface and size without touching the caller's paint; no shader and
        // opaque black give full alpha where the glyphs are.
        Paint maskPaint = new Paint(paint);
        maskPaint.setShader(null);
        maskPaint.setColor(Color.BLACK);
        new Canvas(mask).drawText(shown, padding, padding - metrics.ascent, maskPaint);
        return mask;
    }

    /**
     * Moves matrix so that the middle of after lands where the middle of before was; with no
     * before the matrix stays.
     */
    public static void keepCentre(Matrix matrix, Bitmap before, Bitmap after) {
        if (before == null) return;
        float[] then = {before.getWidth() / 2f, before.getHeight() / 2f};
        float[] now = {after.getWidth() / 2f, after.getHeight() / 2f};
        matrix.mapPoints(then);
        matrix.mapPoints(now);
        // With an identity matrix, a 100x50 before and a 140x50 after have centres at 50 and 70,
        // so the matrix moves 20 left.
        matrix.postTranslate(then[0] - now[0], then[1] - now[1]);
    }

    /** A transparent bitmap the size of the given one (1x1 for none). */
    public static Bitmap createEmptyBitmap(Bitmap like) {
        return like == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
