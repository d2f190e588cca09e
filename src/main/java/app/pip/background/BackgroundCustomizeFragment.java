/*
 * Lets the user pick a photo from the gallery as the background, crop it to the frame size, and
 * then open the editor or blur tools on it. Control runs from openGalleryPicker to
 * onActivityResult, through a crop fragment, and back to onCropped. onCropped writes the photo
 * path and a non-colour type into the shared PipItem and hands a bitmap to the listener. The
 * editor and blur buttons act only while the PipItem's id is 0 or 1, and their icons switch
 * between pressed and normal to match. updateSettings refreshes the same views when the background
 * is changed elsewhere, so the view must be bound first.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.crop.CropInputFragment;
import app.files.BitmapLoader;
import app.files.RemoteAdConfig;
import app.pip.model.PipItem;
import app.pip.ui.BaseFragment;

import ads.ActionCounter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.gallery.GalleryActivity;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;

public class BackgroundCustomizeFragment extends BaseFragment implements CropInputFragment.OnCroppedListener {

    /**
     * Request code checked in onActivityResult to recognise the gallery result.
     */
    public static final int REQUEST_PICK_PHOTO = 847;

    /**
     * Shared with the caller through newInstance and mutated in place by onCropped.
     */
    public PipItem settings;
    /**
     * Bitmap shown in the pick-photo slot; set by newInstance, updateSettings or onCropped.
     */
    public Bitmap photoBitmap = null;
    /**
     * Target size passed to the loader and to the crop fragment, so the cropped photo matches the
     * frame.
     */
    public int frameWidth;
    public int frameHeight;
    /**
     * Set from the gallery result before cropping starts; onCropped stores it as the PipItem's
     * name.
     */
    public String photoPath;
    public ImageView pickPhotoView;
    public ImageView editorBackgroundView;
    public ImageView blurBackgroundView;
    public OnCustomizeListener listener = null;

    public interface OnCustomizeListener {
        void onEditorSelected();

        void onBlurSelected();

        void onBackgroundChanged(PipItem settings, Bitmap photoBitmap);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCropped(Bitmap bitmap) {
        // A null crop leaves the settings and the views untouched.
        if (bitmap == null) return;
        // Two separate copies are made: one is kept and displayed here, and the other goes to the
        // listener. Whatever the listener does to its bitmap therefore leaves the preview alone.
        photoBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        final Bitmap temp = bitmap.copy(Bitmap.Config.ARGB_8888,true);
        settings.setName(photoPath);
        // Writes id 0, type 123456 and the photo path as name; id 0 is one of the two ids for
        // which the editor and blur buttons respond.
        settings.setId(0);
        settings.setType(123456);
        editorBackgroundView.setImageResource(R.drawable.ic_editor_press);
        blurBackgroundView.setImageResource(R.drawable.ic_blur_press);
        // Both Glide caches are bypassed, so each new crop is loaded afresh rather than served
        // from a cache.
        Glide.with(activity)
                .load(photoBitmap)
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_photo_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                )
                .into(pickPhotoView);
        settings.setOrder(0);
        if (listener != null) {
            listener.onBackgroundChanged(settings, temp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this fragment's own request, with data, is handled; any
        // other result is ignored silently.
        if (requestCode == REQUEST_PICK_PHOTO &&
                data != null &&
                resultCode == Activity.RESULT_OK) {
            ArrayList<PhotoModel> resultPhotos =
                    data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            if (resultPhotos != null && resultPhotos.size() != 0) {
                // Only the first chosen photo is used, in line with the one-photo limit sent by
                // openGalleryPicker.
                String photoPath = resultPhotos.get(0).path;
                if (photoPath == null) return;
                // A path to a file that no longer exists shows an error toast and stops before
                // anything is loaded.
                if (!new File(photoPath).exists()) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Crop photo
                BitmapLoader imageLoader = new BitmapLoader(this.activity);
                // Loads the photo scaled to fit frameWidth by frameHeight; a failed load ends
                // quietly, with no toast.
                Bitmap photoCopy = imageLoader.loadFit(photoPath, frameWidth, frameHeight);
                if (photoCopy == null) return;
                // Saved now because onCropped later reads this field, not the gallery result. The
                // host activity must be a FunctionActivity for the crop fragment to be shown, and
                // this fragment is registered as its listener.
                this.photoPath = photoPath;
                ((FunctionActivity) activity).showFragmentWithAnim(
                        CropInputFragment.newInstance(photoCopy, frameWidth, frameHeight, false)
                                .setListener(this));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_background_customize, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @SuppressLint("SetTextI18n")
    private void bindViews(View view) {
        pickPhotoView = view.findViewById(R.id.img_pick_photo);
        editorBackgroundView = view.findViewById(R.id.img_editor_background);
        blurBackgroundView = view.findViewById(R.id.img_blur_background);
        View btnEditor = view.findViewById(R.id.btn_edit_background);
        View btnBlur = view.findViewById(R.id.btn_blur_background);
        // Without settings the icons keep their layout defaults, but the click handlers below
        // still read settings, so it must be set before any tap.
        if (settings != null) {
            photoPath = settings.getName();
            // Ids 0 and 1 are the cases the editor and blur buttons accept, and the pressed icons
            // show that state.
            if (settings.getId() == 0 || settings.getId() == 1) {
                // With no bitmap the slot keeps the image from its layout.
                if (photoBitmap != null) {
                    Glide.with(activity).load(photoBitmap).apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.ic_photo_default)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                            .into(pickPhotoView);
                }
                editorBackgroundView.setImageResource(R.drawable.ic_editor_press);
                blurBackgroundView.setImageResource(R.drawable.ic_blur_press);
            } else {
                editorBackgroundView.setImageResource(R.drawable.ic_editor_normal);
                blurBackgroundView.setImageResource(R.drawable.ic_blur_normal);
            }
        }

        pickPhotoView.setOnClickListener(v -> openGalleryPicker());
        // The tap is forwarded to the listener only for ids 0 and 1; for any other background it
        // does nothing.
        btnEditor.setOnClickListener(v -> {
            if (listener == null) return;
            if (settings.getId() == 0 || settings.getId() == 1) {
                listener.onEditorSelected();
            }
        });
        btnBlur.setOnClickListener(v -> {
            if (listener == null) return;
            if (settings.getId() == 0 || settings.getId() == 1) {
                listener.onBlurSelected();
            }
        });
    }

    private void openGalleryPicker() {
        Intent galleryIntent = new Intent(activity, GalleryActivity.class);
        // Asks the gallery for exactly one photo and passes a one-element list holding null as the
        // prior selection.
        galleryIntent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        galleryIntent.putExtra("EXTRA_NUM_OF_PHOTOS", 1);
        galleryIntent.putExtra("EXTRA_PHOTO_STYPE", 8);
        ArrayList<PhotoModel> previousSelectedPhotos = new ArrayList<>();
        previousSelectedPhotos.add(null);
        galleryIntent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST",
                previousSelectedPhotos);
        startActivityForResult(galleryIntent, REQUEST_PICK_PHOTO);
        // Each gallery open is recorded with ActionCounter, using the value RemoteAdConfig
        // returns, cast to int.
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
    }

    /**
     * Stores the PipItem and the bitmap by reference; the frame size set here is used later by the
     * loader and the crop fragment.
     */
    public static BackgroundCustomizeFragment newInstance(PipItem settings,
                                                          int frameWidth,
                                                          int frameHeight,
                                                          Bitmap bitmap) {
        BackgroundCustomizeFragment fragment = new BackgroundCustomizeFragment();
        fragment.settings = settings;
        fragment.frameWidth = frameWidth;
        fragment.frameHeight = frameHeight;
        fragment.photoBitmap = bitmap;
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    public void updateSettings(PipItem settings, Bitmap bitmap) {
        // Keeps a copy of the incoming settings, so later crops change this copy and not the
        // caller's object.
        this.settings = new PipItem(settings.getId(), settings.getName(),
                settings.getType(), settings.getOrder());
        if (settings.getId() == 0 || settings.getId() == 1) {
            // A recycled bitmap falls back to the placeholder just like a null one, and in that
            // case the previous photoBitmap is kept.
            if (bitmap != null && !bitmap.isRecycled()) {
                this.photoBitmap = bitmap;
                Glide.with(activity).load(photoBitmap).apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_photo_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                        .into(pickPhotoView);
            } else {
                Glide.with(activity).load(R.drawable.ic_photo_default).into(pickPhotoView);
            }
            editorBackgroundView.setImageResource(R.drawable.ic_editor_press);
            blurBackgroundView.setImageResource(R.drawable.ic_blur_press);
        } else {
            // Any id other than 0 or 1 resets the slot to the placeholder and shows the tools as
            // unavailable.
            Glide.with(activity).load(R.drawable.ic_photo_default).into(pickPhotoView);
            editorBackgroundView.setImageResource(R.drawable.ic_editor_normal);
            blurBackgroundView.setImageResource(R.drawable.ic_blur_normal);
        }
    }

    public BackgroundCustomizeFragment setListener(OnCustomizeListener listener) {
        this.listener = listener;
        return this;
    }
}
