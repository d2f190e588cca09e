/*
 * Lets the user paint strokes over a copy of a bitmap, then merges the strokes onto it at the
 * input bitmap's size and passes the result to an ApplyListener. A caller builds the fragment with
 * newInstance, which supplies the bitmap. onViewCreated then runs loadColors, bindViews (which
 * applies brush defaults) and bindListeners, in that order. Tab clicks set the shared mode field,
 * and updateTabs uses it to decide which control is visible. Seek bars store values in fields and
 * push them to the drawing view on release, while the view's path callbacks refresh the undo and
 * redo icons.
 */
package app.blur.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.ui.BaseFragment;
import app.blur.brush.BrushStateListener;

import com.soltara.photocollage.ui.view.brush.BrushDrawingView2;
import com.glitchphoto.collagemaker.pipcamera.R;

public class BrushFragment extends BaseFragment implements View.OnClickListener, BrushStateListener {

    /**
     * Palette read from a resource array; both selectedColorIndex and adapter positions index into
     * it, so they must stay within its length.
     */
    public int[] colors;
    public int selectedColorIndex;
    public ColorAdapter colorAdapter;


    /**
     * Mutable ARGB_8888 copy of the input that the photo view shows; it stays null when
     * newInstance receives a null or recycled bitmap, is replaced by a rescaled bitmap in
     * applyResult and is recycled in onDestroyView.
     */
    public Bitmap workingBitmap;
    /**
     * Caller's bitmap; only its width and height are read, to size the merged output.
     */
    public Bitmap originalBitmap;
    /**
     * On-screen size of the drawing and photo views, computed after layout from the container size
     * and the bitmap's aspect ratio.
     */
    public int scaledWidth, scaledHeight;
    public ApplyListener applyListener;

    public BrushDrawingView2 drawingView;
    public ImageView photoView, undoView, redoView;

    public View brushButton, colorButton, opacityButton, eraserButton;
    public SeekBar brushSeekBar, opacitySeekBar, eraserSeekBar;
    public TextView sizeLabel;
    public RecyclerView colorList;

    /**
     * Mode values compared against mode by the tab updaters; they are instance constants, not
     * static.
     */
    public final int MODE_BRUSH = 0;
    public final int MODE_COLOR = 1;
    public final int MODE_OPACITY = 2;
    public final int MODE_ERASER = 3;

    public int mode = MODE_BRUSH;
    /**
     * brushSize and eraserSize go straight to the drawing view, while opacity is a percent
     * (0..100) that becomes an alpha (0..255) only when applied.
     */
    public int brushSize, opacity, eraserSize;

    /**
     * Returns early without a drawing view. The stored opacity is 100 percent while the view gets
     * 255, which matches the conversion in the opacity listener. The fragment registers as the
     * path listener before updateUndoRedo, so the icons start in step with the view. colors must
     * already be loaded, because the last line indexes it.
     */
    private void resetBrushDefaults() {
        if (drawingView == null) return;

        mode = MODE_BRUSH;
        drawingView.setBrushSize(25);
        brushSize = 25;
        drawingView.setOpacity(255);
        opacity = 100;
        drawingView.setBrushEraserSize(50);
        eraserSize = 50;
        drawingView.setBrushDrawingMode(true);
        drawingView.setBrushViewChangeListener(this);
        updateUndoRedo();
        drawingView.setBrushColor(colors[selectedColorIndex]);
    }


    /**
     * Runs before bindViews because resetBrushDefaults and the adapter both read colors; the first
     * palette entry starts selected.
     */
    private void loadColors() {
        selectedColorIndex = 0;
        colors = activity.getResources().getIntArray(R.array.color_design_picker);
    }

    private void bindViews(View view) {
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_undo).setOnClickListener(this);
        view.findViewById(R.id.btn_redo).setOnClickListener(this);
        view.findViewById(R.id.brush_reset).setOnClickListener(this);

        brushButton = view.findViewById(R.id.brush_brush);
        colorButton = view.findViewById(R.id.brush_color);
        opacityButton = view.findViewById(R.id.brush_opacity);
        eraserButton = view.findViewById(R.id.brush_eraser);
        brushSeekBar = view.findViewById(R.id.seek_bar_brush);
        opacitySeekBar = view.findViewById(R.id.seek_bar_opacity);
        eraserSeekBar = view.findViewById(R.id.seek_bar_eraser);
        sizeLabel = view.findViewById(R.id.tv_size);
        colorList = view.findViewById(R.id.rv_color);

        drawingView = view.findViewById(R.id.brush_drawing_view);
        photoView = view.findViewById(R.id.img_photo);
        undoView = view.findViewById(R.id.img_undo);
        redoView = view.findViewById(R.id.img_redo);

        // The adapter reads colors.length when it is attached, so this step depends on loadColors
        // having run.
        colorAdapter = new ColorAdapter();
        colorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);

        RelativeLayout parentLayout = view.findViewById(R.id.parent_brush);
        RelativeLayout containerLayout = view.findViewById(R.id.container_brush);

        // Fit the drawing and photo views to the bitmap's aspect ratio inside the container
        parentLayout.post(() -> {
            // Without a bitmap there is nothing to fit.
            if (workingBitmap == null) return;
            // The posted block runs after layout, so the container has real dimensions. Taking the
            // smaller ratio fits the whole bitmap: a 1080x1500 container and a 2000x1000 bitmap
            // give min(0.54, 1.5) = 0.54, so both views become 1080x540. Giving the photo and
            // drawing views the same size keeps the strokes aligned over the photo.
            float scale = Math.min(
                    containerLayout.getWidth() * 1.0f / workingBitmap.getWidth(),
                    containerLayout.getHeight() * 1.0f / workingBitmap.getHeight()
            );

            scaledWidth = (int) (workingBitmap.getWidth() * scale);
            scaledHeight = (int) (workingBitmap.getHeight() * scale);

            ViewGroup.LayoutParams layoutParams = drawingView.getLayoutParams();
            layoutParams.width = scaledWidth;
            layoutParams.height = scaledHeight;
            drawingView.setLayoutParams(layoutParams);
            drawingView.invalidate();

            layoutParams = photoView.getLayoutParams();
            layoutParams.width = scaledWidth;
            layoutParams.height = scaledHeight;
            photoView.setLayoutParams(layoutParams);
            photoView.invalidate();

            // Out of Glide's memory cache, which would measure the bitmap after onDestroyView
            // recycles it.
            Glide.with(activity).load(workingBitmap).skipMemoryCache(true).into(photoView);
        });
        // This code runs before the posted block above. The seek bars get their starting positions
        // (25, 100, 50) before bindListeners attaches listeners, so these setProgress calls reach
        // neither the fields nor the view.
        resetBrushDefaults();
        brushSeekBar.setProgress(brushSize);
        opacitySeekBar.setProgress(opacity);
        eraserSeekBar.setProgress(eraserSize);
        // mode is MODE_BRUSH here, so only the brush seek bar starts visible.
        updateTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brush, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadColors();
        bindViews(view);
        bindListeners();

    }

    /**
     * Each seek bar updates its field on every change but sends the value to the drawing view only
     * on onStopTrackingTouch. A setProgress call made in code therefore changes the field and
     * leaves the view unchanged.
     */
    private void bindListeners() {
        brushButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);

        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (drawingView != null)
                    drawingView.setBrushSize(brushSize);
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Integer math truncates: 40 percent gives 40 * 255 / 100 = 102, 100 gives 255 and 0
            // gives 0.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // percent to alpha
                int op = opacity * 255 / 100;
                if (drawingView != null)
                    drawingView.setOpacity(op);
            }
        });

        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (drawingView != null)
                    drawingView.setBrushEraserSize(eraserSize);
            }
        });
    }

    /**
     * Only the fragment's own copy is recycled; originalBitmap belongs to the caller and is left
     * alone. The drawing view's paths are cleared before the superclass tears the view down.
     */
    @Override
    public void onDestroyView() {
        if (workingBitmap != null && !workingBitmap.isRecycled())
            workingBitmap.recycle();
        if (drawingView != null)
            drawingView.clearAll();
        super.onDestroyView();
    }

    /**
     * Either change to the path lists can empty or fill a stack, so both callbacks re-evaluate the
     * icons.
     */
    @Override
    public void onPathRemoved(BrushDrawingView2 view) {
        updateUndoRedo();
    }

    @Override
    public void onPathAdded(BrushDrawingView2 view) {
        updateUndoRedo();
    }

    /**
     * Stroke boundaries need no handling here; only path-list changes affect the icons.
     */
    @Override
    public void onStrokeStart() {

    }

    @Override
    public void onStrokeEnd() {

    }

    /**
     * Each icon shows its faded variant when its list is empty. It returns early before views are
     * bound.
     */
    private void updateUndoRedo() {
        if (drawingView == null)
            return;

        if (drawingView.getListRedoPaths().empty())
            redoView.setImageResource(R.drawable.ic_redo_trans);
        else
            redoView.setImageResource(R.drawable.ic_redo);
        if (drawingView.getListDrawnPaths().empty())
            undoView.setImageResource(R.drawable.ic_undo_trans);
        else
            undoView.setImageResource(R.drawable.ic_undo);
    }


    /**
     * Copying into a mutable ARGB_8888 bitmap gives the fragment a bitmap it may recycle without
     * touching the caller's. With a null or recycled input both fields stay null, and the layout
     * block then skips fitting and loading.
     */
    public static BrushFragment newInstance(Bitmap b) {
        BrushFragment fragment = new BrushFragment();
        if (b != null && !b.isRecycled()) {
            fragment.workingBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
            fragment.originalBitmap = b;
        }
        return fragment;
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public BrushFragment setApplyListener(ApplyListener listener) {
        applyListener = listener;
        return this;
    }

    /**
     * The color and opacity tabs re-enable brush drawing, so painting continues while those
     * controls are shown. Only the eraser tab switches the view to erasing, and only the brush,
     * color and opacity tabs switch it back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply:
                applyResult();
                break;
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.brush_brush:
                mode = MODE_BRUSH;
                updateTabs();
                if (drawingView != null)
                    drawingView.setBrushDrawingMode(true);
                break;
            case R.id.brush_color:
                mode = MODE_COLOR;
                updateTabs();
                if (drawingView != null)
                    drawingView.setBrushDrawingMode(true);
                break;
            case R.id.brush_opacity:
                mode = MODE_OPACITY;
                updateTabs();
                if (drawingView != null)
                    drawingView.setBrushDrawingMode(true);
                break;
            case R.id.brush_eraser:
                mode = MODE_ERASER;
                updateTabs();
                if (drawingView != null)
                    drawingView.enableEraser();
                break;
            case R.id.brush_reset:
                showResetDialog();
                break;
            case R.id.btn_undo:
                if (drawingView != null)
                    drawingView.undo();
                break;
            case R.id.btn_redo:
                if (drawingView != null)
                    drawingView.redo();
                break;
        }
    }


    /**
     * All four updaters run on every call, and each one highlights or resets its own tab, so
     * exactly one tab looks pressed. The size label is hidden only in color mode; the other modes
     * set its text.
     */
    private void updateTabs() {
        updateBrushTab();
        updateColorTab();
        updateOpacityTab();
        updateEraserTab();
    }


    private void updateBrushTab() {
        if (mode == MODE_BRUSH) {
            brushButton.setBackgroundResource(R.drawable.bg_tools_press);
            brushSeekBar.setVisibility(View.VISIBLE);
            sizeLabel.setText(getString(R.string.brush));
        } else {
            brushButton.setBackgroundResource(R.drawable.bg_tools_normal);
            brushSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateColorTab() {
        if (mode == MODE_COLOR) {
            colorButton.setBackgroundResource(R.drawable.bg_tools_press);
            colorList.setVisibility(View.VISIBLE);
            sizeLabel.setVisibility(View.GONE);
        } else {
            colorButton.setBackgroundResource(R.drawable.bg_tools_normal);
            colorList.setVisibility(View.GONE);
            sizeLabel.setVisibility(View.VISIBLE);
        }
    }

    private void updateOpacityTab() {
        if (mode == MODE_OPACITY) {
            opacityButton.setBackgroundResource(R.drawable.bg_tools_press);
            opacitySeekBar.setVisibility(View.VISIBLE);
            sizeLabel.setText(getString(R.string.opacity));
        } else {
            opacityButton.setBackgroundResource(R.drawable.bg_tools_normal);
            opacitySeekBar.setVisibility(View.GONE);
        }
    }

    private void updateEraserTab() {
        if (mode == MODE_ERASER) {
            eraserButton.setBackgroundResource(R.drawable.bg_tools_press);
            eraserSeekBar.setVisibility(View.VISIBLE);
            sizeLabel.setText(getString(R.string.eraser));
        } else {
            eraserButton.setBackgroundResource(R.drawable.bg_tools_normal);
            eraserSeekBar.setVisibility(View.GONE);
        }
    }


    /**
     * Turning the drawing cache off and on again discards any earlier capture, so the snapshot
     * reflects the current strokes. The cache holds only the drawing view at its on-screen size.
     * Both it and the photo copy are scaled to the original's size, so a 1080x540 capture of a
     * 2000x1000 original is stretched about 1.85 times. The photo is drawn first and the strokes
     * on top, with bitmap filtering enabled by the draw filter.
     */
    private void applyResult() {
        if (drawingView == null)
            return;

        Bitmap result = null;
        drawingView.setDrawingCacheEnabled(false);
        drawingView.setDrawingCacheEnabled(true);

        Bitmap drawingCache = drawingView.getDrawingCache();
        // On a null cache a toast is shown and result stays null; the screen then stays open with
        // its strokes.
        if (drawingCache == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap scaledDrawing = Bitmap.createScaledBitmap(drawingCache, originalBitmap.getWidth(), originalBitmap.getHeight(), true);
            workingBitmap = Bitmap.createScaledBitmap(workingBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), true);

            Canvas canvas = new Canvas(result);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(workingBitmap, 0, 0, paint);
            canvas.drawBitmap(scaledDrawing, 0, 0, paint);
        }


        if (applyListener != null && result != null) {
            applyListener.onApply(result);
            activity.onBackPressed();
        }
    }

    /**
     * Receives a newly created bitmap the size of the original. The fragment then closes itself
     * through onBackPressed.
     */
    public interface ApplyListener {
        void onApply(Bitmap bitmap);
    }

    /**
     * An inner class, so it reads and writes the fragment's colors and selectedColorIndex
     * directly; the selection state lives on the fragment, not in the adapter.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            int color = colors[position];
            holder.colorView.setBackgroundColor(color);
            // Visibility is set in both branches because recycled holders may carry the indicator
            // from a previously selected row.
            if (selectedColorIndex == position) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new ColorViewHolder(inflater.inflate(R.layout.list_color_brush_adapter,
                    parent,
                    false));
        }

        @Override
        public int getItemCount() {
            return BrushFragment.this.colors.length;
        }


        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView colorView;
            public View selectedIndicator;

            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.img_color);
                selectedIndicator = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            /**
             * A negative adapter position means the holder is not bound to a current item, so the
             * tap is ignored, and tapping the selected color does nothing. Both the old and new
             * rows are rebound, so one indicator hides and one shows: with 0 selected, tapping row
             * 3 rebinds rows 0 and 3 and sends colors[3] to the drawing view.
             */
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position < 0)
                    return;
                if (selectedColorIndex == position)
                    return;

                int color = colors[position];
                int oldIndex = selectedColorIndex;
                selectedColorIndex = position;
                notifyItemChanged(oldIndex);
                notifyItemChanged(selectedColorIndex);
                if (drawingView != null)
                    drawingView.setBrushColor(color);
            }
        }
    }

    /**
     * Confirming clears only the strokes and leaves brush size, opacity, eraser size and color as
     * they are. The icons are refreshed directly after clearing; cancelling just dismisses the
     * dialog.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_blur_question);

        final TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(view -> dialog.dismiss());

        final TextView tvOke = dialog.findViewById(R.id.tv_oke);
        tvOke.setOnClickListener(view -> {
            if (drawingView != null) {
                drawingView.clearAll();
                updateUndoRedo();
            }
            dialog.dismiss();
        });

        dialog.show();
    }

}
