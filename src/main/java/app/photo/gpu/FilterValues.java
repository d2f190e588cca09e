/*
 * Linear conversions from slider values to filter parameters.
 */
package app.photo.gpu;

import app.photo.gpu.filter.effect.VignetteFilter;

/**
 * Maps the adjust bar (0 to 100) to each filter's parameter: 50 leaves the picture as it is for
 * brightness, contrast, hue, tone and exposure, 0 for fade and vignette. Warmth gets half the bar
 * (0 to 50), 50 leaving the colours as they are.
 */
public class FilterValues {
    public static float toBrightness(int progress) {
        // 0 gives -0.5 and 100 gives 0.5.
        return (progress - 50) / 100f;
    }

    public static float toContrast(int progress) {
        // 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5.
        return 0.5f + progress / 100f;
    }

    public static float toHue(int progress) {
        // Spans -180 to 180 across the bar.
        return (progress - 50) * 3.6f;
    }

    public static float toTone(int progress) {
        return (progress - 50) / 50f;
    }

    public static float toExposure(int progress) {
        // Spans -2 to 2 across the bar.
        return (progress - 50) / 25f;
    }

    public static float toWarmth(int value) {
        return value / 50f;
    }

    public static float toFade(int progress) {
        return progress / 100f;
    }

    public static float toVignette(int progress) {
        // Falls linearly from VignetteFilter.END at 0 to 0 at 100.
        return VignetteFilter.END * (1 - progress / 100f);
    }
}
