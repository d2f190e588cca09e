/*
 * Shows a row of editing tool buttons, highlights the chosen one and swaps a matching options
 * panel into the sub_menu container. A host builds it with newInstance, which stores the eraser
 * and threshold listeners that are passed on to the child panels, and attaches an EditMenuCallback
 * through setCallback. Once the view exists, bindViews wires the buttons to onClick, and
 * onViewCreated starts in eraser mode. A tool click first updates currentTool and the highlights;
 * only when a callback is set does it notify the callback and replace the panel. Portrait and
 * reset just notify, reset after a confirmation dialog.
 */
package app.eraser;

import androidx.annotation.Nullable;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {
    public View eraserButton;
    public View autoButton;
    public View lassoButton;
    public View restoreButton;
    public View zoomButton;
    public View layoutAuto;
    public boolean hideLayoutAuto;
    /**
     * Tool whose button is highlighted; set back to ERASER whenever the view is created.
     */
    public EditTool currentTool = EditTool.ERASER;

    /**
     * Passed unchanged to every EraserOptionsFragment this menu creates, so size and offset
     * changes go straight to the host rather than through this fragment.
     */
    public EraserOptionsFragment.EraserOptionsListener eraserListener = null;
    public ThresholdFragment.ThresholdListener thresholdListener = null;

    /**
     * When null, tool clicks still move the highlight but notify no one and leave the options
     * panel as it is.
     */
    public EditMenuCallback callback = null;

    /**
     * Gives the pressed background to the one button matching currentTool and the normal
     * background to the other four. The button fields are set only in bindViews, so this must not
     * run before the view is created; clicks can only arrive after that.
     */
    private void updateToolButtons() {
        eraserButton.setBackgroundResource(currentTool == EditTool.ERASER ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        autoButton.setBackgroundResource(currentTool == EditTool.AUTO ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        lassoButton.setBackgroundResource(currentTool == EditTool.LASSO ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        restoreButton.setBackgroundResource(currentTool == EditTool.RESTORE ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        zoomButton.setBackgroundResource(currentTool == EditTool.ZOOM ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
    }

    public enum EditTool {
        ERASER,
        AUTO,
        LASSO,
        RESTORE,
        ZOOM
    }

    /**
     * hideLayoutAuto is read only in bindViews, so changing it after the view is created has no
     * visible effect.
     */
    public static EditMenuFragment newInstance(EraserOptionsFragment.EraserOptionsListener eraserListener,
                                               ThresholdFragment.ThresholdListener thresholdListener,
                                               boolean hideLayoutAuto) {
        EditMenuFragment fragment = new EditMenuFragment();
        fragment.eraserListener = eraserListener;
        fragment.thresholdListener = thresholdListener;
        fragment.hideLayoutAuto = hideLayoutAuto;
        return fragment;
    }

    public EditMenuFragment() {

    }

    @Override
    public void onClick(View view) {
        // Each tool case moves the highlight before checking the callback. The panels differ by
        // tool: eraser and restore enable both the size and offset bars, lasso enables only
        // offset, zoom disables both, and auto shows the threshold panel instead.
        switch (view.getId()) {
            case R.id.btn_eraser:
                currentTool = EditTool.ERASER;
                updateToolButtons();
                if (callback != null) {
                    callback.onEraserSelected();
                    // replace removes whatever panel sub_menu held, so a single options panel is
                    // shown at a time.
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener, true, true)).commit();
                }
                break;
            case R.id.btn_auto:
                currentTool = EditTool.AUTO;
                updateToolButtons();
                if (callback != null) {
                    callback.onAutoSelected();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, ThresholdFragment.newInstance(thresholdListener)).commit();
                }
                break;
            case R.id.btn_lasso:
                currentTool = EditTool.LASSO;
                updateToolButtons();
                if (callback != null) {
                    callback.onLassoSelected();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener, false, true)).commit();
                }
                break;
            case R.id.btn_restore:
                currentTool = EditTool.RESTORE;
                updateToolButtons();
                if (callback != null) {
                    callback.onRestoreSelected();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener, true, true)).commit();
                }
                break;

            case R.id.btn_zoom:
                currentTool = EditTool.ZOOM;
                updateToolButtons();
                if (callback != null) {
                    callback.onZoomSelected();
                    getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener, false, false)).commit();
                }
                break;

            // Portrait leaves currentTool and the panel unchanged and only notifies the host.
            case R.id.btn_portrait:
                if (callback != null) {
                    callback.onPortraitSelected();
                }
                break;
            case R.id.btn_reset:
                // The cancel button only dismisses, while OK notifies the host and then dismisses;
                // closing the dialog any other way resets nothing.
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_reset_blur_question);
                TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
                TextView tvOk = dialog.findViewById(R.id.tv_oke);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onResetSelected();
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // Apply current settings
        currentTool = EditMenuFragment.EditTool.ERASER;
        // Without a callback the panel is a plain EraserOptionsFragment whose listener is null, so
        // its bars move but report nothing; with one, the host is told the eraser is active and
        // gets a fully enabled panel wired to eraserListener.
        if (callback != null) {
            callback.onEraserSelected();
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, EraserOptionsFragment.newInstance(eraserListener, true, true)).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.sub_menu, new EraserOptionsFragment()).commit();
        }
    }


    /**
     * Returns this so it can be chained after newInstance.
     */
    public EditMenuFragment setCallback(EditMenuCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Caches the five tool buttons for updateToolButtons and routes their clicks, plus those of
     * the portrait and reset buttons, to onClick; each id must exist in fragment_menu, or
     * findViewById returns null and the next call fails.
     */
    private void bindViews(View view) {
        //        Button
        eraserButton = view.findViewById(R.id.btn_eraser);
        eraserButton.setOnClickListener(this);
        autoButton = view.findViewById(R.id.btn_auto);
        autoButton.setOnClickListener(this);
        lassoButton = view.findViewById(R.id.btn_lasso);
        lassoButton.setOnClickListener(this);
        restoreButton = view.findViewById(R.id.btn_restore);
        restoreButton.setOnClickListener(this);
        zoomButton = view.findViewById(R.id.btn_zoom);
        zoomButton.setOnClickListener(this);

        layoutAuto = view.findViewById(R.id.layout_auto);
        // GONE rather than INVISIBLE, so the hidden view takes no layout space.
        layoutAuto.setVisibility(hideLayoutAuto ? View.GONE : View.VISIBLE);

//        Portrait
        view.findViewById(R.id.btn_portrait).setOnClickListener(this);
        view.findViewById(R.id.btn_reset).setOnClickListener(this);

    }
}
