package app.segmentation;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the person and object segmentation, which needs an on-device model that can't be
 * had here. It finds no subject: the mask is transparent, the size of the input.
 */
public class BlurProcessor {
    public BlurProcessor(Context context, boolean useGpu) {
    }

    public Bitmap process(Bitmap input) {
        return Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
