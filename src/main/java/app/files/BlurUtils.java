/*
 * Blurs a bitmap, in place or in a mutable copy. It reads the pixels into an int array and runs
 * three rounds of a running-sum box blur, each a horizontal pass into a buffer and a vertical pass
 * back. Every channel, alpha included, is averaged on its own.
 */
package app.files;

import android.graphics.Bitmap;

/**
 * Blur of a picture: three box blurs of the given radius in each direction, which come close to a
 * Gaussian blur.
 */
public class BlurUtils {
    /**
     * A blurred copy of src (the input itself when canReuseInBitmap is set and it is mutable).
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        // Bitmap.copy returns a new mutable ARGB_8888 bitmap, so src is left unchanged in that
        // case.
        Bitmap out = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 skips blurring, but the result is still the reused or copied bitmap.
        if (radius < 1) return out;
        int w = out.getWidth(), h = out.getHeight();
        int[] pixels = new int[w * h], buffer = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // Rows: step 1 between pixels, w between rows, writing into buffer.
            boxBlur(pixels, buffer, w, h, radius, 1, w);
            // Columns: the same routine with width and height swapped, step w between pixels and 1
            // between columns, writing back into pixels.
            boxBlur(buffer, pixels, h, w, radius, w, 1);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with the radius pixels on either side along one direction (edge pixels
     * repeat past the border). A line is length pixels step apart; lines are lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // The number of pixels averaged; radius 2 gives 5.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sum for pixel 0. Positions left of the edge clamp to 0, so with radius 2,
            // pixel 0 is counted three times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                // >>> keeps alpha unsigned; a plain >> would make alpha above 127 negative.
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down; a red sum of 254 over a window of 5
                // gives 50.
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel at i - radius drops out and the one at i +
                // radius + 1 comes in, both clamped to the line. Each output pixel therefore costs
                // constant work whatever the radius.
                int leaving = in[base + clamp(i - radius, length) * step];
                int entering = in[base + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : Math.min(i, length - 1);
    }
}
