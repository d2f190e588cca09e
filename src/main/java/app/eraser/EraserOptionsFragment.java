/*
 * Shows two seek bars, for brush size and brush offset, and forwards their positions to an
 * EraserOptionsListener. newInstance stores the listener and which bars are enabled. When the view
 * is created, setupSeekBars seeds both bars from EraserFragment's static brush values, then
 * attaches this fragment as their change listener. onProgressChanged reports each change, whether
 * from the user or not, to the listener according to the bar's id.
 */
package app.eraser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class EraserOptionsFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {
    public EraserOptionsListener listener = null;
    /**
     * A disabled bar still shows its position but ignores touches; these flags are read only when
     * the view is set up.
     */
    public boolean sizeEnabled = true;
    public boolean offsetEnabled = true;


    public static EraserOptionsFragment newInstance(EraserOptionsListener listener, boolean sizeEnabled, boolean offsetEnabled) {
        EraserOptionsFragment fragment = new EraserOptionsFragment();
        fragment.listener = listener;
        fragment.offsetEnabled = offsetEnabled;
        fragment.sizeEnabled = sizeEnabled;
        return fragment;
    }


    ////    Eraser option listener
    public interface EraserOptionsListener {
        public void onSizeChanged(int value);
        public void onOffsetChanged(int value);
    }

    //    Constructor
    public EraserOptionsFragment() {
    }

    //    Fragment install
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_eraser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSeekBars(view);
    }


    private void setupSeekBars(View view) {
        AppCompatSeekBar sizeBar = view.findViewById(R.id.seekbar_size);
        AppCompatSeekBar offsetBar = view.findViewById(R.id.seekbar_offser);

        // setup the bar
        sizeBar.setMax(100);
        // Size spans 0..100 and offset 0..300. The size bar is seeded with brushSize minus 20, so
        // a brushSize of 45 is shown at 25, and setProgress clamps anything outside the range to
        // its nearest end.
        offsetBar.setMax(300);

        // Set default position
        sizeBar.setProgress((int) EraserFragment.brushSize - 20);
        offsetBar.setProgress(EraserFragment.brushOffset);

        // Listeners are attached only after seeding, so the initial positions are not reported
        // back to the listener.
        sizeBar.setOnSeekBarChangeListener(this);
        offsetBar.setOnSeekBarChangeListener(this);
        sizeBar.setEnabled(sizeEnabled);
        offsetBar.setEnabled(offsetEnabled);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress goes to the listener unchanged, size in 0..100 and offset in 0..300, and
        // arrives on every step of a drag.
        switch (seekBar.getId()) {
            case R.id.seekbar_size:
                if (listener != null) {
                    listener.onSizeChanged(progress);
                }
                break;
            case R.id.seekbar_offser:
                if (listener != null) {
                    listener.onOffsetChanged(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
