package collage.engine.core.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import app.photo.core.utils.BitmapAssets;

public class BitmapUtils {
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /** The picture at assets/assetPath, or null when it can't be read. */
    public static Bitmap loadFromAssets(Context context, String assetPath) {
        return BitmapAssets.load(context.getResources(), assetPath);
    }

    /** A transparent bitmap the size of the given one (1x1 for none). */
    public static Bitmap createEmptyBitmap(Bitmap like) {
        return like == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
