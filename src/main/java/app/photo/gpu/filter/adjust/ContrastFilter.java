/*
 * Wraps GPUImage's contrast filter; setContrast updates the wrapped instance instead of building a
 * new one.
 */
package app.photo.gpu.filter.adjust;

import app.photo.gpu.filter.base.ImageFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

public class ContrastFilter extends ImageFilter {
    public ContrastFilter(float contrast) {
        super(new GPUImageContrastFilter(contrast));
    }

    public void setContrast(float contrast) {
        ((GPUImageContrastFilter) filter).setContrast(contrast);
    }
}
