/*
 * Writes a finished image to the collage folder off the main thread, then records it through
 * ItemDao and the media store. onPreExecute shows a progress dialog. doInBackground saves the
 * bitmap as PNG or JPEG and, on success, registers the file. onPostExecute dismisses the dialog,
 * recycles the bitmap and either reports the path or shows a failure toast. The context must be a
 * FunctionActivity, since the background step casts it to one.
 */
package app.save;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.Toast;

import app.files.BitmapSaver;
import app.files.MediaStoreHelper;
import app.pip.db.ItemDao;
import app.pip.storage.PathConstants;
import collage.engine.core.utils.bitmap.BitmapUtils;
import app.ui.progress.LoadingDialog;

import com.soltara.photocollage.bean.ItemData;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.Date;

public class SaveImageTask extends AsyncTask<Void, Void, Void> {
    public final ProgressDialog progressDialog;
    public Bitmap bitmap;
    /**
     * Stays false when bitmap is null, which ends in the failure toast.
     */
    public boolean saved;
    public String savedPath;
    public Context context;
    public boolean usePng = false;


    public OnSavedListener listener;

    public SaveImageTask(Context context, Bitmap bitmap, boolean usePng) {
        this.context = context;
        this.bitmap = bitmap;
        progressDialog = LoadingDialog.createWithMessage(context, context.getResources().getString(R.string.please));
        this.usePng = usePng;
    }

    @Override
    public Void doInBackground(final Void... unused) {
        if (bitmap != null) {
            saved = saveBitmap(bitmap);
        }
        if (saved) {
            ItemDao dao = new ItemDao(context);
            dao.open();
            File file = new File(savedPath);
            // The row is added only if the file is really on disk; its length is stored as an int.
            if (file.exists()) {
                ItemData itemData = new ItemData(file.getName(), savedPath, (int) file.length(), System.currentTimeMillis(), false);
                dao.insertItem(context, itemData);
            }
            dao.close();
            MediaStoreHelper.insertImage(context, savedPath);
            // Below Android 10 the file is also passed to scanMediaFile.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaStoreHelper.scanMediaFile(context, savedPath);
            }
            ((FunctionActivity) context).refreshMainActivity();
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    public void onPostExecute(final Void unused) {
        super.onPostExecute(unused);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The bitmap is recycled whether or not the save worked, so the caller must not use it
        // after starting the task.
        if (bitmap != null) {
            BitmapUtils.recycleBitmap(bitmap);
        }
        if (saved) {
            if (listener != null)
                listener.onSaved2(savedPath);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean saveBitmap(Bitmap bitmap) {
        boolean saved;
        File collageDir = new File(PathConstants.PIP_COLLAGE_DIR);
        if (!collageDir.exists()) {
            collageDir.mkdirs();
        }
        // Names carry the current time to the second, so two saves in the same second produce the
        // same path.
        String name = "photo_" + DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date());
        if (usePng) {
            File file = new File(PathConstants.PIP_COLLAGE_DIR, name + ".png");
            // savedPath is set before writing, so it holds a path even when the save fails;
            // callers only receive it through onSaved2 on success.
            savedPath = file.getAbsolutePath();
            saved = BitmapSaver.savePng(bitmap, file.getAbsolutePath());
        } else {
            File file = new File(PathConstants.PIP_COLLAGE_DIR, name + ".jpg");
            savedPath = file.getAbsolutePath();
            saved = BitmapSaver.saveJpg(bitmap, file.getAbsolutePath());
        }
        return saved;
    }

    public void setListener(OnSavedListener listener) {
        this.listener = listener;
    }


    public interface OnSavedListener {
        void onSaved2(String path);
    }
}
