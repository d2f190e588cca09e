package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for GPUImage's off-screen render, the one GPUImage call the app renders
 * with. It stands in for the GPU, which this machine lacks (OpenGL ES does not render under
 * Robolectric): each filter's result is the picture unfiltered. Only the tests and the start run
 * load it (src/test/resources/robolectric.properties).
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters, GPUImage.ResponseListener<Bitmap> listener) {
        // These copies are immutable, while the bitmaps GPUImage renders are mutable.
        for (int i = 0; i < filters.size(); i++) listener.response(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
