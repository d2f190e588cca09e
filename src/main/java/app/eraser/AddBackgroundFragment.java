/*
 * Lets the user put a background behind a given image and export the result as one picture. The
 * given image sits in the upper touch view. A background comes from the gallery, the camera or a
 * pattern or gradient child panel; it is decoded into photoBitmap and shown in the lower view.
 * Saving draws both bitmaps through their views' current matrices into one bitmap and hands it to
 * SaveImageTask, whose callback opens the share screen. onStop, onResume and onSaved2 share
 * wasStopped and exportPending, so an export that finishes while the screen is stopped is shown on
 * return.
 */
package app.eraser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.collage.pip.BlankFragment;
import app.crop.SharePhotoFragment;
import app.files.BitmapLoader;
import app.files.EventTracker;
import app.files.FileUriUtils;
import app.files.RemoteAdConfig;
import app.pip.ui.BaseFragment;
import app.pip.ui.PermissionHelper;
import app.save.SaveImageTask;

import ads.ActionCounter;

import com.soltara.gallery.GalleryActivity;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.view.eraser.background.ImageViewTouch;
import com.soltara.photocollage.utils.text.CollageView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AddBackgroundFragment extends BaseFragment implements View.OnClickListener, PatternFragment.PatternListener, SaveImageTask.OnSavedListener {

    /**
     * Request codes for onActivityResult, where each has its own branch; a new image source needs
     * its own code and branch there.
     */
    public static final int REQUEST_PICK_IMAGE = 746;
    public static final int REQUEST_CAPTURE_IMAGE = 843;

    /**
     * Lower view showing photoBitmap; saveComposite uses its image matrix to place the background.
     */
    public ImageViewTouch backgroundImageView;
    /**
     * Upper view showing the given image; saveComposite uses its image matrix to place that image
     * over the background.
     */
    public ImageViewTouch touchImageView;
    public CollageView collageView;

    public Bitmap backgroundBitmap = null;  // image passed in, drawn over the background
    public Bitmap photoBitmap = null;      // chosen background image
    public Bitmap resultBitmap = null;     // result image after add background

    /**
     * Set in onStop and cleared in onResume; onSaved2 reads it to decide whether the share screen
     * can open now.
     */
    public boolean wasStopped = false;
    /**
     * True only while a finished export waits for onResume to open the share screen; exportedPath
     * holds that export's path.
     */
    public boolean exportPending = false;
    public String exportedPath = "";

    /**
     * The camera writes its photo to temp2.jpg in external storage, and the REQUEST_CAPTURE_IMAGE
     * branch of onActivityResult reads that same file, so the two names must stay equal. If no Uri
     * can be made for the file, an error shows and nothing starts.
     */
    private void launchCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
            Uri tempUri = FileUriUtils.toUri(file, activity);
            if (tempUri == null) {
                Log.d("faohfgaga", "===null");
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the gallery screen for one photo, with the list carrying a single null slot for it; the
     * choice comes back to onActivityResult under REQUEST_PICK_IMAGE.
     */
    private void openGallery() {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", 1);
        intent.putExtra("EXTRA_PHOTO_STYPE", 153);
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        photoModels.add(null);
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModels);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
        // Records the action with the remote full-ad timing value, as the share and editor
        // openings in this code also do.
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
    }

    /**
     * Builds the composite at collageView's size: the background first, then the given image on
     * top, each through its view's image matrix so the saved layout matches the screen. A missing
     * bitmap is left out, leaving that area transparent. collageView must already be laid out,
     * since a zero width or height makes Bitmap.createBitmap throw. The result is reported to
     * onSaved2.
     */
    private void saveComposite() {
        // The composite from an earlier save is freed before the field takes a new one.
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }

        // Create Paint
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // copy of the touch view's matrix, not used further
        Matrix matrix = new Matrix();
        matrix.set(touchImageView.getMatrix());

        // generate collage
        resultBitmap = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        if (photoBitmap != null) canvas.drawBitmap(photoBitmap, backgroundImageView.getImageViewMatrix(), paint);
        if (backgroundBitmap != null)
            canvas.drawBitmap(backgroundBitmap, touchImageView.getImageViewMatrix(), paint);

        // save bitmap
        SaveImageTask task = new SaveImageTask(activity, resultBitmap, true);
        task.setListener(this);
        task.execute();
    }

    //region Child Fragment
    private void popChildFragment(Fragment fragment) {
        // Both add methods name back stack entries by class name, so popping by that name with the
        // inclusive flag removes this fragment's entry along with any entries above it.
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = this.getChildFragmentManager();
        manager.popBackStack(backStateName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Replaces whatever is in the panel container; initViews uses it to start with the empty
     * BlankFragment, which handleBack treats as the base panel.
     */
    private void addChildFragment(Fragment fragment) {
        String tag = fragment.getClass().getName();
        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.myBackgroundFragment, fragment);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Wires the six buttons to onClick, finds the three views, shows the given image if there is
     * one and opens the panel with BlankFragment.
     */
    private void initViews(View view) {
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.btn_select).setOnClickListener(this);
        view.findViewById(R.id.btn_camera).setOnClickListener(this);
        view.findViewById(R.id.btn_pattern).setOnClickListener(this);
        view.findViewById(R.id.btn_gradient).setOnClickListener(this);
        backgroundImageView = view.findViewById(R.id.bg_image);
        touchImageView = view.findViewById(R.id.bg_touchImage);
        touchImageView.setLockTouch(false);
        collageView = view.findViewById(R.id.collageView);
        if (backgroundBitmap != null) touchImageView.setImageBitmap(backgroundBitmap);
        addChildFragment(new BlankFragment());
        EventTracker.logEvent("on_preview_eraser_add_background");
    }

    /**
     * Keeps a reference to the caller's bitmap rather than a copy, so onDestroyView leaves it
     * alone. A null or recycled bitmap leaves the field null and the upper view empty.
     */
    public static AddBackgroundFragment newInstance(Bitmap bitmap) {
        AddBackgroundFragment fragment = new AddBackgroundFragment();
        if (bitmap != null && !bitmap.isRecycled()) {
            fragment.backgroundBitmap = bitmap;
        }
        return fragment;
    }

    /**
     * Back from a pattern panel closes only that panel; from the empty panel or anything else, it
     * leaves this whole screen through the activity.
     */
    public void handleBack() {
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        Fragment f = childFragmentManager.findFragmentById(R.id.myBackgroundFragment);
        if (f instanceof BlankFragment) {
            ((FunctionActivity) activity).popCurrentFragment();
        } else if (f instanceof PatternFragment) {
            popChildFragment(f);
        } else {
            ((FunctionActivity) activity).popCurrentFragment();
        }
    }

    /**
     * Unlike addChildFragment, this adds on top of the current panel with slide animations, so
     * popping it brings back the panel underneath.
     */
    private void replaceChildFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        transaction.add(R.id.myBackgroundFragment, fragment);
        transaction.addToBackStack(backStateName);
        transaction.commit();
    }
    //endregion

    //region Listeners
    @Override
    public void onSaved2(String path) {
        // The path is stored and marked pending first. If the fragment is stopped, the flag stays
        // set and onResume opens the share screen later; otherwise the flag is cleared and the
        // screen opens now.
        this.exportedPath = path;
        this.exportPending = true;
        EventTracker.logEvent("on_eraser_exported_done");

        if (!wasStopped) {
            exportPending = false;
            ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(path));
            ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
        }
    }

    @Override
    public void onPatternSelected(String path) {
        // Loads a pattern or gradient from the app assets and scales it to the screen width while
        // keeping its aspect ratio. For example, a 500x750 asset on a 1080-pixel-wide screen gives
        // 750 / 500 * 1080 = 1620, so a 1080x1620 bitmap. A failed decode shows an error; an
        // IOException is only printed.
        try {
            // The old background is freed before the new one is decoded.
            if (photoBitmap != null && !photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                photoBitmap = null;
            }
            photoBitmap = BitmapFactory.decodeStream(getResources().getAssets().open(path));
            if (photoBitmap == null) {
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int scaledHeight = metrics.widthPixels;
            scaledHeight = (int) ((float) photoBitmap.getHeight() / (float) photoBitmap.getWidth() * scaledHeight);
            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, metrics.widthPixels, scaledHeight, true);
            backgroundImageView.setImageBitmap(photoBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick or capture, changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        // The screen size bounds both loads below through loadFit.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data == null) return;
            // The gallery returns its picks under this key; only the first photo's path is used.
            ArrayList<PhotoModel> photos = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            if (photos == null || photos.size() == 0) return;

            String filePath = photos.get(0).path;
            if (filePath == null) return;

            File file = new File(filePath);
            // A path that no longer points at a file shows an error instead of loading.
            if (!file.exists()) {
                Toast.makeText(activity, activity.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                return;
            }

            if (photoBitmap != null && !photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                photoBitmap = null;
            }

            photoBitmap = new BitmapLoader(activity).loadFit(filePath, metrics.widthPixels, metrics.heightPixels);
            if (photoBitmap == null) return;
            backgroundImageView.setImageBitmap(photoBitmap);
        } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
            // The result intent is not read here; the photo is taken from the temp file that
            // launchCamera passed as EXTRA_OUTPUT.
            try {
                if (photoBitmap != null && !photoBitmap.isRecycled()) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                Log.d("fauigfaiug", "000");
                File file = new File(Environment.getExternalStorageDirectory(), "temp2.jpg");
                if (!file.exists()) {
                    Log.d("fauigfaiug", "1111");
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                String filePath = file.getAbsolutePath();
                photoBitmap = new BitmapLoader(activity).loadFit(filePath, metrics.widthPixels, metrics.heightPixels);
                if (photoBitmap == null) {
                    Log.d("fauigfaiug", "2222");
                    Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                backgroundImageView.setImageBitmap(photoBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("fauigfaiug", "333");
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_save:
                saveComposite();
                break;

            case R.id.btn_select:
                openGallery();
                break;
            case R.id.btn_camera:
                // When the helper returns true, the camera starts at once; otherwise starting is
                // left to the callback passed in.
                if (PermissionHelper.requestCameraPermission(activity, granted -> launchCamera())) {
                    launchCamera();
                }
                break;
            case R.id.btn_pattern:
                // Both panels use PatternFragment: this button passes false and the gradient
                // button passes true. Picks from either come back through onPatternSelected.
                replaceChildFragment(PatternFragment.newInstance(false).setListener(this));
                break;
            case R.id.btn_gradient:
                replaceChildFragment(PatternFragment.newInstance(true).setListener(this));
                break;
        }
    }
    //endregion

    //region BaseFragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_add_background, parent, false);
    }

    @Override
    public void onDestroyView() {
        // Only the chosen background is recycled, since backgroundBitmap belongs to the caller.
        // The view and the field are then cleared so neither holds the recycled bitmap.
        if (photoBitmap != null && !photoBitmap.isRecycled()) photoBitmap.recycle();
        photoBitmap = null;
        backgroundImageView.setImageBitmap(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Opens the share screen for an export that finished while stopped, then resets both flags
        // for the next save.
        if (exportPending && wasStopped)
            ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(exportedPath));
        wasStopped = false;
        exportPending = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        // onSaved2 checks this flag to defer the share screen until onResume.
        wasStopped = true;
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
    //endregion
}
