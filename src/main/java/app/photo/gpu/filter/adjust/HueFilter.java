/*
 * Wraps GPUImage's hue filter; setHue changes the wrapped instance in place.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class HueFilter extends ImageFilter {
    public HueFilter(float hue) {
        super(new GPUImageHueFilter(hue));
    }

    public void setHue(float hue) {
        ((GPUImageHueFilter) filter).setHue(hue);
    }
}
