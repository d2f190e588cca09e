/*
 * Hosts a set of editing tools for a background bitmap and keeps a working copy that each tool's
 * result replaces. Each tool button opens another fragment in the FunctionActivity host and
 * registers this fragment as its callback. Every callback funnels into applyBitmap, which copies
 * the result, sets changed and shows it in the preview. Blur starts from the original bitmap while
 * the other tools start from the current edit, so a blur result replaces earlier edits. Apply
 * hands the edited bitmap to the listener and leaves, and holding the original button previews the
 * untouched bitmap.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.files.RemoteAdConfig;
import app.glitch.GlitchFxFragment;
import app.mirror.ui.AdjustFragment;
import app.mirror.ui.MirrorFragment;
import app.mirror.ui.PhotoEditorFragment;
import app.pip.ui.BaseFragment;

import ads.ActionCounter;
import app.photo.filter.FilterConfig;

import com.bumptech.glide.Glide;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

public class BackgroundEditFragment extends BaseFragment implements View.OnClickListener,
        PhotoEditorFragment.OnImageResultListener,
        BlurBackgroundFragment.BlurBackgroundCallback,
        GlitchFxFragment.OnBitmapListener,
        FilterConfig.FilterListener, MirrorFragment.ResultCallback, AdjustFragment.FilterCallback {

    /**
     * Kept by reference from newInstance and never reassigned, so reset, blur and the
     * hold-to-compare button all see the starting image.
     */
    public Bitmap originalBitmap = null;
    /**
     * A private mutable copy, made in newInstance and again on each tool result or reset.
     */
    public Bitmap editedBitmap = null;

    /**
     * Size the preview is laid out to, and the size passed to the blur tool.
     */
    public int frameWidth;
    public int frameHeight;
    public ImageView previewView;

    /**
     * Set by any accepted tool result, by reset and by apply, so it is always true when apply
     * reports it.
     */
    public boolean changed = false;

    public OnBackgroundEditListener listener = null;

    private void applyBitmap(Bitmap bitmap) {
        // Null or recycled results are ignored, leaving the current edit and the changed flag as
        // they were.
        if (bitmap == null) return;
        if (bitmap.isRecycled()) return;
        changed = true;
        // Copied so the stored bitmap does not share pixels with the one the tool passed in; if
        // the copy returns null, the preview is not reloaded.
        editedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (editedBitmap != null) {
            Glide.with(activity).load(editedBitmap).into(previewView);
        }
    }

    @Override
    public void onBitmapReady2(Bitmap bitmap) {
        applyBitmap(bitmap);
    }


    @Override
    public void onApplied(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    public void onBitmapAdjusted(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    public interface OnBackgroundEditListener {
        void onApplied(Bitmap bitmap, boolean changed);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_apply:
                if (listener != null) {
                    // Apply takes effect only with a listener; without one the tap neither reports
                    // nor leaves the screen.
                    changed = true;
                    listener.onApplied(editedBitmap, changed);
                    activity.onBackPressed();
                }
                break;
            case R.id.background_reset:
                // Reset starts from a fresh copy of the original, so later tools never alter
                // originalBitmap; it needs originalBitmap to have been accepted in newInstance.
                editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (editedBitmap != null) {
                    Glide.with(activity).load(editedBitmap).into(previewView);
                }
                changed = true;
                break;
            // Blur gets the original bitmap and the frame size rather than editedBitmap, so its
            // result replaces any earlier edits.
            case R.id.background_blur:
                ((FunctionActivity) activity).showFragmentWithAnim(
                        BlurBackgroundFragment
                                .newInstance(originalBitmap, frameWidth, frameHeight)
                                .setCallback(this));
                // Each tool launch except the photo editor is recorded with ActionCounter, using
                // the value RemoteAdConfig returns.
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.background_adjust:
                ((FunctionActivity) activity).showFragmentWithAnim(
                        AdjustFragment.newInstance(editedBitmap).setCallback(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            // The photo editor and the glitch tool both get an empty first argument, editedBitmap
            // and true.
            case R.id.background_editor:
                ((FunctionActivity) activity).showFragmentWithAnim(
                        PhotoEditorFragment.newInstance("",editedBitmap, true).setResultListener(this));
                break;
            case R.id.background_glitch:
                ((FunctionActivity) activity).showFragmentWithAnim(GlitchFxFragment
                        .newInstance("",editedBitmap, true).setListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.background_filter:
                ((FunctionActivity) activity).showFragmentWithAnim(FilterConfig
                        .newInstance(editedBitmap, this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.background_mirror:
                ((FunctionActivity) activity).showFragmentWithAnim(
                        MirrorFragment.fromBitmap(editedBitmap).setCallback(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_background, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onImageResult(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    private void bindViews(View view) {
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        view.findViewById(R.id.background_reset).setOnClickListener(this);
        view.findViewById(R.id.background_blur).setOnClickListener(this);
        view.findViewById(R.id.background_adjust).setOnClickListener(this);
        view.findViewById(R.id.background_editor).setOnClickListener(this);
        view.findViewById(R.id.background_glitch).setOnClickListener(this);
        view.findViewById(R.id.background_shape).setOnClickListener(this);
        view.findViewById(R.id.background_filter).setOnClickListener(this);
        view.findViewById(R.id.background_mirror).setOnClickListener(this);
        previewView = view.findViewById(R.id.img_edit_background);
        RelativeLayout parent = view.findViewById(R.id.parent_edit_background);
        // Posting defers the resize until the parent has been laid out, so the preview is set to
        // exactly frameWidth by frameHeight before the edited bitmap is loaded into it.
        parent.post(
                () -> {
                    final ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
                    layoutParams.width = frameWidth;
                    layoutParams.height = frameHeight;
                    previewView.setLayoutParams(layoutParams);
                    previewView.invalidate();
                    if (editedBitmap != null) {
                        Glide.with(activity).load(editedBitmap).into(previewView);
                    }
                }
        );
        View originalButton = view.findViewById(R.id.btn_original);
        originalButton.setOnClickListener(this);
        // Shows the original bitmap while the button is held down, the edited one again on
        // release or cancel
        originalButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (originalBitmap != null) {
                        Glide.with(activity).load(originalBitmap).into(previewView);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (editedBitmap != null) {
                        Glide.with(activity).load(editedBitmap).into(previewView);
                    }
                    break;
                }

            }
            // Returning false leaves the event unconsumed, so the button's normal click handling
            // still runs.
            return false;
        });

    }

    @Override
    public void onFilterApplied(Bitmap bitmap, boolean changed) {
        // The filter's changed flag is not used; any result that applyBitmap accepts counts as a
        // change.
        applyBitmap(bitmap);
    }

    /**
     * Copies the edited bitmap but keeps the original by reference. A null or recycled input
     * leaves its field null; for example, a recycled editedBitmap means the preview starts empty.
     */
    public static BackgroundEditFragment newInstance(Bitmap editedBitmap,
                                                     Bitmap originalBitmap,
                                                     int frameWidth,
                                                     int frameHeight) {
        BackgroundEditFragment fragment = new BackgroundEditFragment();
        if (editedBitmap != null && !editedBitmap.isRecycled()) {
            fragment.editedBitmap = editedBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            fragment.originalBitmap = originalBitmap;
        }
        fragment.frameWidth = frameWidth;
        fragment.frameHeight = frameHeight;
        return fragment;
    }

    public BackgroundEditFragment setListener(OnBackgroundEditListener listener) {
        this.listener = listener;
        return this;
    }
}
