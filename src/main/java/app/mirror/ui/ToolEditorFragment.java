/*
 * Provides a panel for rotating, flipping and resetting a picture. It works on a mutable copy in
 * editedBitmap and keeps a reference to the original. Each tool builds a new transformed bitmap,
 * sets changed and pushes the result to toolListener for display. Holding the original button
 * previews the original until release. Accept and close, from the buttons or from notifyAccept and
 * notifyClose, report changed, and on accept they also pass the edited bitmap.
 */
package app.mirror.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class ToolEditorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Reference to the caller's bitmap, never modified here; it is the source for reset and for
     * the press preview.
     */
    public Bitmap originalBitmap = null;
    public Bitmap editedBitmap = null;
    /**
     * Cleared each time initViews runs, then set by any tool, even when the edits end where they
     * started, such as after two flips.
     */
    public boolean changed = false;
    public ToolListener toolListener = null;

    /**
     * Scaling y by -1 and then rotating 180 degrees about the centre maps (x, y) to (-x, y), a
     * left-right mirror; the size stays the same.
     */
    private void flipHorizontal() {
        if (editedBitmap == null) return;
        changed = true;
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, -1.0f, editedBitmap.getWidth() / 2, editedBitmap.getHeight() / 2);
        matrix.postRotate(180.0f, editedBitmap.getWidth() / 2, editedBitmap.getHeight() / 2);
        editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
        if (toolListener != null) toolListener.onBitmapUpdated(editedBitmap);
    }

    /**
     * Scaling x by -1 and then rotating 180 degrees maps (x, y) to (x, -y), a top-bottom mirror.
     */
    private void flipVertical() {
        if (editedBitmap == null) return;
        changed = true;
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f, editedBitmap.getWidth() / 2, editedBitmap.getHeight() / 2);
        matrix.postRotate(180.0f, editedBitmap.getWidth() / 2, editedBitmap.getHeight() / 2);
        editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
        if (toolListener != null) toolListener.onBitmapUpdated(editedBitmap);
    }

    /**
     * The working bitmap is copied as mutable ARGB_8888; the original is only referenced.
     */
    public static ToolEditorFragment newInstance(Bitmap bitmap, Bitmap original) {
        ToolEditorFragment fragment = new ToolEditorFragment();
        if (bitmap != null && !bitmap.isRecycled()) {
            fragment.editedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (original != null && !original.isRecycled()) {
            fragment.originalBitmap = original;
        }
        return fragment;
    }

    /**
     * Does nothing unless both bitmaps exist; otherwise it replaces the edits with a fresh copy of
     * the original and counts as a change.
     */
    private void resetBitmap() {
        if (editedBitmap == null) return;
        if (originalBitmap == null) return;
        changed = true;
        editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (toolListener != null) toolListener.onBitmapUpdated(editedBitmap);
    }

    /**
     * createBitmap sizes the result to the rotated bounds, so a 400x300 picture becomes 300x400.
     */
    private void rotateLeft() {
        if (editedBitmap == null) return;
        changed = true;
        Matrix matrix = new Matrix();
        matrix.postRotate(-90.0f, editedBitmap.getWidth() / 2, editedBitmap.getHeight() / 2);
        editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
        if (toolListener != null) toolListener.onBitmapUpdated(editedBitmap);
    }

    private void rotateRight() {
        if (editedBitmap == null) return;
        changed = true;
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f, editedBitmap.getWidth() / 2, editedBitmap.getHeight() / 2);
        editedBitmap = Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(), matrix, true);
        if (toolListener != null) toolListener.onBitmapUpdated(editedBitmap);
    }

    /**
     * Sends the same report as the close button, for callers outside this panel's buttons.
     */
    public void notifyClose() {
        if (toolListener != null) toolListener.onClose(changed);
    }

    public void notifyAccept() {
        if (toolListener != null) toolListener.onAccept(changed, editedBitmap);
    }

    //region Listeners
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_flip_horizontal:
                flipHorizontal();
                break;
            case R.id.tool_flip_vertical:
                flipVertical();
                break;
            case R.id.tool_reset:
                resetBitmap();
                break;
            case R.id.tool_rotate_right:
                rotateRight();
                break;
            case R.id.tool_rotate_left:
                rotateLeft();
                break;
            case R.id.btn_accept:
                // The listener gets editedBitmap itself, not a copy.
                if (toolListener != null) toolListener.onAccept(changed, editedBitmap);
                break;
            case R.id.btn_close:
                if (toolListener != null) toolListener.onClose(changed);
                break;
        }
    }
    //endregion

    //region BaseFragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_tool_editor, parent, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }
    //endregion

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        changed = false;
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_accept).setOnClickListener(this);
        view.findViewById(R.id.tool_reset).setOnClickListener(this);
        view.findViewById(R.id.tool_flip_vertical).setOnClickListener(this);
        view.findViewById(R.id.tool_flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.tool_rotate_right).setOnClickListener(this);
        view.findViewById(R.id.tool_rotate_left).setOnClickListener(this);
        View originalButton = view.findViewById(R.id.btn_original);
        originalButton.setOnClickListener(this);
        // show the original while pressed, the edited bitmap again on release or cancel
        originalButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (toolListener != null) toolListener.onBitmapUpdated(originalBitmap);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (toolListener != null) toolListener.onBitmapUpdated(editedBitmap);
                    break;
            }
            // Returning false leaves the touch unconsumed, so the view's normal click handling
            // still runs.
            return false;
        });
    }

    /**
     * The host implements this to close the panel, take the accepted bitmap and show each
     * intermediate bitmap.
     */
    public interface ToolListener {
        void onClose(boolean changed);

        void onAccept(boolean changed, Bitmap bitmap);

        void onBitmapUpdated(Bitmap bitmap);
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    public ToolEditorFragment setToolListener(ToolListener listener) {
        this.toolListener = listener;
        return this;
    }
}
