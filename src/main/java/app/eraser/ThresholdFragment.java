/*
 * Shows a single tolerance seek bar and reports its value to a ThresholdListener once the user
 * lets go. newInstance stores the listener. onViewCreated seeds the bar from
 * EraserFragment.tolerance and attaches this fragment as its change listener, and
 * onStopTrackingTouch is the only callback that forwards anything.
 */
package app.eraser;

import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class ThresholdFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    public ThresholdListener listener = null;
    public AppCompatSeekBar thresholdBar;


    public static ThresholdFragment newInstance(ThresholdListener listener) {
        ThresholdFragment fragment = new ThresholdFragment();
        fragment.listener = listener;
        return fragment;
    }

    public interface ThresholdListener {
        public void onThresholdChanged(int value);
    }

    //    Constructor
    public ThresholdFragment() {
    }

    //    Fragment install
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_target, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupThresholdBar();
    }

    /**
     * Runs from onViewCreated, when getView() already returns the inflated layout. The bar spans
     * 0..50, and setProgress clamps a stored tolerance outside that range to its nearest end.
     */
    private void setupThresholdBar() {
        thresholdBar = getView().findViewById(R.id.seekbar_threshold);

        // setup the bar
        thresholdBar.setMax(50);

        // Set default position
        thresholdBar.setProgress(EraserFragment.tolerance);

        // Attached after seeding; the initial value would not be reported in any case, since
        // onProgressChanged does nothing.
        thresholdBar.setOnSeekBarChangeListener(this);

    }

    /**
     * Dragging reports nothing; values reach the listener only when a touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reads getProgress on release, so one drag yields one report carrying the final value in
        // 0..50, and programmatic setProgress calls never reach the listener.
        switch (seekBar.getId()) {
            case R.id.seekbar_threshold:
                if (listener != null) {
                    listener.onThresholdChanged(seekBar.getProgress());
                }
                break;
        }
    }
}
