/*
 * Runs GPUImage's offscreen render for a single filter on a new thread and posts the result to the
 * main looper, so the callback may touch views.
 */
package app.photo.gpu.filter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.photo.gpu.callback.ImageCallback;
import app.photo.gpu.filter.base.ImageFilter;

import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Renders a picture through a filter off the screen, at the picture's size, away from the main
 * thread; the callback gets the result on the main thread.
 */
public class FilterRenderer {
    public static void render(Bitmap source, ImageFilter filter, ImageCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // The explicit type argument makes this a List<GPUImageFilter> as the library expects,
        // which compiles only because ImageFilter is a GPUImageFilter.
        new Thread(() -> GPUImage.getBitmapForMultipleFilters(source, Collections.<GPUImageFilter>singletonList(filter),
                result -> main.post(() -> callback.onImageReady(result)))).start();
    }
}
