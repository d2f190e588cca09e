/*
 * Produces a bitmap of exactly the target size by scaling the source uniformly until it covers
 * both target sides, then cutting out the centered region.
 */
package app.files;

import android.graphics.Bitmap;

public class BitmapCropper {

    public static BitmapCropper INSTANCE;

    public static BitmapCropper getInstance() {
        INSTANCE = new BitmapCropper();
        return INSTANCE;
    }

    public Bitmap centerCrop(Bitmap source, int targetWidth, int targetHeight) {
        int srcWidth      = source.getWidth();
        int srcHeight     = source.getHeight();
        float scaledWidth;
        float scaledHeight;

        float wRatio        = targetWidth / (float) srcWidth;
        float hRatio        = targetHeight / (float) srcHeight;
        int cropX           = 0;
        int cropY           = 0;

        // Center-crop: scale so the target is fully covered, crop the overflow on the longer side.
        if (wRatio > hRatio) {
            scaledWidth  = targetWidth;
            scaledHeight = srcHeight * wRatio;
            cropY        = (int) ((scaledHeight - targetHeight) / 2.0f);
        } else {
            scaledWidth  = srcWidth * hRatio;
            scaledHeight = targetHeight;
            cropX        = (int) ((scaledWidth - targetWidth) / 2.0f);
        }

        // Passing true turns on filtering, which smooths the resample before the crop.
        Bitmap scaled = Bitmap.createScaledBitmap(source, (int) scaledWidth, (int) scaledHeight, true);
        return Bitmap.createBitmap(scaled, cropX, cropY, targetWidth, targetHeight);
    }
}
