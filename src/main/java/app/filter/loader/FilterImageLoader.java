/*
 * Scales the picture on the calling thread when both sizes are given. It then renders the
 * request's one filter through GPUImage on a new worker thread. The finished bitmap is posted back
 * to the main looper, where the request receives it first and the optional callback second.
 */
package app.filter.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import app.filter.callback.ImageCallback;

import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Renders a request's filter on a picture away from the main thread and hands the result, on the
 * main thread, to the request's listener and to the callback.
 */
public class FilterImageLoader {
    /**
     * width and height scale the picture first; null keeps its size.
     */
    public static void loadFilter(Context context, Bitmap source, BitmapRequest request, Integer width, Integer height, ImageCallback callback) {
        // Scaling needs both sizes; with only one of them set, the picture is rendered at its own
        // size.
        Bitmap input = width == null || height == null ? source : Bitmap.createScaledBitmap(source, width, height, true);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> GPUImage.getBitmapForMultipleFilters(input, Collections.singletonList(request.filter),
                result -> main.post(() -> {
                    request.deliver(result);
                    if (callback != null) callback.onBitmapReady(result);
                }))).start();
    }
}
