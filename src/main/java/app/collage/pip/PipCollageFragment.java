/*
 * Runs a square photo collage screen in one of two modes: PiP, with a blurred background layer
 * behind the collage, and frame mode, with a plain black backdrop. It also takes the callbacks of
 * every edit panel and applies them to a single CollageView. The photos list is kept index-aligned
 * with the collage cells and is pushed into CollageView through loadPhotos. When a frame changes,
 * that list is reconciled against the frame's cell count, and trimmed photos are parked in
 * removedPhotos. Tool panels are child fragments stacked in one container; they open through
 * addFragment and close by popping their class-name back-stack entry. Saving exports the collage,
 * blends it over the background in PiP mode, writes it with SaveImageTask and then opens the share
 * screen, waiting for onResume if the fragment was stopped meanwhile.
 */
package app.collage.pip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ads.ActionCounter;
import app.photo.common.device.DeviceUtils;
import app.core.utils.ScreenUtils;
import app.pip.ui.BaseFragment;
import app.photo.core.utils.item.TextItem;

import app.crop.CropRatioFragment;
import app.crop.SharePhotoFragment;
import app.eraser.EraserFragment;
import app.files.BitmapCropper;
import app.files.BitmapLoader;
import app.files.BlurUtils;
import app.files.ConfirmDialog;
import app.files.EventTracker;
import app.files.ExitDialog;
import app.files.FrameLoader;
import app.files.Logger;
import app.files.RemoteAdConfig;
import app.glitch.GlitchFxFragment;
import app.mirror.ui.PhotoEditorFragment;
import app.pip.background.BlurFragment;
import app.pip.background.PipBackgroundFragment;
import app.pip.model.FlagItem;
import app.pip.model.PipItem;
import app.save.SaveImageTask;
import app.sticker.ui.EditStickerFragment;
import app.sticker.ui.StickerFragment;
import app.text.style.InputTextFragment;
import app.text.style.TextStyleFragment;

import collage.engine.core.listener.OnPhotoActionListener;
import collage.engine.core.photo.list.PhotoViewList;
import collage.engine.core.photo.view.PhotoView;
import collage.engine.core.sticker.Sticker;
import collage.engine.core.sticker.image.BitmapSticker;
import collage.engine.core.sticker.text.TextSticker;
import collage.engine.core.utils.bitmap.BitmapUtils;

import com.soltara.gallery.GalleryActivity;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.lib.collageview.CollageView;
import com.lib.collageview.helpers.svg.SVGItem;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each child panel and the CollageView report back to this one object. The panels get it through
 * their setListener, setCallback or setActions calls when they are created here.
 */
public class PipCollageFragment extends BaseFragment implements View.OnClickListener, OnPhotoActionListener,
        CollageView.OnCollageListener, FrameTabsFragment.FrameTabsListener,
        PipBackgroundFragment.PipCallback, SaveImageTask.OnSavedListener,
        StickerFragment.StickerSelectListener,
        EditStickerFragment.EditStickerListener,
        EditToolbarFragment.EditActions,
        EraserFragment.EraseListener,
        PhotoEditorFragment.OnImageResultListener,
        GlitchFxFragment.OnBitmapListener,
        InputTextFragment.OnSubmitListener,
        TextStyleFragment.TextStyleListener,
        ExitDialog.ExitListener,CropRatioFragment.OnCroppedListener, BlurFragment.BlurStrengthCallback {


    /**
     * Holds one photo per collage cell, in the same order as CollageView's photo views; null marks
     * an empty cell. syncPhotoList resizes it to the frame's cell count and openGallery pads it
     * with nulls. onPhotosSwapped, onDelete and applyChangedPhotos keep it aligned with the cells.
     */
    public ArrayList<PhotoModel> photos = new ArrayList<>();
    /**
     * Holds photos cut from the end of photos when a frame with fewer cells was applied.
     * syncPhotoList takes them back from the end of this list when a larger frame is chosen, so
     * they return in their old order.
     */
    public ArrayList<PhotoModel> removedPhotos = new ArrayList<>();

    public FrameModel frameModel = null;
    /**
     * Side length in pixels of the square collage, set once the container is laid out in
     * bindViews. It stays zero until then, which refreshCollage checks on the restore path.
     */
    public int collageWidth = 0;
    public int collageHeight = 0;
    /**
     * True only when the view is rebuilt from saved state. In that case refreshCollage loads
     * photos only if the collage size is already known.
     */
    public boolean restoreFromSaveState = false;
    /**
     * Set by onSelectionCleared. The next openFrameEditor call, or the next tool 306 request, is
     * then swallowed once and only clears the selection.
     */
    public boolean editToolbarNeedReload = false;

    /**
     * True selects PiP mode: a background layer, the pip label and icon, and background loading.
     * False selects frame mode: a black collage background and no background layer.
     */
    public boolean isPipMode = true;

    /**
     * wasStopped is true between onStop and the next onResume. pendingResume together with
     * savedFilePath records a finished save whose share screen has to wait for onResume.
     */
    public boolean wasStopped = false;
    public boolean pendingResume = false;
    public String savedFilePath = "";
    /**
     * Set while GalleryActivity is open, so repeated taps start only one gallery. onActivityResult
     * clears it whatever the result.
     */
    public boolean isGalleryOpening = false;
    /**
     * Set by onPhotosSwapped so that openFrameEditor drops the single frame-editor request that
     * follows a swap.
     */
    public boolean ignoreRefresh = false;
    public CollageView collageView;
    public ImageView backgroundImage;
    /**
     * In the photo branch of LoadBackgroundTask, this holds the blurred background, and blurBitmap
     * and blurBitmapCopy are copies taken before the blur. In the asset-pattern branch all three
     * hold the same unblurred image. The two copies are handed to PipBackgroundFragment.
     */
    public Bitmap backgroundBitmap;
    public Bitmap blurBitmap;
    public Bitmap blurBitmapCopy;
    /**
     * Holds the current background choice. When its id is 3, getType() is used as a colour int, as
     * onCancel does, and onSettingsChanged uses an item's getType() as a colour too. It stays null
     * until LoadBackgroundTask finishes or applyBackground builds a default.
     */
    public PipItem backgroundConfig;

    /**
     * The caller's list is stored by reference, not copied, so edits made here also change the
     * caller's list. The mode and the photos are set as plain fields rather than through fragment
     * arguments.
     */
    public static PipCollageFragment newInstance(ArrayList<PhotoModel> photos, boolean isPipMode) {
        PipCollageFragment fragment = new PipCollageFragment();
        fragment.photos = photos;
        fragment.isPipMode = isPipMode;
        return fragment;

    }

    /**
     * Drops the current sticker or cell selection, repaints, and sets the current index to -1.
     * Panels call this after they close so that no item stays highlighted.
     */
    private void clearStickerSelection() {
        if (collageView == null) {
            return;
        }
        collageView.clearSelection();
        collageView.invalidate();
        collageView.setCurrentIndex(-1);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // A tap on the area around the collage closes the sticker-scale panel and the toolbar
        // panel, whichever of them is showing.
        switch (view.getId()) {
            case R.id.parent_collage_view:

                // popBackStack is queued rather than run at once, so popping inside the loop does
                // not alter the fragment list being walked.
                List<Fragment> items = getChildFragmentManager().getFragments();
                for (Fragment item : items) {
                    if (item != null) {
                        if (item instanceof EditStickerFragment && item.isAdded()) {
                            removeFragment(item);
                            clearStickerSelection();
                        }
                        if (item instanceof EditToolbarFragment && item.isAdded()) {
                            removeFragment(item);
                            clearStickerSelection();
                        }
                    }
                }

                break;
            case R.id.tv_back:
                handleBackPress();
                break;
            case R.id.tv_save:
                onSaveClicked();
                break;
            case R.id.collage_pip:
                openPipEditor();
                break;
            case R.id.collage_background:
                applyBackground();
                break;
            case R.id.collage_add:
                // Opens the gallery at the first cell whose view has no photo. If every cell is
                // filled, index 0 is used.
                int firstIndex = 0;
                // onDelete keeps an empty bitmap in a cleared cell and sets its photo id to -1, so
                // the id has to be checked as well as the bitmap.
                PhotoViewList list = collageView.getPhotoViewList();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        PhotoView item = list.get(i);
                        if (item.getBitmap() == null || item.getPhotoId() < 0) {
                            firstIndex = i;
                            break;
                        }
                    }
                }


                openGallery(firstIndex);
                break;
            case R.id.collage_sticker:
                addFragment(new StickerFragment().setListener(this));
                break;
            case R.id.collage_text:
                // Text entry opens in the activity's own container, not in the panel container
                // here. Its result comes back to onSubmit with stickerIndex -1, which creates a
                // new text sticker.
                FunctionActivity activity = ((FunctionActivity) this.activity);
                activity.addFragment(InputTextFragment.newInstance("", -1, null, false).setOnSubmitListener(this));
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pip_collage, container, false);
    }

    /**
     * Bitmaps are recycled and the collage view is released before the view goes. photos and
     * removedPhotos become null, which is why loadPhotosIntoCollage and LoadBackgroundTask check
     * photos for null.
     */
    @Override
    public void onDestroyView() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        if (blurBitmapCopy != null && !blurBitmapCopy.isRecycled()) {
            blurBitmapCopy.recycle();
        }
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        if (collageView != null) {
            collageView.release();
            collageView = null;
        }
        if (frameModel != null) {
            frameModel = null;
        }
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        if (removedPhotos != null) {
            removedPhotos.clear();
            removedPhotos = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The marker written by onSaveInstanceState exists only in a restored bundle, so the flag
        // is true only when the view is being rebuilt.
        if (savedInstanceState != null) {
            restoreFromSaveState = savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_CHECK, false);
        }
        bindViews(view);
    }

    @Override
    public void onResume() {
        // A save that finished while the fragment was stopped left pendingResume true in onSaved2,
        // so its share screen is shown now. Both flags are reset on every resume.
        if (pendingResume && wasStopped) {
            ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(savedFilePath));
        }
        wasStopped = false;
        pendingResume = false;
        super.onResume();

    }

    @Override
    public void onStop() {
        wasStopped = true;

        super.onStop();
    }

    public static final String KEY_SAVE_INSTANCE_CHECK = "KEY_BUNDLE_CHECK_SAVE_INSTANCE";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the fact that state was saved is stored here; no collage data goes into the bundle.
        outState.putBoolean(KEY_SAVE_INSTANCE_CHECK, true);
    }

    private void bindViews(View view) {
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
        view.findViewById(R.id.collage_pip).setOnClickListener(this);
        view.findViewById(R.id.collage_background).setOnClickListener(this);
        view.findViewById(R.id.collage_sticker).setOnClickListener(this);
        view.findViewById(R.id.collage_text).setOnClickListener(this);
        view.findViewById(R.id.collage_add).setOnClickListener(this);
        view.findViewById(R.id.parent_collage_view).setOnClickListener(this);
        collageView = view.findViewById(R.id.collageView);

        RelativeLayout parent = view.findViewById(R.id.parent_pip_collage);
        FrameLayout relativeLayout = view.findViewById(R.id.layout_container_collage);
        backgroundImage = view.findViewById(R.id.img_background);
        // The background layer is shown only in PiP mode, and the label and icon switch with the
        // mode.
        view.findViewById(R.id.layout_background).setVisibility(isPipMode ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_pip)).setText(getString(isPipMode ? R.string.pip : R.string.frame));
        ((ImageView) view.findViewById(R.id.img_pip)).setImageResource(isPipMode ? R.drawable.ic_pip : R.drawable.ic_3d_collage);


        // post runs after the layout pass, so the container already has its measured size. Photo
        // loading and background loading both wait for it here.
        parent.post(() -> {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            int width = relativeLayout.getWidth();
            int height = relativeLayout.getHeight();

            // The collage is a square fitting the shorter side of the container
            if ((width * 1.0f) / height > 1.0f) {
                // For example, a 1440x1080 container gives a 1080x1080 collage and a 1080x1500
                // container gives 1080x1080. A zero height with a positive width makes the ratio
                // infinite, so both sides become that zero height.
                collageHeight = height;
                collageWidth = height;
            } else {
                collageWidth = width;
                collageHeight = width;
            }

            // A missing collage view or missing layout params only prints a stack trace, and the
            // loads below still run.
            try {
                ViewGroup.LayoutParams layoutParams = collageView.getLayoutParams();
                layoutParams.width = collageWidth;
                layoutParams.height = collageHeight;
                collageView.setLayoutParams(layoutParams);
                collageView.invalidate();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Order matters. The frame is chosen and the photos are loaded only after collageWidth
            // and collageHeight are set. resizeCollageView then sizes the background layer and
            // starts the background task with the same size.
            loadPhotosIntoCollage();
            resizeCollageView();
        });
        // BlankFragment forms the bottom of the panel back stack. handleBackPress treats it as the
        // state with no panel open and asks whether to exit.
        Fragment fragment = new BlankFragment();
        showFragment(fragment);

        if (isPipMode) {
            EventTracker.logEvent("on_preview_pip");
        } else {
            EventTracker.logEvent("on_preview_3d");
        }
    }

    private void showFragment(Fragment fragment) {
        // The class name becomes the back-stack entry name, which removeFragment later uses to pop
        // the panel.
        final String tag = fragment.getClass().getName();
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        // Replace removes whatever panel sits in the container; addFragment instead stacks a panel
        // over it.
        transaction.replace(R.id.myCollageFragment, fragment);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    private void addFragment(Fragment fragment) {
        final String tag = fragment.getClass().getName();
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        // The panel below stays added under the new one until the new one is popped.
        transaction.add(R.id.myCollageFragment, fragment);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    private void removeFragment(Fragment fragment) {
        final String tag = fragment.getClass().getName();
        // Pops back to the newest entry with this class name, inclusive, so that panel and any
        // panel added above it close together. If no entry has the name, nothing is popped.
        getChildFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void showCollageDialog() {
        try {
            // ExitDialog reports a confirmed exit through onExit. If showing the dialog throws,
            // the activity is finished at once.
            FragmentManager manager = activity.getSupportFragmentManager();
            ExitDialog.newInstance(this).show(manager, ExitDialog.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    private void openFrameEditor() {
        // A swap just happened (see onPhotosSwapped), so this single request is dropped and the
        // flag is reset.
        if (ignoreRefresh) {
            ignoreRefresh = false;
            return;
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        // The toolbar is already on top, so nothing is added again.
        if (currentFragment instanceof EditToolbarFragment) {
            if (currentFragment.isAdded()) {
                return;
            }
        }
        // A selection was cleared just before (see onSelectionCleared), so this request only
        // clears the selection, once.
        if (editToolbarNeedReload) {
            editToolbarNeedReload = false;
            clearStickerSelection();
            return;
        }

        // Other panels are closed first so that the toolbar is the only editor stacked in the
        // container.
        popEditorFragments();
        addFragment(new EditToolbarFragment().setActions(this));


    }

    private void popEditorFragments() {
        List<Fragment> items = getChildFragmentManager().getFragments();

        for (Fragment item : items) {
            if (item != null) {
                if (item instanceof BlurFragment) {
                    // Two entries are popped synchronously without checking which they are. When
                    // the blur panel was opened from the background panel, these are the top two
                    // entries.
                    getChildFragmentManager().popBackStackImmediate();
                    getChildFragmentManager().popBackStackImmediate();
                }
                if (item instanceof FrameTabsFragment && item.isAdded()) {
                    removeFragment(item);
                }
                if (item instanceof PipBackgroundFragment && item.isAdded()) {
                    ((PipBackgroundFragment) item).notifyAccept();
                }
                if (item instanceof StickerFragment && item.isAdded()) {
                    removeFragment(item);
                }
                if (item instanceof EditStickerFragment && item.isAdded()) {
                    removeFragment(item);
                }
                if (item instanceof TextStyleFragment && item.isAdded()) {
                    removeFragment(item);
                }
                if (item instanceof EditToolbarFragment && item.isAdded()) {
                    removeFragment(item);
                }
            }

        }
    }

    private void openPipEditor() {
        addFragment(FrameTabsFragment.newInstance(frameModel, isPipMode)
                .setListener(this));
    }

    private void applyBackground() {
        // If LoadBackgroundTask has not yet produced a config, a default is built from the first
        // photo's path. With no photos, no panel opens.
        if (backgroundConfig == null) {
            if (photos == null || photos.size() == 0) {
                return;
            }
            backgroundConfig = new PipItem(0, photos.get(0).path, 123456, 0);
        }
        // The panel gets the current bitmaps and the collage size. Its choices come back through
        // onBackgroundSelected, onApply, onCancel and the bitmap callbacks.
        addFragment(PipBackgroundFragment.newInstance(backgroundConfig, backgroundBitmap, blurBitmap, blurBitmapCopy,
                collageWidth, collageHeight).setCallback(this));
    }

    private void openStickerEditor() {
        if (collageView == null) {
            return;
        }
        Sticker sticker = collageView.getCurrentSticker();
        if (sticker == null) {
            return;
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        // If the scale panel is already on top, only its slider is moved to the newly selected
        // sticker's scale.
        if (currentFragment instanceof EditStickerFragment) {
            if (currentFragment.isAdded()) {
                ((EditStickerFragment) currentFragment)
                        .setProgress(sticker.getScaleValue());
                return;
            }
        }
        popEditorFragments();
        addFragment(EditStickerFragment.newInstance(sticker.getScaleValue()).setListener(this));

    }

    private void openTextStyleEditor() {
        Sticker item = collageView.getCurrentSticker();

        // These defaults are sent to the style panel when the selection is not a text sticker.
        int styleId = 0;
        int size = 0;
        int color = -1;
        if (item instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) item;
            styleId = textSticker.getStyleId();
            size = textSticker.getTextSize();
            color = textSticker.getTextColor();
            Logger.log("faaohafifa=="+color);
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        // If the style panel is already showing, it is updated in place instead of being re-added.
        if (currentFragment instanceof TextStyleFragment) {
            if (currentFragment.isAdded()) {
                ((TextStyleFragment) currentFragment)
                        .updateStyle(size, styleId, color);
                return;
            }
        }

        popEditorFragments();
        addFragment(TextStyleFragment.newInstance(size, styleId, color)
                .setListener(this));
    }

    @Override
    public void onToolSelected(int toolId) {
        // Tool ids come from CollageView: 258 opens the sticker editor, -1 closes the
        // panels, 290 opens the frame editor, and 306 replaces the selected photo.
        if (toolId == 258) {
            openStickerEditor();
        } else if (toolId == -1) {
            popEditorFragments();
            clearStickerSelection();
        } else if (toolId == 290) {
            openFrameEditor();
        } else {
            if (toolId == 306) {
                // Tool 306 acts only when a cell is selected.
                int selectedIndex = collageView.getPhotoViewList().getSelectedIndex();
                if (selectedIndex < 0) return;


                popEditorFragments();
                // After the panels close, a selection that was cleared just before turns this
                // request into a one-time clear of the selection.
                if (editToolbarNeedReload) {
                    editToolbarNeedReload = false;
                    clearStickerSelection();
                    return;
                }
                openGallery(selectedIndex);
            }
        }
    }

    @Override
    public void onSelectionCleared(int index) {
        // The flag is set first, so the toolbar or replace request that CollageView sends right
        // after the clear is swallowed.
        editToolbarNeedReload = true;
        popEditorFragments();
        clearStickerSelection();
    }

    @Override
    public void onTextStickerSelected(int index) {
        // onSubmit sets isStickerAdded when it creates a text sticker. The first text-sticker
        // selection after that only clears the selection instead of opening the style panel.
        if (isStickerAdded) {
            isStickerAdded = false;
            clearStickerSelection();
            return;
        }
        openTextStyleEditor();
    }

    @Override
    public void onStickerSizeChanged(int progress) {
        if (collageView == null) {
            return;
        }
        if (collageView.getStickerViewList().getSelectedIndex() != -1) {
            final Sticker selectedSticker = collageView.getCurrentSticker();
            if (selectedSticker == null) {
                return;
            }
            // The slider value is offset by 20: progress 0 gives scale 20 and progress 80 gives
            // scale 100.
            selectedSticker.setScaleValue(progress + 20);
        }
    }

    /**
     * This and the other rotate, zoom, move and flip handlers below act only on the current
     * sticker. They do nothing when the collage view is gone or no sticker is selected.
     */
    @Override
    public void rotateRight() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.rotateRight();
    }

    @Override
    public void zoomIn() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.zoomIn();
    }

    @Override
    public void zoomOut() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.zoomOut();
    }

    @Override
    public void moveLeft() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.moveLeft();
    }

    @Override
    public void moveRight() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.moveRight();
    }

    @Override
    public void rotateLeft() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.rotateLeft();
    }

    @Override
    public void moveUp() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.moveUp();
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void moveDown() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.moveDown();
    }

    public void onFlip() {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker == null) {
            return;
        }
        currentSticker.flip();
    }

    /**
     * The request reaches the sticker panel only when it is the panel on top of the container.
     */
    public void setPhotoOpacity(int opacity) {
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof StickerFragment) {
            if (currentFragment.isAdded()) {
                ((StickerFragment) currentFragment).reloadPage(opacity);
            }
        }
    }

    public void setPhotoFilter(int index) {
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof StickerFragment) {
            if (currentFragment.isAdded()) {
                ((StickerFragment) currentFragment).refreshPage(index);
            }
        }
    }


    private void openGallery(int indexPhoto) {
        // A second open request is ignored while the gallery is already showing.
        if (isGalleryOpening) return;
        // An empty list loads no frame; until one is picked there is no cell to fill.
        if (frameModel == null) return;
        Intent intent = new Intent(activity, GalleryActivity.class);
        int numberOfPhoto = frameModel.getFrameCount();
        // The index must address a cell of the current frame; for a 2-cell frame only 0 and 1 open
        // the gallery.
        if (indexPhoto >= numberOfPhoto || indexPhoto < 0) {
            return;
        }
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", indexPhoto);
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", numberOfPhoto);
        // An empty list is padded with nulls up to the cell count, so the gallery receives one
        // slot per cell.
        if (photos.isEmpty()) {
            addEmptyPhotos(numberOfPhoto);
        }
        // The gallery receives the live list, and applyChangedPhotos later compares it entry by
        // entry with the list that comes back.
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photos);

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof EditToolbarFragment) {
            if (currentFragment.isAdded()) {
                removeFragment(currentFragment);
            }
        }
        // The cell is picked for the gallery, so the next tap on it selects it again.
        clearStickerSelection();


        isGalleryOpening = true;
        // The result arrives in onActivityResult under REQUEST_CODE_GALLERY. The action counter is
        // updated after the gallery starts.
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
    }


    private void loadPhotosIntoCollage() {

        if (photos == null) return;
        if (photos.size() == 0) {
            return;
        }
        int size = photos.size();
        // Only non-null entries count toward the frame choice. For example, [A, null, B] picks a
        // frame for 2 photos.
        int count = 0;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i) != null) {
                count++;
            }
        }
        frameModel = FrameLoader.createFrameModel(activity, count, isPipMode);
        if (collageView != null) {
            // reset clears the old layout first. applyFrameModel then calls syncPhotoList, which
            // brings photos to the frame's cell count before refreshCollage loads every cell.
            collageView.setOnPhotoActionListener(this);
            collageView.reset();
            applyFrameModel();
            collageView.setOnCollageListener((CollageView.OnCollageListener) this);
            refreshCollage();
            collageView.invalidate();
        }

    }

    private void refreshCollage() {
        // Cell ids are the list indices, and empty slots send a null path. For example, [A, null]
        // gives ids [0, 1] and paths [A's path, null].
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            PhotoModel item = photos.get(i);
            int id = i;
            ids.add(id);
            String path = item != null ? item.path : null;
            paths.add(path);
        }

        // On the restore path the load is posted only if the view exists and the collage size is
        // already known.
        if (restoreFromSaveState) {
            final Handler handler = new Handler();
            if (collageView != null && collageWidth > 0) {
                handler.postDelayed(() -> {
                    collageView.loadPhotos(ids, paths, collageWidth, collageHeight);
                }, 100);
            }
        } else {
            final Handler handler = new Handler();
            // This path runs from inside the post in bindViews, after the size was set, and it
            // loads all cells after 100 ms.
            handler.postDelayed(() -> {
                collageView.loadPhotos(ids, paths, collageWidth, collageHeight);
            }, 100);
        }
        if (collageView != null) {
            // The collage is made transparent so that the background image behind it shows
            // through.
            collageView.setBackgroundColor(Color.TRANSPARENT);
            collageView.invalidate();
        }
    }

    @Override
    public void setStickerAlphaValue(int alpha) {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setAlphaValue(alpha);
        }
    }

    @Override
    public void setStickerBorder(int borderWidth) {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setBorderWidth(borderWidth);
        }
    }

    @Override
    public void setStickerTypeface(Typeface typeface) {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setTypeface(typeface);
        }
    }

    @Override
    public void setZoomLevel(int zoom) {
        if (collageView == null) {
            return;
        }
        Sticker currentSticker = collageView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setZoomLevel(zoom);
        }
    }

    @Override
    public void setStickerImage(final String path) {
        if (collageView == null) {
            return;
        }
        final Sticker currentSticker = collageView.getCurrentSticker();
        // The texture is loaded from assets before the type check, so it is loaded even when the
        // selection is not a text sticker.
        final Bitmap bitmap = BitmapUtils.loadFromAssets(activity, path);
        if (currentSticker instanceof TextSticker) {
            final TextSticker textSticker = (TextSticker) currentSticker;
            textSticker.setTextureBitmap(bitmap);
            textSticker.applyTexture();
        }
    }

    public void setStickerBackground(int color) {

    }

    @Override
    public void onIndexSelected(int index) {

    }

    public void handleBackPress() {
        // The back press goes to whichever panel is on top. The frame and background panels are
        // asked to finish themselves, and the sticker, toolbar and style panels are popped with
        // the selection cleared.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (fragment instanceof BlankFragment) {
            showCollageDialog();
        } else if (fragment instanceof FrameTabsFragment) {
            ((FrameTabsFragment) fragment).notifyListener();
        } else if (fragment instanceof PipBackgroundFragment) {
            ((PipBackgroundFragment) fragment).notifyCancel();
        } else if (fragment instanceof StickerFragment) {
            removeFragment(fragment);
            clearStickerSelection();
        } else if (fragment instanceof EditStickerFragment) {
            removeFragment(fragment);
            clearStickerSelection();
        } else if (fragment instanceof EditToolbarFragment) {
            removeFragment(fragment);
            clearStickerSelection();
        } else if (fragment instanceof TextStyleFragment) {
            removeFragment(fragment);
            clearStickerSelection();
        } else if (fragment instanceof BlurFragment) {
            // The blur panel is popped without clearing the selection.
            removeFragment(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for every result, including a cancel, so the gallery can be opened
        // again.
        isGalleryOpening = false;
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                applyChangedPhotos(data);
                break;
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class LoadBackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... params) {
            if (photos == null) return null;
            if (photos.size() == 0) return null;
            if (!isPipMode) return null;
            int width = collageWidth;
            int height = collageHeight;


            Logger.log("faohfafhafafaiof==="+photos.get(0).path);
            BitmapLoader loader = new BitmapLoader(activity);
            // The first photo is decoded to fit the collage size.
            Bitmap bitmap = loader.loadFit(photos.get(0).path, width, height);

            if (bitmap == null) {
                // If the photo cannot be decoded, a bundled pattern is used. All three bitmaps
                // then start as that same unblurred image.
                try {
                    InputStream inputStream = getResources().getAssets().open("background/pattern/1.jpg");
                    backgroundBitmap = BitmapFactory.decodeStream(inputStream);
                    blurBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    blurBitmapCopy = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The decoded photo is centre-cropped to the collage size.
                backgroundBitmap = BitmapCropper.getInstance().centerCrop(bitmap, collageWidth, collageHeight);
                int previewW = backgroundBitmap.getWidth();
                int previewH = backgroundBitmap.getHeight();
                // Keep the background preview within 400px on its longer side
                if (previewW > 400 || previewH > 400) {
                    // Width is checked first. For example, 800x600 becomes 400x300, and only when
                    // the width is 400 or less is the height capped, so 300x900 becomes 133x400.
                    if (previewW > 400) {
                        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, 400, (int) ((400f / previewW) * previewH), true);
                    } else {
                        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, (int) ((400f / previewH) * previewW), 400, true);
                    }
                }
                // The copies are taken before blurring, so the background panel receives unblurred
                // previews while the screen shows the blurred image.
                blurBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                blurBitmapCopy = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
                backgroundBitmap = BlurUtils.blur(backgroundBitmap, 15, false);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // In frame mode no config is built; the collage only gets a black background.
            if (!isPipMode) {
                if (collageView != null) {
                    collageView.setBackgroundColor(Color.BLACK);
                    collageView.invalidate();
                }
                return;
            }
            // If photos were missing by then, an error is shown and the activity closes.
            if (photos != null && photos.size() > 0) {
                backgroundConfig = new PipItem(0, photos.get(0).path, 123456, 15);
            } else {
                Toast.makeText(activity, R.string.img_error, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
            if (backgroundBitmap != null) {
                backgroundImage.setImageBitmap(backgroundBitmap);
            } else {
                Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void resizeCollageView() {
        ViewGroup.LayoutParams layoutParams = backgroundImage.getLayoutParams();
        layoutParams.width = collageWidth;
        layoutParams.height = collageHeight;
        backgroundImage.setLayoutParams(layoutParams);
        backgroundImage.invalidate();
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new LoadBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives the exported collage. In PiP mode it is composited over the background unless the
     * background id is 3 (plain color; see onCancel), then saved.
     */
    @Override
    public void onCollageBitmapReady(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Before the background load ends there is no config yet: the default, not a colour.
        if(isPipMode && (backgroundConfig == null || backgroundConfig.getId() != 3)){
            if (backgroundBitmap != null) {
                bitmap = blendWithBackground(bitmap);
            }
        }
        // The written file path comes back through onSaved2.
        SaveImageTask task = new SaveImageTask(activity, bitmap, true);
        task.setListener(this);
        task.execute();
    }

    private Bitmap blendWithBackground(Bitmap foreground) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Bitmap result = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888);
        // The background is scaled to the export size and stored back into the field. For example,
        // a 400x400 preview becomes 1920x1920 for a 1920 export, and later saves reuse it.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, foreground.getWidth(), foreground.getHeight(), true);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        // The background is drawn first and the collage on top, so transparent collage pixels show
        // the background.
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(foreground, 0, 0, paint);
        return result;
    }

    @Override
    public void onSaved2(String imgPath) {
        savedFilePath = imgPath;
        // The path and the flag are kept so that onResume can open the share screen if the
        // fragment is stopped now.
        pendingResume = true;
        if (isPipMode) {
            EventTracker.logEvent("on_pip_exported_done");
        } else {
            EventTracker.logEvent("on_3d_exported_done");
        }
        if (wasStopped) {
            return;
        }
        // The fragment is visible, so the share screen opens at once and the pending flag is
        // dropped.
        pendingResume = false;
        ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(imgPath));
        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
    }

    @Override
    public void onFrameChanged(FrameModel frameModel) {
        if (collageView == null) {
            return;
        }
        if (frameModel == null) {
            return;
        }
        // A committed frame choice applies the model and then closes the frame panel.
        // onFrameSelected applies it without closing the panel.
        this.frameModel = frameModel;
        applyFrameModel();

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof FrameTabsFragment) {
            if (currentFragment.isAdded()) {
                removeFragment(currentFragment);
            }
        }
    }

    private void applyFrameModel() {
        if (collageView != null) {
            if (frameModel != null) {
                SVGItem svgItem = frameModel.getSvgItem();
                Bitmap collageMagazine = null;
                try {
                    final InputStream stream;
                    // Enabled frames come from bundled assets; the others are read from a file
                    // path.
                    if (frameModel.isEnabled()) {
                        stream = getResources().getAssets().open(frameModel.getPath());
                    } else {
                        stream = new FileInputStream(frameModel.getPath());
                    }
                    collageMagazine = BitmapFactory.decodeStream(stream);
                    collageView.setMagazine(collageMagazine);

                    // The view ratio follows the decoded frame image. For example, 1080x1350 gives
                    // 0.8.
                    float ratio = (collageMagazine.getWidth() * 1.0f) / collageMagazine.getHeight();
                    collageView.setCollageViewRatio(ratio);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (svgItem != null) {
                    collageView.setLayoutStyle(svgItem);
                    collageView.setChangedLayout(svgItem);
                }
                // Runs after the frame is applied, so the photo list is matched to the new cell
                // count.
                syncPhotoList();
            }

        }
    }

    private void syncPhotoList() {
        int numOfPhotoInCollageView = photos.size();
        int numOfPhotoInFrame = frameModel.getFrameCount();
        // A snapshot taken before any change. syncPhotoList later compares it with the updated
        // list to find cells whose slot changed.
        ArrayList<PhotoModel> shownPhotos = new ArrayList<>(photos);
        //Đã cắt bớt ảnh
        if (numOfPhotoInCollageView > numOfPhotoInFrame) {
            int numOfSplit = numOfPhotoInCollageView - numOfPhotoInFrame;
            // Empty slots are dropped before real photos. For example, [A, null, B, C] fitted to 2
            // cells loses the null, then moves C into removedPhotos, giving [A, B].
            int[] emptyIndexes = findEmptyIndices();
            if (numOfSplit >= emptyIndexes.length) {
                for (int i = emptyIndexes.length - 1; i >= 0; i--) {
                    // Indices are removed from the highest down so that the earlier indices stay
                    // valid.
                    photos.remove(emptyIndexes[i]);
                }
                numOfSplit -= emptyIndexes.length;
                for (int i = 0; i < numOfSplit; i++) {
                    int lastIndex = photos.size() - 1;
                    removedPhotos.add(photos.get(lastIndex));
                    photos.remove(lastIndex);
                }
            } else {
                // When there are more empty slots than need removing, the highest ones go. For
                // example, [A, null, null, B] fitted to 3 cells removes index 2, giving [A, null,
                // B].
                for (int i = emptyIndexes.length - 1; i > (emptyIndexes.length - 1) - numOfSplit; i--) {
                    photos.remove(emptyIndexes[i]);
                }
            }
        } else if (numOfPhotoInCollageView < numOfPhotoInFrame) {
            // Growing the list: with removedPhotos [D, C] from an earlier trim, [A, B] fitted to 4
            // cells gets C and then D back, giving [A, B, C, D].
            int numOfMerged = numOfPhotoInFrame - numOfPhotoInCollageView;
            if (numOfMerged >= removedPhotos.size()) {
                for (int i = removedPhotos.size() - 1; i >= 0; i--) {
                    PhotoModel removedPhoto = removedPhotos.get(i);
                    photos.add(removedPhoto);
                }
                // Any cells still missing after the restored photos are filled with nulls. For
                // example, [A, B] plus [C] fitted to 4 cells ends as [A, B, C, null].
                for (int i = removedPhotos.size() + numOfPhotoInCollageView; i < numOfPhotoInFrame; i++) {
                    photos.add(null);
                }
                removedPhotos.clear();
            } else {
                // Only the numOfMerged most recently trimmed photos come back. The rest stay set
                // aside, in their order, for a larger frame.
                for (int i = removedPhotos.size() - 1; i >= removedPhotos.size() - numOfMerged; i--) {
                    PhotoModel removedPhoto = removedPhotos.get(i);
                    photos.add(removedPhoto);
                }
                removedPhotos.subList(removedPhotos.size() - numOfMerged, removedPhotos.size()).clear();
            }
        }
        // Cells are reloaded only when the count changed; a frame with the same cell count keeps
        // every cell as it is.
        if (numOfPhotoInCollageView != numOfPhotoInFrame) {
            // A cell whose slot now holds another photo, or that the frame change made or left
            // empty, gets the photo its slot holds; the others keep their picture and its edits.
            ArrayList<Integer> cellIds = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            // Both the list length and the number of view cells bound the loop.
            for (int i = 0; i < photos.size() && i < collageView.getPhotoViewList().size(); i++) {
                PhotoModel shown = i < shownPhotos.size() ? shownPhotos.get(i) : null;
                if (photos.get(i) != null && (photos.get(i) != shown || collageView.getPhotoViewList().get(i).getPhotoId() < 0)) {
                    cellIds.add(i);
                    paths.add(photos.get(i).path);
                }
            }
            collageView.loadPhotos(cellIds, paths, collageWidth, collageHeight);
        }
    }

    // Indices of empty photo slots, in ascending order
    private int[] findEmptyIndices() {
        // The first pass counts the nulls and the second pass fills them in. For example, [A,
        // null, B, null] gives [1, 3].
        int size = 0;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i) == null) {
                size++;
            }
        }
        int[] result = new int[size];
        int index = 0;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i) == null) {
                result[index] = i;
                index++;
            }
        }
        return result;
    }

    private void addEmptyPhotos(int numOfPhoto) {
        // Appends one null per cell, so an empty list becomes as long as the frame.
        for (int i = 0; i < numOfPhoto; i++) {
            photos.add(null);
        }
    }

    @Override
    public void onBackgroundSelected(PipItem item, Bitmap previewBitmap) {
        if (item == null) {
            return;
        }
        if (previewBitmap == null) {
            return;
        }
        // The blur panel is added over the background panel, and strength changes come back
        // through onStrengthChanged.
        addFragment(BlurFragment.newInstance(item, previewBitmap).setCallback(this));
    }

    @Override
    public void onGradientBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        // The preview is only shown. backgroundBitmap, which the export uses, changes only when
        // onApply commits a choice.
        backgroundImage.setImageBitmap(bitmap);
        if (collageView != null) {
            collageView.setBackgroundColor(Color.TRANSPARENT);
            collageView.invalidate();
        }
    }

    @Override
    public void onCustomBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        // As with the gradient preview, only the displayed image changes until onApply commits.
        backgroundImage.setImageBitmap(bitmap);
        if (collageView != null) {
            collageView.setBackgroundColor(Color.TRANSPARENT);
            collageView.invalidate();
        }
    }

    @Override
    public void onPatternBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        // As with the other previews, the committed background stays the same until onApply.
        backgroundImage.setImageBitmap(bitmap);
        if (collageView != null) {
            collageView.setBackgroundColor(Color.TRANSPARENT);
            collageView.invalidate();
        }
    }

    @Override
    public void onErase() {
        if (collageView == null) {
            return;
        }
        PhotoViewList collageViewList = collageView.getPhotoViewList();
        if (collageViewList != null && collageViewList.getSelectedIndex() != -1) {
            // The selected cell's bitmap opens in a full-screen eraser in the activity container.
            // Its result returns through onEraseResult.
            PhotoView selectedPhoto = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex());
            if (selectedPhoto != null) {
                Bitmap bitmap = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex()).getBitmap();
                if (bitmap == null) {
                    return;
                }

                ((FunctionActivity) activity).showFragmentWithAnim(EraserFragment.newInstance("", bitmap, true, false).setListener(this));
            }
        }
    }

    @Override
    public void onCrop() {
        if (collageView == null) {
            return;
        }
        PhotoViewList collageViewList = collageView.getPhotoViewList();
        if (collageViewList != null && collageViewList.getSelectedIndex() != -1) {
            // The crop result returns through onCropped2, which swaps the bitmap into the same
            // selected cell.
            PhotoView selectedPhoto = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex());
            if (selectedPhoto != null) {
                Bitmap bitmap = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex()).getBitmap();
                if (bitmap == null) {
                    return;
                }

                ((FunctionActivity) activity).showFragmentWithAnim(CropRatioFragment.newInstance(bitmap).setListener(this));
            }
        }
    }

    @Override
    public void onEraseResult(Bitmap bitmap) {
        // The four result callbacks below all route into replacePhotoBitmap, so every editor
        // writes back to whichever cell is selected when the result arrives.
        replacePhotoBitmap(bitmap);
    }

    @Override
    public void onImageResult(Bitmap bitmap) {
        replacePhotoBitmap(bitmap);
    }

    @Override
    public void onBitmapReady2(Bitmap bitmap) {
        replacePhotoBitmap(bitmap);
    }

    @Override
    public void onCropped2(Bitmap bitmap) {
        replacePhotoBitmap(bitmap);
    }

    private void replacePhotoBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (collageView != null && collageView.getPhotoViewList() != null) {
                int selectedIndex = collageView.getPhotoViewList().getSelectedIndex();
                // Nothing changes without a valid selection, or when the editor returned the very
                // bitmap the cell already shows.
                if (selectedIndex >= 0 && selectedIndex < collageView.getPhotoViewList().size()
                        && bitmap != collageView.getPhotoViewList().get(selectedIndex).getBitmap()) {
                    collageView.getPhotoViewList().get(selectedIndex).setModified(true);
                    // The cell is flagged as modified and given a mutable ARGB_8888 copy, not the
                    // bitmap the editor passed in.
                    collageView.getPhotoViewList().get(selectedIndex).setBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                    collageView.invalidate();
                }
            }
        }
    }


    @Override
    public void onAccept() {
        // Closes the frame panel when it is on top; otherwise nothing happens.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof FrameTabsFragment) {
            if (currentFragment.isAdded()) {
                removeFragment(currentFragment);
            }
        }
    }

    private void onSaveClicked() {
        String err = getResources().getString(R.string.no_space_left_on_device1)
                + "2MB"
                + getResources().getString(R.string.no_space_left_on_device2);
        // When storage is low, a dialog and a toast both show the message and nothing is exported.
        if (DeviceUtils.isStorageLow()) {
            ConfirmDialog.showConfirmDialog(activity, err, (dialog, which) ->

                    dialog.dismiss());
            Toast.makeText(activity,err,Toast.LENGTH_SHORT).show();
            return;
        }
        clearStickerSelection();
        int width = ScreenUtils.getScreenSize(activity)[0];
        int height = ScreenUtils.getScreenSize(activity)[1];
        if (isPipMode) {
            EventTracker.logEvent("on_btn_save_clicked_pip");
        } else {
            EventTracker.logEvent("on_btn_save_clicked_3d");
        }
        // The export size follows the screen width: 1080 pixels or more exports 1920x1920, and
        // anything smaller exports 1080x1080.
        if (width >= 1080) {
            collageView.exportImage(1920, 1920);
        } else {
            collageView.exportImage(1080, 1080);
        }
    }


    @Override
    public void onGlitch() {
        if (collageView == null) {
            return;
        }
        PhotoViewList collageViewList = collageView.getPhotoViewList();
        if (collageViewList != null && collageViewList.getSelectedIndex() != -1) {
            PhotoView selectedPhoto = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex());
            if (selectedPhoto != null) {
                Bitmap bitmap = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex()).getBitmap();
                if (bitmap == null) {
                    return;
                }
                ((FunctionActivity) activity).showFragmentWithAnim(GlitchFxFragment.newInstance("", bitmap, true).setListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));

            }


        }
    }

    @Override
    public void onEdit() {
        if (collageView == null) {
            return;
        }
        PhotoViewList collageViewList = collageView.getPhotoViewList();
        if (collageViewList != null && collageViewList.getSelectedIndex() != -1) {
            PhotoView selectedPhoto = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex());
            if (selectedPhoto != null) {
                Bitmap bitmap = collageView.getPhotoViewList().get(collageViewList.getSelectedIndex()).getBitmap();
                if (bitmap == null) {
                    return;
                }
                ((FunctionActivity) activity).showFragmentWithAnim(PhotoEditorFragment.newInstance("", bitmap, true)
                        .setResultListener(this));
            }
        }

    }

    @Override
    public void onApply(PipItem item, Bitmap finalBitmap, Bitmap previewBitmap, Bitmap previewBitmapCopy) {
        // A new PipItem is built from the chosen item's values. An id of 3 leaves the stored
        // bitmaps untouched, because that choice is shown as a colour on the collage instead.
        backgroundConfig = new PipItem(item.getId(), item.getName(), item.getType(), item.getOrder());
        if (backgroundConfig.getId() != 3) {
            if (finalBitmap != null && !finalBitmap.isRecycled()) {
                backgroundBitmap = finalBitmap;
            }
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                blurBitmap = previewBitmap;
                blurBitmapCopy = previewBitmapCopy;
            }
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof PipBackgroundFragment) {
            if (currentFragment.isAdded()) {
                removeFragment(currentFragment);
            }
        }
    }

    @Override
    public void onStrengthChanged(PipItem item, Bitmap previewBitmap) {
        if (item == null) {
            return;
        }
        if (previewBitmap == null) {
            return;
        }
        // Each strength change is shown right away and passed to the first added background panel
        // so it can refresh its own state.
        backgroundImage.setImageBitmap(previewBitmap);
        if (collageView != null) {
            collageView.setBackgroundColor(Color.TRANSPARENT);
            collageView.invalidate();
        }
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment instanceof PipBackgroundFragment) {
                    if (fragment.isAdded()) {
                        ((PipBackgroundFragment) fragment).applyPhoto(item, previewBitmap);
                        break;
                    }
                }
            }
        }
    }



    @Override
    public void onCancel(boolean enabled) {
        // Without enabled, the panel only closes. Otherwise the committed look from
        // backgroundConfig is restored before the panel closes.
        if (!enabled) {
            Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
            if (currentFragment instanceof PipBackgroundFragment) {
                if (currentFragment.isAdded()) {
                    removeFragment(currentFragment);
                }
            }
            return;
        }
        // backgroundConfig must be set here; the id 3 branch uses getType() as the collage colour
        // and clears the image.
        if (backgroundConfig.getId() == 3) {
            backgroundImage.setImageBitmap(null);
            if (collageView != null) {
                collageView.setBackgroundColor(backgroundConfig.getType());
                collageView.invalidate();
            }
        } else {
            if (collageView != null) {
                collageView.setBackgroundColor(Color.TRANSPARENT);
                collageView.invalidate();
            }
            if (backgroundBitmap != null) {
                backgroundImage.setImageBitmap(backgroundBitmap);
            }
        }

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof PipBackgroundFragment) {
            if (currentFragment.isAdded()) {
                removeFragment(currentFragment);
            }
        }
    }

    public void onDrawerOpened() {

    }

    public void onDrawerClosed() {

    }

    @Override
    public void onFrameSelected(FrameModel item) {
        if (collageView == null) {
            return;
        }
        if (item == null) {
            return;
        }
        // Live preview of a frame picked in the list; the frame panel stays open.
        this.frameModel = item;

        applyFrameModel();
    }

    public void onPageChangedWithIndex(boolean isPip, int index) {
        // Events for the other mode's pages are ignored.
        if (isPipMode != isPip) return;
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof FrameTabsFragment) {
            if (currentFragment.isAdded()) {
                ((FrameTabsFragment) currentFragment).refreshPage(isPipMode, index);
            }
        }
    }

    public void onPageSelected(int selectedPage, boolean isPip) {
        if (isPipMode != isPip) return;
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        if (currentFragment instanceof FrameTabsFragment) {
            if (currentFragment.isAdded()) {
                ((FrameTabsFragment) currentFragment).updatePipFlag(selectedPage, isPip);
            }
        }
    }

    @Override
    public void onSettingsChanged(PipItem item) {
        if (collageView == null) return;
        // The image layer is cleared so that the colour taken from the item's type shows alone.
        backgroundImage.setImageBitmap(null);
        if (collageView != null) {
            collageView.setBackgroundColor(item.getType());
            collageView.invalidate();
        }
    }

    @Override
    public void onStickerSelected(FlagItem item) {
        BitmapSticker bitmapSticker = new BitmapSticker(collageView);
        // Enabled stickers come from assets. Stickers from files are also fitted to the view
        // before being added.
        if (item.isEnabled()) {
            Bitmap stickerImage = BitmapUtils.loadFromAssets(activity, item.getName());
            bitmapSticker.setBitmap(stickerImage);
            collageView.addSticker(bitmapSticker);
        } else {
            Bitmap stickerBitmap = BitmapFactory.decodeFile(item.getName());
            bitmapSticker.setBitmap(stickerBitmap);
            bitmapSticker.fitToView();
            collageView.addSticker(bitmapSticker);
        }
        // The selection is cleared after adding, so the new sticker does not open an editor.
        clearStickerSelection();
    }

    /**
     * Set by onSubmit when a new text sticker is created. onTextStickerSelected consumes it once.
     */
    public boolean isStickerAdded;
    @Override
    public void onSubmit(String text, int stickerIndex, TextItem item) {
        if (text.isEmpty()) {
            return;
        }

        Sticker sticker = null;
        // A non-negative index edits that existing sticker's text. Otherwise a new text sticker is
        // built.
        if (stickerIndex >= 0) {
            sticker = collageView.getStickerViewList().get(stickerIndex);
        }

        if (sticker instanceof TextSticker) {
            TextSticker textSticker = (TextSticker) sticker;
            textSticker.setText(text);
        } else {
            isStickerAdded = true;
            TextSticker textSticker = new TextSticker(collageView);
            // The starting values for a new text sticker are alpha -1, border 30 and zoom 20, with
            // the sticker placed in the centre.
            textSticker.setAlphaValue(-1);
            textSticker.setText(text);
            textSticker.setBorderWidth(30);
            textSticker.setZoomLevel(20);
            textSticker.placeInCenter();
            collageView.addSticker(textSticker);
            collageView.invalidate();
        }
    }

    @Override
    public void editStickerAt(int stickerIndex) {
        String lastText = "";
        // The input panel is pre-filled with the sticker's current text; a non-text sticker or an
        // index of -1 starts it empty.
        if (stickerIndex >= 0) {
            Sticker sticker = collageView.getStickerViewList().get(stickerIndex);
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                lastText = textSticker.getText();
            }
        }
        ((FunctionActivity) activity).addFragment(InputTextFragment.newInstance(lastText, stickerIndex, null, false).setOnSubmitListener(this));

    }

    public void onAlphaChanged(int alpha) {

    }

    @Override
    public void onMoveUp() {
        if (collageView == null) {
            return;
        }
        // These move and zoom handlers call CollageView directly instead of going through a
        // selected sticker.
        collageView.moveUp();
    }

    @Override
    public void onMoveDown() {
        if (collageView == null) {
            return;
        }
        collageView.moveDown();
    }

    @Override
    public void onMoveLeft() {
        if (collageView == null) {
            return;
        }
        collageView.moveLeft();
    }

    @Override
    public void onMoveRight() {
        if (collageView == null) {
            return;
        }
        collageView.moveRight();
    }

    @Override
    public void onZoomIn() {
        if (collageView == null) {
            return;
        }
        collageView.zoomIn();
    }

    @Override
    public void onZoomOut() {
        if (collageView == null) {
            return;
        }
        collageView.zoomOut();
    }

    @Override
    public void onReplace() {
        if (collageView == null) {
            return;
        }
        // The gallery is reopened only for a selected cell.
        if (collageView.getPhotoViewList().getSelectedIndex() >= 0) {
            openGallery(collageView.getPhotoViewList().getSelectedIndex());
        }
    }

    @Override
    public void onDelete() {
        if (collageView == null || collageView.getPhotoViewList() == null || collageView.getPhotoViewList().isEmpty()) {
            return;
        }
        int selectedPhotoIndex = collageView.getPhotoViewList().getSelectedIndex();
        if (selectedPhotoIndex < 0) {
            return;
        }
        // Deletion needs photos to match the cells one for one; otherwise the index could point at
        // a different photo.
        if (photos.size() != collageView.getPhotoViewList().size()) {
            return;
        }
        if (selectedPhotoIndex >= collageView.getPhotoViewList().size()) {
            return;
        }
        PhotoView photoView = collageView.getPhotoViewList().get(selectedPhotoIndex);
        if (photoView == null) {
            return;
        }
        // The cell keeps an empty bitmap and gets photo id -1, and its slot in photos becomes
        // null. The add button and openGallery then treat the cell as empty.
        Bitmap emptyBitmap = BitmapUtils.createEmptyBitmap(photoView.getBitmap());
        photoView.setBitmap(emptyBitmap);
        photoView.setPhotoId(-1);
        photos.set(selectedPhotoIndex, null);
        collageView.invalidate();
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        // The toolbar is popped whenever it is on top, without an isAdded check.
        if (currentFragment instanceof EditToolbarFragment) {
            removeFragment(currentFragment);
        }
        clearStickerSelection();
    }

    @Override
    public void onPhotosSwapped(int fromIndex, int toIndex) {
        List<Fragment> items = getChildFragmentManager().getFragments();
        for (Fragment item : items) {
            if (item != null && item instanceof EditToolbarFragment && item.isAdded()) {
                removeFragment(item);
                break;
            }
        }
        // The flag makes openFrameEditor drop the request that follows the swap.
        ignoreRefresh = true;
        // The two slots are swapped so that photos stays aligned with the swapped cells. For
        // example, swapping 0 and 2 in [A, B, C] gives [C, B, A].
        if (fromIndex >= 0 && toIndex >= 0 && !photos.isEmpty() && fromIndex < photos.size() && toIndex < photos.size()) {
            PhotoModel fromPhoto = photos.get(fromIndex);
            photos.set(fromIndex, photos.get(toIndex));
            photos.set(toIndex, fromPhoto);
        }
    }

    @Override
    public void onExit() {
        activity.finish();
    }



    /**
     * The request code that onActivityResult matches for gallery results.
     */
    public static final int REQUEST_CODE_GALLERY = 857;




    @Override
    public void onToolDown() {

    }

    @Override
    public void onToolUp() {

    }



    private void applyChangedPhotos(@Nullable Intent data) {
        ArrayList<PhotoModel> changedPhotos = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
        if (changedPhotos == null) {
            return;
        }
        // A returned list with a different length from photos is ignored completely.
        if (photos.size() != changedPhotos.size()) {
            return;
        }
        int numOfPhoto = changedPhotos.size();
        ArrayList<Integer> changedIndices = new ArrayList<>();
        ArrayList<String> changedPaths = new ArrayList<>();
        for (int i = 0; i < numOfPhoto; i++) {
            PhotoModel changedPhoto = changedPhotos.get(i);
            PhotoModel oldPhoto = photos.get(i);
            // A slot that is empty on both sides is skipped.
            if (changedPhoto == null && oldPhoto == null) {
                continue;
            }
            if ((changedPhoto == null || oldPhoto == null || !changedPhoto.path.trim().equals(oldPhoto.path.trim()))
                    && (changedPhoto == null || oldPhoto == null || !changedPhoto.path.trim().equals(oldPhoto.path.trim())
                    || collageView.getPhotoViewList().get(i).isModified())) {
                // In effect a slot is queued when exactly one side is null or the trimmed paths
                // differ. It is reloaded with the new path, which is null for a slot the gallery
                // emptied.
                changedIndices.add(i);
                String changedPath = changedPhoto != null ? changedPhoto.path : null;
                changedPaths.add(changedPath);
            }
        }
        // The contents are replaced in place, so the same list object stays in use.
        photos.clear();
        photos.addAll(changedPhotos);

        // Only the changed cells are loaded; every other cell keeps its picture and its edits.
        collageView.loadPhotos(changedIndices, changedPaths, collageWidth, collageHeight);
    }

    public void onShareDone(String path) {

    }


}
