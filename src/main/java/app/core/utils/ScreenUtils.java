/*
 * Reads the display size from the context's resources.
 */
package app.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, both in pixels.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
