/*
 * Shows a seek bar from 0 to 50 for text padding, forwards every change to an
 * OnPaddingChangedListener and keeps the last value in progress. newInstance sets the starting
 * value, which onViewCreated applies. setProgress moves the bar, so it needs the view to exist.
 */
package app.text.style;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.files.Logger;
import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class PaddingFragment extends BaseFragment {
    public int progress;
    public SeekBar seekBar;
    public OnPaddingChangedListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_padding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = view.findViewById(R.id.seek_bar);
        // The maximum is set before the progress so that starting values up to 50 are kept. Higher
        // values clamp to 50 and negative values clamp to 0.
        seekBar.setMax(50);
        Logger.log("fafaof==" + progress);
        // This runs before the change listener is attached, so the starting value does not notify
        // the listener.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onPaddingChanged(progress);
                }
                // The listener sees the new value before the field is updated.
                PaddingFragment.this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public static PaddingFragment newInstance(int progress) {
        PaddingFragment fragment = new PaddingFragment();
        fragment.progress = progress;
        return fragment;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The change listener is attached by now, so a new value also calls onPaddingChanged, with
        // fromUser false.
        seekBar.setProgress(this.progress);
    }

    public PaddingFragment setListener(OnPaddingChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPaddingChangedListener {
        void onPaddingChanged(int padding);
    }
}
