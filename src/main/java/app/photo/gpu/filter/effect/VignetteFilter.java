/*
 * Wraps the GPUImage vignette with its end fixed at END; the start, set by setVignette, is where
 * darkening begins.
 */
package app.photo.gpu.filter.effect;

import app.photo.gpu.filter.base.ImageFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Darkens the corners from the given distance from the centre outwards: 0.75 and more is none,
 * lower darkens more of the picture.
 */
public class VignetteFilter extends ImageFilter {
    public static final float END = 0.75f;

    public VignetteFilter() {
        super(new GPUImageVignetteFilter());
        // A start equal to the end leaves the picture undarkened until setVignette lowers the
        // start.
        setVignette(END);
        ((GPUImageVignetteFilter) filter).setVignetteEnd(END);
    }

    public void setVignette(float start) {
        ((GPUImageVignetteFilter) filter).setVignetteStart(start);
    }
}
