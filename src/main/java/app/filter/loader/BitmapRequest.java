/*
 * Pairs a filter with its group and position, and holds the rendered bitmap once it arrives. The
 * bitmap goes to the current listener whether that listener was set before or after delivery.
 */
package app.filter.loader;

import android.graphics.Bitmap;

import app.filter.callback.BitmapListener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One filter of the set, to be rendered on a picture; its listener gets the rendered picture.
 */
public class BitmapRequest {
    public final int groupId;
    public final int position;
    public final GPUImageFilter filter;
    /**
     * One listener at a time; each setListener call replaces the previous one.
     */
    private BitmapListener listener;
    private Bitmap result;

    public BitmapRequest(int groupId, int position, GPUImageFilter filter) {
        this.groupId = groupId;
        this.position = position;
        this.filter = filter;
    }

    /** The listener also gets a result that is already there. */
    public void setListener(BitmapListener listener) {
        this.listener = listener;
        if (result != null) listener.onBitmapReady(result);
    }

    /**
     * Package-private, so only code in app.filter.loader can supply the result; the result is kept
     * for listeners set later.
     */
    void deliver(Bitmap bitmap) {
        result = bitmap;
        if (listener != null) listener.onBitmapReady(bitmap);
    }
}
