/*
 * Receives a rendered bitmap; FilterRenderer calls it on the main thread.
 */
package app.photo.gpu.callback;

import android.graphics.Bitmap;

public interface ImageCallback {
    void onImageReady(Bitmap bitmap);
}
