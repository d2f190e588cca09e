/*
 * Converts between pixels and dp with the display density, rounding to whole numbers.
 */
package app.photo.pip.files.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in dp, and dp to pixels.
 */
public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 1080 pixels at density 2.75 is 392.7, which rounds to 393 dp.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
