package collage.engine.core.utils.bitmap;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
