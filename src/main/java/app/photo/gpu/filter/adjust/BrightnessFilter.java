/*
 * Wraps GPUImage's brightness filter so its value can change in place; the setter casts the filter
 * the constructor handed to the base.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

public class BrightnessFilter extends ImageFilter {
    public BrightnessFilter(float brightness) {
        super(new GPUImageBrightnessFilter(brightness));
    }

    public void setBrightness(float brightness) {
        ((GPUImageBrightnessFilter) filter).setBrightness(brightness);
    }
}
