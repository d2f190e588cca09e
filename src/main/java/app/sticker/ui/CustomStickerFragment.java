/*
 * Lets the user build or re-edit one sticker bitmap. When the view is created, a background task
 * loads the source: in edit mode it decodes the file at filePath, otherwise it copies the bitmap
 * given to newInstance. The image is then shown scaled to fit the container. Tool buttons hand the
 * working bitmap to eraser, editor, glitch, shape and crop screens, and each one's callback
 * replaces it through updateStickerView. originalBitmap keeps the starting image for reset and the
 * hold-to-compare button. Apply runs a second background task that downscales, writes a PNG and
 * then notifies SaveCallback.
 */
package app.sticker.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.progress.LoadingDialog;
import app.pip.ui.BaseFragment;
import app.files.BitmapLoader;
import app.files.BitmapSaver;
import app.pip.storage.PathConstants;
import app.crop.CropRatioFragment;
import app.eraser.EraserFragment;
import app.glitch.GlitchFxFragment;
import app.mirror.ui.PhotoEditorFragment;
import app.collage.shape.ShapeEditorFragment;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.bumptech.glide.Glide;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.Date;

public class CustomStickerFragment extends BaseFragment  implements View.OnClickListener,
        PhotoEditorFragment.OnImageResultListener, GlitchFxFragment.OnBitmapListener, ShapeEditorFragment.OnBitmapSavedListener, EraserFragment.EraseListener, CropRatioFragment.OnCroppedListener {

    public RelativeLayout parentLayout;
    public FrameLayout container;
    public ImageView stickerImage;
    public ProgressDialog progressDialog;
    /**
     * Starting image, used by reset and the compare button. It stays null if newInstance got a
     * null or recycled bitmap; in edit mode the load task replaces it with a copy of the decoded
     * file.
     */
    public Bitmap originalBitmap = null;
    /**
     * Working result, replaced by a fresh mutable ARGB_8888 copy after every load, tool result or
     * reset; the save task may swap it for a downscaled bitmap.
     */
    public Bitmap stickerBitmap = null;

    /**
     * Selects the load source, the save target and the apply and title labels.
     */
    public boolean isEditMode = false;
    /**
     * Read only in edit mode, where it is both the file decoded on load and the file overwritten
     * on save.
     */
    public String filePath;

    /**
     * Returns this so it can be chained straight after newInstance.
     */
    public CustomStickerFragment setListener(SaveCallback listener) {
        this.listener = listener;
        return this;
    }

    public SaveCallback listener = null;

    public interface SaveCallback {
        void onSaveComplete();
    }


    /**
     * Shared by all tool callbacks below; null or recycled results are ignored, so the previous
     * sticker stays on screen.
     */
    private void updateStickerView(Bitmap bitmap) {

        if(bitmap == null) return;
        if(bitmap.isRecycled()) return;

        // Copying gives this fragment its own mutable bitmap, separate from the one the tool
        // handed back.
        stickerBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if(stickerBitmap != null) {

            // Posted to the parent layout so the size math runs on the UI thread after layout,
            // when the container reports real dimensions.
            parentLayout.post(() -> {
                float w = (float)container.getWidth();
                float h = (float)container.getHeight();

                float resizeX = (w * 1.0f) /(float)stickerBitmap.getWidth();
                float resizeY = (h * 1.0f) /(float)stickerBitmap.getHeight();
                // The smaller ratio keeps the whole bitmap visible with its aspect ratio: a
                // 1080x1200 container and a 2000x1000 bitmap give 0.54 and 1.2, so the view
                // becomes 1080x540.
                float resize = Math.min(resizeX, resizeY);

                int resizeWidth = (int)(stickerBitmap.getWidth() * resize);
                int resizeHeight = (int)(stickerBitmap.getHeight() * resize);

                ViewGroup.LayoutParams params = stickerImage.getLayoutParams();
                params.width = resizeWidth;
                params.height = resizeHeight;
                stickerImage.setLayoutParams(params);
                stickerImage.invalidate();
                Glide.with(activity)
                        .load(stickerBitmap)
                        .into(stickerImage);
            });

        }
    }



    /**
     * Sets the fields that the load task and initViews read, so it has to run before the
     * fragment's view is created.
     */
    public static CustomStickerFragment newInstance(Bitmap srcBitmap, String filePath, boolean isEditMode) {
        CustomStickerFragment f = new CustomStickerFragment();

        if(srcBitmap != null && !srcBitmap.isRecycled()) {
            f.originalBitmap = srcBitmap;
        }

        f.filePath = filePath;
        f.isEditMode = isEditMode;

        return f;
    }



    /**
     * Inner class, so it reads and writes this fragment's fields directly; onPreExecute and
     * onPostExecute run on the UI thread around the background load.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadBitmapTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            if(progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public Void doInBackground(Void... voids) {

            // The file is decoded to fit the screen's pixel size, and a separate copy becomes the
            // original so later edits leave reset untouched.
            if(isEditMode) {

                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                BitmapLoader loader = new BitmapLoader(activity);
                stickerBitmap = loader.loadFit(filePath, dm.widthPixels, dm.heightPixels);
                originalBitmap = stickerBitmap.copy(Bitmap.Config.ARGB_8888, true);

            } else {
                // Works on a copy so edits never touch the caller's bitmap; with no usable source,
                // stickerBitmap stays null and the error branch below runs.
                if(originalBitmap != null) {
                    stickerBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(stickerBitmap != null) {
                // Same fit-to-container sizing as updateStickerView, for the first display.
                parentLayout.post(() -> {
                    float w = (float)container.getWidth();
                    float h = (float)container.getHeight();

                    float resizeX = (w * 1.0f) / (float)stickerBitmap.getWidth();
                    float resizeY = (h * 1.0f) / (float)stickerBitmap.getHeight();
                    float resize = Math.min(resizeX, resizeY);

                    int resizeWidth = (int)(stickerBitmap.getWidth() * resize);
                    int resizeHeight = (int)(stickerBitmap.getHeight() * resize);

                    ViewGroup.LayoutParams params = stickerImage.getLayoutParams();
                    params.width = resizeWidth;
                    params.height = resizeHeight;
                    stickerImage.setLayoutParams(params);
                    stickerImage.invalidate();
                    Glide.with(activity)
                            .load(stickerBitmap)
                            .into(stickerImage);
                });

            } else {

                // Nothing could be loaded, so an error is shown and the screen is left.
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Each tool button pushes a screen on the hosting activity, which is cast to
        // FunctionActivity, with the current stickerBitmap. Its result comes back through one of
        // the listener methods at the end of this class.
        switch (view.getId()) {

            case R.id.sticker_reset:
                // Reset reloads a fresh copy of the original into the view without recomputing its
                // layout size, unlike updateStickerView.
                stickerBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if(stickerBitmap != null) {
                    Glide.with(activity)
                            .load(stickerBitmap)
                            .into(stickerImage);
                }
                break;

            case R.id.sticker_eraser:
                ((FunctionActivity) activity).showFragmentWithAnim(EraserFragment.newInstance("", stickerBitmap,  true, false).setListener(this));
                break;

            case R.id.sticker_editor:
                ((FunctionActivity) activity).showFragmentWithAnim(PhotoEditorFragment.newInstance("", stickerBitmap, true).setResultListener(this));
                break;

            case R.id.sticker_glitch:
                ((FunctionActivity) activity).showFragmentWithAnim(GlitchFxFragment.newInstance("", stickerBitmap, true).setListener(this));
                break;

            case R.id.sticker_shape:
                ((FunctionActivity) activity).showFragmentWithAnim(ShapeEditorFragment.newInstance("", stickerBitmap, true).setCallback(this));
                break;

            case R.id.sticker_crop:
                ((FunctionActivity) activity).showFragmentWithAnim(CropRatioFragment.newInstance(stickerBitmap).setListener(this));
                break;

            case R.id.tv_apply:
                applyChanges();
                break;

            case R.id.tv_back:
                activity.onBackPressed();
                break;
        }
    }

    private void applyChanges() {

        // With no sticker there is nothing to write, so apply just leaves.
        if(stickerBitmap == null) {
            activity.onBackPressed();
            return;
        }

        // Runs on the thread-pool executor, so it can run alongside other tasks instead of waiting
        // in the serial queue.
        new SaveStickerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @SuppressLint("StaticFieldLeak")
    public class SaveStickerTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        public void onPreExecute() {
            if(progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            File dir = new File(PathConstants.CUSTOM_STICKER_DIR);
            if(!dir.exists()) {
                // Creates the sticker folder the first time a sticker is saved.
                dir.mkdirs();
            }

            File savedFile;

            if(isEditMode) {
                savedFile =  new File(filePath);
            } else {
                // Create mode writes a new file whose name comes from the current date and time.
                savedFile =  new File(PathConstants.CUSTOM_STICKER_DIR, "sticker_" + DateFormat.format("yyyy-MM-dd_hh-mm-ss", new Date()) + ".png");
            }

            int originalWidth = stickerBitmap.getWidth();
            int originalHeight = stickerBitmap.getHeight();

            // Caps the saved bitmap at 500 px. The longer side sets the scale, so 1000x800
            // becomes 500x400, 600x2000 becomes 150x500, and 300x900 becomes 166x500.
            int maxSide = 500;

            // Downscale so that the longer side is at most 500 px
            if(originalWidth > maxSide || originalHeight > maxSide) {

                if (originalWidth >= originalHeight) {
                    int newHeight = (int)(((float)maxSide/(float)originalWidth) * (float)originalHeight);
                    stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, maxSide, newHeight, true);

                } else {
                    int newWidth = (int)(((float)maxSide/(float)originalHeight) * (float)originalWidth);
                    stickerBitmap = Bitmap.createScaledBitmap(stickerBitmap, newWidth, maxSide, true);
                }
            }


            // In edit mode the sticker at filePath is overwritten in place, and a failed save
            // leaves it as it was.
            return BitmapSaver.savePngReplacing(stickerBitmap, savedFile);
        }

        @Override
        public void onPostExecute(Boolean saved) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(!saved) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            } else {
                // The callback runs before the back press, so the host can refresh its sticker
                // list first. Without a listener, a successful save leaves this screen open.
                if(listener != null) {
                    listener.onSaveComplete();
                    activity.onBackPressed();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_sticker, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {

        // Created before the load task starts so that task's onPreExecute can show it.
        progressDialog = LoadingDialog.createWithMessage(activity, getString(R.string.Please));

        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        view.findViewById(R.id.sticker_reset).setOnClickListener(this);
        view.findViewById(R.id.sticker_eraser).setOnClickListener(this);
        view.findViewById(R.id.sticker_editor).setOnClickListener(this);
        view.findViewById(R.id.sticker_glitch).setOnClickListener(this);
        view.findViewById(R.id.sticker_shape).setOnClickListener(this);
        view.findViewById(R.id.sticker_crop).setOnClickListener(this);

        stickerImage = view.findViewById(R.id.img_photo);
        container = view.findViewById(R.id.container_custom_sticker);
        parentLayout = view.findViewById(R.id.parent_custom_sticker);

        // Started after the three views are found, because the task's posted layout code uses
        // them.
        new LoadBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View originalButton = view.findViewById(R.id.btn_original);
        originalButton.setOnClickListener(this);
        // Show the original bitmap while pressed, the edited one on release or cancel
        originalButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(originalBitmap != null) {
                        Glide.with(activity)
                                .load(originalBitmap)
                                .into(stickerImage);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(stickerBitmap != null) {
                        Glide.with(activity)
                                .load(stickerBitmap)
                                .into(stickerImage);
                    }
                    break;
            }
            return false;
        });

        TextView applyButton = view.findViewById(R.id.tv_apply);
        TextView headerTitle = view.findViewById(R.id.tv_title);

        // Edit mode labels the button apply and titles the screen edit, while create mode uses
        // save and create.
        if(isEditMode) {
            applyButton.setText(R.string.apply);
            headerTitle.setText(R.string.edit_sticker);
        } else {
            applyButton.setText(R.string.save);
            headerTitle.setText(R.string.create_sticker);
        }

    }

    /**
     * Every tool result below, except onDismissed, goes through updateStickerView; onDismissed
     * does nothing, so the sticker is kept as it was.
     */
    @Override
    public void onImageResult(Bitmap bitmap) {
        updateStickerView(bitmap);
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onBitmapReady2(Bitmap bitmap) {
        updateStickerView(bitmap);
    }

    @Override
    public void onEraseResult(Bitmap bitmap) {
        updateStickerView(bitmap);
    }

    @Override
    public void onBitmapSaved(Bitmap bitmap) {
        updateStickerView(bitmap);
    }

    @Override
    public void onCropped2(Bitmap bitmap) {
        updateStickerView(bitmap);
    }
}
