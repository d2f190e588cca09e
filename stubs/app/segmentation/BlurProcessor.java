package app.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for the person and object segmentation, whose on-device model can't be had here. The
 * subject is taken to be what stands out from the background: the mask is opaque where a pixel's
 * colour differs clearly from the picture's average border colour, and transparent elsewhere.
 */
public class BlurProcessor {
    private static final int THRESHOLD = 60;

    public BlurProcessor(Context context, boolean useGpu) {
    }

    public Bitmap process(Bitmap input) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y == 0 || y == height - 1 || x == 0 || x == width - 1) {
                    int c = pixels[y * width + x];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int distance = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
            pixels[i] = distance > THRESHOLD ? Color.BLACK : Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
