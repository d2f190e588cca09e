/*
 * Saves a bitmap off the main thread as a PNG sticker of at most 500 px per side, showing a
 * progress dialog meanwhile. doInBackground resolves the target file, downscales if needed and
 * writes it. onPostExecute dismisses the dialog and either passes filePath to the listener or
 * shows a failure toast.
 */
package app.save;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.Toast;

import app.files.BitmapSaver;
import app.pip.storage.PathConstants;
import app.ui.progress.LoadingDialog;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.Date;

public class SaveStickerTask extends AsyncTask<Void, Void, Void> {
    public Bitmap bitmap;
    /**
     * When true, the PNG is written over filePath; when false, a new timestamped name under
     * CUSTOM_STICKER_DIR is made and stored in filePath.
     */
    public boolean isExistingFile = false;
    public String filePath = "";
    /**
     * Remains false for a null bitmap, which leads to the failure toast.
     */
    public boolean saved = false;
    public Context context;

    public OnStickerSavedListener listener = null;
    public ProgressDialog progressDialog;


    public SaveStickerTask(Context context, Bitmap bitmap, boolean isExistingFile, String filePath) {
        this.bitmap = bitmap;
        this.isExistingFile = isExistingFile;
        this.filePath = filePath;
        this.context = context;
        progressDialog = LoadingDialog.createWithMessage(context, context.getResources().getString(R.string.please));
    }

    @Override
    public Void doInBackground(final Void... unused) {
        if (bitmap != null) {
            saved = saveSticker();
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onPostExecute(final Void unused) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (saved) {
            // For a new sticker this is the generated path, not the one passed in.
            if (listener != null)
                listener.onSaved(filePath);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
        }

    }

    private boolean saveSticker() {
        File collageDir = new File(PathConstants.CUSTOM_STICKER_DIR);
        if (!collageDir.exists()) {
            collageDir.mkdirs();
        }
        File file = null;
        if (isExistingFile) {
            file = new File(filePath);
        } else {
            // Time to the second, so two new stickers saved in the same second get the same file,
            // which the replacing write then overwrites.
            String name = "sticker_" + DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date());
            file = new File(PathConstants.CUSTOM_STICKER_DIR, name + ".png");
            filePath = file.getAbsolutePath();
        }
        // downscale so that the longer side is at most 500 px
        int targetSize = 500;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // The longer side becomes 500 and the other keeps the aspect, e.g. 1000x800 → 500x400,
        // 800x1200 → 333x500 and 400x1000 → 200x500.
        if (w > targetSize || h > targetSize) {
            if (w >= h) {
                // The float cast comes before the division: in int arithmetic 500 / 1000 would be
                // 0, and the side would collapse to 0.
                h = (int) ((float) targetSize / w * h);
                w = targetSize;
            } else {
                w = (int) ((float) targetSize / h * w);
                h = targetSize;
            }
            // The field now refers to the scaled bitmap; the caller's bitmap is not modified or
            // recycled here.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        // Any file already at the target is replaced, and a failed write leaves it as it was.
        return BitmapSaver.savePngReplacing(bitmap, file);
    }

    public SaveStickerTask setListener(OnStickerSavedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnStickerSavedListener {
        void onSaved(String path);
    }
}
