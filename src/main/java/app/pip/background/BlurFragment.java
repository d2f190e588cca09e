/*
 * Blur strength panel for a background described by a PipItem, where the item's order value holds
 * the blur radius. newInstance copies the item into a new PipItem and keeps the source bitmap.
 * onViewCreated caps the slider at 25 and restores its position from that order value. On each
 * release of the slider, the panel rebuilds the blurred bitmap from the source and reports the
 * settings and bitmap through the callback. There is no apply step, because every release is
 * reported at once, and close simply goes back.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.files.BlurUtils;
import app.pip.model.PipItem;
import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class BlurFragment extends BaseFragment {

    public SeekBar seekBar;
    public TextView progressText;
    public Bitmap sourceBitmap = null;
    public Bitmap blurredBitmap = null;
    /**
     * Kept within 0..25 by the seek bar maximum set in onViewCreated, and passed to BlurUtils.blur
     * as the radius.
     */
    public int radius = 0;

    /**
     * A private copy made in newInstance, so setOrder here changes the caller's item only through
     * what the callback receives.
     */
    public PipItem settings;

    public BlurStrengthCallback callback = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blur, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = view.findViewById(R.id.seek_bar_blur);
        progressText = view.findViewById(R.id.tv_progress);

        // Hidden, but its text is still kept in step with the radius.
        progressText.setVisibility(View.GONE);

        seekBar.setMax(25);

        if (settings != null) {
            // Restores the slider from the stored order, for example an order of 10 places the
            // thumb at 10. SeekBar clamps values above the maximum of 25.
            radius = settings.getOrder();
            progressText.setText(radius + "");
            // Set before the listener is attached, so restoring the position starts no blur work
            // and reports nothing.
            seekBar.setProgress(radius);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                radius = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (sourceBitmap == null || sourceBitmap.isRecycled()) return;
                // Each release starts from a fresh copy of the source, so lowering the radius
                // undoes earlier blur.
                blurredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (radius > 0) {
                    int w = blurredBitmap.getWidth();
                    int h = blurredBitmap.getHeight();
                    // Same downscale as the background blur screen: the longer side becomes 400,
                    // so 1000x500 becomes 400x200.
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
                    blurredBitmap = BlurUtils.blur(blurredBitmap, radius, false);
                }
                progressText.setText("" + radius);

                // When settings or the callback is null, the blurred bitmap is computed but
                // nothing is reported.
                if (callback != null && blurredBitmap != null && settings != null) {
                    // Writes the radius into the order field, which onViewCreated reads back to
                    // place the slider.
                    settings.setOrder(radius);
                    callback.onStrengthChanged(settings, blurredBitmap);
                }
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(v -> {
            activity.onBackPressed();
        });
    }

    public interface BlurStrengthCallback {
        void onStrengthChanged(PipItem settings, Bitmap bitmap);
    }

    public static BlurFragment newInstance(PipItem settings, Bitmap bitmap) {
        BlurFragment f = new BlurFragment();
        if (settings != null) {
            f.settings = new PipItem(settings.getId(), settings.getName(), settings.getType(), settings.getOrder());
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            f.sourceBitmap = bitmap;
            f.blurredBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return f;
    }

    public BlurFragment setCallback(BlurStrengthCallback callback) {
        this.callback = callback;
        return this;
    }

}
