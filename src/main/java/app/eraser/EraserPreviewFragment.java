/*
 * Shows the eraser's cut-out with back, save and background buttons. The fragment keeps its own
 * copy of the bitmap from creation. Saving hands a further copy to SaveImageTask, with an
 * EraserFragment from the same fragment manager as its listener. The background button passes the
 * cut-out on to AddBackgroundFragment.
 */
package app.eraser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.pip.ui.BaseFragment;
import app.save.SaveImageTask;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

/**
 * The cut-out the eraser made: Save writes it as a PNG and the eraser opens the share screen;
 * Background puts a new background behind it.
 */
public class EraserPreviewFragment extends BaseFragment {
    /**
     * Set only by newInstance, not kept in the fragment's arguments.
     */
    public Bitmap cutout;

    public static EraserPreviewFragment newInstance(Bitmap cutout) {
        EraserPreviewFragment fragment = new EraserPreviewFragment();
        // An immutable copy, so later changes to the bitmap passed in don't alter what this screen
        // shows or saves.
        fragment.cutout = cutout.copy(Bitmap.Config.ARGB_8888, false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eraser_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.img_preview)).setImageBitmap(cutout);
        view.findViewById(R.id.tv_back).setOnClickListener(v -> activity.onBackPressed());
        view.findViewById(R.id.tv_save).setOnClickListener(v -> save());
        // The host activity must be a FunctionActivity, otherwise this cast throws
        // ClassCastException.
        view.findViewById(R.id.btn_background).setOnClickListener(v ->
                ((FunctionActivity) activity).showFragmentWithAnim(AddBackgroundFragment.newInstance(cutout)));
    }

    private void save() {
        // The task gets its own copy rather than the bitmap on screen.
        SaveImageTask task = new SaveImageTask(activity, cutout.copy(Bitmap.Config.ARGB_8888, false), true);
        for (Fragment fragment : getParentFragmentManager().getFragments()) {
            // If there are several EraserFragments, each is passed to setListener in list order;
            // if there are none, setListener is never called.
            if (fragment instanceof EraserFragment) task.setListener((EraserFragment) fragment);
        }
        task.execute();
    }
}
