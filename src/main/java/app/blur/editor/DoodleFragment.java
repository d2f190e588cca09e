/*
 * Lets the user paint pattern textures over a copy of a photo and hands back the merged bitmap
 * through a callback. newInstance copies the input twice: baseBitmap is shown as the preview and
 * later merged, and sourceBitmap only sets the output size. When the view is created, the fragment
 * builds the pattern asset list, sets up the mosaic view with the first pattern, and fits the
 * drawing view and preview after layout. Tool buttons, the size bar and the pattern list then
 * change the view's mode, stroke size and shader. Apply scales the view's drawing cache and the
 * base bitmap to source size, draws the drawing over the base, and passes the result to the
 * callback; onDestroyView recycles all three owned bitmaps.
 */
package app.blur.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.blur.view.mosaic.MosaicMode;
import app.pip.ui.BaseFragment;
import com.soltara.photocollage.ui.view.mosaic.MosaicView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DoodleFragment extends BaseFragment implements View.OnClickListener, MosaicView.HistoryListener {
    /**
     * Receives the merged bitmap from applyResult; while it is null, apply still builds a result
     * but neither delivers it nor leaves the screen.
     */
    public BitmapCallback callback;

    /**
     * Shown in the preview and drawn as the bottom layer on apply, where it is replaced by a copy
     * scaled to sourceBitmap's size; recycled in onDestroyView.
     */
    public Bitmap baseBitmap;
    /**
     * Only its width and height are read, as the size of the applied result.
     */
    public Bitmap sourceBitmap;

    /**
     * Bitmap size after fitting into the container, set by the posted layout step and applied to
     * both the drawing view and the preview.
     */
    public int scaledWidth;
    public int scaledHeight;

    /**
     * Raw seek bar progress; the view is always given progress plus 20, so progress 20 means
     * stroke size 40.
     */
    public int brushSize;

    public ImageView photoView;
    public ImageView undoView;
    public ImageView redoView;

    public MosaicView mosaicView;

    public SeekBar sizeBar;
    public TextView sizeLabel;

    public RecyclerView colorList;
    public View drawButton;
    public View patternButton;
    public View eraserButton;

    /**
     * Asset paths are dir + 1-based index + extension, so list position 0 maps to
     * "mosaic/doodle/1.png" and position 9 to "mosaic/doodle/10.png".
     */
    public final String assetDir = "mosaic/doodle/";
    public final int patternCount = 10;
    public final String fileExtension = ".png";

    /**
     * Draw and pattern modes both put the view in DRAW mode; they differ only in which controls
     * updateToolButtons shows.
     */
    public final int modeDraw = 0;
    public final int modePattern = 1;
    public final int modeEraser = 2;

    public int toolMode = modeDraw;
    public List<String> patternPaths = new ArrayList<>();

    public ColorAdapter adapter;

    /**
     * List position of the pattern currently loaded as the shader, which is also the highlighted
     * item.
     */
    public int selectedIndex = 0;
    /**
     * Owned by the fragment: recycled before a new pattern is decoded and again in onDestroyView.
     */
    public Bitmap shaderBitmap = null;

    public DoodleFragment() {
    }

    /**
     * Both copies are mutable ARGB_8888; a null or recycled input leaves both fields null, and the
     * layout step then skips fitting.
     */
    public static DoodleFragment newInstance(Bitmap original) {
        DoodleFragment fragment = new DoodleFragment();
        if (original != null && !original.isRecycled()) {
            fragment.baseBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
            fragment.sourceBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        }
        return fragment;
    }

    private void loadPatternPaths() {
        // A view created again builds the list anew.
        patternPaths.clear();
        for (int i = 0; i < patternCount; i++) {
            int idx = i + 1;
            String path = assetDir + idx + fileExtension;
            patternPaths.add(path);
        }
    }

    /**
     * Reads patternPaths index 0, so loadPatternPaths must run first, and needs sizeBar bound. If
     * decoding fails the view gets no shader and selectedIndex is left as is.
     */
    private void initMosaicView() {
        if (mosaicView == null) {
            return;
        }

        String first = patternPaths.get(0);
        shaderBitmap = decodeAssetBitmap(first);

        if (shaderBitmap != null) {
            mosaicView.setBitmapShader(shaderBitmap);
            selectedIndex = 0;
        }

        brushSize = 20;

        mosaicView.setSize(brushSize + 20.0F);
        // Runs before bindListeners attaches the seek bar listener, so this change is not reported
        // to it.
        sizeBar.setProgress(brushSize);

        mosaicView.setMode(MosaicMode.DRAW);
        toolMode = modeDraw;

        // Lets the view report draws and history changes so the undo and redo icons stay current.
        mosaicView.setHistoryListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extra) {
        return inflater.inflate(R.layout.fragment_doodle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View source, @Nullable Bundle extra) {
        super.onViewCreated(source, extra);
        bindViews(source);
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tv_back) {
            activity.onBackPressed();

        } else if (id == R.id.tv_apply) {
            applyResult();

        } else if (id == R.id.btn_undo) {
            if (mosaicView != null) {
                mosaicView.undo();
            }

        } else if (id == R.id.btn_redo) {
            if (mosaicView != null) {
                mosaicView.redo();
            }

        } else if (id == R.id.paint_draw) {
            toolMode = modeDraw;
            updateToolButtons();
            if (mosaicView != null) {
                mosaicView.setMode(MosaicMode.DRAW);
            }

        } else if (id == R.id.paint_pattern) {
            toolMode = modePattern;
            updateToolButtons();
            if (mosaicView != null) {
                mosaicView.setMode(MosaicMode.DRAW);
            }

        } else if (id == R.id.paint_eraser) {
            toolMode = modeEraser;
            updateToolButtons();
            if (mosaicView != null) {
                mosaicView.setMode(MosaicMode.ERASE);
            }
        }
    }

    /**
     * Pattern paths are loaded first because both the adapter and initMosaicView read them.
     */
    private void bindViews(View root) {
        loadPatternPaths();

        root.findViewById(R.id.tv_back).setOnClickListener(this);
        root.findViewById(R.id.tv_apply).setOnClickListener(this);
        root.findViewById(R.id.btn_undo).setOnClickListener(this);
        root.findViewById(R.id.btn_redo).setOnClickListener(this);

        photoView = root.findViewById(R.id.img_photo);
        undoView = root.findViewById(R.id.img_undo);
        redoView = root.findViewById(R.id.img_redo);

        mosaicView = root.findViewById(R.id.paint_mosaic_view);

        sizeBar = root.findViewById(R.id.seek_bar_size);
        sizeLabel = root.findViewById(R.id.tv_size);

        colorList = root.findViewById(R.id.rv_paint);

        drawButton = root.findViewById(R.id.paint_draw);
        patternButton = root.findViewById(R.id.paint_pattern);
        eraserButton = root.findViewById(R.id.paint_eraser);

        adapter = new ColorAdapter();
        LinearLayoutManager lm =
                new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        colorList.setLayoutManager(lm);
        colorList.setAdapter(adapter);

        RelativeLayout parentLayout =
                root.findViewById(R.id.parent_paint);
        RelativeLayout container =
                root.findViewById(R.id.container_glitter);

        // Fit the drawing area and preview into the container, keeping the bitmap's aspect ratio
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Without a bitmap there is nothing to fit.
                if (baseBitmap == null) return;
                float scale = Math.min(
                        container.getWidth() * 1f / baseBitmap.getWidth(),
                        container.getHeight() * 1f / baseBitmap.getHeight()
                );

                // The int cast truncates, so a fitted size can be one pixel short of the
                // container.
                scaledWidth = (int) (baseBitmap.getWidth() * scale);
                scaledHeight = (int) (baseBitmap.getHeight() * scale);

                ViewGroup.LayoutParams mosaicLp = mosaicView.getLayoutParams();
                mosaicLp.width = scaledWidth;
                mosaicLp.height = scaledHeight;
                mosaicView.setLayoutParams(mosaicLp);
                mosaicView.invalidate();

                ViewGroup.LayoutParams photoLp = photoView.getLayoutParams();
                photoLp.width = scaledWidth;
                photoLp.height = scaledHeight;
                photoView.setLayoutParams(photoLp);
                photoView.invalidate();

                // Out of Glide's memory cache, which would measure the bitmap after onDestroyView
                // recycles it.
                Glide.with(activity).load(baseBitmap).skipMemoryCache(true).into(photoView);
            }
        });

        // Runs right away, before the posted fitting step.
        initMosaicView();
        updateToolButtons();
        updateUndoRedoIcons();
    }

    /**
     * Exactly one of the three tool buttons gets the pressed background; pattern mode swaps the
     * size label and seek bar for the pattern list.
     */
    private void updateToolButtons() {
        if (toolMode == modePattern) {
            sizeLabel.setVisibility(View.GONE);
            sizeBar.setVisibility(View.GONE);
            colorList.setVisibility(View.VISIBLE);
            patternButton.setBackgroundResource(R.drawable.bg_tools_press);

        } else {
            sizeLabel.setVisibility(View.VISIBLE);
            sizeBar.setVisibility(View.VISIBLE);
            colorList.setVisibility(View.GONE);
            patternButton.setBackgroundResource(R.drawable.bg_tools_normal);
        }

        if (toolMode == modeDraw) {
            drawButton.setBackgroundResource(R.drawable.bg_tools_press);
        } else {
            drawButton.setBackgroundResource(R.drawable.bg_tools_normal);
        }

        if (toolMode == modeEraser) {
            eraserButton.setBackgroundResource(R.drawable.bg_tools_press);
        } else {
            eraserButton.setBackgroundResource(R.drawable.bg_tools_normal);
        }
    }

    /**
     * Uses the transparent icon variant when the matching history stack is empty.
     */
    private void updateUndoRedoIcons() {
        if (mosaicView == null) {
            return;
        }

        if (mosaicView.isUndoEmpty()) {
            undoView.setImageResource(R.drawable.ic_undo_trans);
        } else {
            undoView.setImageResource(R.drawable.ic_undo);
        }

        if (mosaicView.isRedoEmpty()) {
            redoView.setImageResource(R.drawable.ic_redo_trans);
        } else {
            redoView.setImageResource(R.drawable.ic_redo);
        }
    }

    private void bindListeners() {
        drawButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);

        // brushSize follows the thumb live, but the view receives the new size only when the touch
        // ends.
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                brushSize = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                mosaicView.setSize(brushSize + 20.0F);
            }
        });
    }

    /**
     * Called by the view after a stroke, which can change undo availability.
     */
    @Override
    public void onDrawFinished() {
        updateUndoRedoIcons();
    }

    /**
     * Called by the view when undo or redo changes its history.
     */
    @Override
    public void onHistoryChanged() {
        updateUndoRedoIcons();
    }

    /**
     * Disabling the cache first discards any earlier one, so the cache fetched next reflects the
     * view's current content.
     */
    private void applyResult() {
        if (mosaicView == null) {
            return;
        }

        mosaicView.setDrawingCacheEnabled(false);
        mosaicView.setDrawingCacheEnabled(true);
        Bitmap drawing = mosaicView.getDrawingCache();

        Bitmap result = null;

        if (drawing == null) {
            String msg = getString(R.string.error);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // setFlags replaces all flags with anti-aliasing alone.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // The result matches the source resolution: with a 1000x500 view and a 2000x1000
            // source, the drawing cache and the base are both scaled to 2000x1000, the base is
            // drawn first and the strokes on top.
            result = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Bitmap scaledDrawing = Bitmap.createScaledBitmap(
                    drawing,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    true
            );

            baseBitmap = Bitmap.createScaledBitmap(
                    baseBitmap,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    true
            );

            Canvas canvas = new Canvas(result);
            // Clears no flags and adds bitmap filtering to every draw on this canvas, smoothing
            // the scaled layers.
            canvas.setDrawFilter(
                    new PaintFlagsDrawFilter(
                            0,
                            Paint.FILTER_BITMAP_FLAG
                    )
            );

            canvas.drawBitmap(baseBitmap, 0f, 0f, paint);
            canvas.drawBitmap(scaledDrawing, 0f, 0f, paint);
        }

        // A null result is passed on when the drawing cache was unavailable.
        if (callback != null) {
            callback.onBitmapReady(result);
            activity.onBackPressed();
        }
    }

    /**
     * Releases the bitmaps this fragment owns before the base class tears down the view.
     */
    @Override
    public void onDestroyView() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
        }

        if (shaderBitmap != null && !shaderBitmap.isRecycled()) {
            shaderBitmap.recycle();
        }

        super.onDestroyView();
    }

    /**
     * Any exception while opening or decoding is printed and yields null; every caller checks for
     * null before using the result.
     */
    private Bitmap decodeAssetBitmap(String assetPath) {
        Bitmap bitmap = null;
        try {
            InputStream is = getResources().getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Gets the merged bitmap, or null when the drawing could not be captured.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Returns the fragment so it can be chained after newInstance.
     */
    public DoodleFragment setApplyListener(BitmapCallback listener) {
        callback = listener;
        return this;
    }

    /**
     * Pattern picker with one item per asset path, marking the item at selectedIndex.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

        public ColorAdapter() {
        }

        public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView colorImage;
            public View selectedMark;

            public ColorHolder(@NonNull View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.img_color);
                selectedMark = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            /**
             * getAdapterPosition is negative while the item has no settled position, and clicking
             * the selected item does nothing. Both the old and new rows are rebound to move the
             * mark, then the previous shader is recycled and the chosen asset decoded and handed
             * to the view.
             */
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }

                if (selectedIndex == position) {
                    return;
                }

                int oldIndex = selectedIndex;
                selectedIndex = position;

                notifyItemChanged(oldIndex);
                notifyItemChanged(position);

                if (shaderBitmap != null && !shaderBitmap.isRecycled()) {
                    shaderBitmap.recycle();
                    shaderBitmap = null;
                }

                shaderBitmap = decodeAssetBitmap(patternPaths.get(position));
                if (shaderBitmap != null) {
                    mosaicView.setBitmapShader(shaderBitmap);
                }
            }
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.list_color_brush_adapter, parent, false);
            return new ColorHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            String p = patternPaths.get(position);
            String assetUri = "file:///android_asset/" + p;

            Glide.with(activity).asBitmap().load(assetUri).into(holder.colorImage);

            if (selectedIndex == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }

        /**
         * Equals patternCount once loadPatternPaths has run, since it clears the list before
         * refilling it.
         */
        @Override
        public int getItemCount() {
            return patternPaths.size();
        }
    }
}
