/*
 * Lets the user choose a blur strength for one bitmap, preview the result, and hand it back.
 * newInstance stores the source bitmap and the preview size, and makes a full-size mutable copy
 * that serves as the first result. onViewCreated wires the two buttons, sizes the preview once the
 * parent has laid out, and then attaches the seek bar listener. While the user drags, the listener
 * only records the radius. When the touch ends, it rebuilds the blurred bitmap from the source.
 * Apply passes the current blurred bitmap to the callback and then goes back.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.bumptech.glide.Glide;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.files.BlurUtils;
import app.files.Logger;
import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class BlurBackgroundFragment extends BaseFragment implements View.OnClickListener {
    public ImageView previewView;
    public SeekBar seekBar;
    public TextView progressText;

    /**
     * Never reassigned after newInstance, so every blur starts again from this bitmap and repeated
     * releases do not stack blur on blur.
     */
    public Bitmap sourceBitmap = null;
    /**
     * What apply hands out. It starts as an unblurred full-size copy, so applying without touching
     * the slider returns the original image.
     */
    public Bitmap blurredBitmap = null;

    /**
     * Mirrors the seek bar progress. A value of 0 means the copy is returned without blurring or
     * downscaling.
     */
    public int blurRadius;
    /**
     * Pixel size given to the preview ImageView's layout params once the parent view has been laid
     * out.
     */
    public int width, height;

    public interface BlurBackgroundCallback {
        void onApplied(Bitmap bitmap);
    }

    public BlurBackgroundCallback callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blur_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupSeekBar();
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void initViews(View view) {
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        previewView = view.findViewById(R.id.img_photo);
        seekBar = view.findViewById(R.id.seek_bar_blur);
        progressText = view.findViewById(R.id.tv_progress);

        RelativeLayout p = view.findViewById(R.id.parent_blur_background);
        // Posted to the parent so the preview is resized and loaded after it is attached. If
        // sourceBitmap is null, the preview keeps its layout content and only a log line is
        // written.
        p.post(() -> {
            ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            previewView.setLayoutParams(layoutParams);
            previewView.invalidate();

            if (sourceBitmap != null) {
                Glide.with(activity).load(sourceBitmap).into(previewView);
            } else {
                Logger.log("fakiofaoifoaifha");
            }
        });

        // Runs before setupSeekBar attaches the listener, so setting the progress to 0 here
        // triggers no listener call and no blur work.
        blurRadius = 0;
        seekBar.setProgress(blurRadius);
        progressText.setText(blurRadius + "");
    }

    private void setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only stores the value; the costly copy and blur wait until the finger is lifted.
                blurRadius = progress;
                Logger.log("faiohfpaihf===" + blurRadius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A missing or recycled source leaves the previous blurredBitmap and the preview
                // unchanged.
                if (sourceBitmap == null || sourceBitmap.isRecycled()) return;
                // Copies the source again on every release, so moving the slider back to 0 gives a
                // clean full-size image.
                blurredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (blurRadius > 0) {
                    int w = blurredBitmap.getWidth();
                    int h = blurredBitmap.getHeight();
                    // Downscales before blurring, keeping the aspect ratio, so the longer side is
                    // 400. Example: 1200x900 becomes 400x300; 300x800 becomes 150x400.
                    if (w > 400 || h > 400) {
                        if (w >= h) {
                            blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap,
                                    400, (int) ((float) 400 / (float) w * h), true);
                        } else {
                            blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap,
                                    (int) ((float) 400 / (float) h * w),
                                    400, true);
                        }
                    }
                    // The blur runs on the downscaled copy, so with a positive radius the applied
                    // bitmap is at most 400 pixels on its longer side; Glide scales it to fill the
                    // preview.
                    blurredBitmap = BlurUtils.blur(blurredBitmap, blurRadius, false);
                }
                if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                    Glide.with(activity).load(blurredBitmap).into(previewView);
                }
                progressText.setText("" + blurRadius);
            }
        });
    }

    /**
     * If the bitmap is null or recycled, both bitmaps stay null: releasing the slider then does
     * nothing, and apply passes null to the callback.
     */
    public static BlurBackgroundFragment newInstance(Bitmap sourceBitmap, int width, int height) {
        BlurBackgroundFragment f = new BlurBackgroundFragment();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            f.blurredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            f.sourceBitmap = sourceBitmap;
        }
        f.width = width;
        f.height = height;
        return f;
    }

    public BlurBackgroundFragment setCallback(BlurBackgroundCallback callback) {
        this.callback = callback;
        return this;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_apply:
                // With no callback set, apply neither reports anything nor closes the screen.
                if (callback != null) {
                    callback.onApplied(blurredBitmap);
                    activity.onBackPressed();
                }
                break;
        }
    }
}
