/*
 * Shows a seek bar for text size in which the bar position equals the size minus 12, so positions
 * 0 to 50 stand for sizes 12 to 62. progress always holds the size, not the bar position.
 * newInstance sets the starting size, onViewCreated applies it, and each change is passed to an
 * OnSizeChangedListener. setProgress needs the view to exist.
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

public class SizePickerFragment extends BaseFragment {
    public int progress;
    public SeekBar seekBar;
    public OnSizeChangedListener listener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_size, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setMax(50);
        // Converts the size to a bar position: size 20 gives position 8. Sizes below 12 give a
        // negative position, which clamps to 0.
        seekBar.setProgress(progress - 12);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //progress + 12 ==> size
                SizePickerFragment.this.progress = progress + 12;
                Logger.log("fapfajfjajf");
                if (listener != null) {
                    // The listener receives the size, so bar position 8 reports 20.
                    listener.onSizeChanged(SizePickerFragment.this.progress);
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

    public static SizePickerFragment newInstance(int size) {
        SizePickerFragment fragment = new SizePickerFragment();
        fragment.progress = size;
        return fragment;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Uses the same offset as onViewCreated. Because the listener is attached, a changed value
        // also calls onSizeChanged.
        seekBar.setProgress(this.progress - 12);
    }

    public SizePickerFragment setListener(OnSizeChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int size);
    }
}
