/*
 * Shows a source image in a full-screen view that tiles it into mirrored copies, lets the user
 * pick a layout from a horizontal icon list and drag the visible crop, then exports the result.
 * fromBitmap takes a private copy of the image, and onViewCreated binds the views and builds
 * MirrorView. The MirrorView constructor and relayout both compute the same screen rectangles,
 * image crops and flip matrices, then rebuild the cell table indexed by mode. A list tap selects
 * cells[position + 1], and touches shift the current cell's crop. Apply runs SaveMirrorTask, which
 * renders on a worker thread to a PNG in the cache directory; on completion it decodes the PNG
 * and, when a callback is set, delivers it, deletes the file and goes back.
 */
package app.mirror.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.progress.LoadingDialog;
import app.pip.ui.BaseFragment;
import app.pip.editor.tools.util.ImageUtils;
import app.pip.editor.tools.util.model.MirrorCell;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MirrorFragment extends BaseFragment {

    /**
     * Ratio identifiers read by setAspectRatio, which also accepts the literals 8, 9 and 10 for
     * 3:2, 16:9 and 2:1; any other value keeps the previous ratio.
     */
    public static final int RATIO_1_2 = 0;
    public static final int RATIO_9_16 = 1;
    public static final int RATIO_2_3 = 2;
    public static final int RATIO_3_4 = 3;
    public static final int RATIO_4_5 = 4;

    /**
     * setupMirrorView applies this ratio when the view is first created.
     */
    public static final int RATIO_1_1 = 5;
    public static final int RATIO_5_4 = 6;
    public static final int RATIO_4_3 = 7;
    /**
     * Equals the number of drawables loadIcons adds, so list positions 0 to 13 select modes 1 to
     * 14.
     */
    public static final int ICON_COUNT = 14;
    /**
     * When non-null, onDraw and renderExport draw this image in place of sourceBitmap; in plain
     * mode renderExport draws it under sourceBitmap instead.
     */
    public Bitmap backgroundBitmap;
    /**
     * Mutable ARGB_8888 copy made by fromBitmap. MirrorView reads its size once in its
     * constructor, and onDestroyView recycles it.
     */
    public Bitmap sourceBitmap;
    public MirrorView mirrorView;
    public RecyclerView mirrorList;
    public ProgressDialog progressDialog;
    public RelativeLayout topLayout;
    public RelativeLayout mirrorContainer;
    public RelativeLayout bottomLayout;
    public MirrorAdapter mirrorAdapter;
    public int screenWidth;
    public int screenHeight;
    /**
     * Target ratio of the whole mirrored layout. The initial 16:16 is the same ratio as the 1:1
     * that setupMirrorView applies right after the view is built.
     */
    public float aspectWidth = 16.0F;
    public float aspectHeight = 16.0F;
    public int defaultMode = RATIO_1_1;
    public ArrayList<Integer> iconList = new ArrayList<>();
    public int selectedIndex = 0;
    public ResultCallback resultCallback = null;
    /**
     * These matrices are shared with MirrorView: resetMatrices rebuilds the three flips in place
     * for the current view size, and createCells passes these same instances into the cells.
     */
    public Matrix flipHMatrix = new Matrix();
    public Matrix flipVMatrix = new Matrix();
    public Matrix flipBothMatrix = new Matrix();
    public Matrix identityMatrix = new Matrix();
    /**
     * Pixel sizes set from screen density in setupMirrorView. minHeightPx is taken off the view
     * height when fitting the plain image, and renderExport adds minWidthPx to the vertical offset
     * in plain mode.
     */
    public float minWidthPx;
    public float minHeightPx;
    /**
     * Added to the top of every layout rectangle; at zero the layouts stay vertically centred.
     */
    public int topOffset = 0;
    public int defaultPadding = 24;

    public int smallPadding = 16;
    public int smallGap = 11;
    public int noSelection = -1;

    /**
     * Reads the screen size, falling back to Display.getSize when the metrics report zero or less.
     * It then sizes the MirrorView to full width and to the height left between the top and bottom
     * bars. This runs from bindViews before the first layout pass, so the bar heights can still be
     * zero here; the bottom bar's layout listener recomputes the height once they are measured.
     */
    private void setupMirrorView() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        int h = size.y;

        // 92dp and 140dp in pixels; for example, density 3.0 gives 276 and 420.
        minWidthPx = 92.0F * dm.density;
        minHeightPx = dm.density * 140.0F;
        if (screenWidth <= 0) {
            screenWidth = w;
        }
        if (screenHeight <= 0) {
            screenHeight = h;
        }

        int containerHeight = screenHeight - topLayout.getHeight() - bottomLayout.getHeight();

        // MirrorView's constructor reads sourceBitmap's width and height, so the view is only
        // created when there is an image.
        if (sourceBitmap != null) {
            mirrorView = new MirrorView(activity, screenWidth, containerHeight);
            mirrorContainer.addView(mirrorView);
            // setAspectRatio dereferences mirrorView, so it must come after the view exists.
            setAspectRatio(RATIO_1_1);
        }
    }

    /**
     * Copies the input into a mutable ARGB_8888 bitmap, so recycling in onDestroyView never
     * touches the caller's bitmap. A null or recycled input leaves sourceBitmap null, and then no
     * MirrorView is created.
     */
    public static MirrorFragment fromBitmap(Bitmap bmp) {
        MirrorFragment fragment = new MirrorFragment();
        if (bmp != null && !bmp.isRecycled()) {
            fragment.sourceBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mirror, container, false);
    }

    @Override
    public void onDestroyView() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * loadIcons runs before the adapter is attached so the item count is already known. The three
     * layouts must be found before setupMirrorView, which reads the bar heights and adds the view
     * to the container.
     */
    private void bindViews(View view) {
        loadIcons();
        progressDialog = LoadingDialog.createWithMessage(activity, getString(R.string.Please));
        mirrorList = view.findViewById(R.id.rv_mirror);
        mirrorAdapter = new MirrorAdapter();
        mirrorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        mirrorList.setAdapter(mirrorAdapter);

        mirrorContainer = view.findViewById(R.id.container_mirror);
        topLayout = view.findViewById(R.id.layout_top);
        bottomLayout = view.findViewById(R.id.layout_bottom);
        setupMirrorView();
        // Recomputes the container height whenever the bottom bar lays out, which covers the first
        // pass where its height becomes known, and rebuilds the geometry without scheduling a
        // redraw from relayout.
        bottomLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int containerHeight = screenHeight - topLayout.getHeight() - bottomLayout.getHeight();
            if (mirrorView != null) mirrorView.relayout(screenWidth, containerHeight, false);
        });

        view.findViewById(R.id.tv_back).setOnClickListener(v -> activity.onBackPressed());
        // Without a source bitmap there is no MirrorView, so the list and Apply do nothing.
        view.findViewById(R.id.tv_apply).setOnClickListener(v -> {
            // Runs on the thread pool executor so this task does not wait behind other AsyncTasks
            // on the serial executor.
            if (mirrorView != null) new SaveMirrorTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

    }

    /**
     * Clears first so that recreating the view does not append a second set of icons; icon p
     * stands for mirror mode p + 1.
     */
    private void loadIcons() {
        iconList.clear();
        iconList.add(R.drawable.ic_mirror_1);
        iconList.add(R.drawable.ic_mirror_2);
        iconList.add(R.drawable.ic_mirror_3);
        iconList.add(R.drawable.ic_mirror_4);
        iconList.add(R.drawable.ic_mirror_5);
        iconList.add(R.drawable.ic_mirror_6);
        iconList.add(R.drawable.ic_mirror_7);
        iconList.add(R.drawable.ic_mirror_8);
        iconList.add(R.drawable.ic_mirror_9);
        iconList.add(R.drawable.ic_mirror_10);
        iconList.add(R.drawable.ic_mirror_11);
        iconList.add(R.drawable.ic_mirror_12);
        iconList.add(R.drawable.ic_mirror_13);
        iconList.add(R.drawable.ic_mirror_14);
    }

    /**
     * Returns this so it can be chained after fromBitmap. Without a callback, Apply still renders
     * and decodes, but the result is not delivered, the cache file is kept and the fragment stays
     * open.
     */
    public MirrorFragment setCallback(ResultCallback callback) {
        resultCallback = callback;
        return this;
    }

    /**
     * Switches the layout, hides the frame, then rebuilds every rectangle and cell for the current
     * container height and redraws. Every rectangle and cell is created anew, so the crop the user
     * dragged in the previous mode is not kept.
     */
    private void applyMirror(int mode) {
        if (mirrorView == null) return;
        mirrorView.setCurrentMode(mode);
        mirrorView.showFrame = false;
        int containerHeight = screenHeight - topLayout.getHeight() - bottomLayout.getHeight();
        mirrorView.relayout(screenWidth, containerHeight, true);
    }


    /**
     * Maps a ratio identifier to width and height parts; for example, RATIO_9_16 gives 9 by 16.
     * Unknown identifiers leave the previous ratio in place but still relayout.
     */
    private void setAspectRatio(int ratioType) {
        if (ratioType == RATIO_1_2) {
            aspectWidth = 1.0F;
            aspectHeight = 2.0F;
        } else if (ratioType == RATIO_9_16) {
            aspectWidth = 9.0F;
            aspectHeight = 16.0F;
        } else if (ratioType == RATIO_2_3) {
            aspectWidth = 2.0F;
            aspectHeight = 3.0F;
        } else if (ratioType == RATIO_3_4) {
            aspectWidth = 3.0F;
            aspectHeight = 4.0F;
        } else if (ratioType == RATIO_4_5) {
            aspectWidth = 4.0F;
            aspectHeight = 5.0F;
        } else if (ratioType == RATIO_1_1) {
            aspectWidth = 1.0F;
            aspectHeight = 1.0F;
        } else if (ratioType == RATIO_5_4) {
            aspectWidth = 5.0F;
            aspectHeight = 4.0F;
        } else if (ratioType == RATIO_4_3) {
            aspectWidth = 4.0F;
            aspectHeight = 3.0F;
        } else if (ratioType == 8) {
            aspectWidth = 3.0F;
            aspectHeight = 2.0F;
        } else if (ratioType == 9) {
            aspectWidth = 16.0F;
            aspectHeight = 9.0F;
        } else if (ratioType == 10) {
            aspectWidth = 2.0F;
            aspectHeight = 1.0F;
        }

        // currentMode is compared with 0, the plain-image mode, which draws through fitMatrix and
        // ignores the ratio, so the view is moved to mode 1 to make the ratio visible.
        if (mirrorView.currentMode == 0) {
            mirrorView.setCurrentMode(1);
        }

        // Lays out against the full screen height; the bottom bar listener replaces this with the
        // container height when it next fires.
        mirrorView.relayout(screenWidth, screenHeight, true);
    }

    /**
     * Receives the decoded export, which is null when the cache file could not be decoded; this
     * fragment always passes false as the second argument.
     */
    public interface ResultCallback {
        void onFilterApplied(Bitmap bitmap, boolean isPro);
    }

    /**
     * Inner class, so it reaches the fragment's mirrorView, progressDialog, activity and callback
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveMirrorTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("WrongThread")
        @Override
        public Void doInBackground(Void... voids) {
            // Renders at a size derived from the screen size and writes the PNG to the cache file
            // that onPostExecute reads back.
            mirrorView.renderExport(true, screenWidth, screenHeight);
            return null;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(Void v) {
            // Dismisses only a dialog that is showing, since the dialog may be null or already
            // closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Same file name renderExport writes. If writing failed, decodeFile returns null and
            // the callback receives null.
            File cache = activity.getCacheDir();
            File source = new File(cache, "img_mirror");
            Bitmap resultBitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
            if (resultCallback != null) {
                resultCallback.onFilterApplied(resultBitmap, false);
                if (source.exists()) {
                    source.delete();
                }
                // The fragment is left only after a result has been delivered.
                activity.onBackPressed();
            }
        }
    }

    /**
     * Holds all geometry for the mirrored layouts: target rectangles in view pixels, crop
     * rectangles in image pixels, and the MirrorCell table indexed by currentMode. relayout
     * rebuilds all of it together for a given size, at screen size for display or at a larger size
     * during export.
     */
    public class MirrorView extends View {
        /**
         * Codes shared by cell type and crop mode. A type CELL_REPEAT_TOP cell draws two copies
         * and a CELL_QUAD cell draws four. In moveCell, modes 1, 4 and 6 drag horizontally and 0,
         * 3 and 5 drag vertically; 5 and 6 appear as literals.
         */
        private static final int CELL_FULL = 0;
        private static final int CELL_REPEAT_LEFT = 1;
        private static final int CELL_REPEAT_TOP = 2;
        private static final int CELL_HALF_FLIP = 3;
        private static final int CELL_QUAD = 4;

        public Paint framePaint;
        public int viewWidth;
        public int viewHeight;
        public Matrix displayMatrix;
        public Paint paint;
        public boolean mirrorEnabled;
        public int touchedCell;

        /**
         * Screen targets: layoutQuads makes rectA, rectD, rectG and rectH as a 2x2 grid,
         * layoutHalves makes rectB and rectE as left and right halves, and layoutStrips makes
         * rectC and rectF as top and bottom halves.
         */
        public RectF rectA;
        public RectF rectB;
        public RectF rectC;
        public RectF rectD;
        public RectF rectE;
        public RectF rectF;

        /**
         * rectI, rectJ, rectK and thumbRect are four equal columns across the combined width of
         * rectB and rectE.
         */
        public RectF rectG;
        public RectF rectH;
        public RectF rectI;
        public RectF rectJ;

        public RectF rectK;
        /**
         * Crops in image pixels: rectFull fits a 2x2 cell, rectRows1 fits a left or right half
         * with rectHalf as its left half, and rectRows2 fits a top or bottom half.
         */
        public RectF rectFull;
        public RectF rectHalf;
        public RectF rectRows1;
        public RectF rectRows2;
        /**
         * Outer bounds of the halves, strips and grid arrangements, passed to the cells with the
         * matching crop.
         */
        public RectF rectSnap1;
        public RectF rectSnap2;
        public RectF rectSnap3;
        public RectF thumbRect;
        public MirrorCell cellFull;
        public MirrorCell cellRight;
        public MirrorCell cellStripTop;
        public MirrorCell cellStripLeft;
        public MirrorCell cellStripBottom;
        public MirrorCell cellStripRight;
        public MirrorCell cellTop;
        public MirrorCell cellBottom;
        public MirrorCell cellTopMirror;
        public MirrorCell cellBottomMirror;
        public MirrorCell cellQuad;
        public MirrorCell cellQuadB;
        public MirrorCell cellQuadC;
        public MirrorCell cellQuadD;
        public MirrorCell cellHalfTop;
        public MirrorCell cellHalfBottom;
        public MirrorCell cellHalfLeft;
        public MirrorCell cellCenter;
        public MirrorCell cellCenterRight;
        public MirrorCell cellBottomRight;
        /**
         * Holds 21 slots, all filled by createCells; the slot index is the mode number.
         */
        public MirrorCell[] cells;
        /**
         * Drawn over the current cell's fullTarget only while showFrame is true.
         */
        public Bitmap frameBitmap;
        public int drawMode;
        /**
         * Crop-axis codes set by layoutHalves, layoutStrips and layoutQuads from comparing the
         * image ratio with the layout ratio; createCells passes them or values derived from them
         * as cell modes.
         */
        public int modeA;
        public int modeB;
        public int modeC;
        /**
         * Set on each touch down from the screen half that was touched; moveCell uses them to
         * reverse drag direction.
         */
        public boolean flipX;
        public boolean flipY;
        public int currentMode;
        public boolean showFrame;
        public RectF tempRect;
        /**
         * Maps the whole image to a centred fit inside the view minus minHeightPx; only plain mode
         * uses it.
         */
        public Matrix fitMatrix;
        /**
         * Scratch matrices reused by drawCell, so each draw combines matrices without allocating
         * new ones.
         */
        public Matrix cellMatrixA;
        public Matrix cellMatrixB;
        public Matrix cellMatrixC;
        /**
         * Overlay drawn last, over the fitted image rectangle in plain mode or over the cell's
         * fullTarget otherwise.
         */
        public Bitmap drawnBitmap;
        public int imageWidth;
        public int imageHeight;
        public float scale;
        public float lastTouchX;
        public float lastTouchY;
        public boolean snapFlag;

        /**
         * Runs the same rebuild sequence as relayout, then sets up the paint and the fit matrix.
         * The three layout methods must run before createCells, which builds cells from the
         * rectangles and modes they set. Fit example: width 1080, height 1500 and minHeightPx 420
         * leave 1080 by 1080; a 2000x1000 image gets scale min(0.54, 1.08) = 0.54, becomes
         * 1080x540 and is moved down by (1080 - 540) / 2 = 270.
         */
        public MirrorView(Context context, int width, int height) {
            super(context);
            framePaint = new Paint();
            imageWidth = sourceBitmap.getWidth();
            imageHeight = sourceBitmap.getHeight();
            displayMatrix = new Matrix();
            paint = new Paint();
            mirrorEnabled = false;
            touchedCell = -1;
            cells = new MirrorCell[21];
            drawMode = CELL_REPEAT_LEFT;
            currentMode = CELL_REPEAT_LEFT;
            snapFlag = false;
            showFrame = false;
            cellMatrixA = new Matrix();
            cellMatrixB = new Matrix();
            cellMatrixC = new Matrix();
            tempRect = new RectF();

            viewWidth = width;
            viewHeight = height;
            resetMatrices(width, height);
            layoutHalves(width, height);
            layoutStrips(width, height);
            layoutQuads(width, height);
            createCells();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            float availW = width;
            float availH = height - minHeightPx;
            float scale = Math.min(availW / (float) imageWidth, availH / (float) imageHeight);
            if (fitMatrix == null) {
                fitMatrix = new Matrix();
            }
            fitMatrix.reset();
            fitMatrix.postScale(scale, scale);
            fitMatrix.postTranslate((availW - imageWidth * scale) / 2.0F, (availH - imageHeight * scale) / 2.0F);
        }

        private void setCurrentMode(int mode) {
            currentMode = mode;
        }


        // Index in cells is the selected list position + 1; mode 0 draws the plain fitted image.
        private void createCells() {
            cellFull = new MirrorCell(CELL_QUAD, rectFull, rectA, rectA, rectG, rectG, flipHMatrix, displayMatrix, flipHMatrix, modeC, rectSnap3);
            cellHalfTop = new MirrorCell(CELL_QUAD, rectFull, rectA, rectH, rectA, rectH, flipHMatrix, flipHMatrix, displayMatrix, modeC, rectSnap3);
            cellHalfLeft = new MirrorCell(CELL_QUAD, rectFull, rectG, rectD, rectG, rectD, flipHMatrix, flipHMatrix, displayMatrix, modeC, rectSnap3);
            cellCenter = new MirrorCell(CELL_QUAD, rectFull, rectA, rectA, rectA, rectA, flipHMatrix, flipVMatrix, flipBothMatrix, modeC, rectSnap3);
            // Some cells derive their own crop mode. For example, modeC 1 gives cellCenterRight
            // CELL_QUAD, which moveCell drags horizontally with the direction reversed.
            int modeCenterRight = modeC == CELL_FULL ? CELL_FULL : CELL_QUAD;
            cellCenterRight = new MirrorCell(CELL_QUAD, rectFull, rectD, rectD, rectD, rectD, flipHMatrix, flipVMatrix, flipBothMatrix, modeCenterRight, rectSnap3);
            // modeC 1 stays 1; modeC 0 becomes CELL_HALF_FLIP, which drags vertically with the
            // direction reversed.
            int modeRight = modeC == CELL_REPEAT_LEFT ? CELL_REPEAT_LEFT : CELL_HALF_FLIP;
            cellRight = new MirrorCell(CELL_QUAD, rectFull, rectG, rectG, rectG, rectG, flipHMatrix, flipVMatrix, flipBothMatrix, modeRight, rectSnap3);
            int modeBottomRight = modeC == CELL_FULL ? CELL_HALF_FLIP : CELL_QUAD;
            cellBottomRight = new MirrorCell(CELL_QUAD, rectFull, rectH, rectH, rectH, rectH, flipHMatrix, flipVMatrix, flipBothMatrix, modeBottomRight, rectSnap3);
            cellStripTop = new MirrorCell(CELL_REPEAT_TOP, rectRows1, rectB, rectB, flipHMatrix, modeA, rectSnap1);
            // layoutHalves only sets modeA to 1 or 5, so this yields CELL_QUAD for 1 and keeps 5.
            int modeLeft = modeA == CELL_FULL ? CELL_FULL : modeA == 5 ? 5 : CELL_QUAD;
            cellStripLeft = new MirrorCell(CELL_REPEAT_TOP, rectRows1, rectE, rectE, flipHMatrix, modeLeft, rectSnap1);
            cellStripBottom = new MirrorCell(CELL_REPEAT_TOP, rectRows2, rectC, rectC, flipVMatrix, modeB, rectSnap2);
            // layoutStrips only sets modeB to 0 or 6, so 0 becomes CELL_HALF_FLIP and 6 is kept.
            int modeStripBottomRight = modeB == CELL_REPEAT_LEFT ? CELL_REPEAT_LEFT : modeB == 6 ? 6 : CELL_HALF_FLIP;
            cellStripRight = new MirrorCell(CELL_REPEAT_TOP, rectRows2, rectF, rectF, flipVMatrix, modeStripBottomRight, rectSnap2);
            cellTop = new MirrorCell(CELL_REPEAT_TOP, rectRows1, rectB, rectE, identityMatrix, modeA, rectSnap1);
            cellBottom = new MirrorCell(CELL_REPEAT_TOP, rectRows2, rectC, rectF, identityMatrix, modeB, rectSnap2);
            cellTopMirror = new MirrorCell(CELL_REPEAT_TOP, rectRows1, rectB, rectB, flipBothMatrix, modeA, rectSnap1);
            cellBottomMirror = new MirrorCell(CELL_REPEAT_TOP, rectRows2, rectC, rectC, flipBothMatrix, modeB, rectSnap2);
            cellQuad = new MirrorCell(CELL_QUAD, rectHalf, rectI, rectJ, rectK, thumbRect, flipHMatrix, flipHMatrix, displayMatrix, modeA, rectSnap1);
            cellQuadB = new MirrorCell(CELL_QUAD, rectHalf, rectI, rectK, rectK, rectI, displayMatrix, flipHMatrix, flipHMatrix, modeA, rectSnap1);
            cellQuadC = new MirrorCell(CELL_QUAD, rectHalf, rectJ, thumbRect, rectJ, thumbRect, displayMatrix, flipHMatrix, flipHMatrix, modeA, rectSnap1);
            cellQuadD = new MirrorCell(CELL_QUAD, rectHalf, rectI, rectJ, rectJ, rectI, displayMatrix, flipHMatrix, flipHMatrix, modeA, rectSnap1);
            cellHalfBottom = new MirrorCell(CELL_QUAD, rectHalf, thumbRect, rectK, rectK, thumbRect, displayMatrix, flipHMatrix, flipHMatrix, modeA, rectSnap1);
            // Slot 0 must hold a cell even though plain mode draws through fitMatrix, because
            // onDraw, onTouchEvent and the frame draw all index cells[currentMode].
            cells[0] = cellStripTop;
            cells[1] = cellStripTop;
            cells[2] = cellStripLeft;
            cells[3] = cellStripBottom;
            cells[4] = cellStripRight;
            cells[5] = cellCenter;
            cells[6] = cellCenterRight;
            cells[7] = cellRight;
            cells[8] = cellBottomRight;
            cells[9] = cellTop;
            cells[10] = cellBottom;
            cells[11] = cellTopMirror;
            cells[12] = cellBottomMirror;
            cells[13] = cellFull;
            cells[14] = cellHalfTop;
            cells[15] = cellHalfLeft;
            cells[16] = cellStripRight;
            cells[17] = cellQuadB;
            cells[18] = cellQuadC;
            cells[19] = cellQuadD;
            cells[20] = cellHalfBottom;
        }

        /**
         * Builds two stacked copies whose combined block has the chosen ratio, so each strip is
         * twice as wide, relative to its height, as the ratio. Example: 1080x1500 at 1:1 gives
         * stripH 540, top (1500 - 1080) / 2 = 210, rectC 0,210,1080,750 and rectF 0,750,1080,1290.
         */
        private void layoutStrips(int width, int height) {
            float widthf = width;
            float stripH = aspectHeight / aspectWidth * widthf / 2.0F;
            float heightf = height;
            float srcTop = 0.0F;
            float stripW;
            float left;
            if (stripH > heightf) {
                stripW = aspectWidth / aspectHeight * heightf / 2.0F;
                left = widthf / 2.0F - stripW;
                stripH = heightf;
            } else {
                stripW = widthf;
                left = 0.0F;
            }

            float top = (heightf - stripH * 2.0F) / 2.0F + topOffset;
            float right = stripW + left;
            float middle = stripH + top;
            rectC = new RectF(left, top, right, middle);
            float bottom = stripH + middle;
            rectF = new RectF(left, middle, right, bottom);
            rectSnap2 = new RectF(left, top, right, bottom);
            float srcRight = imageWidth;
            float srcBottom = imageHeight;
            modeB = CELL_FULL;
            float srcLeft;
            // Chooses the crop axis by comparing the image with the strip's 2:1-scaled ratio. A
            // 1000x1000 image at 1:1 has 2000 > 1000, so it is cropped vertically to rows 250 to
            // 750, a 1000x500 strip, and modeB stays 0; otherwise it is cropped horizontally and
            // modeB becomes 6.
            if (aspectWidth * 2.0F * imageHeight > imageWidth * aspectHeight) {
                srcTop = (imageHeight - aspectHeight / aspectWidth * imageWidth / 2.0F) / 2.0F;
                srcBottom = aspectHeight / aspectWidth * imageWidth / 2.0F + srcTop;
                srcLeft = 0.0F;
            } else {
                srcLeft = (imageWidth - aspectWidth / aspectHeight * (imageHeight * 2)) / 2.0F;
                srcRight = aspectWidth / aspectHeight * (imageHeight * 2) + srcLeft;
                modeB = 6;
            }

            rectRows2 = new RectF(srcLeft, srcTop, srcRight, srcBottom);
        }

        /**
         * Draws in layers: the image layout, then the optional frame, then the overlay. drawCell
         * leaves the canvas with a cell matrix, so each later layer sets displayMatrix again.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (backgroundBitmap == null) {
                drawCell(canvas, sourceBitmap, cells[currentMode], displayMatrix);
            } else {
                drawCell(canvas, backgroundBitmap, cells[currentMode], displayMatrix);
            }
            if(showFrame && frameBitmap != null && !frameBitmap.isRecycled()) {
                canvas.setMatrix(displayMatrix);
                canvas.drawBitmap(frameBitmap, null, cells[currentMode].fullTarget, paint);
            }
            if (drawnBitmap != null && !drawnBitmap.isRecycled()) {
                if (currentMode == CELL_FULL) {
                    tempRect.set(0.0F, 0.0F, imageWidth, imageHeight);
                    fitMatrix.mapRect(tempRect);
                    canvas.setMatrix(displayMatrix);
                    canvas.drawBitmap(drawnBitmap, null, tempRect, paint);
                } else {
                    canvas.setMatrix(displayMatrix);
                    canvas.drawBitmap(drawnBitmap, null, cells[currentMode].fullTarget, paint);
                }
            }
            super.onDraw(canvas);
        }

        /**
         * Touch down records which screen half was touched and the start point. Each move shifts
         * the crop returned by the current cell's currentRect by the finger delta, asks the cell
         * to update its matrices and stores the new point. It returns true for every event so the
         * rest of the gesture keeps arriving.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if(x < (float) (screenWidth / 2)) {
                    flipX = true;
                } else {
                    flipX = false;
                }
                if(y < (float) (screenHeight / 2)) {
                    flipY = true;
                } else {
                    flipY = false;
                }
                lastTouchX = x;
                lastTouchY = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                moveCell(cells[currentMode].currentRect(), x - lastTouchX, y - lastTouchY);
                cells[currentMode].updateMatrices();
                lastTouchX = x;
                lastTouchY = y;
            }
            postInvalidate();
            return true;
        }

        public MirrorCell currentCell() {
            return cells[currentMode];
        }

        /**
         * Builds two side-by-side copies whose combined block has the chosen ratio, plus four
         * equal columns across them. Example: 1080x1500 at 1:1 gives barH 1080, barW 540 and top
         * 210; rectB covers x 0 to 540, rectE 540 to 1080, and the columns split at 270, 540 and
         * 810.
         */
        private void layoutHalves(int width, int height) {
            float widthf = width;
            float barH = aspectHeight / aspectWidth * widthf;
            float halfW = widthf / 2.0F;
            float heightf = height;
            float srcLeft = 0.0F;
            float barW;
            float left;
            if (barH > heightf) {
                barW = aspectWidth / aspectHeight * heightf / 2.0F;
                left = halfW - barW;
                barH = heightf;
            } else {
                barW = halfW;
                left = 0.0F;
            }

            float top = (heightf - barH) / 2.0F + topOffset;
            float srcRight = imageWidth;
            float srcBottom = imageHeight;
            float middle = barW + left;
            float bottom = barH + top;
            rectB = new RectF(left, top, middle, bottom);
            float right = barW + middle;
            rectE = new RectF(middle, top, right, bottom);
            rectSnap1 = new RectF(left, top, right, bottom);
            modeA = CELL_REPEAT_LEFT;
            float srcTop;
            // A 2000x1000 image at 1:1 has 1000 <= 4000, so the crop is 500 wide, x 750 to 1250,
            // matching a 1:2 half, and modeA stays 1; rectHalf then spans x 750 to 1000. Otherwise
            // the crop is cut vertically and modeA becomes 5.
            if (imageHeight * aspectWidth <= aspectHeight * 2.0F * imageWidth) {
                srcLeft = (imageWidth - aspectWidth / aspectHeight * imageHeight / 2.0F) / 2.0F;
                srcRight = aspectWidth / aspectHeight * imageHeight / 2.0F + srcLeft;
                srcTop = 0.0F;
            } else {
                srcTop = (imageHeight - aspectHeight / aspectWidth * (imageWidth * 2)) / 2.0F;
                srcBottom = aspectHeight / aspectWidth * (imageWidth * 2) + srcTop;
                modeA = 5;
            }

            rectRows1 = new RectF(srcLeft, srcTop, srcRight, srcBottom);
            rectHalf = new RectF(srcLeft, srcTop, (srcRight - srcLeft) / 2.0F + srcLeft, srcBottom);
            float quarterW = barW / 2.0F;
            float firstRight = quarterW + left;
            rectI = new RectF(left, top, firstRight, bottom);
            float secondRight = quarterW + firstRight;
            rectJ = new RectF(firstRight, top, secondRight, bottom);
            float thirdRight = quarterW + secondRight;
            rectK = new RectF(secondRight, top, thirdRight, bottom);
            thumbRect = new RectF(thirdRight, top, quarterW + thirdRight, bottom);
        }

        /**
         * Each flip mirrors across the centre of a width by height area; for example, flipHMatrix
         * maps x to width - x, so with width 1080 a copy aimed at x 0 to 540 lands on 540 to 1080.
         * The flips change in place, and displayMatrix returns to identity.
         */
        private void resetMatrices(int width, int height) {
            displayMatrix.reset();
            flipHMatrix.reset();
            flipHMatrix.postScale(-1.0F, 1.0F);
            flipHMatrix.postTranslate(width, 0.0F);
            flipVMatrix.reset();
            flipVMatrix.postScale(1.0F, -1.0F);
            flipVMatrix.postTranslate(0.0F, height);
            flipBothMatrix.reset();
            flipBothMatrix.postScale(-1.0F, -1.0F);
            flipBothMatrix.postTranslate(width, height);
        }

        /**
         * Draws the crop into targetA under baseMatrix alone, then into targetB with matrixA
         * applied before baseMatrix. CELL_QUAD cells also draw targetC and targetD under matrixB
         * and matrixC. Because postConcat applies the cell's flip first, the flip works in layout
         * coordinates and baseMatrix then moves the result, as with the export offset. In plain
         * mode only the fitted image is drawn; that drawBitmap combines fitMatrix with the canvas
         * matrix just set.
         */
        private void drawCell(Canvas canvas, Bitmap bitmap, MirrorCell cell, Matrix baseMatrix) {
            canvas.setMatrix(baseMatrix);
            if (currentMode != CELL_FULL) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, cell.srcRect(), cell.targetA, paint);
                }

                cellMatrixA.set(cell.matrixA);
                cellMatrixA.postConcat(baseMatrix);
                canvas.setMatrix(cellMatrixA);
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, cell.srcRect(), cell.targetB, paint);
                }

                if (cell.type == CELL_QUAD) {
                    cellMatrixB.set(cell.matrixB);
                    cellMatrixB.postConcat(baseMatrix);
                    canvas.setMatrix(cellMatrixB);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, cell.srcRect(), cell.targetC, paint);
                    }

                    cellMatrixC.set(cell.matrixC);
                    cellMatrixC.postConcat(baseMatrix);
                    canvas.setMatrix(cellMatrixC);

                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, cell.srcRect(), cell.targetD, paint);
                    }
                }
            } else {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, fitMatrix, paint);
                }
            }
        }

        // Shifts the source rect along the axis the current cell mirrors, clamped to the image bounds.
        public void moveCell(RectF rect, float dx, float dy) {
            // Modes 1, 4 and 6 move the crop horizontally and 0, 3 and 5 move it vertically; any
            // other mode leaves the rect untouched.
            if (cells[currentMode].mode == CELL_REPEAT_LEFT
                    || cells[currentMode].mode == CELL_QUAD
                    || cells[currentMode].mode == 6) {
                // CELL_QUAD crops move against the finger, and a left-half touch reverses again
                // unless the mode is 6. For example, mode 4 after a left-half touch ends with dx
                // unchanged.
                if (cells[currentMode].mode == CELL_QUAD) {
                    dx *= -1.0F;
                }

                if (flipX && cells[currentMode].mode != 6) {
                    dx *= -1.0F;
                }

                // Keeps the crop inside the image: with left 100 and dx -150, dx becomes -100 and
                // left lands on 0.
                if (rect.left + dx < 0.0F) {
                    dx = -rect.left;
                }

                if (rect.right + dx >= (float) imageWidth) {
                    dx = (float) imageWidth - rect.right;
                }

                rect.left += dx;
                rect.right += dx;
            } else if (cells[currentMode].mode == CELL_FULL
                    || cells[currentMode].mode == CELL_HALF_FLIP
                    || cells[currentMode].mode == 5) {
                // CELL_HALF_FLIP reverses dy, and a top-half touch reverses it again unless the
                // mode is 5; clamping then keeps top and bottom inside 0 to imageHeight.
                if (cells[currentMode].mode == CELL_HALF_FLIP) {
                    dy *= -1.0F;
                }

                if (flipY && cells[currentMode].mode != 5) {
                    dy *= -1.0F;
                }

                if (rect.top + dy < 0.0F) {
                    dy = -rect.top;
                }

                if (rect.bottom + dy >= (float) imageHeight) {
                    dy = (float) imageHeight - rect.bottom;
                }

                rect.top += dy;
                rect.bottom += dy;
            }

        }

        // Renders the current layout at export resolution and optionally writes it to the cache as PNG.
        @SuppressLint("WrongThread")
        private void renderExport(boolean saveToFile, int exportWidth, int exportHeight) {
            Bitmap bitmap;
            Matrix matrix = new Matrix();
            Canvas canvas;
            RectF rect;
            // Plain mode: recomputes the same fitted region as fitMatrix, then scales it so its
            // longer side becomes getMaxOutputSize(). Example: view 1080 wide, 1080 high after
            // minHeightPx, and a 2000x1000 image give fitScale 0.54, a 1080x540 region, offsetX 0,
            // and exportScale getMaxOutputSize() / 1080.
            if (currentMode == CELL_FULL) {
                float bw = imageWidth;
                float bh = imageHeight;
                float viewW = viewWidth;
                float viewH = (int) (viewHeight - minHeightPx);
                float fitScale = Math.min(viewW / bw, viewH / bh);
                float fittedW = bw * fitScale;
                float offsetX = (viewW - fittedW) / 2.0F;
                float fittedH = bh * fitScale;
                float offsetY = (viewH - fittedH) / 2.0F + minWidthPx;
                int drawW = (int) fittedW;
                int drawH = (int) fittedH;
                float maxSide = Math.max(drawH, drawW);
                float exportScale = ImageUtils.getMaxOutputSize() / maxSide;
                int scaledW = (int) (drawW * exportScale);
                int scaledH = (int) (drawH * exportScale);

                // Falls back to the fitted size when scaling truncates a side to zero or less.
                bitmap = Bitmap.createBitmap(scaledW > 0 ? scaledW : drawW, scaledH > 0 ? scaledH : drawH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix.reset();
                // Translating before scaling puts the fitted region's corner at the bitmap origin,
                // then enlarges about that corner.
                matrix.postTranslate(-offsetX, -offsetY);
                matrix.postScale(exportScale, exportScale);
                canvas.setMatrix(matrix);
                MirrorCell cell = cells[currentMode];
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    drawCell(canvas, backgroundBitmap, cell, matrix);
                }
                drawCell(canvas, sourceBitmap, cell, matrix);
            } else {
                // Layout modes: the export is laid out at a size where the shorter side reaches
                // getMaxOutputSize(), divided further by aspectHeight for tall ratios and never
                // below 1. Example: a 1080x1920 export at 3:4 uses getMaxOutputSize() / 1080 / 4
                // and, if that is at most 1, uses 1.
                float shortSide = Math.min(exportWidth, exportHeight);
                float ratio = ImageUtils.getMaxOutputSize() / shortSide;
                if (aspectHeight > aspectWidth) {
                    ratio = ratio * 1.0F / aspectHeight;
                }
                if (ratio <= 1.0F) {
                    ratio = 1.0F;
                }
                int targetWidth = Math.round(exportWidth * ratio);
                int targetHeight = Math.round(exportHeight * ratio);

                // Keeps the dragged crop across relayout, which replaces every cell, and hands it
                // to the new cell's restoreRect.
                rect = cells[currentMode].currentRect();
                relayout(targetWidth, targetHeight, false);
                // Reads the outer target size at export scale through the fragment's mirrorView,
                // which is this view when setupMirrorView created it.
                int outWidth = Math.round(mirrorView.currentCell().fullTarget.width());
                int outHeight = Math.round(mirrorView.currentCell().fullTarget.height());
                // Odd dimensions are trimmed by one, for example 1081 to 1080.
                if (outWidth % 2 == 1) {
                    outWidth--;
                }
                if (outHeight % 2 == 1) {
                    outHeight--;
                }
                bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                matrix.reset();
                // Moves the centred layout to the bitmap origin: with targetHeight 3000 and
                // outHeight 2160 the shift is -420, matching the layout's top at (3000 - 2160) /
                // 2.
                matrix.postTranslate(-(targetWidth - outWidth) / 2.0F, -(targetHeight - outHeight) / 2.0F);
                MirrorCell cell = cells[currentMode];
                cell.restoreRect(rect);
                if (backgroundBitmap == null) {
                    drawCell(canvas, sourceBitmap, cell, matrix);
                } else {
                    drawCell(canvas, backgroundBitmap, cell, matrix);
                }
                if(showFrame && frameBitmap != null && !frameBitmap.isRecycled()) {
                    canvas.setMatrix(matrix);
                    canvas.drawBitmap(frameBitmap, null, cells[currentMode].fullTarget, paint);
                }
            }

            // The overlay is placed as in onDraw, under the same export matrix as the layout.
            if (drawnBitmap != null && !drawnBitmap.isRecycled()) {
                if (currentMode == CELL_FULL) {
                    rect = new RectF();
                    rect.set(0.0F, 0.0F, imageWidth, imageHeight);
                    fitMatrix.mapRect(rect);
                    canvas.setMatrix(matrix);
                    canvas.drawBitmap(drawnBitmap, null, rect, paint);
                } else {

                    rect = new RectF();
                    rect.set(cells[currentMode].fullTarget);
                    canvas.setMatrix(matrix);
                    canvas.drawBitmap(drawnBitmap, null, rect, paint);
                }
            }

            // Writes to the cache file that onPostExecute decodes; the quality argument has no
            // effect on lossless PNG.
            if (saveToFile) {
                File cacheDir = activity.getCacheDir();
                File mirror = new File(cacheDir, "img_mirror");

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mirror);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bitmap != null || !bitmap.isRecycled()) {
                bitmap.isRecycled();
            }

            // Rebuilds the geometry at the size passed in, which SaveMirrorTask sets to the screen
            // size, without scheduling a redraw.
            relayout(exportWidth, exportHeight, false);
            rect = cells[currentMode].currentRect();
            cells[currentMode].restoreRect(rect);
        }

        /**
         * Builds a 2x2 grid whose cells each have the chosen ratio. Example: 1080x1500 at 1:1
         * gives 540x540 cells starting at y 210. A 2000x1000 image has 1000 <= 2000, so rectFull
         * is the centred 1000x1000 crop, x 500 to 1500, with modeC 1; taller images are cropped
         * vertically with modeC 0.
         */
        private void layoutQuads(int width, int height) {
            float widthf = width;
            float cellH = aspectHeight / aspectWidth * widthf / 2.0F;
            float halfW = widthf / 2.0F;
            float heightf = height;
            float srcLeft = 0.0F;
            float cellW;
            float left;
            if (cellH > heightf) {
                cellW = aspectWidth / aspectHeight * heightf / 2.0F;
                left = halfW - cellW;
                cellH = heightf;
            } else {
                cellW = halfW;
                left = 0.0F;
            }

            float top = (heightf - cellH * 2.0F) / 2.0F + topOffset;
            float srcRight = imageWidth;
            float srcBottom = imageHeight;
            float middleX = cellW + left;
            float middleY = cellH + top;
            rectA = new RectF(left, top, middleX, middleY);
            float right = cellW + middleX;
            rectD = new RectF(middleX, top, right, middleY);
            float bottom = cellH + middleY;
            rectG = new RectF(left, middleY, middleX, bottom);
            rectH = new RectF(middleX, middleY, right, bottom);
            rectSnap3 = new RectF(left, top, right, bottom);
            float srcTop;
            if (imageHeight * aspectWidth <= imageWidth * aspectHeight) {
                srcLeft = (imageWidth - aspectWidth / aspectHeight * imageHeight) / 2.0F;
                srcRight = aspectWidth / aspectHeight * imageHeight + srcLeft;
                modeC = 1;
                srcTop = 0.0F;
            } else {
                srcTop = (imageHeight - aspectHeight / aspectWidth * imageWidth) / 2.0F;
                srcBottom = aspectHeight / aspectWidth * imageWidth + srcTop;
                modeC = 0;
            }

            rectFull = new RectF(srcLeft, srcTop, srcRight, srcBottom);
        }

        /**
         * Copies the drawing cache into a separate bitmap before turning the cache off, since
         * turning it off releases the cache bitmap.
         */
        public Bitmap captureBitmap() {
            setDrawingCacheEnabled(true);
            buildDrawingCache();
            Bitmap bmp = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);
            return bmp;
        }

        /**
         * Recycles and drops the overlay, so onDraw and renderExport skip it, then schedules a
         * redraw in either branch.
         */
        public void clearOverlay(int size) {
            if (drawnBitmap != null && !drawnBitmap.isRecycled()) {
                drawnBitmap.recycle();
                drawnBitmap = null;
            }

            if (size == 0) {
                postInvalidate();
            } else {
                postInvalidate();
            }

        }

        /**
         * The order matters: the layout methods set the rectangles and mode codes that createCells
         * reads, and createCells replaces every cell. renderExport and the bottom bar listener
         * pass false, so they get new geometry without a redraw scheduled here.
         */
        private void relayout(int width, int height, boolean invalidate) {
            resetMatrices(width, height);
            layoutHalves(width, height);
            layoutStrips(width, height);
            layoutQuads(width, height);
            createCells();
            if (invalidate) {
                postInvalidate();
            }

        }
    }

    /**
     * One row per mode icon. The pressed background marks selectedIndex, whose initial 0 matches
     * the view's starting mode 1.
     */
    public class MirrorAdapter extends RecyclerView.Adapter<MirrorAdapter.MirrorHolder> {

        @Override
        public void onBindViewHolder(@NonNull MirrorHolder holder, int position) {
            holder.iconView.setImageResource(iconList.get(position));
            holder.itemLayout.setBackgroundResource(selectedIndex == position
                    ? R.drawable.bg_tools_press
                    : R.drawable.bg_tools_normal);
        }

        @Override
        @NonNull
        public MirrorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.adapter_mirror, parent, false);
            return new MirrorHolder(view);
        }

        @Override
        public int getItemCount() {
            return iconList.size();
        }

        public class MirrorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView iconView;
            public View itemLayout;

            public MirrorHolder(@NonNull View view) {
                super(view);
                iconView = view.findViewById(R.id.img_mirror);
                itemLayout = view.findViewById(R.id.layout_mirror);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns -1 while the item has no adapter position, and such
                // clicks are ignored.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                int previous = selectedIndex;
                selectedIndex = position;
                // Rebinds only the old and new rows to move the highlight; tapping the selected
                // row rebinds it and reapplies its mode, which resets its crop.
                MirrorAdapter.this.notifyItemChanged(previous);
                MirrorAdapter.this.notifyItemChanged(position);
                // Adds one because cells[0] is the plain-image mode, which the list does not
                // offer.
                applyMirror(position + 1);
            }
        }
    }
}
