/*
 * Lets the user paint a blur, mosaic or grayscale effect onto parts of a photo, then hands the
 * finished bitmap to a ResultListener. After layout, the source bitmap is fitted to the container
 * and ApplyEffectTask builds effectBitmap and a segmentation mask off the main thread. When the
 * task ends, initDrawing stacks two views: imageView shows the effect (or the original, in eraser
 * mode), and overlayView shows overlayBitmap, which starts as a copy of the original. Touch
 * strokes clear pixels of overlayBitmap through drawCanvas, so the lower layer shows through
 * wherever the user drew. Tool or intensity changes flatten both layers into a new overlay via
 * composeLayers, and applyEdit draws the same two layers into the output; since the touch listener
 * is attached only in initDrawing, drawing starts only after the first task has finished.
 */
package app.blur.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.files.BlurUtils;
import app.files.Logger;
import app.pip.ui.BaseFragment;
import app.segmentation.BlurProcessor;
import app.ui.progress.LoadingDialog;

import com.soltara.photocollage.ui.view.eraser.BrushView;
import com.soltara.photocollage.ui.view.mosaic.ImageViewTouchAndDraw;
import com.soltara.photocollage.utils.text.CollageView;
import com.glitchphoto.collagemaker.pipcamera.R;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.util.ArrayList;

/**
 * Serves as the click listener for every button and as the touch listener of overlayView, the top
 * view that receives all drawing and zoom gestures.
 */
public class BlurMosaicFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    public static final float DEFAULT_SCALE = 1f;

    public TextView titleText;
    public ImageViewTouchAndDraw imageView, overlayView;
    public SeekBar sizeSeekBar, intensitySeekBar, offsetSeekBar;
    public View paintButton, eraserButton, autoButton, zoomButton, resetButton;
    public ProgressDialog progressDialog;
    public ImageView lockIcon;

    public View intensityLayout;
    public EffectType effectType;
    public DrawMode drawMode;

    /**
     * Tool codes kept in toolMode; drawMode is a separate choice of what lies under the overlay.
     * Zoom leaves drawMode as it was, while pattern and auto both use PAINT.
     */
    public final int MODE_PAINT = 0;
    public final int MODE_ERASER = 1;
    public final int MODE_ZOOM = 2;
    public final int MODE_PATTERN = 3;
    public final int MODE_AUTO = 4;
    public int toolMode = MODE_PAINT;

    /**
     * Owned by this fragment: create stores a private copy here and onDestroyView recycles it;
     * initViews may replace it with a rescaled copy.
     */
    public Bitmap sourceBitmap = null;
    public int brushSize = 40; // effect strength: blur radius or mosaic block size
    public Bitmap effectBitmap = null; // version of image with applied effect
    public Bitmap segmentBitmap;
    public BlurProcessor blurProcessor;
    public Bitmap overlayBitmap;
    /**
     * Built in initDrawing with alpha 0 and DST_IN, so anything it strokes clears overlay pixels
     * rather than adding colour; the auto dialog briefly changes its alpha and mode and restores
     * them.
     */
    public Paint brushPaint = null;
    public Path currentPath = null;
    /**
     * Only added to and cleared in this class; the drawing itself goes through currentPath alone.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    /**
     * Draws into overlayBitmap and is rebuilt whenever that bitmap is replaced, in initDrawing and
     * composeLayers.
     */
    public Canvas drawCanvas = null;
    public Bitmap combinedBitmap; // overlay of effect and original
    /** True while an ApplyEffectTask is at work on the bitmaps. */
    private boolean effectRunning = false;
    public boolean skipNextLayout = false;
    /**
     * Captured in zoom mode and after auto or reset, then reused by updatePreview so new bitmaps
     * keep that transform.
     */
    public Matrix displayMatrix; // Display matrix of the image
    public int layoutWidth, layoutHeight;
    /**
     * Brush diameter in view pixels, set from 26 to 126 by sizeSeekBar; strokes are 20 pixels
     * narrower, so 70 gives a 50 pixel stroke under a preview circle of radius 35.
     */
    public float brushWidth = 70;
    public float strokeWidth = brushWidth;
    public float lastX, lastY;
    /**
     * When true, touches only move the brush preview and leave the overlay unchanged.
     */
    public boolean locked = false;
    public BrushView brushView;
    /**
     * Strokes land this many view pixels above the finger, and brushView.offset is kept equal so
     * the preview can mark that point; sized by offsetSeekBar from 0 to 300.
     */
    public int offsetY = 150;
    public ResultListener resultListener = null;

    public interface ResultListener {
        void onResult(Bitmap output);
    }

    public BlurMosaicFragment setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    // --- Type enums ---
    public enum EffectType {BLUR, MOSAIC, COLOR_SPLASH}

    public enum DrawMode {PAINT, ERASER}

    /**
     * Factory method to create blur/mosaic fragment.
     * @param inputBitmap
     *     Bitmap to process
     * @param type
     *     Effect type to apply: blur, mosaic, color_splash
     * @return fragment BlurMosaicFragment
     */
    public static BlurMosaicFragment create(Bitmap inputBitmap, EffectType type) {
        BlurMosaicFragment fragment = new BlurMosaicFragment();

        Bitmap sanitizedBitmap;
        // A null or recycled input leaves sourceBitmap null; any other input is copied into a
        // mutable ARGB_8888 bitmap, so the recycling in onDestroyView never reaches the caller's
        // bitmap.
        if (inputBitmap == null || inputBitmap.isRecycled()) {
            sanitizedBitmap = null;
        } else {
            sanitizedBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        fragment.sourceBitmap = sanitizedBitmap;
        fragment.effectType = type;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_blur_mosaic,
                container,
                false
        );
    }

    @Override
    public void onDestroyView() {
        // Every bitmap this fragment holds is recycled before the view goes away. The bitmap
        // passed to ResultListener is never stored here. An effect task still at work reads them,
        // so then they are left to the collector.
        if (effectRunning) {
            super.onDestroyView();
            return;
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }

        if (effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
        }

        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }

        if (combinedBitmap != null && !combinedBitmap.isRecycled()) {
            combinedBitmap.recycle();
        }

        if (segmentBitmap != null && !segmentBitmap.isRecycled()) {
            segmentBitmap.recycle();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(
                view,
                savedInstanceState
        );
        initViews(view);
        setupListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // v is overlayView, the one view given this listener; both views switch to matrix scaling
        // so they can share one transform.
        final ImageViewTouchAndDraw imageViewTouch = (ImageViewTouchAndDraw) v;
        imageViewTouch.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // In zoom mode, the same event goes to both views so they pan and scale together, and the
        // resulting matrix is saved for updatePreview.
        if (toolMode == MODE_ZOOM) {
            try {
                imageView.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                overlayView.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                imageView.onTouchEvent(event);
                displayMatrix = imageView.getDisplayMatrix();
                return imageViewTouch.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {
            // Maps view coordinates to bitmap pixels by undoing the view's translation and then
            // its scale. Example: scale 2 and translation (100, 50) map a touch at (300, 250) to
            // (200, 200) and then to (100, 100).
            Matrix currentMatrix = new Matrix();
            Matrix imageViewMatrix = new Matrix(imageViewTouch.getImageViewMatrix());
            currentMatrix.reset();
            float[] matrixValues = getMatrixValues(imageViewMatrix);
            imageViewMatrix.invert(imageViewMatrix);
            float[] inverseValues = getMatrixValues(imageViewMatrix);
            currentMatrix.postTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
            currentMatrix.postScale(inverseValues[Matrix.MSCALE_X], inverseValues[Matrix.MSCALE_Y]);
            // Set on every event, so strokes stay aligned after any zoom done in zoom mode.
            drawCanvas.setMatrix(currentMatrix);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float touchX = event.getX();
                    float touchY = event.getY();
                    updateBrushView(
                            touchX,
                            touchY
                    );
                    // The preview follows the finger even when locked; only the stroke is skipped.
                    if (!locked) {
                        startStroke(touchX, touchY);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    float moveY = event.getY();

                    updateBrushView(
                            moveX,
                            moveY
                    );
                    if (!locked) {
                        continueStroke(moveX, moveY);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (!locked) {
                        // Each lift starts a fresh path, so the next ACTION_DOWN does not join
                        // onto the last stroke.
                        startNewPath();
                    }
                    break;
            }
        }
        return true;
    }

    private void startNewPath() {
        currentPath = new Path();
        paths.add(currentPath);
        currentPath.reset();
    }

    /**
     * Returns the nine matrix entries in row-major order, indexed by the Matrix.MSCALE_X and
     * Matrix.MTRANS_X style constants used in onTouch.
     */
    public static float[] getMatrixValues(final Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** Initialize brush paint and drawing canvas. */
    @SuppressLint("ClickableViewAccessibility")
    private void initDrawing() {
        // This zoom-based width lasts only until the first touch, because startStroke sets
        // strokeWidth to brushWidth - 20.
        float currentZoom = imageView.getCurrentZoom();
        strokeWidth = brushWidth / currentZoom - 20;
        brushPaint = new Paint();
        // With DST_IN and alpha 0, each stroked pixel keeps its destination times zero alpha, so
        // it is cleared and the layer under overlayView shows through.
        brushPaint.setAlpha(0);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        // Blurs the stroke coverage by 15 pixels, so cleared areas fade out at their edges instead
        // of ending sharply.
        brushPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
        brushPaint.setFilterBitmap(false);
        currentPath = new Path();
        paths.add(currentPath);

        // A fresh overlay is built on each call, which throws away every earlier stroke; reset and
        // the auto modes depend on this.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        overlayBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        drawCanvas = new Canvas();
        drawCanvas.setBitmap(overlayBitmap);
        // The overlay starts as an opaque copy of the original, hiding the layer below until
        // strokes clear it.
        drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        // In PAINT, the effect lies under the overlay, so strokes reveal the effect; in ERASER,
        // the original lies below.
        if (drawMode == DrawMode.PAINT) {
            imageView.setImageBitmap(effectBitmap);
            overlayView.setImageBitmap(overlayBitmap);
        } else {
            imageView.setImageBitmap(sourceBitmap);
            overlayView.setImageBitmap(overlayBitmap);
        }
        // Attached only here, so touch input is ignored until the first ApplyEffectTask has
        // finished.
        overlayView.setOnTouchListener(BlurMosaicFragment.this);
        centerCollageView();
    }

    private void startStroke(float x, float y) {
        // Shifted up by offsetY to match the point the brush preview marks.
        y -= offsetY;
        currentPath.reset();
        // The path stays in view pixels: drawCanvas's matrix maps it, and its width, onto the
        // bitmap.
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        // Ignores zoom, since drawCanvas's matrix scales the width onto the bitmap along with the
        // path.
        strokeWidth = brushWidth - 20;
        brushPaint.setStrokeWidth(strokeWidth);
    }

    //continueStroke-> the following stroke
    private void continueStroke(float x, float y) {
        y -= offsetY;
        Rect rect = new Rect();
        // Moves outside imageView's visible area are dropped without updating lastX and lastY, so
        // the next move inside draws from the last point that was inside.
        imageView.getLocalVisibleRect(rect);
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) return;
        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);
        // Moves of under one pixel on both axes are skipped, which avoids zero-length segments.
        if (deltaX >= 1 || deltaY >= 1) {
            Logger.log("fioahfahf==" + x + ".." + y);
            // Curves toward the midpoint, using the previous point as the control point. Example:
            // last (10, 10) and new (20, 30) draw a curve ending at (15, 20), and the next segment
            // starts from there.
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            // Each segment is drawn onto the overlay at once. The path is then restarted where
            // this segment ended, so it never grows across moves.
            drawCanvas.drawPath(currentPath, brushPaint);
            currentPath.reset();

            currentPath.moveTo((x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /** Move the brush preview to the given point. */
    private void updateBrushView(float x, float y) {
        // Kept equal to offsetY so the offset seek bar can later shift the preview by the
        // difference.
        brushView.offset = offsetY;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = brushWidth / 2.0f;
        brushView.invalidate();
    }

    // --- Initialize views ---
    private void initViews(View layout) {
        lockIcon = layout.findViewById(R.id.img_lock);
        updateLockIcon();
        brushView = layout.findViewById(R.id.imgBrush);
        brushView.setMode(1);
        brushView.invalidate();

        // Shown while each ApplyEffectTask runs and dismissed in its onPostExecute.
        progressDialog = LoadingDialog.createWithMessage(activity, BlurMosaicFragment.this.getString(R.string.Please));
        layout.findViewById(R.id.tv_back).setOnClickListener(this);
        layout.findViewById(R.id.tv_apply).setOnClickListener(this);

        titleText = layout.findViewById(R.id.tv_title);

        sizeSeekBar = layout.findViewById(R.id.seek_bar_size);
        intensitySeekBar = layout.findViewById(R.id.seek_bar_intensity);
        offsetSeekBar = layout.findViewById(R.id.seek_bar_offset);
        paintButton = layout.findViewById(R.id.type_paint);
        eraserButton = layout.findViewById(R.id.type_eraser);
        autoButton = layout.findViewById(R.id.type_auto);
        zoomButton = layout.findViewById(R.id.type_zoom);
        resetButton = layout.findViewById(R.id.type_reset);
        updateToolButtons();
        intensityLayout = layout.findViewById(R.id.layout_intensity);

        imageView = layout.findViewById(R.id.blur_image);
        overlayView = layout.findViewById(R.id.blur_image_overlay);

        // Colour splash hides the intensity controls, since its grayscale effect takes no
        // strength.
        if (effectType == EffectType.BLUR) {
            titleText.setText(BlurMosaicFragment.this.getString(R.string.blur));
        } else if (effectType == EffectType.MOSAIC) {
            titleText.setText(BlurMosaicFragment.this.getString(R.string.mosaic));
        } else if (effectType == EffectType.COLOR_SPLASH) {
            titleText.setText(BlurMosaicFragment.this.getString(R.string.color_splash));
            intensityLayout.setVisibility(View.GONE);
        }

        drawMode = DrawMode.PAINT;

        RelativeLayout parentLayout = layout.findViewById(R.id.parent_blur_editor);
        FrameLayout container = layout.findViewById(R.id.container_blur_editor);

        // Posted so the container has its laid-out size. Scaling uses the smaller ratio; a
        // 500x1000 bitmap in a 1080x1500 container gets min(2.16, 1.5) = 1.5 and becomes 750x1500.
        // If only one side is larger, the ratio can be below 1 and shrink the image.
        parentLayout.post(() -> {
            layoutWidth = container.getWidth();
            layoutHeight = container.getHeight();
            if (layoutWidth > sourceBitmap.getWidth() || layoutHeight > sourceBitmap.getHeight()) {
                float scale = Math.min((layoutWidth * 1.0f / sourceBitmap.getWidth()), (layoutHeight * 1.0f / sourceBitmap.getHeight()));
                int newWidth = (int) (sourceBitmap.getWidth() * scale);
                int newHeight = (int) (sourceBitmap.getHeight() * scale);
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, true);
            }
            // false makes the task call initDrawing when it finishes, which builds the overlay and
            // attaches touch handling.
            new ApplyEffectTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
    }

    /**
     * Setup seekbars, toggles, and listeners.
     */
    private void setupListeners() {
        paintButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        lockIcon.setOnClickListener(this);
        // brushSize is the seek bar progress plus 10, so the starting strength of 40 puts the
        // thumb at 30 and progress 0 gives 10, keeping mosaic blocks at least 10 pixels wide.
        intensitySeekBar.setProgress(brushSize - 10);
        sizeSeekBar.setMax(100);
        offsetSeekBar.setMax(300);

        // brushWidth is progress plus 26, so the start of 70 sits at 44, and the maximum of 100
        // gives 126.
        sizeSeekBar.setProgress((int) brushWidth - 26);
        offsetSeekBar.setProgress(offsetY);
        sizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        brushWidth = progress + 26;
                        Logger.log("faiouhfga8ifgaifha==" + brushWidth);
                        brushView.radius = brushWidth / 2;
                        brushView.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );

        offsetSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        offsetY = progress;
                        // Moves the preview by the change in offset; going from 150 to 200 lowers
                        // centerY by 50 so the preview stays at the finger minus the new offset.
                        float deltaOffset = offsetY - brushView.offset;
                        brushView.centerY += deltaOffset;
                        brushView.offset = offsetY;
                        brushView.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brushSize = progress + 10;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recomputes the effect only when the thumb is released, not on every step,
                // because each run rebuilds the effect and the mask.
                new ApplyEffectTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Computes the effect bitmap and the segmentation mask in the background.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApplyEffectTask extends AsyncTask<Void, Void, Void> {

        /**
         * false for the first run after layout, which builds the drawing layers; true after an
         * intensity change, which keeps existing strokes and goes through updatePreview.
         */
        public boolean reinitialize;

        public ApplyEffectTask(boolean reinitialize) {
            this.reinitialize = reinitialize;
        }

        @Override
        public void onPreExecute() {
            // Read by onDestroyView so bitmaps this task is still reading are not recycled under
            // it.
            effectRunning = true;
            if (progressDialog != null) progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            if (effectType == EffectType.BLUR) {
                effectBitmap = BlurUtils.blur(sourceBitmap, brushSize, false);
            } else if (effectType == EffectType.MOSAIC) {
                effectBitmap = createPixelatedBitmap(brushSize);
            } else if (effectType == EffectType.COLOR_SPLASH) {
                effectBitmap = toGrayscale(sourceBitmap);
            }
            // The mask is recomputed on every run, including intensity changes, from the current
            // sourceBitmap.
            blurProcessor = new BlurProcessor(getContext(), false);
            segmentBitmap = blurProcessor.process(sourceBitmap);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            effectRunning = false;
            // A screen left meanwhile has nothing to show the effect on.
            if (getView() == null) return;
            if (!reinitialize) {
                initDrawing();
            } else {
                updatePreview();
            }
        }
    }

    /** Refresh the preview image with original and effect composited. */
    @SuppressLint("ClickableViewAccessibility")
    private void updatePreview() {
        // Flattens the bitmap imageView currently shows and the overlay into a new overlay before
        // the lower layer is swapped, so earlier strokes are kept as pixels.
        composeLayers(
                ((FastBitmapDrawable) imageView.getDrawable()).getBitmap(),
                ((FastBitmapDrawable) overlayView.getDrawable()).getBitmap()
        );
        // PAINT puts effectBitmap under the overlay so strokes reveal the effect; ERASER puts the
        // original there so strokes take the effect back off.
        if (drawMode == DrawMode.PAINT) {
            // displayMatrix is null until the user zooms or uses auto or reset; until then the
            // views use their own default placement.
            if (displayMatrix != null) {
                imageView.setImageBitmap(effectBitmap, displayMatrix, DEFAULT_SCALE, DEFAULT_SCALE);
                overlayView.setImageBitmap(overlayBitmap, displayMatrix, DEFAULT_SCALE, DEFAULT_SCALE);
            } else {
                imageView.setImageBitmap(effectBitmap);
                overlayView.setImageBitmap(overlayBitmap);
            }
        } else {
            if (displayMatrix != null) {
                imageView.setImageBitmap(sourceBitmap, displayMatrix, DEFAULT_SCALE, DEFAULT_SCALE);
                overlayView.setImageBitmap(overlayBitmap, displayMatrix, DEFAULT_SCALE, DEFAULT_SCALE);
            } else {
                imageView.setImageBitmap(sourceBitmap);
                overlayView.setImageBitmap(overlayBitmap);
            }
        }
    }

    /**
     * Create mosaic (pixelated) version of sourceBitmap.
     */
    private Bitmap createPixelatedBitmap(int blockSize) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // Each pixel takes the colour of the top-left pixel of its block. With blockSize 40, pixel
        // (95, 13) copies (80, 0). The outer variable y runs across the width and is passed as the
        // x coordinate.
        Bitmap bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) {
                int pixel = sourceBitmap.getPixel((y / blockSize) * blockSize, (x / blockSize) * blockSize);
                bitmap.setPixel(y, x, pixel);
            }
        }
        return bitmap;
    }

    /**
     * Combine background and overlay bitmaps into one.
     */
    private void composeLayers(Bitmap background, Bitmap overlay) {
        // Both new bitmaps match sourceBitmap's size, and the inputs are drawn at (0, 0) without
        // scaling, so they are expected to be that size too.
        if (combinedBitmap != null) {
            combinedBitmap.recycle();
            combinedBitmap = null;
        }
        combinedBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas();
        canvas.setBitmap(combinedBitmap);
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);

        // The old overlay is recycled only after it has been drawn into combinedBitmap above;
        // reversing these steps would draw a recycled bitmap.
        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        overlayBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        drawCanvas = new Canvas();
        drawCanvas.setBitmap(overlayBitmap);
        // The new overlay is opaque wherever the old picture was, so later strokes clear it again
        // on top of whichever lower layer updatePreview sets.
        drawCanvas.drawBitmap(combinedBitmap, 0, 0, null);
    }

    /**
     * Handles clicks on the toolbar and tool buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_back) {
            activity.onBackPressed();
            return;
        }

        // Builds the result and closes the screen; the steps after this click apply only to tool
        // buttons.
        if (id == R.id.tv_apply) {
            applyEdit();
            return;
        }

        // Each drawing tool rebuilds the preview so the lower layer matches the new drawMode.
        if (id == R.id.type_paint) {
            toolMode = MODE_PAINT;
            updateToolButtons();

            drawMode = DrawMode.PAINT;
            updatePreview();
        } else if (id == R.id.type_eraser) {
            toolMode = MODE_ERASER;
            updateToolButtons();

            drawMode = DrawMode.ERASER;
            updatePreview();
        } else if (id == R.id.type_pattern) {
            toolMode = MODE_PATTERN;
            updateToolButtons();

            drawMode = DrawMode.PAINT;
            updatePreview();
        } else if (id == R.id.type_auto) {
            toolMode = MODE_AUTO;
            updateToolButtons();

            drawMode = DrawMode.PAINT;
            updatePreview();
            showAutoModeDialog();
        } else if (id == R.id.type_zoom) {
            toolMode = MODE_ZOOM;
            updateToolButtons();
        } else if (id == R.id.img_lock) {
            // Toggles whether touches draw; see onTouch.
            locked = !locked;
            updateLockIcon();
        } else if (id == R.id.type_reset) {
            showResetDialog();
        }
    }

    /** Update paint, eraser and zoom button states. */
    private void updateToolButtons() {
        // The pattern tool has no button here, so in pattern mode none of these buttons is
        // highlighted.
        paintButton.setBackgroundResource(toolMode == MODE_PAINT ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        eraserButton.setBackgroundResource(toolMode == MODE_ERASER ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        zoomButton.setBackgroundResource(toolMode == MODE_ZOOM ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        autoButton.setBackgroundResource(toolMode == MODE_AUTO ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);

        //True-CAI NAY-cho nay gioi han xem ko edit dc
        if (toolMode == MODE_ZOOM) {
            offsetSeekBar.setEnabled(false);
            sizeSeekBar.setEnabled(false);
            intensitySeekBar.setEnabled(false);
        } else {
            offsetSeekBar.setEnabled(true);
            sizeSeekBar.setEnabled(true);
            intensitySeekBar.setEnabled(true);
        }
        // The lock is hidden in zoom mode, where touches never draw anyway.
        if (toolMode == MODE_ZOOM) {
            lockIcon.setVisibility(View.GONE);
        } else {
            lockIcon.setVisibility(View.VISIBLE);
        }
    }

    /** Update the lock icon with locked or unlocked drawable. */
    private void updateLockIcon() {
        lockIcon.setImageResource(locked ? R.drawable.ic_lock : R.drawable.ic_unlock);
    }

    private void centerCollageView() {
        // Set by the reset dialog so one re-centering after a reset is skipped; the flag clears
        // itself, so later calls center again.
        if (skipNextLayout) {
            skipNextLayout = false;
            return;
        }

        RelativeLayout parentLayout = getView().findViewById(R.id.parent_blur_editor);
        CollageView collageView = getView().findViewById(R.id.collage_view_blur_editor);
        // Posted so the collage view has its new size before the brush preview is placed at its
        // center.
        parentLayout.post(() -> {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            collageView.setLayoutParams(params);
            collageView.invalidate();
            updateBrushView(collageView.getWidth() / 2.0f, collageView.getHeight() / 2.0f);
        });
    }

    // Lets the user fill the mask from the detected portrait or object
    private void showAutoModeDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_auto_mode);
        View portraitButton = dialog.findViewById(R.id.layout_portrait);
        View objectButton = dialog.findViewById(R.id.layout_object);

        // Keeps the overlay, and so the original, where the mask is opaque and clears it where the
        // mask is transparent, so the effect shows outside the masked area.
        portraitButton.setOnClickListener(v -> {
            // Does nothing while the mask is missing, for example before the first ApplyEffectTask
            // has finished.
            if (segmentBitmap == null) return;
            if (segmentBitmap.isRecycled()) return;
            if (paths.size() > 0) {
                paths.clear();
                if (getView() != null) getView().invalidate();
            }
            // Starts from a fresh overlay, so the mask replaces any strokes the user drew before.
            initDrawing();
            imageView.resetDisplay();
            overlayView.resetDisplay();
            displayMatrix = imageView.getDisplayMatrix();
            // Opaque alpha lets the mask's own alpha decide what DST_IN keeps; alpha 0 is restored
            // afterward so normal strokes clear pixels again.
            brushPaint.setAlpha(255);
            drawCanvas.drawBitmap(segmentBitmap, 0, 0, brushPaint);
            brushPaint.setAlpha(0);

            dialog.dismiss();
        });

        objectButton.setOnClickListener(v -> {
            if (segmentBitmap == null) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
            if (segmentBitmap.isRecycled()) return;
            if (paths.size() > 0) {
                paths.clear();
                if (getView() != null) getView().invalidate();
            }

            initDrawing();
            imageView.resetDisplay();
            overlayView.resetDisplay();

            displayMatrix = imageView.getDisplayMatrix();
            brushPaint.setAlpha(255);
            // DST_OUT clears the overlay where the mask is opaque, the reverse of the portrait
            // case, so the effect shows on the masked area; DST_IN is restored afterward for
            // strokes.
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            drawCanvas.drawBitmap(segmentBitmap, 0, 0, brushPaint);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            brushPaint.setAlpha(0);

            dialog.dismiss();
        });
        dialog.show();
    }

    private void showResetDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_blur_question);
        TextView btnCancel = dialog.findViewById(R.id.tv_cancel);
        TextView btnOk = dialog.findViewById(R.id.tv_oke);
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Throws away all strokes by rebuilding the overlay from the original and resetting both
        // views' zoom.
        btnOk.setOnClickListener(v -> {
            skipNextLayout = true;
            if (paths.size() > 0) {
                paths.clear();
                if (getView() != null) getView().invalidate();
            }
            initDrawing();
            imageView.resetDisplay();
            overlayView.resetDisplay();
            displayMatrix = imageView.getDisplayMatrix();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Create grayscale version of the bitmap.
     */
    private Bitmap toGrayscale(Bitmap source) {
        int height = source.getHeight();
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns each colour into gray while keeping alpha; drawing through this
        // filter gives a grayscale copy the same size as the source.
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        return gray;
    }

    private void applyEdit() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Redraws the two visible layers at full bitmap size: the bitmap imageView shows, then the
        // overlay with its cleared areas on top.
        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap combined = ((FastBitmapDrawable) imageView.getDrawable()).getBitmap();

        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 2));
        canvas.drawBitmap(combined, 0, 0, paint);
        canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        // Without a listener, the output is dropped and the screen stays open.
        if (resultListener != null) {
            resultListener.onResult(output);
            BlurMosaicFragment.this.activity.onBackPressed();
        }
    }
}
