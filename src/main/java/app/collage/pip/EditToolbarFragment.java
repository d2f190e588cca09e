/*
 * Inflates the photo-editing toolbar, routes taps on its close button and twelve action rows to
 * one click handler, and forwards each action tap to an EditActions callback. The host supplies
 * the callback through setActions, which returns the fragment so it can be chained after
 * construction. onCreateView inflates the layout first; onViewCreated then binds the listeners on
 * the inflated views. The close button calls the host activity's back handling instead of the
 * callback, so it works even when no callback has been set, while action taps are dropped while
 * actions is null.
 */
package app.collage.pip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class EditToolbarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Receiver of action taps; null until setActions is called, and every action case in onClick
     * checks it, so taps before then do nothing.
     */
    public EditActions actions = null;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindClickListeners(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_photo, container, false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; an id with no case here does nothing.
        switch (v.getId()) {
            case R.id.btn_close:
                // Close bypasses the callback and goes through the host activity's back handling.
                activity.onBackPressed();
                break;
            case R.id.layout_editor:
                if(actions != null) actions.onEdit();
                break;
            case R.id.layout_glitch:
                if(actions != null) actions.onGlitch();
                break;
            case R.id.layout_crop:
                if(actions != null) actions.onCrop();
                break;
            case R.id.layout_replace:
                if(actions != null) actions.onReplace();
                break;
            case R.id.layout_delete:
                if(actions != null) actions.onDelete();
                break;
            case R.id.layout_eraser:
                if(actions != null) actions.onErase();
                break;
            case R.id.layout_move_up:
                if(actions != null) actions.onMoveUp();
                break;
            case R.id.layout_move_down:
                if(actions != null) actions.onMoveDown();
                break;
            case R.id.layout_move_left:
                if(actions != null) actions.onMoveLeft();
                break;
            case R.id.layout_move_right:
                if(actions != null) actions.onMoveRight();
                break;
            case R.id.layout_zoom_in:
                if(actions != null) actions.onZoomIn();
                break;
            case R.id.layout_zoom_out:
                if(actions != null) actions.onZoomOut();
                break;
        }

    }


    /**
     * Each id here must exist in fragment_edit_photo, since a missing view makes findViewById
     * return null and setOnClickListener throw. It should also match a case in onClick, or the tap
     * has no effect.
     */
    private void bindClickListeners(View v) {
        v.findViewById(R.id.btn_close).setOnClickListener(this);
        v.findViewById(R.id.layout_replace).setOnClickListener(this);
        v.findViewById(R.id.layout_delete).setOnClickListener(this);
        v.findViewById(R.id.layout_eraser).setOnClickListener(this);
        v.findViewById(R.id.layout_editor).setOnClickListener(this);
        v.findViewById(R.id.layout_crop).setOnClickListener(this);
        v.findViewById(R.id.layout_glitch).setOnClickListener(this);
        v.findViewById(R.id.layout_move_up).setOnClickListener(this);
        v.findViewById(R.id.layout_move_down).setOnClickListener(this);
        v.findViewById(R.id.layout_move_left).setOnClickListener(this);
        v.findViewById(R.id.layout_move_right).setOnClickListener(this);
        v.findViewById(R.id.layout_zoom_in).setOnClickListener(this);
        v.findViewById(R.id.layout_zoom_out).setOnClickListener(this);
    }

    public EditToolbarFragment setActions(EditActions actions) {
        this.actions = actions;
        return this;
    }

    /**
     * Implemented by the host, one method per action row. Each method is called from onClick, so
     * it runs on the main thread.
     */
    public interface EditActions {

        void onEdit();

        void onGlitch();

        void onCrop();

        void onReplace();

        void onDelete();

        void onErase();

        void onMoveUp();

        void onMoveDown();

        void onMoveLeft();

        void onMoveRight();

        void onZoomIn();

        void onZoomOut();
    }
}
