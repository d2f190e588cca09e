/*
 * Shows a panel of style tools for the photo editor's picture. A tap copies the parent
 * PhotoEditorFragment's current bitmap into sourceBitmap, highlights that tool and opens its
 * editor in the activity, with this fragment as result listener. Each editor's result comes back
 * through one of the callbacks, and each callback goes through updateSourceBitmap. That method
 * keeps a copy of the result and passes it on to styleListener.
 */
package app.mirror.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.blur.editor.BlurEditorFragment;
import app.blur.editor.BlurMosaicFragment;
import app.blur.editor.BrushFragment;
import app.blur.editor.BrushFragment2;
import app.blur.editor.DoodleFragment;
import app.files.RemoteAdConfig;
import app.pip.ui.BaseFragment;

import ads.ActionCounter;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

public class StyleEditorFragment extends BaseFragment implements View.OnClickListener, BrushFragment.ApplyListener, DoodleFragment.BitmapCallback, BlurEditorFragment.OnResultListener, BlurMosaicFragment.ResultListener, BrushFragment2.OnApplyListener {

    /**
     * Values for selectedStyle, used only to pick which button updateStyleButtons highlights;
     * STYLE_NONE matches no button.
     */
    public final int STYLE_NONE = -1;
    public final int STYLE_BLUR = 0;
    public final int STYLE_MOSAIC = 1;
    public final int STYLE_COLOR_SPLASH = 2;
    public final int STYLE_BRUSH = 3;
    public final int STYLE_DOODLE = 4;
    public final int STYLE_GLITTER = 5;

    /**
     * Starts at STYLE_NONE, so the first layout shows no tool highlighted.
     */
    public int selectedStyle = STYLE_NONE;
    public View blurButton;
    public View mosaicButton;
    public View colorSplashButton;
    public View brushButton;
    public View doodleButton;
    public View glitterButton;

    /**
     * Mutable ARGB_8888 copy handed to each editor; it is replaced on every tap when the parent
     * has a picture, and on every accepted result.
     */
    public Bitmap sourceBitmap = null;
    public StyleListener styleListener = null;

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        blurButton.setOnClickListener(this);
        mosaicButton.setOnClickListener(this);
        colorSplashButton.setOnClickListener(this);
        brushButton.setOnClickListener(this);
        doodleButton.setOnClickListener(this);
        glitterButton.setOnClickListener(this);
    }

    /**
     * Gives the button matching selectedStyle the pressed background and the rest the normal one.
     * It must run after initViews has found the buttons.
     */
    private void updateStyleButtons() {
        blurButton.setBackgroundResource(selectedStyle == STYLE_BLUR ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        mosaicButton.setBackgroundResource(selectedStyle == STYLE_MOSAIC ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        colorSplashButton.setBackgroundResource(selectedStyle == STYLE_COLOR_SPLASH ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        brushButton.setBackgroundResource(selectedStyle == STYLE_BRUSH ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        doodleButton.setBackgroundResource(selectedStyle == STYLE_DOODLE ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        glitterButton.setBackgroundResource(selectedStyle == STYLE_GLITTER ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        blurButton = view.findViewById(R.id.style_blur);
        mosaicButton = view.findViewById(R.id.style_mosaic);
        colorSplashButton = view.findViewById(R.id.style_color_splash);
        brushButton = view.findViewById(R.id.style_brush);
        doodleButton = view.findViewById(R.id.style_doodle);
        glitterButton = view.findViewById(R.id.style_glitter);
        updateStyleButtons();
    }

    /**
     * Copies the bitmap so this fragment holds its own mutable version; a null or recycled bitmap
     * leaves sourceBitmap null until onClick takes the parent's picture.
     */
    public static StyleEditorFragment newInstance(Bitmap bitmap) {
        StyleEditorFragment fragment = new StyleEditorFragment();
        if (bitmap != null && !bitmap.isRecycled()) {
            fragment.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return fragment;
    }

    /**
     * Ignores null or recycled results. Otherwise it keeps a copy and passes that copy, not the
     * editor's bitmap, to the listener.
     */
    private void updateSourceBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (styleListener != null) styleListener.onSourceUpdated(sourceBitmap);
    }

    @Override
    public void onApply(Bitmap result) {
        updateSourceBitmap(result);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        updateSourceBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // Each editor opens on the photo editor's current picture, which undo, redo and the other
        // tools change while this panel is open.
        if (getParentFragment() instanceof PhotoEditorFragment && ((PhotoEditorFragment) getParentFragment()).currentBitmap != null) {
            sourceBitmap = ((PhotoEditorFragment) getParentFragment()).currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        switch (v.getId()) {
            // Blur, mosaic and color splash all open BlurMosaicFragment and differ only in the
            // effect type passed.
            case R.id.style_blur:
                selectedStyle = STYLE_BLUR;
                updateStyleButtons();
                // With no picture the tool still stays highlighted, but no editor opens.
                if (sourceBitmap == null) return;
                ((FunctionActivity) activity).showFragmentWithAnim(BlurMosaicFragment.create(sourceBitmap, BlurMosaicFragment.EffectType.BLUR)
                        .setResultListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.style_mosaic:
                selectedStyle = STYLE_MOSAIC;
                updateStyleButtons();
                if (sourceBitmap == null) return;
                ((FunctionActivity) activity).showFragmentWithAnim(BlurMosaicFragment.create(sourceBitmap, BlurMosaicFragment.EffectType.MOSAIC)
                        .setResultListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.style_color_splash:
                selectedStyle = STYLE_COLOR_SPLASH;
                updateStyleButtons();
                if (sourceBitmap == null) return;
                ((FunctionActivity) activity).showFragmentWithAnim(BlurMosaicFragment.create(sourceBitmap, BlurMosaicFragment.EffectType.COLOR_SPLASH)
                        .setResultListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.style_brush:
                selectedStyle = STYLE_BRUSH;
                updateStyleButtons();
                if (sourceBitmap == null) return;
                ((FunctionActivity) activity).showFragmentWithAnim(BrushFragment.newInstance(sourceBitmap)
                        .setApplyListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.style_doodle:
                selectedStyle = STYLE_DOODLE;
                updateStyleButtons();
                if (sourceBitmap == null) return;
                ((FunctionActivity) activity).showFragmentWithAnim(DoodleFragment.newInstance(sourceBitmap)
                        .setApplyListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.style_glitter:
                selectedStyle = STYLE_GLITTER;
                updateStyleButtons();
                if (sourceBitmap == null) return;
                ((FunctionActivity) activity).showFragmentWithAnim(BlurEditorFragment.newInstance(sourceBitmap, BlurEditorFragment.Mode.GLITTER)
                        .setResultListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                break;
            case R.id.btn_close:
                // Close goes through the activity's back handling, the same path as the system
                // back button.
                activity.onBackPressed();
                break;
        }
    }

    //region BaseFragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_style_editor, parent, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Must follow initViews, which assigns the button fields this method uses.
        bindClickListeners();
    }
    //endregion

    //region Listeners
    @Override
    public void onResult(Bitmap result) {
        updateSourceBitmap(result);
    }
    //endregion

    public interface StyleListener {
        /**
         * Receives each result accepted from an editor, as the copy this fragment keeps in
         * sourceBitmap.
         */
        void onSourceUpdated(Bitmap bitmap);
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public StyleEditorFragment setStyleListener(StyleListener listener) {
        this.styleListener = listener;
        return this;
    }
}
