/*
 * Lets the user paint a color-splash effect over a copy of an image and hand back the result.
 * newInstance copies the source. onViewCreated builds a SplashShapeView sized to fit the screen
 * area, then wires the mode buttons and the brush-size bar. The color and gray buttons set mode
 * and the view's inverse flag together. Apply draws the view into a new bitmap of the source's
 * size for the callback, and onDestroyView recycles both bitmaps and releases the view.
 */
package app.mirror.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.pip.ui.BaseFragment;

import app.files.Logger;
import app.photo.pip.files.display.DisplayUtils;

import com.soltara.photocollage.ui.view.splash.SplashShapeView;
import com.glitchphoto.collagemaker.pipcamera.R;

public class SplashFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Receives the drawn bitmap when apply succeeds and a callback is set.
     */
    public interface SplashCallback {
        void onBitmapReady3(Bitmap source);
    }

    public SplashCallback callback;

    public SplashFragment setCallback(SplashCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Takes a mutable ARGB_8888 copy so onDestroyView can recycle it; a null or recycled source
     * leaves sourceBitmap null, and then no splash view is built.
     */
    public static SplashFragment newInstance(Bitmap source) {
        SplashFragment fragment = new SplashFragment();
        if (source != null && !source.isRecycled()) {
            fragment.sourceBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_splash, container, false);
    }

    /**
     * mode only drives the button highlight here; the matching inverse flag is set on the view
     * next to each change.
     */
    public final int COLOR_MODE = 0, GRAY_MODE = 1;
    /**
     * touchSize follows the bar on every change but reaches the splash view only when a drag
     * stops.
     */
    public int touchSize, mode = COLOR_MODE;
    public Bitmap sourceBitmap = null, resultBitmap = null;
    public SeekBar sizeSeekBar;
    public SplashShapeView splashView;
    public View colorButton, grayButton;
    public FrameLayout containerLayout;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindListeners();
    }

    private void bindViews(View view) {
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        colorButton = view.findViewById(R.id.splash_color);
        grayButton = view.findViewById(R.id.splash_gray);
        sizeSeekBar = view.findViewById(R.id.seek_bar_size);
        containerLayout = view.findViewById(R.id.container_splash);
        setupSplashView();
        updateModeUi();
    }

    private void bindListeners() {
        colorButton.setOnClickListener(this);
        grayButton.setOnClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                touchSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (splashView != null) {
                    splashView.setSplashTouchSize(touchSize);
                }
            }
        });
    }

    /**
     * Returns early without a source bitmap, which leaves splashView null; onClick and the bar
     * listener check for that. Otherwise the view is sized to fit the area, centered in the
     * container, and reset to touch splash, brush size 30 and color mode.
     */
    private void setupSplashView() {
        if (sourceBitmap == null) {
            return;
        }
        splashView = new SplashShapeView(activity);
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        float bitmapRatio = bitmapWidth * 1f / bitmapHeight;
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        int screenHeight = DisplayUtils.getScreenHeight(activity);
        int adjustedWidth = DisplayUtils.dpToPx(activity, screenWidth);
        // The usable area is the screen width, and the screen height less 50 and 160, each passed
        // through dpToPx.
        int adjustedHeight = DisplayUtils.dpToPx(activity, screenHeight - 50 - 160);
        float focusRatio = adjustedWidth * 1f / adjustedHeight;
        float scale = 0;
        // Fit the bitmap inside the available area, keeping its aspect ratio.
        if (bitmapRatio <= focusRatio) {
            // Example: a 1000x2000 bitmap (ratio 0.5) in a 1080x1500 area (ratio 0.72) gives scale
            // 0.75, width 750 and height 1500. A 2000x1000 bitmap (ratio 2) takes the else branch,
            // with scale 0.54 and height 540.
            scale = adjustedHeight * 1f / bitmapHeight;
            adjustedWidth = (int) (bitmapWidth * scale);
        } else {
            scale = adjustedWidth * 1f / bitmapWidth;
            adjustedHeight = (int) (bitmapHeight * scale);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adjustedWidth, adjustedHeight);
        params.gravity = Gravity.CENTER;
        containerLayout.addView(splashView, params);
        // The view gets the full-size source together with the scale, so the on-screen size and
        // the source's pixel size can differ.
        splashView.setBitmap(sourceBitmap, scale);
        splashView.setSplashType(SplashShapeView.SplashType.touch);
        splashView.setSplashTouchSize(30);
        // The listener is attached only after this runs, so touchSize is set directly to match the
        // bar and the view.
        sizeSeekBar.setProgress(30);
        touchSize = 30;
        mode = COLOR_MODE;
        splashView.setSplashInverse(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_apply:
                Logger.log("fajfajfaja");
                // Without a source bitmap no splash view was built, so there is nothing to apply.
                if (splashView == null) break;
                // The result has the source's full pixel size, not the on-screen size of the view.
                resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                splashView.drawSplash(canvas);
                // Without a callback, the drawn result stays in resultBitmap and the fragment
                // stays open.
                if (callback != null) {
                    callback.onBitmapReady3(resultBitmap);
                    activity.onBackPressed();
                }
                break;
            case R.id.splash_color:
                mode = COLOR_MODE;
                updateModeUi();
                if (splashView != null) {
                    splashView.setSplashInverse(false);
                }
                break;
            case R.id.splash_gray:
                mode = GRAY_MODE;
                updateModeUi();
                if (splashView != null) {
                    splashView.setSplashInverse(true);
                }
                break;
        }
    }

    private void updateModeUi() {
        colorButton.setBackgroundResource(mode == COLOR_MODE ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        grayButton.setBackgroundResource(mode == GRAY_MODE ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
    }

    /**
     * Recycles the source copy and any result drawn by apply, and releases the splash view, before
     * the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        if (splashView != null) {
            splashView.release();
        }
        super.onDestroyView();
    }
}
