/*
 * Lets the user brush an effect (blur, pixelation, desaturation or a glitter pattern) onto a copy
 * of a bitmap through an editable mask. newInstance stores the bitmap and mode. After layout,
 * bindViews scales the source to the container and starts ProcessTask, which builds the effect
 * bitmap off the main thread and then calls initMask. The mask starts as a copy of the source and
 * sits above the effect; each stroke clears mask pixels so the layer beneath shows through. Tool
 * switches and new effect settings bake the current result into a fresh mask through
 * refreshImages, and Apply flattens both layers for the result listener.
 */
package app.blur.editor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.BitmapCropper;
import app.files.BlurUtils;
import app.pip.ui.BaseFragment;
import app.ui.progress.LoadingDialog;
import com.bumptech.glide.Glide;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import com.soltara.photocollage.ui.view.mosaic.ImageViewTouchAndDraw;
import com.soltara.photocollage.utils.text.CollageView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BlurEditorFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    public static final float DEFAULT_SCALE = 1f;

    private ImageViewTouchAndDraw baseImageView;
    private ImageViewTouchAndDraw overlayImageView;

    private int containerWidth;
    private int containerHeight;

    private TextView titleView;
    private SeekBar sizeSeekBar;
    private SeekBar intensitySeekBar;
    private View paintButton;
    private View eraserButton;
    private View patternButton;
    private View zoomButton;
    private View resetButton;
    private View intensityLayout;
    private View patternLayout;
    private View patternListContainer;

    /**
     * Number of glitter pattern assets offered in the pattern list.
     */
    private final int GLITTER_FRAME_COUNT = 16;

    private final int TOOL_PAINT = 0;
    private final int TOOL_ERASER = 1;
    private final int TOOL_ZOOM = 2;
    private final int TOOL_PATTERN = 3;

    /**
     * Selects the highlighted button and whether touches pan and zoom or draw; drawMode separately
     * picks which bitmap lies under the mask.
     */
    private int tool = TOOL_PAINT;

    private Bitmap sourceBitmap = null;
    private DrawMode drawMode;
    /**
     * Stroke width handed to brushPaint at each stroke start. The mask canvas matrix scales it
     * along with the points, so it stays in view pixels at any zoom.
     */
    private int brushSize = 30;
    /**
     * Always 10 plus the intensity seek bar progress; used as the blur radius or the mosaic block
     * size.
     */
    private int intensity = 40;
    /**
     * Effect version of sourceBitmap, rebuilt by every ProcessTask run.
     */
    private Bitmap paintBitmap = null;

    //mask
    private Paint brushPaint = null;
    /**
     * Last touch point accepted by continueStroke, used as the control point of the next smoothing
     * curve.
     */
    private float lastX;
    private float lastY;

    private Path currentPath = null;
    /**
     * Each stroke start appends a Path; only the reset dialog clears the list.
     */
    private ArrayList<Path> paths = new ArrayList<>();

    /**
     * Last zoom and pan of the base view, reapplied whenever refreshImages swaps bitmaps so the
     * view keeps its position.
     */
    private Matrix displayMatrix;

    /**
     * Top layer shown in overlayImageView; strokes drawn through maskCanvas clear its pixels.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas = null;
    /**
     * Set by the reset dialog so the centerOverlayView call made from initMask skips re-centering
     * once.
     */
    private boolean resetPending = false;

    //combine
    private Bitmap combinedBitmap;

    private List<String> patternPaths = new ArrayList<>();
    private RecyclerView patternList;
    private PatternAdapter patternAdapter;

    /**
     * Index into patternPaths of the glitter pattern used by composePattern.
     */
    private int selectedPattern = 0;

    public enum Mode {BLUR, MOSAIC, COLOR_SPLASH, GLITTER}

    public enum DrawMode {PAINT, ERASER}

    private OnResultListener resultListener = null;

    private Mode mode;
    private ProgressDialog progressDialog;


    /**
     * Pattern paths are filled first because the adapter built below reads patternPaths for its
     * item count.
     */
    private void bindViews(View view) {
        loadPatternAssets();

        progressDialog = LoadingDialog.createWithMessage(
                activity,
                getString(R.string.Please)
        );

        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_title);
        sizeSeekBar = view.findViewById(R.id.seek_bar_size);
        intensitySeekBar = view.findViewById(R.id.seek_bar_intensity);
        paintButton = view.findViewById(R.id.type_paint);
        eraserButton = view.findViewById(R.id.type_eraser);
        patternButton = view.findViewById(R.id.type_pattern);
        zoomButton = view.findViewById(R.id.type_zoom);
        resetButton = view.findViewById(R.id.type_reset);
        intensityLayout = view.findViewById(R.id.layout_intensity);
        patternLayout = view.findViewById(R.id.layout_pattern);
        patternListContainer = view.findViewById(R.id.layout_list_pattern);
        baseImageView = view.findViewById(R.id.blur_image);
        overlayImageView = view.findViewById(R.id.blur_image_overlay);

        patternList = view.findViewById(R.id.rv_pattern);
        patternAdapter = new PatternAdapter();
        patternList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        patternList.setAdapter(patternAdapter);

        if (mode == Mode.BLUR) {
            titleView.setText(getString(R.string.blur));
        } else if (mode == Mode.MOSAIC) {
            titleView.setText(getString(R.string.mosaic));
        } else if (mode == Mode.COLOR_SPLASH) {
            titleView.setText(getString(R.string.color_splash));
            intensityLayout.setVisibility(View.GONE);
        } else if (mode == Mode.GLITTER) {
            titleView.setText(getString(R.string.glitter));
            intensityLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_zoom).setVisibility(View.GONE);
        }

        sizeSeekBar.setProgress(brushSize);
        // Inverse of the listener mapping, so the default intensity 40 shows as progress 30.
        intensitySeekBar.setProgress(intensity - 10);
        drawMode = DrawMode.PAINT;

        RelativeLayout parent = view.findViewById(R.id.parent_blur_editor);
        FrameLayout container = view.findViewById(R.id.container_blur_editor);
        // Container size is known only after layout, so sizing and the first effect build wait for
        // the posted run.
        parent.post(() -> {
            containerWidth = container.getWidth();
            containerHeight = container.getHeight();

            // The source is rescaled to fit inside the container whenever the container is larger
            // on either axis, keeping the aspect ratio. This can also shrink it: a 540x960 source
            // in a 1080x800 container gives min(2.0, 0.833) = 0.833 and a 450x800 bitmap.
            if (containerWidth > sourceBitmap.getWidth() || containerHeight > sourceBitmap.getHeight()) {
                float scale = Math.min(
                        containerWidth * 1f / sourceBitmap.getWidth(),
                        containerHeight * 1f / sourceBitmap.getHeight());
                int stretchWidth = (int) (sourceBitmap.getWidth() * scale);
                int stretchHeight = (int) (sourceBitmap.getHeight() * scale);
                sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, stretchWidth, stretchHeight, true);
            }
            // refreshOnly false makes onPostExecute build the first mask through initMask.
            new ProcessTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        });

        updateToolButtons();
    }

    private void loadPatternAssets() {
        // Only glitter mode uses patterns; in other modes the list stays empty and the adapter
        // shows no items.
        if (mode != Mode.GLITTER) {
            return;
        }
        // Asset names are numbered from 1, so index 0 maps to "1.png" and index 15 to "16.png". A
        // view created again builds the list anew.
        patternPaths.clear();
        for (int i = 0; i < GLITTER_FRAME_COUNT; i++) {
            String path = "mosaic/glitter/" + (i + 1) + ".png";
            patternPaths.add(path);
        }
        selectedPattern = 0;
    }

    private void bindListeners() {
        paintButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A width of 0 would stroke as a hairline, so progress 0 is raised to 1.
                brushSize = progress;
                if (brushSize == 0) {
                    brushSize = 1;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset keeps intensity at 10 or more, which also keeps the divisor in
                // pixelate above zero.
                intensity = progress + 10;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The effect is rebuilt only when the thumb is released, because each run
                // recreates a full-size bitmap.
                new ProcessTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Highlights the active tool, shows the pattern strip only for the pattern tool, and disables
     * both seek bars while zooming.
     */
    private void updateToolButtons() {
        paintButton.setBackgroundResource(tool == TOOL_PAINT ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        eraserButton.setBackgroundResource(tool == TOOL_ERASER ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        zoomButton.setBackgroundResource(tool == TOOL_ZOOM ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);
        patternButton.setBackgroundResource(tool == TOOL_PATTERN ? R.drawable.bg_tools_press : R.drawable.bg_tools_normal);

        patternListContainer.setVisibility(tool == TOOL_PATTERN ? View.VISIBLE : View.GONE);

        if (tool == TOOL_ZOOM) {
            sizeSeekBar.setEnabled(false);
            intensitySeekBar.setEnabled(false);
        } else {
            sizeSeekBar.setEnabled(true);
            intensitySeekBar.setEnabled(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initMask() {
        brushPaint = new Paint();
        brushPaint.setAlpha(0);
        brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        brushPaint.setAntiAlias(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.NORMAL));
        brushPaint.setFilterBitmap(false);

        currentPath = new Path();
        paths.add(currentPath);

        // the old mask is only dropped here, not recycled
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.isRecycled();
            maskBitmap = null;
        }
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(sourceBitmap, 0f, 0f, null);

        // In paint mode the cleared mask reveals the effect; in eraser mode it reveals the
        // untouched source.
        if (drawMode == DrawMode.PAINT) {
            baseImageView.setImageBitmap(paintBitmap);
            overlayImageView.setImageBitmap(maskBitmap);
        } else {
            baseImageView.setImageBitmap(sourceBitmap);
            overlayImageView.setImageBitmap(maskBitmap);
        }

        overlayImageView.setOnTouchListener(this);
        centerOverlayView();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        ImageViewTouchAndDraw view = (ImageViewTouchAndDraw) v;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        baseImageView.setScaleType(ImageView.ScaleType.MATRIX);

        if (tool == TOOL_ZOOM) {
            try {
                baseImageView.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                overlayImageView.setDrawMode(ImageViewTouchAndDraw.DrawMode.IMAGE);
                baseImageView.onTouchEvent(event);
                displayMatrix = baseImageView.getDisplayMatrix();
                return view.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            }
        } else {

            Matrix matrix = new Matrix();
            Matrix values = new Matrix(view.getImageViewMatrix());

            matrix.reset();

            float[] floatValues = getMatrixValues(values);
            float[] invertfloatValues;

            values.invert(values);

            invertfloatValues = getMatrixValues(values);

            // translation X
            float transX = -floatValues[Matrix.MTRANS_X];
            // translation Y
            float transY = -floatValues[Matrix.MTRANS_Y];

            matrix.postTranslate(transX, transY);

            // scale X of the inverted matrix
            transX = invertfloatValues[Matrix.MSCALE_X];
            // scale Y of the inverted matrix
            transY = invertfloatValues[Matrix.MSCALE_Y];

            matrix.postScale(transX, transY);

            maskCanvas.setMatrix(matrix);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    continueStroke(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger starts a fresh path so the next stroke does not continue
                    // this one.
                    startNewPath();
                    break;
            }
        }
        return true;
    }

    /**
     * Returns the nine entries of the matrix in the row-major order used by the Matrix index
     * constants.
     */
    public static float[] getMatrixValues(final Matrix matrix) {
        final float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Brush width is read here, so a size change applies from the next stroke onward.
     */
    private void startStroke(float x, float y) {
        currentPath.reset();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;

        brushPaint.setStrokeWidth(brushSize);
    }

    private void continueStroke(float x, float y) {
        // The visible rect is in view coordinates like the touch point, so points outside the base
        // view are dropped without moving the stroke origin.
        Rect rect = new Rect();
        baseImageView.getLocalVisibleRect(rect);
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom)
            return;

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // Moves under one pixel on both axes are skipped without updating lastX and lastY, so
        // small moves add up until they pass the threshold.
        if (dx >= 1 || dy >= 1) {
            // Draws a curve from the previous midpoint, controlled by the last point, to the new
            // midpoint, then restarts the path there. Only the newest segment is painted each
            // time. From last (10,10) to (20,30), the curve ends at (15,20) and the next one
            // starts there.
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            maskCanvas.drawPath(currentPath, brushPaint);
            currentPath.reset();
            currentPath.moveTo((x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }

    private void startNewPath() {
        currentPath = new Path();
        paths.add(currentPath);
        currentPath.reset();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void refreshImages() {
        Bitmap paintedBitmap = ((FastBitmapDrawable) baseImageView.getDrawable()).getBitmap();
        Bitmap maskedBitmap = ((FastBitmapDrawable) overlayImageView.getDrawable()).getBitmap();

        combineLayers(paintedBitmap, maskedBitmap);

        if (drawMode == DrawMode.PAINT) {
            if (displayMatrix != null) {
                baseImageView.setImageBitmap(paintBitmap, displayMatrix, 1f, 1f);
                overlayImageView.setImageBitmap(maskBitmap, displayMatrix, 1f, 1f);
            } else {
                baseImageView.setImageBitmap(paintBitmap);
                overlayImageView.setImageBitmap(maskBitmap);
            }
        } else {
            if (displayMatrix != null) {
                baseImageView.setImageBitmap(sourceBitmap, displayMatrix, 1f, 1f);
                overlayImageView.setImageBitmap(maskBitmap, displayMatrix, 1f, 1f);
            } else {
                baseImageView.setImageBitmap(sourceBitmap);
                overlayImageView.setImageBitmap(maskBitmap);
            }
        }
    }

    /**
     * Draws the painted layer, then the mask over it, into combinedBitmap, replacing the previous
     * combined bitmap. The mask bitmap and maskCanvas are then replaced with a copy of that
     * result, so later strokes clear pixels of the merged image.
     */
    private void combineLayers(Bitmap paintedBitmap, Bitmap maskedBitmap) {
        if (combinedBitmap != null) {
            combinedBitmap.recycle();
            combinedBitmap = null;
        }
        combinedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas combinedCanvas = new Canvas();
        combinedCanvas.setBitmap(combinedBitmap);
        combinedCanvas.drawBitmap(paintedBitmap, 0f, 0f, null);
        combinedCanvas.drawBitmap(maskedBitmap, 0f, 0f, null);

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(combinedBitmap, 0f, 0f, null);
    }

    /**
     * Flattens the current base bitmap and mask into a new bitmap at source size, passes it to the
     * listener and leaves through back navigation. With no listener set, the result is dropped and
     * the editor stays open.
     */
    private void examineTexture() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        Bitmap tempBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap canvasBitmap = ((FastBitmapDrawable) baseImageView.getDrawable()).getBitmap();
        Canvas maskCanvas = new Canvas(tempBitmap);
        // Clears no flags and sets FILTER_BITMAP_FLAG, so bitmap filtering is on for every draw on
        // this canvas.
        maskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
        maskCanvas.drawBitmap(canvasBitmap, 0f, 0f, paint);
        maskCanvas.drawBitmap(maskBitmap, 0f, 0f, paint);

        if (resultListener != null) {
            resultListener.onResult(tempBitmap);
            activity.onBackPressed();
        }

    }

    private void centerOverlayView() {

        if (resetPending) {
            resetPending = false;
            return;
        }

        RelativeLayout parent = getView().findViewById(R.id.parent_blur_editor);
        CollageView overlayView = getView().findViewById(R.id.collage_view_blur_editor);

        // Posted so the collage view gets centered wrap-content layout params after the current
        // layout pass.
        parent.post(() -> {
            FrameLayout.LayoutParams centeredLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            centeredLayoutParams.gravity = Gravity.CENTER;
            overlayView.setLayoutParams(centeredLayoutParams);

            overlayView.invalidate();
        });
    }

    /**
     * Confirming clears the stroke list, rebuilds the mask from the source through initMask,
     * returns both views to their default display and stores that matrix for later swaps.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reset_blur_question);

        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        TextView oke = dialog.findViewById(R.id.tv_oke);

        cancel.setOnClickListener(v -> dialog.dismiss());
        oke.setOnClickListener(v -> {
            resetPending = true;
            if (paths.size() > 0) {
                paths.clear();
                if (getView() != null) {
                    getView().invalidate();
                }
            }
            initMask();
            baseImageView.resetDisplay();
            overlayImageView.resetDisplay();
            displayMatrix = baseImageView.getDisplayMatrix();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Recycles every bitmap this fragment created or copied before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (paintBitmap != null && !paintBitmap.isRecycled()) {
            paintBitmap.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        if (combinedBitmap != null && !combinedBitmap.isRecycled()) {
            combinedBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blur_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before bindListeners attaches handlers to them.
        bindViews(view);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // The paint, eraser and pattern tools set drawMode before refreshImages so the right base
        // bitmap is shown. Zoom changes only the tool and leaves the images as they are.
        switch (v.getId()) {
            case R.id.tv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_apply:
                examineTexture();
                break;
            case R.id.type_paint:
                tool = TOOL_PAINT;
                updateToolButtons();
                drawMode = DrawMode.PAINT;
                refreshImages();
                break;
            case R.id.type_eraser:
                tool = TOOL_ERASER;
                updateToolButtons();
                drawMode = DrawMode.ERASER;
                refreshImages();
                break;
            case R.id.type_pattern:
                tool = TOOL_PATTERN;
                updateToolButtons();
                drawMode = DrawMode.PAINT;
                refreshImages();
                break;
            case R.id.type_zoom:
                tool = TOOL_ZOOM;
                updateToolButtons();
                break;
            case R.id.type_reset:
                showResetDialog();
                break;
        }
    }

    /**
     * Stores a mutable ARGB_8888 copy, so the caller's bitmap is never drawn on or recycled here.
     * A null or recycled input leaves sourceBitmap null, yet bindViews reads its size, so a usable
     * bitmap is required.
     */
    public static BlurEditorFragment newInstance(Bitmap bitmap, Mode mode) {
        BlurEditorFragment fragment = new BlurEditorFragment();
        if (bitmap != null && !bitmap.isRecycled()) {
            fragment.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        fragment.mode = mode;
        return fragment;
    }

    @SuppressLint("StaticFieldLeak")
    public class ProcessTask extends AsyncTask<Void, Void, Void> {

        /**
         * False only for the first build, which needs initMask; later rebuilds keep the strokes
         * through refreshImages.
         */
        private boolean refreshOnly;

        public ProcessTask(boolean refreshOnly) {
            this.refreshOnly = refreshOnly;
        }

        @Override
        public Void doInBackground(Void... params) {
            if (mode == Mode.BLUR) {
                // Runs off the main thread and writes the shared paintBitmap field, which is read
                // again only in onPostExecute.
                paintBitmap = BlurUtils.blur(sourceBitmap, intensity, false);
            } else if (mode == Mode.MOSAIC) {
                paintBitmap = pixelate(intensity);
            } else if (mode == Mode.COLOR_SPLASH) {
                paintBitmap = toGrayscale(sourceBitmap);
            } else if (mode == Mode.GLITTER) {
                paintBitmap = composePattern();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!refreshOnly) {
                initMask();
            } else {
                refreshImages();
            }
        }
    }

    /**
     * Gives every pixel the colour of the top-left pixel of its radius-by-radius block. With
     * radius 10, pixel (27, 43) takes the colour of (20, 40). Radius comes from intensity, so it
     * is at least 10.
     */
    private Bitmap pixelate(int radius) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                resultBitmap.setPixel(x, y, sourceBitmap.getPixel(
                        x / radius * radius,
                        y / radius * radius));
            }
        }
        return resultBitmap;
    }

    /**
     * Draws the bitmap through a colour matrix with saturation 0, producing a same-size grayscale
     * copy.
     */
    private Bitmap toGrayscale(Bitmap bitmap) {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap grayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayscale);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, p);
        return grayscale;
    }

    /**
     * Loads the selected glitter asset, center-crops it and then scales it to the source size
     * exactly, and draws it over the source so transparent parts of the pattern show the photo.
     */
    private Bitmap composePattern() {
        Bitmap patternBitmap = loadAssetBitmap(patternPaths.get(selectedPattern));

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);

        patternBitmap = BitmapCropper.getInstance().centerCrop(
                patternBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        patternBitmap = Bitmap.createScaledBitmap(patternBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);

        Bitmap output = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));

        canvas.drawBitmap(sourceBitmap, 0f, 0f, p);
        canvas.drawBitmap(patternBitmap, 0f, 0f, p);

        return output;
    }

    /**
     * Lists the glitter assets as thumbnails loaded by Glide from the android_asset URI, marking
     * the selected one.
     */
    public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {

        @NonNull
        @Override
        public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new PatternViewHolder(inflater.inflate(R.layout.list_color_brush_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
            String path = "file:///android_asset/" + patternPaths.get(position);
            Glide.with(activity).asBitmap().load(path).into(holder.imageView);

            if (selectedPattern == position) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return patternPaths.size();
        }

        public class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView imageView;
            private View selectedMark;

            public PatternViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_color);
                selectedMark = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            /**
             * Ignores rows without an adapter position and a tap on the current pattern. Otherwise
             * it redraws the old and new rows to move the mark, then rebuilds the effect in
             * refresh mode so existing strokes are kept.
             */
            @Override
            public void onClick(View v) {

                int pos = getAdapterPosition();
                if (pos < 0) {
                    return;
                } else if (selectedPattern == pos) {
                    return;
                } else {
                    int oldSelected = selectedPattern;
                    selectedPattern = pos;
                    PatternAdapter.this.notifyItemChanged(oldSelected);
                    PatternAdapter.this.notifyItemChanged(pos);
                    new ProcessTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Returns the decoded asset, or null if opening or decoding throws; the stream is closed by
     * try-with-resources either way.
     */
    private Bitmap loadAssetBitmap(String asset) {
        Bitmap bitmap = null;
        try (InputStream stream = getResources().getAssets().open(asset)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Receives the flattened bitmap built when the user applies the edit.
     */
    public interface OnResultListener {
        void onResult(Bitmap bitmap);
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public BlurEditorFragment setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }
}
