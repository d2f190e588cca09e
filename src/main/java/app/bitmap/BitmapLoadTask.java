/*
 * Decodes an image file off the UI thread into a bitmap that fits a requested size, with a
 * non-cancelable loading dialog shown meanwhile. onPreExecute opens the dialog. doInBackground
 * shrinks the target size on older API levels, then decodes and turns an OutOfMemoryError into a
 * flag. onPostExecute closes the dialog and passes the position, bitmap and flag to the listener,
 * which must be set through setListener before the task finishes.
 */
package app.bitmap;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.app.core.R;
import app.files.Logger;
import app.files.BitmapLoader;

import java.io.File;

public class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {

    public static final String TAG = BitmapLoadTask.class.getSimpleName();

    public int reqWidth;
    public int reqHeight;
    public String path;
    public Context context;
    public ProgressDialog progressDialog;

    public int position = -1;
    public int requestCode;
    public OnBitmapLoadedListener listener;
    public boolean outOfMemory;

    public BitmapLoadTask(Context context, int position, int requestCode, String path, int reqWidth, int reqHeight) {
        this.context = context;
        this.position = position;
        this.requestCode = requestCode;
        this.path = path;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    public Bitmap doInBackground(Object... params) {
        Bitmap result = null;

        // A null or missing path skips decoding, so the listener gets a null bitmap with
        // outOfMemory false.
        if (null != path && new File(path).exists()) {
            outOfMemory = false;
            // Older devices get a smaller target size to reduce memory pressure
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                // Integer halving, e.g. 1080x1920 becomes 540x960 on KitKat or lower.
                reqWidth = reqWidth / 2;
                reqHeight = reqHeight / 2;
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // Multiplying before dividing keeps precision, e.g. 1080x1920 becomes 720x1280 on
                // API levels above KitKat up to M.
                reqWidth = reqWidth * 2 / 3;
                reqHeight = reqHeight * 2 / 3;
            }
            try {
                result = new BitmapLoader(context).loadFit(path, reqWidth, reqHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                outOfMemory = true;
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The reference is cleared so the finished task no longer holds the dialog.
        progressDialog = null;
        if (listener != null) {
            Logger.debug(TAG, "outofmemory error: " + outOfMemory);
            listener.onBitmapLoaded(position, result, outOfMemory);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
        progressDialog.setCancelable(false);
    }

    public BitmapLoadTask setListener(OnBitmapLoadedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnBitmapLoadedListener {

        void onBitmapLoaded(int position, Bitmap bitmap, boolean outOfMemory);
    }
}
