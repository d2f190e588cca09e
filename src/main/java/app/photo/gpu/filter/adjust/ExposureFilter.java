/*
 * Wraps GPUImage's exposure filter; setExposure changes the value on the same instance.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

public class ExposureFilter extends ImageFilter {
    public ExposureFilter(float exposure) {
        super(new GPUImageExposureFilter(exposure));
    }

    public void setExposure(float exposure) {
        ((GPUImageExposureFilter) filter).setExposure(exposure);
    }
}
