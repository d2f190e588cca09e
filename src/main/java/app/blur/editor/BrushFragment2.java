/*
 * Lets the user paint over a photo on two stacked layers, a BrushDrawingView2 and a DrawView, then
 * flattens them into a new bitmap. newInstance keeps the caller's bitmap for output size and a
 * mutable copy for display. onViewCreated loads colors, binds views and applies defaults, then
 * attaches seek-bar listeners, in that order. Tool buttons set currentMode, which picks the
 * visible panel and the layers' modes, while seek bars and the color list push size, opacity and
 * color into both layers. Apply captures both layers, scales them to the original size, draws them
 * over the photo and hands the result to OnApplyListener.
 */
package app.blur.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import app.blur.brush.BrushStateListener;
import app.pip.ui.BaseFragment;
import com.bumptech.glide.Glide;

import com.soltara.photocollage.DrawView;
import com.soltara.photocollage.ui.view.brush.BrushDrawingView2;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;

/**
 * Implements BrushStateListener so brushDrawingView can report path changes, which refresh the
 * undo and redo icons.
 */
public class BrushFragment2 extends BaseFragment implements View.OnClickListener, BrushStateListener {
    public ImageView photoImage, undoImage, redoImage;
    public SeekBar brushSeekBar, opacitySeekBar, eraserSeekBar;
    public View brushButton, colorButton, opacityButton, eraserButton;
    public TextView sizeText;
    public RecyclerView colorRecycler;
    public BrushDrawingView2 brushDrawingView;
    public DrawView drawView;
    /**
     * Palette from resources; selectedColorIndex indexes into it and ColorAdapter shows one swatch
     * per entry.
     */
    public int[] colors;

    /**
     * Mode values are per-instance constants; currentMode holds one of them, and updateAllTabs
     * highlights the matching button and panel.
     */
    public final int MODE_BRUSH = 0;
    public final int MODE_COLOR = 1;
    public final int MODE_OPACITY = 2;
    public final int MODE_ERASER = 3;
    public int currentMode = MODE_BRUSH;

    /**
     * Size given to the three stacked views once the container is laid out; zero until then.
     */
    public int scaledWidth;
    public int scaledHeight;

    public int brushSize;
    public int eraserSize;
    /**
     * Opacity is kept as a percent, 0 to 100, and is converted to 0 to 255 only when handed to the
     * views.
     */
    public int opacity;
    public int selectedColorIndex;
    /**
     * The caller's bitmap, used for its width and height as the output size; it is not recycled
     * here, unlike workingBitmap, which is this fragment's own copy.
     */
    public Bitmap originalBitmap = null;
    public Bitmap workingBitmap = null;
    /**
     * Stamp bitmaps shared with drawView through setBitmap; a color pick replaces the contents
     * with a one-element list.
     */
    public ArrayList<Bitmap> brushBitmaps = new ArrayList<>();
    public ColorAdapter colorAdapter;
    public OnApplyListener applyListener = null;

    /**
     * With a null or recycled bitmap both bitmap fields stay null, and the posted layout step in
     * bindViews then skips sizing and loading the photo.
     */
    public static BrushFragment2 newInstance(final Bitmap bitmap) {
        final BrushFragment2 brushFragment = new BrushFragment2();

        if (null != bitmap && !bitmap.isRecycled()) {
            brushFragment.workingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            brushFragment.originalBitmap = bitmap;
        }
        return brushFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initColors must run before bindViews, since setupBrushDefaults reads
        // colors[selectedColorIndex] and drawView receives brushBitmaps there; listeners come last
        // because they need the bound views.
        initColors();
        bindViews(view);
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        // Only the fragment's own copy is recycled; the caller's originalBitmap is left alone.
        if (workingBitmap != null && !workingBitmap.isRecycled()) {
            workingBitmap.recycle();
        }
        if (brushDrawingView != null) {
            brushDrawingView.clearAll();
        }

        if (drawView != null) {
            drawView.clearBitmap();
        }
        super.onDestroyView();
    }

    /**
     * Sets a 25 px brush, full opacity (255 on the view, 100 as a percent) and a 50 px eraser, and
     * mirrors them into the fields the seek bars are later set from.
     */
    private void setupBrushDefaults() {
        if (brushDrawingView == null) return;
        currentMode = MODE_BRUSH;
        brushDrawingView.setBrushSize(25.0f);
        brushSize = 25;
        brushDrawingView.setOpacity(255);
        opacity = 100;
        brushDrawingView.setBrushEraserSize(50.0f);
        eraserSize = 50;
        brushDrawingView.setBrushDrawingMode(true);
        brushDrawingView.setBrushViewChangeListener(this);
        updateUndoRedo();
        // Colors must already be loaded; index 0 is the starting color.
        brushDrawingView.setBrushColor(colors[selectedColorIndex]);
    }

    private void initColors() {
        // drawView starts with the first stamp drawable; picking a color swaps it for the second.
        brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_drawing_1));

        selectedColorIndex = 0;
        colors = activity.getResources().getIntArray(R.array.color_design_picker);
    }

    /**
     * Builds a bitmap the size of originalBitmap: the photo, then drawView's strokes, then the
     * brush layer, each scaled up from its on-screen size.
     */
    private void applyDrawing() {
        if (brushDrawingView == null) return;
        Bitmap finalBitmap = null;
        // Turning the drawing cache off discards any earlier capture, so getDrawingCache after
        // turning it back on renders the view's current strokes.
        drawView.setDrawingCacheEnabled(false);
        drawView.setDrawingCacheEnabled(true);
        Bitmap bitmap = drawView.getDrawingCache();
        brushDrawingView.setDrawingCacheEnabled(false);
        brushDrawingView.setDrawingCacheEnabled(true);
        Bitmap brushLayer = brushDrawingView.getDrawingCache();

        if (bitmap == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // Example: an on-screen layer of 1080x540 over a 2000x1000 original is scaled to
            // 2000x1000, so every layer lines up pixel for pixel at 0,0.
            finalBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createScaledBitmap(bitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), true);
            // workingBitmap now refers to a copy at original size, which onDestroyView later
            // recycles.
            workingBitmap = Bitmap.createScaledBitmap(workingBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), true);

            Canvas canvas = new Canvas(finalBitmap);
            // The draw filter adds bitmap filtering to every drawBitmap call, smoothing the scaled
            // layers.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            // Draw order matters: the photo goes down first and the strokes are painted over it,
            // the brush layer last, as the views stack.
            canvas.drawBitmap(workingBitmap, 0, 0, paint);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // A missing brush capture is not treated as an error; the result then holds only the
            // photo and drawView's strokes.
            if (brushLayer != null) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(brushLayer, originalBitmap.getWidth(), originalBitmap.getHeight(), true), 0, 0, paint);
            }
        }

        // finalBitmap is still null when the cache could not be read; the screen then stays open
        // with its strokes. The screen closes only when a listener is set.
        if (applyListener != null && finalBitmap != null) {
            applyListener.onApply(finalBitmap);
            // The screen is left only after the listener has the result.
            activity.onBackPressed();
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public BrushFragment2 setOnApplyListener(final OnApplyListener listener) {
        this.applyListener = listener;
        return this;
    }

    private void onBrushSizeChangeListener() {
        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only records the value while dragging.
                brushSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Both layers get the same size once the drag ends, so one drag costs one update
                // per layer.
                if (brushDrawingView != null) brushDrawingView.setBrushSize(brushSize);
                drawView.setPenBrushSize(brushSize);
            }
        });
    }

    private void onOpacityChangeListener() {
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                opacity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int value = opacity;
                // Percent to alpha with integer division: 100 gives 255, 50 gives 127, 0 gives 0.
                value = value * 255 / 100;
                if (brushDrawingView != null) {
                    brushDrawingView.setOpacity(value);
                }
                // drawView gets the same 0 to 255 value through setAlpha.
                drawView.setAlpha(value);
            }
        });
    }

    private void onEraserChangeListener() {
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
                // As with the brush, the eraser size reaches both layers only when the drag ends.
                if (brushDrawingView != null)
                    brushDrawingView.setBrushEraserSize(eraserSize);
                drawView.setBrushSizeErase(eraserSize);
            }
        });
    }

    /**
     * Called after bindViews, because every listener here is set on a view bound there.
     */
    private void setupListeners() {
        brushButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        onBrushSizeChangeListener();
        onOpacityChangeListener();
        onEraserChangeListener();
    }

    /**
     * Stroke start and end need no handling; the undo and redo icons follow onPathAdded and
     * onPathRemoved instead.
     */
    @Override
    public void onStrokeStart() {
    }

    @Override
    public void onStrokeEnd() {
    }

    /**
     * Receives the flattened bitmap from applyDrawing, sized like the bitmap given to newInstance.
     */
    public interface OnApplyListener {
        void onApply(Bitmap bitmap);
    }

    private void showResetDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_blur_question);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvOk = dialog.findViewById(R.id.tv_oke);
        tvCancel.setOnClickListener(v -> dialog.dismiss());
        // Reset clears only brushDrawingView's paths and refreshes the icons; drawView's strokes
        // stay as they are.
        tvOk.setOnClickListener(v -> {
            if (brushDrawingView != null) {
                brushDrawingView.clearAll();
                updateUndoRedo();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Each tab updater shows its own panel and pressed background when its mode is current, and
     * hides them otherwise.
     */
    private void updateBrushTab() {
        if (currentMode == MODE_BRUSH) {
            brushButton.setBackgroundResource(R.drawable.bg_tools_press);
            brushSeekBar.setVisibility(View.VISIBLE);
            sizeText.setText(getString(R.string.brush));
        } else {
            brushButton.setBackgroundResource(R.drawable.bg_tools_normal);
            brushSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateColorTab() {
        if (currentMode == MODE_COLOR) {
            colorButton.setBackgroundResource(R.drawable.bg_tools_press);
            colorRecycler.setVisibility(View.VISIBLE);
            // In color mode the size label is hidden because the color list takes its place; the
            // brush, opacity and eraser tabs only change its text.
            sizeText.setVisibility(View.GONE);
        } else {
            colorButton.setBackgroundResource(R.drawable.bg_tools_normal);
            colorRecycler.setVisibility(View.GONE);
            sizeText.setVisibility(View.VISIBLE);
        }
    }

    private void updateEraserTab() {
        if (currentMode == MODE_ERASER) {
            eraserButton.setBackgroundResource(R.drawable.bg_tools_press);
            eraserSeekBar.setVisibility(View.VISIBLE);
            sizeText.setText(getString(R.string.eraser));
        } else {
            eraserButton.setBackgroundResource(R.drawable.bg_tools_normal);
            eraserSeekBar.setVisibility(View.GONE);
        }
    }

    private void updateOpacityTab() {
        if (currentMode == MODE_OPACITY) {
            opacityButton.setBackgroundResource(R.drawable.bg_tools_press);
            opacitySeekBar.setVisibility(View.VISIBLE);
            sizeText.setText(getString(R.string.opacity));
        } else {
            opacityButton.setBackgroundResource(R.drawable.bg_tools_normal);
            opacitySeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Every tab is refreshed on each switch so the previously active panel is hidden; the label
     * keeps whatever text the current tab set.
     */
    private void updateAllTabs() {
        updateBrushTab();
        updateColorTab();
        updateOpacityTab();
        updateEraserTab();
    }

    /**
     * An empty redo or undo history shows the _trans icon variant, otherwise the normal one; runs
     * at start, after a reset and on each path add or remove.
     */
    private void updateUndoRedo() {
        if (brushDrawingView == null) return;
        if (brushDrawingView.getListRedoPaths().empty()) {
            redoImage.setImageResource(R.drawable.ic_redo_trans);
        } else {
            redoImage.setImageResource(R.drawable.ic_redo);
        }

        if (brushDrawingView.getListDrawnPaths().empty()) {
            undoImage.setImageResource(R.drawable.ic_undo_trans);
        } else {
            undoImage.setImageResource(R.drawable.ic_undo);
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the five toolbar ids wired in bindViews and the four tool buttons wired in
        // setupListeners.
        switch (v.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_apply:
                applyDrawing();
                break;
            case R.id.btn_undo:
                // Undo and redo act on brushDrawingView only.
                if (brushDrawingView != null) brushDrawingView.undo();
                break;
            case R.id.btn_redo:
                if (brushDrawingView != null) brushDrawingView.redo();
                break;
            case R.id.brush_reset:
                showResetDialog();
                break;
            case R.id.brush_brush:
                currentMode = MODE_BRUSH;
                updateAllTabs();
                if (brushDrawingView != null) {
                    brushDrawingView.setBrushDrawingMode(true);
                }
                drawView.setDrawingMode(DrawView.DrawMode.PAINT);
                break;
            // The color and opacity tabs keep brushDrawingView drawing and leave drawView's mode
            // as it was, so only the panel changes.
            case R.id.brush_color:
                currentMode = MODE_COLOR;
                updateAllTabs();
                if (brushDrawingView != null) brushDrawingView.setBrushDrawingMode(true);
                break;
            case R.id.brush_eraser:
                currentMode = MODE_ERASER;
                updateAllTabs();
                // Eraser mode is set on both layers, matching the brush case above.
                if (brushDrawingView != null) brushDrawingView.enableEraser();
                drawView.setDrawingMode(DrawView.DrawMode.ERASE);
                break;
            case R.id.brush_opacity:
                currentMode = MODE_OPACITY;
                updateAllTabs();
                if (brushDrawingView != null) brushDrawingView.setBrushDrawingMode(true);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brush_2, container, false);
    }

    private void bindViews(View view) {
        // These five ids route to onClick; the tool buttons are wired later in setupListeners.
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
        sizeText = view.findViewById(R.id.tv_size);
        colorRecycler = view.findViewById(R.id.rv_color);

        brushDrawingView = view.findViewById(R.id.brush_drawing_view);
        drawView = view.findViewById(R.id.drawer_view);

        photoImage = view.findViewById(R.id.img_photo);
        undoImage = view.findViewById(R.id.img_undo);
        redoImage = view.findViewById(R.id.img_redo);

        colorAdapter = new ColorAdapter();
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorRecycler.setAdapter(colorAdapter);

        RelativeLayout parentLayout = view.findViewById(R.id.parent_brush);
        RelativeLayout containerLayout = view.findViewById(R.id.container_brush);

        // Posted so the container has been measured; before layout its width and height are zero.
        parentLayout.post(() -> {
            // Without a bitmap there is nothing to fit.
            if (workingBitmap == null) return;
            // Scale the working bitmap to fit the container
            final float scaleFactor = Math.min(1.0f * containerLayout.getWidth() / workingBitmap.getWidth(), 1.0f * containerLayout.getHeight() / workingBitmap.getHeight());

            scaledWidth = (int) (workingBitmap.getWidth() * scaleFactor);
            scaledHeight = (int) (workingBitmap.getHeight() * scaleFactor);

            // The brush layer, drawView and photo get the same size so their pixels line up, which
            // applyDrawing relies on when it scales each capture to the original size.
            ViewGroup.LayoutParams params = brushDrawingView.getLayoutParams();
            params.width = scaledWidth;
            params.height = scaledHeight;
            brushDrawingView.setLayoutParams(params);
            brushDrawingView.invalidate();

            ViewGroup.LayoutParams params1 = drawView.getLayoutParams();
            params1.width = scaledWidth;
            params1.height = scaledHeight;
            drawView.setLayoutParams(params1);
            drawView.invalidate();

            ViewGroup.LayoutParams params2 = photoImage.getLayoutParams();
            params2.width = scaledWidth;
            params2.height = scaledHeight;
            photoImage.setLayoutParams(params2);
            photoImage.invalidate();

            // Out of Glide's memory cache, which would measure the bitmap after onDestroyView
            // recycles it.
            Glide.with(activity).load(workingBitmap).skipMemoryCache(true).into(photoImage);
        });
        // Runs at once, before the posted sizing, so the defaults are in place as soon as the
        // views exist.
        setupBrushDefaults();

        // The seek bar listeners are not attached yet, so these calls only move the thumbs to the
        // defaults.
        brushSeekBar.setProgress(brushSize);
        opacitySeekBar.setProgress(opacity);
        eraserSeekBar.setProgress(eraserSize);

        updateAllTabs();
        // drawView starts with the first stamp bitmap loaded in initColors.
        drawView.setBitmap(brushBitmaps);
    }

    @Override
    public void onPathAdded(BrushDrawingView2 brushDrawingView2) {
        updateUndoRedo();
    }

    @Override
    public void onPathRemoved(BrushDrawingView2 brushDrawingView2) {
        updateUndoRedo();
    }

    /**
     * Lists one swatch per palette entry and marks the one at selectedColorIndex.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new ColorViewHolder(inflater.inflate(R.layout.list_color_brush_adapter, parent, false));
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView iconView;
            public View selectedIndicator;

            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.img_color);
                selectedIndicator = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A negative position means the holder is no longer tied to an item, so the tap is
                // dropped.
                final int selectedIndex = getAdapterPosition();
                if (selectedIndex < 0) {
                    return;
                }

                // Tapping the already selected swatch does nothing.
                if (selectedColorIndex == selectedIndex) {
                    return;
                }

                int color = colors[selectedIndex];

                int oldSelectedIndex = selectedColorIndex;
                selectedColorIndex = selectedIndex;

                // Both rows are rebound so the indicator moves from the old swatch to the new one.
                notifyItemChanged(oldSelectedIndex);
                notifyItemChanged(selectedIndex);

                if (brushDrawingView != null) {
                    brushDrawingView.setBrushColor(color);
                }

                // Any color change also swaps drawView's stamp for the second drawable.
                brushBitmaps.clear();
                brushBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_drawing_2));
                drawView.setBitmap(brushBitmaps);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            int color = colors[position];
            holder.iconView.setBackgroundColor(color);

            // Visibility is set on every bind because holders are reused across positions.
            if (selectedColorIndex == position) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }
}
