/*
 * Lets the user adjust a copy of an image with seven slider-driven GPU filters and hand back the
 * rendered result. newInstance copies the bitmap. onViewCreated binds the views before the
 * listeners, and setupFilters gives the editing view a filter group that the apply methods update
 * in place or grow one filter at a time. The selected tool decides which live value the single
 * seek bar edits, and updateToolUi loads that value into the bar on each tool switch. A second GPU
 * view with its own group shows the unedited image while the original button is held. Apply
 * renders the edited group over the source bitmap through FilterRenderer.
 */
package app.mirror.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.photo.gpu.FilterValues;
import app.photo.gpu.callback.ImageCallback;
import app.photo.gpu.filter.FilterRenderer;
import app.photo.gpu.filter.adjust.BrightnessFilter;
import app.photo.gpu.filter.adjust.ContrastFilter;
import app.photo.gpu.filter.adjust.ExposureFilter;
import app.photo.gpu.filter.adjust.FadeFilter;
import app.photo.gpu.filter.adjust.HueFilter;
import app.photo.gpu.filter.adjust.ToneFilter;
import app.photo.gpu.filter.adjust.WarmthFilter;
import app.photo.gpu.filter.base.FilterGroup;
import app.photo.gpu.filter.base.ImageFilter;
import app.photo.gpu.filter.effect.VignetteFilter;

import app.pip.ui.BaseFragment;

import com.soltara.filter.gpu.GPUImageView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is the click listener for back, apply, the tool buttons and the original button,
 * and the touch listener for the original button.
 */
public class AdjustFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Tool ids compared with selectedTool in onProgressChanged, updateToolUi and onClick; a value
     * matching none of them leaves the bar editing nothing.
     */
    public final int BRIGHTNESS_TOOL = 1;
    public final int CONTRAST_TOOL = 2;
    public final int HUE_TOOL = 3;
    public final int TONE_TOOL = 4;
    public final int WARMTH_TOOL = 5;
    public final int FADE_TOOL = 6;
    public final int VIGNETTE_TOOL = 7;
    /**
     * gpuView shows the edited image, while originalGpuView shows the unedited one and stays
     * invisible except while the original button is held down.
     */
    public GPUImageView gpuView, originalGpuView;

    /**
     * The saved values are copied into the live ones each time bindViews runs, so warmth starts at
     * 100 rather than its field default of 50. Every live value is a seek bar progress in the
     * range 0 to 100.
     */
    public int savedBrightness = 50,
            savedContrast = 50, savedHue = 50,
            savedTone = 50, savedWarmth = 100,
            savedFade = 0, savedVignette = 0, brightness = 50, contrast = 50,
            hue = 50, tone = 50, warmth = 50, fade = 0, vignette = 0, selectedTool = BRIGHTNESS_TOOL;
    public SeekBar seekBar;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the original button; apply does
     * nothing while it is set.
     */
    public boolean originalShown = false;
    /**
     * The group installed on gpuView by setupFilters; apply methods add filters to this object the
     * first time each tool is used.
     */
    public FilterGroup filter;
    public Bitmap sourceBitmap;

    /**
     * Receives the rendered bitmap once apply finishes.
     */
    public interface FilterCallback {
        void onBitmapReady(Bitmap source);
    }

    public FilterCallback callback = null;

    /**
     * Returns the fragment so the call can be chained after newInstance.
     */
    public AdjustFragment setCallback(FilterCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returns early without a source bitmap, which leaves filter null. Each GPU view gets its own
     * group holding a single BrightnessFilter(0f). Only gpuView's group is reached by the apply
     * methods, so the second view keeps showing the source as it was given.
     */
    private void setupFilters() {
        if (sourceBitmap == null) {
            return;
        }
        List<ImageFilter> filterList = new LinkedList<>();
        filterList.add(new BrightnessFilter(0f));
        filter = new FilterGroup(filterList);
        gpuView.setFilter(filter);
        gpuView.setImage(sourceBitmap);

        List<ImageFilter> originalList = new LinkedList<>();
        originalList.add(new BrightnessFilter(0f));
        FilterGroup originalFilter = new FilterGroup(originalList);
        originalGpuView.setFilter(originalFilter);
        originalGpuView.setImage(sourceBitmap);
        // Kept hidden until onTouch sees a press on the original button.
        originalGpuView.setVisibility(View.INVISIBLE);
    }

    /**
     * The fragment takes a mutable ARGB_8888 copy so that onDestroy can recycle it without
     * touching the caller's bitmap. A null or recycled source leaves sourceBitmap null.
     */
    public static AdjustFragment newInstance(Bitmap source) {
        AdjustFragment fragment = new AdjustFragment();
        if (source != null && !source.isRecycled()) {
            fragment.sourceBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return fragment;
    }

    @Override
    public void onDestroy() {
        // This recycles the copy from newInstance, which both GPU views were given as their image.
        // It is kept until the fragment goes, so that a view created again still has it.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_adjust, container, false);
    }

    public View toneButton, hueButton,
            warmthButton, fadeButton, vignetteButton, brightnessButton, contrastButton;

    public TextView functionLabel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
    }

    /**
     * Live values are reset from the saved ones before updateToolUi reads them into the bar. This
     * runs before bindListeners attaches the seek bar listener, so the initial setProgress applies
     * no filter. setupFilters comes after all views have been found, because it needs both GPU
     * views.
     */
    private void bindViews(View view) {
        brightness = savedBrightness;
        contrast = savedContrast;
        hue = savedHue;
        tone = savedTone;
        warmth = savedWarmth;
        fade = savedFade;
        vignette = savedVignette;
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        brightnessButton = view.findViewById(R.id.adjust_brightness);
        contrastButton = view.findViewById(R.id.adjust_contrast);
        hueButton = view.findViewById(R.id.adjust_hue);
        toneButton = view.findViewById(R.id.adjust_tone);
        warmthButton = view.findViewById(R.id.adjust_warmth);
        fadeButton = view.findViewById(R.id.adjust_fade);
        vignetteButton = view.findViewById(R.id.adjust_vignette);
        seekBar = view.findViewById(R.id.seek_bar);
        functionLabel = view.findViewById(R.id.tv_function);
        gpuView = view.findViewById(R.id.img_gpu);
        originalGpuView = view.findViewById(R.id.img_gpu_original);
        updateToolUi();
        setupFilters();
        View originalButton = view.findViewById(R.id.btn_original);
        originalButton.setOnClickListener(this);
        // The touch listener does the toggling; a click on this button matches no case in onClick
        // and falls to its default.
        originalButton.setOnTouchListener(this);
    }

    private void bindListeners() {
        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        hueButton.setOnClickListener(this);
        toneButton.setOnClickListener(this);
        warmthButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        // Called for user drags and also for the setProgress in updateToolUi when the value
        // differs from the bar's current one, so switching tools re-applies the new tool's stored
        // value. Each case applies the filter first, then stores the progress under the current
        // tool.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (selectedTool) {
                    case BRIGHTNESS_TOOL:
                        applyBrightness(progress);
                        brightness = progress;
                        break;
                    case CONTRAST_TOOL:
                        applyContrast(progress);
                        contrast = progress;
                        break;
                    case HUE_TOOL:
                        applyHue(progress);
                        hue = progress;
                        break;
                    case TONE_TOOL:
                        applyTone(progress);
                        tone = progress;
                        break;
                    case WARMTH_TOOL:
                        // The filter gets half the bar value while the full value is stored; for
                        // example, progress 100 calls applyWarmth(50) and stores warmth as 100.
                        applyWarmth(progress / 2);
                        warmth = progress;
                        break;
                    case FADE_TOOL:
                        applyFade(progress);
                        fade = progress;
                        break;
                    case VIGNETTE_TOOL:
                        applyVignette(progress);
                        vignette = progress;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Highlights only the button of selectedTool and loads the bar with that tool's stored value,
     * every tool using a range of 0 to 100. The label defaults to brightness, so an unmatched tool
     * keeps brightness text and leaves the bar unchanged.
     */
    private void updateToolUi() {
        brightnessButton.setBackgroundResource(selectedTool == BRIGHTNESS_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        contrastButton.setBackgroundResource(selectedTool == CONTRAST_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        hueButton.setBackgroundResource(selectedTool == HUE_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        toneButton.setBackgroundResource(selectedTool == TONE_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        warmthButton.setBackgroundResource(selectedTool == WARMTH_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        fadeButton.setBackgroundResource(selectedTool == FADE_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        vignetteButton.setBackgroundResource(selectedTool == VIGNETTE_TOOL ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        String label = getString(R.string.brightness);
        switch (selectedTool) {
            case BRIGHTNESS_TOOL:
                label = getString(R.string.brightness);
                seekBar.setMax(100);
                seekBar.setProgress(brightness);
                break;
            case CONTRAST_TOOL:
                label = getString(R.string.contrast);
                seekBar.setMax(100);
                seekBar.setProgress(contrast);
                break;
            case HUE_TOOL:
                label = getString(R.string.hue);
                seekBar.setMax(100);
                seekBar.setProgress(hue);
                break;
            case TONE_TOOL:
                label = getString(R.string.tone);
                seekBar.setMax(100);
                seekBar.setProgress(tone);
                break;
            case WARMTH_TOOL:
                label = getString(R.string.warmth);
                seekBar.setMax(100);
                seekBar.setProgress(warmth);
                break;
            case FADE_TOOL:
                label = getString(R.string.fade);
                seekBar.setMax(100);
                seekBar.setProgress(fade);
                break;
            case VIGNETTE_TOOL:
                label = getString(R.string.vignette);
                seekBar.setMax(100);
                seekBar.setProgress(vignette);
                break;
            default:
                break;
        }
        functionLabel.setText(label);
    }

    /**
     * Converts the 0 to 100 bar value through FilterValues, then sets it on every ToneFilter
     * already in gpuView's group. If none is found, a new one is appended to filter, the same
     * group setupFilters put on gpuView, and the group is set on the view again. requestRender
     * redraws in both cases, so filters end up in the group in the order the tools are first used.
     */
    private void applyTone(int value) {
        float toneValue = FilterValues.toTone(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof ToneFilter) {
                ToneFilter tone = (ToneFilter) filterItem;
                tone.setTone(toneValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new ToneFilter(toneValue));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Same lookup-or-add pattern as applyTone, for hue.
     */
    private void applyHue(int value) {
        float hueValue = FilterValues.toHue(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof HueFilter) {
                HueFilter hue = (HueFilter) filterItem;
                hue.setHue(hueValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new HueFilter(hueValue));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Same lookup-or-add pattern as applyTone; an existing VignetteFilter takes the converted bar
     * value.
     */
    private void applyVignette(int value) {
        float vignetteValue = FilterValues.toVignette(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof VignetteFilter) {
                VignetteFilter vignette = (VignetteFilter) filterItem;
                vignette.setVignette(vignetteValue);
                exists = true;
            }
        }
        if (!exists) {
            // A newly added vignette starts from a fixed strength.
            VignetteFilter vignette = new VignetteFilter();
            vignette.setVignette(0.75f);
            filter.addFilter(vignette);
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Same lookup-or-add pattern as applyTone; a new FadeFilter is built with the converted value
     * and 1.0f.
     */
    private void applyFade(int value) {
        float fadeValue = FilterValues.toFade(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof FadeFilter) {
                FadeFilter fade = (FadeFilter) filterItem;
                fade.setFade(fadeValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new FadeFilter(fadeValue, 1.0f));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Same lookup-or-add pattern as applyTone, receiving the halved warmth progress; a new
     * WarmthFilter is built with the converted value and two 1.00f arguments.
     */
    private void applyWarmth(int value) {
        float warmthValue = FilterValues.toWarmth(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof WarmthFilter) {
                WarmthFilter warmth = (WarmthFilter) filterItem;
                warmth.setWarmth(warmthValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new WarmthFilter(warmthValue, 1.00f, 1.00f));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Same lookup-or-add pattern as applyTone, for contrast.
     */
    private void applyContrast(int value) {
        float contrastValue = FilterValues.toContrast(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof ContrastFilter) {
                ContrastFilter contrast = (ContrastFilter) filterItem;
                contrast.setContrast(contrastValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new ContrastFilter(contrastValue));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Same lookup-or-add pattern as applyTone. The BrightnessFilter(0f) from setupFilters is
     * always found, so this branch only updates it.
     */
    private void applyBrightness(int value) {
        float brightnessValue = FilterValues.toBrightness(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof BrightnessFilter) {
                BrightnessFilter brightness = (BrightnessFilter) filterItem;
                brightness.setBrightness(brightnessValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new BrightnessFilter(brightnessValue));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    private void applyExposure(int value) {
        float exposureValue = FilterValues.toExposure(value);
        boolean exists = false;
        FilterGroup composite = (FilterGroup) gpuView.getFilter();
        List<ImageFilter> current = composite.getFilters();
        for (ImageFilter filterItem : current) {
            if (filterItem instanceof ExposureFilter) {
                ExposureFilter exposure = (ExposureFilter) filterItem;
                exposure.setExposure(exposureValue);
                exists = true;
            }
        }
        if (!exists) {
            filter.addFilter(new ExposureFilter(exposureValue));
            gpuView.setFilter(filter);
        }
        gpuView.requestRender();
    }

    /**
     * Back leaves without delivering a bitmap. Apply renders gpuView's current group over
     * sourceBitmap and, when the image is ready, passes it to callback if one is set and then goes
     * back. Tool buttons only change selectedTool and refresh the bar, which may re-apply that
     * tool's stored value through onProgressChanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_apply:
                if (!originalShown) {
                    renderFiltered(sourceBitmap, gpuView.getFilter(), new ImageCallback() {
                        @Override
                        public void onImageReady(Bitmap bitmap) {
                            if (callback != null) {
                                callback.onBitmapReady(bitmap);
                            }
                            activity.onBackPressed();
                        }
                    });
                }
                break;
            case R.id.adjust_brightness:
                selectedTool = BRIGHTNESS_TOOL;
                updateToolUi();
                break;
            case R.id.adjust_contrast:
                selectedTool = CONTRAST_TOOL;
                updateToolUi();
                break;
            case R.id.adjust_hue:
                selectedTool = HUE_TOOL;
                updateToolUi();
                break;
            case R.id.adjust_tone:
                selectedTool = TONE_TOOL;
                updateToolUi();
                break;
            case R.id.adjust_warmth:
                selectedTool = WARMTH_TOOL;
                updateToolUi();
                break;
            case R.id.adjust_fade:
                selectedTool = FADE_TOOL;
                updateToolUi();
                break;
            case R.id.adjust_vignette:
                selectedTool = VIGNETTE_TOOL;
                updateToolUi();
                break;
            default:
                break;
        }
    }

    /**
     * The callback is wrapped in a ResultForwarder, which hands the rendered bitmap straight on.
     */
    private void renderFiltered(Bitmap source, ImageFilter filter, ImageCallback callback) {
        FilterRenderer.render(source, filter, new ResultForwarder(filter, callback));
    }

    /**
     * Returns false so the event is not consumed and the button still goes through its normal
     * press handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN, and ACTION_UP or ACTION_CANCEL, change which view is shown. Moves and
        // all other actions leave the current state as it is.
        if (view.getId() == R.id.btn_original) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    originalGpuView.setVisibility(View.VISIBLE);
                    gpuView.setVisibility(View.INVISIBLE);
                    originalShown = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    gpuView.setVisibility(View.VISIBLE);
                    originalGpuView.setVisibility(View.INVISIBLE);
                    originalShown = false;
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    // Passes the rendered bitmap on to the wrapped callback.
    public class ResultForwarder implements ImageCallback {
        public final ImageFilter filter;
        public final ImageCallback callback;

        public ResultForwarder(ImageFilter filter, ImageCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            callback.onImageReady(bitmap);
        }
    }
}
