/*
 * Shows a panel of sticker controls for rotate, move, zoom and size, and forwards each one to an
 * EditStickerListener; it changes no sticker itself. The host creates it with newInstance, passing
 * the starting size value, and attaches a listener with setListener. Each action is skipped while
 * the listener is null. The close button only presses back.
 */
package app.sticker.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class EditStickerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until initViews runs, so setProgress is only valid after the view exists.
     */
    public SeekBar seekBar;

    public EditStickerListener listener;

    public interface EditStickerListener {
        void rotateLeft();
        void rotateRight();
        void moveUp();
        void moveDown();
        void moveLeft();
        void moveRight();
        void onStickerSizeChanged(int value);
        void zoomIn();
        void zoomOut();
    }


    /**
     * Size value, kept 20 above the bar position: a value of 100 puts the bar at 80.
     */
    public int progress = 0;

    public static EditStickerFragment newInstance(int progress) {
        EditStickerFragment f = new EditStickerFragment();
        f.progress = progress;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    /**
     * When the bar position changes, SeekBar calls onProgressChanged for changes made in code too,
     * so the listener hears about this update as well.
     */
    public void setProgress(int progress) {
        this.progress = progress;

        seekBar.setProgress(this.progress - 20);
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.layout_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.layout_rotate_left).setOnClickListener(this);
        view.findViewById(R.id.layout_move_up).setOnClickListener(this);
        view.findViewById(R.id.layout_move_down).setOnClickListener(this);
        view.findViewById(R.id.layout_move_left).setOnClickListener(this);
        view.findViewById(R.id.layout_move_right).setOnClickListener(this);
        view.findViewById(R.id.layout_zoom_in).setOnClickListener(this);
        view.findViewById(R.id.layout_zoom_out).setOnClickListener(this);

        seekBar = view.findViewById(R.id.seek_bar);
        // With the 20 offset, size values 20 to 255 cover the bar's 0 to 235 range. SeekBar clamps
        // anything outside that range, so a value of 10 still shows the bar at 0.
        seekBar.setMax(235);
        seekBar.setProgress(progress - 20);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes the raw bar position, 0 to 235, without adding the offset back. fromUser
                // is ignored, so moves made in code and by the user are reported alike.
                if(listener != null) {
                    listener.onStickerSizeChanged(progress);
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

    public EditStickerFragment setListener(EditStickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Each button id maps to exactly one listener method; ids with no case here are ignored.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_close:
                activity.onBackPressed();
                break;

            case R.id.layout_rotate_left:
                if(listener != null) {
                    listener.rotateLeft();
                }
                break;

            case R.id.layout_rotate_right:
                if(listener != null) {
                    listener.rotateRight();
                }
                break;

            case R.id.layout_move_up:
                if(listener != null) {
                    listener.moveUp();
                }
                break;

            case R.id.layout_move_down:
                if(listener != null) {
                    listener.moveDown();
                }
                break;

            case R.id.layout_move_left:
                if(listener != null) {
                    listener.moveLeft();
                }
                break;

            case R.id.layout_move_right:
                if(listener != null) {
                    listener.moveRight();
                }
                break;

            case R.id.layout_zoom_in:
                if(listener != null) {
                    listener.zoomIn();
                }
                break;

            case R.id.layout_zoom_out:
                if(listener != null) {
                    listener.zoomOut();
                }
                break;
        }
    }
}
