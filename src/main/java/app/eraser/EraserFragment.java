/*
 * Lets the user cut a photo out of its background: it loads the image off the main thread, fits it
 * to the on-screen container, then applies brush erase, brush restore, lasso, tolerance-based
 * color fills and a mask cut to a display bitmap. Touches are mapped from view coordinates into
 * bitmap pixels through the zoom and pan of the touch image view. Each finished edit becomes one
 * entry in four parallel history lists, which undo, redo and redrawAll replay on top of a base
 * bitmap. When the history reaches its cap, the oldest entry is baked into that base bitmap. Apply
 * turns the edited bitmap into a result at the loaded resolution. It then hands that result to a
 * listener, a sticker save task or a preview screen, depending on how the fragment was created.
 */
package app.eraser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import ads.ActionCounter;
import app.ui.progress.LoadingDialog;
import app.photo.common.device.DeviceUtils;
import app.segmentation.BlurProcessor;
import app.pip.ui.BaseFragment;
import app.save.SaveImageTask;
import app.save.SaveStickerTask;
import app.files.BitmapLoader;
import app.files.ConfirmDialog;
import app.files.EventTracker;
import app.files.ExitDialog;
import app.files.Logger;
import app.files.RemoteAdConfig;
import app.crop.SharePhotoFragment;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.view.eraser.BrushView;
import com.soltara.photocollage.ui.view.eraser.TouchImageView;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Receives menu callbacks from the child edit menu and option screens, touch events from the image
 * view and completion callbacks from the save tasks; all of them work on the shared bitmap and
 * history fields below.
 */
public class EraserFragment extends BaseFragment
        implements View.OnClickListener,
        ThresholdFragment.ThresholdListener,
        View.OnTouchListener, EraserOptionsFragment.EraserOptionsListener,
        EditMenuCallback, SaveImageTask.OnSavedListener, ExitDialog.ExitListener,
        SaveStickerTask.OnStickerSavedListener {
     /**
      * Per-channel color tolerance read by colorsMatch; static, so it outlives a single fragment
      * instance and is read and written through the class name.
      */
     public static int tolerance = 25;
    /**
     * Tool modes held in mode. MODE_FILL_PIXELS is not picked by a tool: pushStroke records it for
     * region and magic fills, whose edits are stored as pixel lists rather than paths.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ERASE = 1;
    public static final int MODE_RESTORE = 2;
    public static final int MODE_MAGIC = 3;
    public static final int MODE_REGION = 4;
    public static final int MODE_PAN = 5;
    public static final int MODE_FILL_PIXELS = 6;
    public static final int MODE_LASSO = 7;
    private boolean fromGallery;
    private boolean saveMode;
    private String sourcePath;
    private Bitmap sourceImage;
    private ProgressDialog progressDialog;
    private ImageView lockIcon;
    private TouchImageView imageView;
    private BrushView brushView;
    private ImageView redoButton;
    private ImageView undoButton;
    /**
     * True while the zoom tool is active; onTouch then hands every event to the image view instead
     * of drawing.
     */
    private boolean panEnabled;
    /**
     * moveCount counts move events of the current stroke up to moveThreshold; reaching it sets
     * moveReady, after which a second finger no longer switches to panning.
     */
    private int moveCount;
    private int moveThreshold;
    private int mode;
    private float touchX;
    private float touchY;
    /**
     * 1 after a finger down that began an edit, 5 after an event went to panning, 0 otherwise;
     * only 1 lets moves and the lift change the image.
     */
    private int touchState;
    private boolean moveReady;
    private final float halfAlpha = 0.5f;
    private final float fullAlpha = 1f;
    /**
     * Only ever set to 0 in the code here; applyResult, undo and redo proceed only while it is 0,
     * and onTouch compares the action code against it.
     */
    private int busyState;
    /**
     * Base bitmap at display scale that redrawAll starts from; it holds the unedited scaled image
     * plus any history entries baked in by replayStrokes.
     */
    private Bitmap rawBitmap = null;
    /**
     * Container size in pixels, read once the layout is measured; initScaledBitmap overwrites
     * these with the scaled image size when it shrinks the image.
     */
    private int rawWidth = 0;
    private int rawHeight = 0;
    private Point lastPoint = null;
    /**
     * True when the loaded image was shrunk to fit, which makes prepareResultBitmap map the edits
     * back to full size.
     */
    private boolean scaled = false;
    /**
     * Unedited image at display scale; source for the restore shader, the green restore overlay,
     * reset and region undo.
     */
    private Bitmap scaledBitmap = null;
    /**
     * The bitmap shown and edited; drawCanvas draws into it.
     */
    private Bitmap displayBitmap = null;
    private Canvas drawCanvas = null;
    /**
     * Image as loaded by EraseTask, used for the full-resolution result.
     */
    private Bitmap originalBitmap;
    private Bitmap bitmap;
    private Path drawPath = new Path();
    /**
     * strokeWidths, strokeModes, strokePaths and pixelHistory are parallel: index i of each
     * describes the same history entry, and push, undo, redo and trim change all four together.
     */
    private Vector<Integer> strokeWidths = new Vector<>();
    private Vector<Integer> strokeModes = new Vector<>();
    /**
     * Pixels cleared by the current fill, collected until pushStroke files them into pixelHistory.
     */
    private Vector<Point> pixelStrokes = new Vector<>();
    private ArrayList<Vector<Point>> pixelHistory = new ArrayList<>();
    /**
     * History cap, 150 after resetDefaults; pushStroke bakes and drops the oldest entry when the
     * cap is reached.
     */
    private int maxHistory;
    private float offsetY;
    /**
     * The redo lists mirror the four history lists: undo moves an entry's last elements here, and
     * redo moves them back.
     */
    private Vector<Integer> redoModes = new Vector<>();
    private Vector<Integer> redoWidths = new Vector<>();
    /**
     * Brush diameter on screen, and the vertical distance in pixels between the finger and the
     * brush point; both static, so they persist across instances.
     */
    public static float brushSize;
    public static int brushOffset;
    /**
     * Toggled by the lock icon; while set, brush moves are not drawn unless panning is also set.
     */
    private boolean lockEnabled = false;
    /**
     * Set by the restore and lasso tools and cleared by the eraser tool; when set, strokes draw
     * even while the lock is on.
     */
    private boolean panning = false;
    /**
     * True when the last region or magic tap changed pixels; onThresholdChanged re-runs a fill
     * only while it is set.
     */
    private boolean dirty;
    /**
     * Set by a threshold change so the next fill task first reverts the previous region fill.
     */
    private boolean pending;
    /**
     * savePending and pendingSavePath hold a sticker save that finished while the fragment was
     * stopped, so the share screen can be shown on resume.
     */
    private boolean savePending = false;
    private String pendingSavePath = "";
    /**
     * Bitmap x of the last region or magic tap, reused when the tolerance changes; seedY holds the
     * y.
     */
    private int seedX;
    /**
     * Set once a stroke point lands inside the bitmap; strokes that never do are not recorded.
     */
    private boolean strokeStarted;
    private ArrayList<Vector<Point>> redoPixelHistory = new ArrayList<>();
    /**
     * Width of the current stroke in bitmap pixels, fixed when the stroke starts.
     */
    private int strokeWidth;
    /**
     * Mask from BlurProcessor; drawn with DST_IN for the portrait cut, so display alpha is
     * multiplied by the mask alpha.
     */
    private Bitmap maskBitmap;
    /**
     * A null entry marks a mask cut rather than a drawn path.
     */
    private ArrayList<Path> strokePaths = new ArrayList<>();
    private ArrayList<Path> redoPaths = new ArrayList<>();
    /**
     * True between onStop and onResume.
     */
    private boolean stopped = false;
    private int seedY;
    private EraseListener eraseListener;

    // Scanline flood fill from the seed point; every cleared pixel is recorded for undo.
    private void floodFill(Bitmap bmp, Point pt,
                        int targetColor,
                        int replacementColor) {
        // colorsMatch never matches a transparent pixel, so a transparent seed would fill nothing;
        // clearing dirty tells the caller to record no history.
        if (targetColor == Color.TRANSPARENT) {
            dirty = false;
            return;
        }

        // Holds points whose row spans still need filling; each polled point is rechecked because
        // an earlier span may already have cleared it.
        Queue<Point> queue = new LinkedList<>();
        queue.add(pt);

        while (queue.size() > 0) {
            Point node = queue.poll();
            if (colorsMatch(bmp.getPixel(node.x, node.y), targetColor)) {
                // The east walk starts one pixel right of the seed, since the west walk covers the
                // seed itself.
                Point east = new Point(node.x + 1, node.y);
                // Walks west, clearing each matching pixel and queueing matching neighbours above
                // and below. In the only call here the replacement is transparent, and colorsMatch
                // rejects transparent pixels, so cleared pixels are never matched again and the
                // fill ends.
                while (node.x >= 0 && colorsMatch(bmp.getPixel(node.x, node.y), targetColor)) {
                    bmp.setPixel(node.x, node.y, replacementColor);
                    pixelStrokes.add(new Point(node.x, node.y));
                    if (node.y > 0 && colorsMatch(bmp.getPixel(node.x, node.y - 1), targetColor)) {
                        queue.add(new Point(node.x, node.y - 1));
                    }
                    if (node.y < bmp.getHeight() - 1 && colorsMatch(bmp.getPixel(node.x, node.y + 1), targetColor)) {
                        queue.add(new Point(node.x, node.y + 1));
                    }
                    node.x--;
                }
                // Same as the west walk but rightwards, stopping at the bitmap edge or the first
                // non-matching pixel.
                while (east.x < bmp.getWidth() && colorsMatch(bmp.getPixel(east.x, east.y), targetColor)) {
                    bmp.setPixel(east.x, east.y, replacementColor);
                    pixelStrokes.add(new Point(east.x, east.y));
                    if (east.y > 0 && colorsMatch(bmp.getPixel(east.x, east.y - 1), targetColor)) {
                        queue.add(new Point(east.x, east.y - 1));
                    }
                    if (east.y < bmp.getHeight() - 1 && colorsMatch(bmp.getPixel(east.x, east.y + 1), targetColor)) {
                        queue.add(new Point(east.x, east.y + 1));
                    }
                    east.x++;
                }
            }
        }
    }

    /**
     * Loads originalBitmap on a pool thread, then finishes setup on the main thread; a null result
     * ends the activity with an error toast.
     */
    @SuppressLint("StaticFieldLeak")
    private class EraseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Sticker saves and path-based opens load the file fitted to the screen size; the
            // gallery case copies the passed bitmap into a mutable ARGB_8888 bitmap so it can be
            // drawn on.
            if (saveMode) {
                if (sourcePath == null) return null;
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final int width = metrics.widthPixels;
                final int height = metrics.heightPixels;
                originalBitmap = new BitmapLoader(activity).loadFit(sourcePath, width, height);
            } else if (!fromGallery) {
                if (sourcePath == null) return null;
                final DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final int width = metrics.widthPixels;
                final int height = metrics.heightPixels;
                // A missing file leaves originalBitmap null, which onPostExecute reports as an
                // error.
                if (new File(sourcePath).exists()) {
                    originalBitmap = new BitmapLoader(activity).loadFit(sourcePath, width, height);
                }
            } else if (sourceImage != null && !sourceImage.isRecycled()) {
                originalBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialog != null) progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            if (originalBitmap == null) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            }
            finishSetup();
        }
    }

    /**
     * Builds the editing bitmaps from originalBitmap: recycles any left from an earlier run,
     * scales, sets up rawBitmap and displayBitmap, clears history, centres the brush cursor and
     * computes the portrait mask before showing the menu.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void finishSetup() {
        scaled = false;
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
            displayBitmap = null;
        }
        drawCanvas = null;
        initScaledBitmap();
        // rawBitmap is a separate copy, so baking strokes into it never touches scaledBitmap,
        // which restore and reset read from.
        rawBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // displayBitmap starts as a copy of rawBitmap; every edit draws into it through
        // drawCanvas.
        displayBitmap = Bitmap.createBitmap(rawBitmap.getWidth(), rawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(displayBitmap);
        drawCanvas.drawBitmap(rawBitmap, 0, 0, null);
        imageView.setImageBitmap(displayBitmap);
        imageView.setOnTouchListener(this);
        clearHistory();
        Display display = activity.getWindowManager().getDefaultDisplay();
        lastPoint = new Point();
        final float density = getResources().getDisplayMetrics().density;
        // The int cast applies to density alone, so a density of 2.75 gives 2 * 66 = 132.
        offsetY = (int) density * 66;
        display.getSize(lastPoint);
        // Screen centre, e.g. 540, 1170 on a 1080 by 2340 display.
        updateBrushCursor(lastPoint.x / 2, lastPoint.y / 2);
        BlurProcessor p = new BlurProcessor(getContext(), false);
        maskBitmap = p.process(rawBitmap);
        // Runs after maskBitmap is set because the menu it builds depends on whether a mask
        // exists.
        showEraserFragment();
    }

    /**
     * Diameter is 20 plus the slider value, e.g. 50 gives 70, the default; the cursor radius is
     * half of it.
     */
    @Override
    public void onSizeChanged(int radius) {
        brushSize = 20 + radius;
        syncBrushRadius();
    }

    private void syncBrushRadius() {
        brushView.radius = brushSize / 2f;
        brushView.invalidate();
    }

    @Override
    public void onOffsetChanged(int size) {
        brushOffset = size;
        syncBrushSize();
    }

    /**
     * Moves the cursor only by the change in offset, e.g. going from 250 to 300 shifts centerY by
     * 50, so the cursor keeps its place relative to the finger.
     */
    private void syncBrushSize() {
        brushView.centerY += (brushOffset - brushView.offset);
        brushView.offset = brushOffset;
        brushView.invalidate();
    }

    private void setUndoAlpha(float a) {
        undoButton.setAlpha(a);
    }

    private void setRedoAlpha(float a) {
        redoButton.setAlpha(a);
    }

    /**
     * Checks storage and the busy state, builds the result bitmap, then routes it by launch mode:
     * sticker save, listener callback, or preview screen.
     */
    private void applyResult() {
        String message = getResources().getString(R.string.no_space_left_on_device1)
                + "2MB"
                + getResources().getString(R.string.no_space_left_on_device2);
        // The message text quotes 2MB; the low-storage check itself is done by DeviceUtils.
        if (DeviceUtils.isStorageLow()) {
            ConfirmDialog.showConfirmDialog(activity, message, (dialog, which) -> dialog.dismiss());
            return;
        }
        if (busyState != 0) {
            return;
        }
        // In restore mode displayBitmap carries the green overlay, so the history is replayed
        // without it, the result is taken, and the overlay is drawn back for the screen.
        if (mode == MODE_RESTORE) {
            redrawAll(true);
            prepareResultBitmap();
            Bitmap overlay = displayBitmap.copy(displayBitmap.getConfig(), false);
            drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
            drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
            drawCanvas.drawBitmap(overlay, 0, 0, null);
        } else {
            prepareResultBitmap();
        }
        if (saveMode) {
            SaveStickerTask saveTask = new SaveStickerTask(activity, bitmap, true, sourcePath);
            saveTask.setListener(this);
            saveTask.execute();
        } else if (fromGallery) {
            if (eraseListener != null) {
                eraseListener.onEraseResult(bitmap);
                goBack();
            }
        } else {
            if (bitmap != null) {
                ((FunctionActivity) activity).showFragmentWithAnim(EraserPreviewFragment.newInstance(bitmap));
            } else {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Produces bitmap from the edits; without scaling it is simply a mutable copy of
     * displayBitmap.
     */
    private void prepareResultBitmap() {
        // temp starts opaque white. Drawing the stretched display with DST_OUT leaves temp opaque
        // only where the display is transparent. Drawing temp onto a copy of originalBitmap with
        // DST_OUT then clears exactly those areas. A display alpha of 255 gives temp alpha 0 and
        // keeps the original pixel, while alpha 0 gives temp alpha 255 and clears it.
        if (scaled) {
            Bitmap temp = Bitmap.createBitmap(originalBitmap.getWidth(),
                    originalBitmap.getHeight(), originalBitmap.getConfig());

            Canvas c = new Canvas(temp);
            Paint p = new Paint();
            p.setColor(Color.argb(255, 255, 255, 255));

            Rect srcRect = new Rect(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight());
            // Stretches the display-size edits over the full image, e.g. 1080 by 1000 onto 2160 by
            // 2000, so each edited pixel covers a 2 by 2 block.
            Rect dstRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

            c.drawRect(dstRect, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            c.drawBitmap(displayBitmap, srcRect, dstRect, p);
            bitmap = null;
            bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    originalBitmap.getConfig());

            Canvas bmpCanvas = new Canvas(bitmap);
            bmpCanvas.drawBitmap(originalBitmap, 0, 0, null);
            Paint bmpPaint = new Paint();
            bmpPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            bmpCanvas.drawBitmap(temp, 0, 0, bmpPaint);
        } else {
            bitmap = null;
            bitmap = displayBitmap.copy(displayBitmap.getConfig(), true);
        }
    }

    /**
     * Redraws the whole path so far on every move. Erase uses SRC with a transparent color, so
     * covered pixels are replaced by full transparency rather than blended. Restore paints through
     * a shader of scaledBitmap, so the stroke lays back the unedited pixels at the same
     * coordinates.
     */
    private void drawCurrentPath() {
        Paint p = new Paint();

        if (mode == MODE_ERASE) {
            p.setStrokeWidth(strokeWidth);
            p.setColor(Color.TRANSPARENT);
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (mode == MODE_RESTORE) {
            p.setStrokeWidth(strokeWidth);
            p.setStyle(Paint.Style.STROKE);
            p.setAntiAlias(true);
            p.setStrokeJoin(Paint.Join.ROUND);
            p.setStrokeCap(Paint.Cap.ROUND);
            Shader shader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            // With a shader set, the shader supplies the colors and the paint color contributes
            // only its alpha.
            p.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
            p.setShader(shader);
        }
        drawCanvas.drawPath(drawPath, p);
        imageView.invalidate();
    }
    /**
     * Keeps only what lies inside the lasso: snapshots the display, clears it, fills the path with
     * a default paint, then draws the snapshot with SRC_IN so it survives only where the fill is.
     * The local maskBitmap shadows the field and leaves it untouched.
     */
    private void drawLassoMask(){
        Bitmap maskBitmap = displayBitmap.copy(displayBitmap.getConfig(), true);
        Canvas canvas = new Canvas(maskBitmap);
        canvas.drawBitmap(displayBitmap, 0, 0, null);
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        drawCanvas.drawPath(drawPath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        drawCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        imageView.invalidate();
    }
    /**
     * Pan translation of the image view in screen pixels, used with getZoom to map touches into
     * bitmap pixels.
     */
    private PointF getOffset() {
        return imageView.getTransForm();
    }

    private float getZoom() {
        return imageView.getCurrentZoom();
    }

    /**
     * Replaces the menu container with EditMenuFragment, registering this fragment as its
     * listeners and callback.
     */
    private void showEraserFragment() {
        boolean isResult = maskBitmap == null;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.myEraserFragment, EditMenuFragment.newInstance(this, this, isResult).setCallback(this))
                .commit();
    }

    /**
     * Switches to restore. The overlay draws scaledBitmap, then a 150-alpha green wash, then the
     * current edit, so erased areas show as tinted original. It is drawn only on entering restore,
     * so it does not stack.
     */
    @Override
    public void onRestoreSelected() {
        lockIcon.setVisibility(View.GONE);
        panning = true;
        if (mode != MODE_RESTORE) {
            Bitmap overlay = displayBitmap.copy(displayBitmap.getConfig(), false);
            drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
            drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
            drawCanvas.drawBitmap(overlay, 0, 0, null);
        }
        imageView.setPan(false);
        panEnabled = false;
        mode = MODE_RESTORE;
        brushView.setMode(1);
        brushView.invalidate();
    }

    @Override
    public void onEraserSelected() {
        lockIcon.setVisibility(View.VISIBLE);
        panning = false;
        // mode changes before redrawAll so its refresh step does not draw the restore overlay
        // back; the rebuild from history drops the overlay.
        if (mode == MODE_RESTORE) {
            mode = MODE_ERASE;
            redrawAll(false);
        }
        imageView.setPan(false);
        panEnabled = false;
        mode = MODE_ERASE;
        brushView.setMode(1);
        brushView.invalidate();
    }

    /**
     * Puts the unedited scaled image back and rebuilds rawBitmap from it, so strokes baked by
     * replayStrokes are dropped too, then empties undo and redo.
     */
    @Override
    public void onResetSelected() {
        drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
        if (rawBitmap != null) {
            rawBitmap.recycle();
            rawBitmap = null;
        }
        rawBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.invalidate();
        dirty = false;
        clearHistory();
    }

    /**
     * Region tool: a tap flood-fills from the touched pixel. dirty is cleared when coming from
     * another tool, so a later threshold change does not re-run an old fill.
     */
    @Override
    public void onAutoSelected() {
        lockIcon.setVisibility(View.GONE);
        if(mode!=MODE_REGION) {
            dirty = false;
        }
        if (mode == MODE_RESTORE) {
            mode = MODE_REGION;
            redrawAll(false);
        }
        brushView.setMode(2);
        mode = MODE_REGION;
        imageView.setPan(false);
        panEnabled = false;
        brushView.invalidate();
    }


    /**
     * Lasso tool; sets panning so the lasso draws even with the lock on, and leaves restore the
     * same way the eraser does.
     */
    @Override
    public void onLassoSelected() {
        lockIcon.setVisibility(View.GONE);
        panning = true;
        if (mode == MODE_RESTORE) {
            mode = MODE_LASSO;
            redrawAll(false);
        }
        imageView.setPan(false);
        panEnabled = false;
        mode = MODE_LASSO;
        brushView.setMode(3);
        brushView.invalidate();
    }

    /**
     * mode is kept as it was; onTouch routes every event to the image view while panEnabled is
     * set.
     */
    @Override
    public void onZoomSelected() {
        lockIcon.setVisibility(View.GONE);
        imageView.setPan(true);
        panEnabled = true;
        brushView.setMode(0);
        brushView.invalidate();
    }

    /**
     * Starts a new history holding one entry with a null path, which redrawAll applies as the mask
     * cut.
     */
    @Override
    public void onPortraitSelected() {
        clearHistory();
        strokePaths.add(null);
        // redrawAll reads only strokePaths for a null entry, so it can run before the other lists
        // get their matching elements below.
        redrawAll(false);

        // Keeps the four lists the same length; the width and mode of a null-path entry are not
        // used by redrawAll or replayStrokes.
        pixelHistory.add(pixelStrokes);
        strokeModes.add(MODE_ERASE);
        strokeWidths.add(strokeWidth);
        setUndoAlpha(fullAlpha);
    }

    // Bakes the oldest stroke into the base bitmap once the history is full.
    private void replayStrokes() {
        Canvas rawCanvas;
        int width, mode;
        Paint p;
        Shader s;

        // Draws history entry 0 permanently into rawBitmap, using the same rules as redrawAll, so
        // pushStroke can then drop it from the lists; the loop covers index 0 only.
        rawCanvas = new Canvas(rawBitmap);
        for (int i = 0; i < 1; i++) {
            width = strokeWidths.get(i);
            mode = strokeModes.get(i);
            p = new Paint();
            if (strokePaths.get(i) == null) {
                // A Portrait cut: the mask, not a path.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                if (maskBitmap != null) rawCanvas.drawBitmap(maskBitmap, 0, 0, p);
            } else if (mode == MODE_ERASE) {
                p.setColor(Color.TRANSPARENT);
                p.setStyle(Paint.Style.STROKE);
                p.setAntiAlias(true);
                p.setStrokeJoin(Paint.Join.ROUND);
                p.setStrokeCap(Paint.Cap.ROUND);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                p.setStrokeWidth(width);
                rawCanvas.drawPath(strokePaths.get(i), p);
            } else if (mode == MODE_RESTORE) {
                p.setStrokeWidth(width);
                p.setStyle(Paint.Style.STROKE);
                p.setAntiAlias(true);
                p.setStrokeJoin(Paint.Join.ROUND);
                p.setStrokeCap(Paint.Cap.ROUND);
                s = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                p.setColor(Color.WHITE);
                p.setShader(s);
                rawCanvas.drawPath(strokePaths.get(i), p);
            }else if (mode == MODE_LASSO) {

                // Snapshot of the base, since the base is cleared before the lasso fill and then
                // drawn back with SRC_IN to keep only the inside.
                Bitmap rawCopy = rawBitmap.copy(rawBitmap.getConfig(), true);


                Canvas canvas = new Canvas(rawCopy);
                canvas.drawBitmap(rawBitmap, 0, 0, null);

                rawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


                Paint paint = new Paint();
                paint.setAntiAlias(true);
                rawCanvas.drawPath(strokePaths.get(i), paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                rawCanvas.drawBitmap(rawCopy, 0, 0, paint);
            } else if (mode == MODE_FILL_PIXELS) {
                Point pt;
                Vector<Point> pxHist = pixelHistory.get(i);
                for (int j = 0; j < pxHist.size(); j++) {
                    pt = pxHist.get(j);
                    rawBitmap.setPixel(pt.x, pt.y, Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Routes a gesture: pan or zoom first, then down, move and lift. Touches map to bitmap pixels
     * by subtracting brushOffset from y, then the pan offset, then dividing by zoom.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        int action = event.getAction();
        // Panning takes over when the zoom tool is on, or when a second finger arrives before the
        // stroke reaches moveThreshold moves. A partial stroke is discarded first: erase and
        // restore replay the history and reset the path, while lasso clears the drawn loop.
        if (panEnabled || event.getPointerCount() > 1 && !moveReady) {
            Logger.log("action   "+ panEnabled);
            if (moveCount > 0) {
                if (mode == MODE_ERASE || mode == MODE_RESTORE) {
                    redrawAll(false);
                    drawPath.reset();
                } else if (mode == MODE_LASSO) {
                    brushView.lassoPath.reset();
                    brushView.invalidate();
                }
                moveCount = 0;
            }
            imageView.onTouchEvent(event);
            touchState = 5;
            return true;
        }
        // busyState is 0 here, the value of ACTION_DOWN, so this branch handles the first finger
        // going down.
        if (action == busyState) {
            Log.d("action"," action_down");
            strokeStarted = false;
            imageView.onTouchEvent(event);
            touchState = 1;
            moveCount = 0;
            moveReady = false;
            // Starts a path for the brush and lasso tools; region and magic act on the lift
            // instead.
            if (mode == MODE_ERASE || mode == MODE_RESTORE || mode == MODE_LASSO) {
                startPath(event.getX(), event.getY());
            }
            if (mode == MODE_LASSO) {
                brushView.startLasso(event.getX(),event.getY());
            }
            updateBrushCursor(event.getX(), event.getY());
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            Log.d("action"," action_move");
            // Only moves that follow a down in this gesture draw; after panning touchState is 5
            // and moves are ignored.
            if (touchState == 1) {
                touchX = event.getX();
                touchY = event.getY();

                if (mode == MODE_LASSO) {
                    Log.d("action","Lasso");
                    brushView.moveLasso(event.getX(), event.getY());
                }
                updateBrushCursor(touchX, touchY);
                if (mode == MODE_ERASE || mode == MODE_RESTORE || mode == MODE_LASSO) {
                    Log.d("action","xxxxx");
                    if (!lockEnabled || panning) {

                        // Brush strokes are redrawn on each move, while lasso points are only
                        // collected and applied on lift.
                        drawStrokeTo((TouchImageView) v, displayBitmap, touchX, touchY);
                    }
                    if (mode != MODE_LASSO) {
                        Log.d("action","xxxxx11");
                        if (!lockEnabled || panning) {
                            drawCurrentPath();
                        }
                    }
                }
            }

            return true;
        }
        // Any action other than a lift returns false without handling.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
                return false;
            }
            Log.d("action"," action_up");
            touchState = 0;
            return true;
        }
        Log.d("action"," 4");

        // On lift after a down, region taps start a flood fill and magic taps clear every matching
        // color. Brush or lasso strokes are committed only if they moved and reached the bitmap.
        if (touchState == 1) {
            if (mode == MODE_REGION) {
                Logger.log("TOLERANCE "+tolerance);
                lassoTap(event.getX(), event.getY());


            } else if (mode == MODE_MAGIC) {

                magicTap(event.getX(), event.getY());
            } else if (mode == MODE_ERASE || mode == MODE_RESTORE || mode == MODE_LASSO) {


                if (moveCount > 0) {
                    if (mode == MODE_LASSO) {
                        Log.d("action","zzzzzzz");

                        brushView.lassoPath.reset();
                        brushView.invalidate();
                        if(strokeStarted) {
                            drawLassoMask();
                        }
                    }

                    if(strokeStarted) {
                        pushStroke();
                    }
                }
            }
        }
        moveReady = false;
        moveCount = 0;
        touchState = 0;
        return true;
    }

    /**
     * Defaults for each new view: eraser tool, a 70 px brush drawn 250 px above the finger, 20
     * moves before a stroke is locked in against panning, and a 150-entry history.
     */
    private void resetDefaults() {
        panEnabled = false;
        moveThreshold = 20;
        touchState = 0;
        mode = MODE_ERASE;
        brushSize = 70;
        brushOffset = 250;
        touchX = 0;
        touchY = 0;
        busyState = 0;
        maxHistory = 150;
    }

    /**
     * Null and already-recycled bitmaps are skipped; exceptions are printed and swallowed so
     * teardown continues.
     */
    private void recycleBitmap(Bitmap bmp) {
        try {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Empties history and redo, dimming both buttons to half alpha as their disabled look.
     */
    private void clearHistory() {
        setUndoAlpha(halfAlpha);
        setRedoAlpha(halfAlpha);
        pixelHistory.clear();
        redoPixelHistory.clear();
        strokePaths.clear();
        strokeWidths.clear();
        strokeModes.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoModes.clear();
    }

    /**
     * Called when a new edit starts, since redo entries no longer follow from the current state.
     */
    private void clearRedoHistory() {
        setRedoAlpha(halfAlpha);
        redoPixelHistory.clear();
        redoPaths.clear();
        redoWidths.clear();
        redoModes.clear();
    }

    /**
     * Fits the image inside the container while keeping its aspect ratio; an image that already
     * fits is not enlarged, and scaled stays false. A 1080 by 1500 container and a 2160 by 2000
     * image give ratios 0.5 and 0.75, so 0.5 and a 1080 by 1000 bitmap.
     */
    private void initScaledBitmap() {
        scaledBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (scaledBitmap.getWidth() <= rawWidth && scaledBitmap.getHeight() <= rawHeight) {
            return;
        }
        float verticalRatio = rawWidth * 1.0f / scaledBitmap.getWidth();
        float horizontalRatio = rawHeight * 1.0f / scaledBitmap.getHeight();
        float ratio = Math.min(verticalRatio, horizontalRatio);
        int nWidth = (int) (scaledBitmap.getWidth() * ratio);
        int nHeight = (int) (scaledBitmap.getHeight() * ratio);
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, nWidth, nHeight, true);
        scaled = true;
        // The container size is replaced by the scaled size.
        rawWidth = nWidth;
        rawHeight = nHeight;
    }

    // Redraws the base bitmap and replays every stroke of the history.
    private void redrawAll(boolean skipRefresh) {
        // Rebuilds the display from rawBitmap and replays every entry in order, so undo and redo
        // only need to change the lists. Passing true skips the restore overlay and the view
        // refresh, as applyResult does before taking the result.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(rawBitmap, 0, 0, null);
        for (int i = 0; i < strokePaths.size(); i++) {
            if (strokePaths.get(i) == null) {
                // a null path stands for the automatic removal with the mask
                Paint p = new Paint();
                p.setAntiAlias(true);
                // DST_IN scales each display pixel by the mask's alpha, so areas where the mask is
                // transparent are removed.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                if (maskBitmap != null) {
                    drawCanvas.drawBitmap(maskBitmap, 0, 0, p);
                }
            } else {
                int width = strokeWidths.get(i);
                int strokeMode = strokeModes.get(i);
                Paint p = new Paint();
                if (strokeMode == MODE_ERASE) {
                    p.setColor(Color.TRANSPARENT);
                    p.setStyle(Paint.Style.STROKE);
                    p.setAntiAlias(true);
                    p.setStrokeJoin(Paint.Join.ROUND);
                    p.setStrokeCap(Paint.Cap.ROUND);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    p.setStrokeWidth(width);
                    drawCanvas.drawPath(strokePaths.get(i), p);
                } else if (strokeMode == MODE_RESTORE) {
                    p.setStrokeWidth(width);
                    p.setStyle(Paint.Style.STROKE);
                    p.setAntiAlias(true);
                    p.setStrokeJoin(Paint.Join.ROUND);
                    p.setStrokeCap(Paint.Cap.ROUND);
                    Shader shader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT,
                            Shader.TileMode.REPEAT);
                    p.setColor(Color.WHITE);
                    p.setShader(shader);
                    drawCanvas.drawPath(strokePaths.get(i), p);
                } else if (strokeMode == MODE_LASSO) {
                    // Same lasso clip as drawLassoMask, applied to the display as rebuilt so far.
                    Bitmap copy = displayBitmap.copy(displayBitmap.getConfig(), true);
                    new Canvas(copy).drawBitmap(displayBitmap, 0, 0, null);
                    Canvas canvas = new Canvas(displayBitmap);
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    Paint paint = new Paint();
                    canvas.drawPath(strokePaths.get(i), paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(copy, 0, 0, paint);
                } else if (strokeMode == MODE_FILL_PIXELS) {
                    Vector<Point> pxHist = pixelHistory.get(i);
                    for (int j = 0; j < pxHist.size(); j++) {
                        Point pt = pxHist.get(j);
                        displayBitmap.setPixel(pt.x, pt.y, Color.TRANSPARENT);
                    }
                }
            }
        }
        if (!skipRefresh) {
            if (mode == MODE_RESTORE) {
                Bitmap overlay = displayBitmap.copy(displayBitmap.getConfig(), false);
                drawCanvas.drawBitmap(scaledBitmap, 0, 0, null);
                drawCanvas.drawColor(Color.argb(150, 0, 255, 20));
                drawCanvas.drawBitmap(overlay, 0, 0, null);
            }
            imageView.invalidate();
        }
    }

    /**
     * Compares red, green and blue separately against the static tolerance; alpha is ignored, and
     * a zero value on either side never matches. With tolerance 25, (100,120,140) against
     * (110,100,140) differs by 10, 20 and 0 and matches, while a difference of 26 in any channel
     * does not.
     */
    private boolean colorsMatch(int color, int target) {
        boolean match = false;
        if (color != 0 && target != 0) {
            if (color == target) {
                return true;
            }
            int diffRed = Math.abs(Color.red(color) - Color.red(target));
            int diffGreen = Math.abs(Color.green(color) - Color.green(target));
            int diffBlue = Math.abs(Color.blue(color) - Color.blue(target));
            int limit = EraserFragment.tolerance;
            if (diffRed <= limit && diffGreen <= limit && diffBlue <= limit) {
                match = true;
            }
        }
        return match;
    }

    /**
     * Returns this so the call can be chained after newInstance; the listener receives the
     * gallery-mode result and the save dismissal.
     */
    public EraserFragment setListener(EraseListener listener){
        this.eraseListener = listener;
        return EraserFragment.this;
    }
    /**
     * Moves the newest entry of all four lists onto the redo lists and replays the rest; entries
     * already baked into rawBitmap cannot be undone. The undo button dims when the last entry
     * goes.
     */
    private void doUndo() {
        if (busyState != 0) return;
        dirty = false;
        int numPaths = strokePaths.size();
        if(numPaths == 0)return;
        if (numPaths == 1) {
            setUndoAlpha(halfAlpha);
        }
        redoPixelHistory.add(pixelHistory.remove(numPaths - 1));
        redoPaths.add(strokePaths.remove(numPaths - 1));
        redoModes.add(strokeModes.remove(numPaths - 1));
        redoWidths.add(strokeWidths.remove(numPaths - 1));
        setRedoAlpha(fullAlpha);
        redrawAll(false);
    }

    /**
     * Mirror of doUndo: the newest redo entry returns to the history, and redo dims once its lists
     * are empty.
     */
    private void doRedo() {
        if (busyState != 0) return;
        dirty = false;
        int numPaths = redoPaths.size();
        if(numPaths == 0)return;
        if (numPaths == 1) {
            setRedoAlpha(halfAlpha);
        }
        pixelHistory.add(redoPixelHistory.remove(numPaths - 1));
        strokePaths.add(redoPaths.remove(numPaths - 1));
        strokeModes.add(redoModes.remove(numPaths - 1));
        strokeWidths.add(redoWidths.remove(numPaths - 1));
        setUndoAlpha(fullAlpha);
        redrawAll(false);
    }

    /**
     * Appends the mapped touch point to drawPath and counts moves up to moveThreshold. A touch at
     * 600, 900 with brushOffset 250, pan offset 100, 50 and zoom 2 maps to 250, 300.
     */
    private void drawStrokeTo(TouchImageView imageView, Bitmap bmp, float touchX, float touchY) {
        int count = moveCount;
        int threshold = moveThreshold;
        if (count < threshold) {
            moveCount = count + 1;
            if (moveCount == threshold) {
                moveReady = true;
            }
        }
        float zoom = getZoom();
        float eventY = touchY - brushOffset;
        PointF offset = getOffset();
        int x = (int) ((touchX - offset.x) / zoom);
        int y = (int) ((eventY - offset.y) / zoom);
        // strokeStarted needs a point strictly inside the bitmap, so a stroke drawn wholly off the
        // image is not pushed on lift.
        if (!strokeStarted && x > 0 && x < bmp.getWidth() && y > 0 && y < bmp.getHeight()) {
            strokeStarted = true;
        }
        drawPath.lineTo(x, y);
    }

    /**
     * Starts a path at the mapped point. The width is divided by zoom so the stroke matches the
     * on-screen cursor: a 70 px brush at zoom 2 is 35 bitmap pixels.
     */
    private void startPath(float x, float y) {
        float zoom = getZoom();
        y -= (float)brushOffset;
        // A new stroke makes the redo entries stale.
        if (redoPaths.size() > 0) {
            clearRedoHistory();
        }
        PointF offset = getOffset();
        drawPath.moveTo((int)((x - offset.x) / zoom), (int)((y - offset.y) / zoom));
        strokeWidth = (int)(brushSize / zoom);
    }

    /**
     * Appends the current edit as one history entry; at the cap the oldest entry is first baked
     * into rawBitmap and then dropped from all four lists, keeping them aligned.
     */
    private void pushStroke() {
        if (strokePaths.size() >= maxHistory) {
            replayStrokes();
            pixelHistory.remove(0);
            strokePaths.remove(0);
            strokeModes.remove(0);
            strokeWidths.remove(0);
        }

        // The first entry enables undo.
        if (strokePaths.size() == 0) {
            setUndoAlpha(fullAlpha);
            setRedoAlpha(halfAlpha);
        }
        if (mode == MODE_ERASE) {
            strokeModes.add(MODE_ERASE);
        } else if (mode == MODE_RESTORE){
            strokeModes.add(MODE_RESTORE);
        } else if (mode == MODE_REGION || mode == MODE_MAGIC) {
            strokeModes.add(MODE_FILL_PIXELS);
        } else if (mode == MODE_LASSO) {
            strokeModes.add(MODE_LASSO);

        }
        strokeWidths.add(strokeWidth);
        strokePaths.add(drawPath);
        // Fresh objects replace the stored ones, so later strokes and fills do not alter the entry
        // just filed.
        drawPath = new Path();

        pixelHistory.add(pixelStrokes);
        pixelStrokes = new Vector<>();
    }

    /**
     * Clears every pixel in the bitmap that matches the tapped color within tolerance, connected
     * to the tap or not. Taps outside the bitmap or on a transparent pixel do nothing, and a tap
     * that clears nothing adds no history.
     */
    private void magicTap(float touchX, float touchY) {
        dirty = false;
        float zoom = getZoom();
        float eventX = touchX;
        float eventY = touchY - (float) brushOffset;
        PointF offset = getOffset();
        int x = (int) ((eventX - offset.x) / zoom);
        int y = (int) ((eventY - offset.y) / zoom);
        if (x < 0
                || x >= displayBitmap.getWidth()
                || y < 0
                || y >= displayBitmap.getHeight()) {
            return;
        } else if (displayBitmap.getPixel(x, y) == Color.TRANSPARENT) {
            return;
        }
        seedX = x;
        seedY = y;
        replaceColor(displayBitmap, displayBitmap.getPixel(x, y), Color.TRANSPARENT);
        if (pixelStrokes.size() == 0) {
            return;
        }
        dirty = true;
        if (redoPaths.size() > 0) {
            clearRedoHistory();
        }
        pushStroke();
    }

    /**
     * Records the tapped bitmap point as the seed and queues a region flood fill. The bounds test
     * lets x equal the width and y equal the height; startFillTask pulls such seeds back by one
     * pixel.
     */
    private void lassoTap(float touchX, float touchY) {
        dirty = false;
        float zoom = getZoom();
        float eventX = touchX;
        float eventY = touchY - (float) brushOffset;
        PointF offset = getOffset();
        int x = (int) ((eventX - offset.x) / zoom);
        int y = (int) ((eventY - offset.y) / zoom);
        if (x < 0 || x > displayBitmap.getWidth() || y < 0 || y > displayBitmap.getHeight()) {
            return;
        }

        dirty = true;
        seedX = x;
        seedY = y;
        pending = false;
        startFillTask();
    }

    /**
     * Runs the flood fill 100 ms later on the handler's thread while a loading dialog shows and
     * the window ignores touches, then lifts both 100 ms after the fill.
     */
    private void startFillTask() {
        final ProgressDialog progress = LoadingDialog.create(activity);
        progress.show();

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a threshold change, the previous fill is reverted first so the new
                // tolerance applies to the original pixels.
                if (pending) {
                    undoRegion();
                }
                Logger.log("doInBackground "+displayBitmap.getHeight()+"__"+seedX+"__"+seedY);
                if (seedX == displayBitmap.getWidth()) --seedX;
                if (seedY == displayBitmap.getHeight()) --seedY;
                floodFill(displayBitmap, new Point(seedX, seedY),
                        displayBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);
                // dirty is still true unless floodFill found a transparent seed.
                if (dirty) {
                    Logger.log("xxxxzzzzzzzzz 222");
                    pushStroke();
                    clearRedoHistory();
                    setUndoAlpha(fullAlpha);
                    setRedoAlpha(halfAlpha);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }, 100);
            }
        }, 100);
    }

    /**
     * Places the brush cursor at a screen point with the current size and offset.
     */
    private void updateBrushCursor(float x, float y) {
        Logger.log("faoajfa== "+x+"..."+y);
        brushView.offset = (float)brushOffset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = brushSize / 2f;
        brushView.invalidate();
    }

    /**
     * Applies a new tolerance and, if the last tap changed pixels, re-runs it. Region fills are
     * reverted and redone through startFillTask, while magic runs replaceColor again with the
     * color now at the seed.
     */
    @Override
    public void onThresholdChanged(int threshold) {
        if (mode != MODE_MAGIC && mode != MODE_REGION) return;
        Logger.log("TOLERANCE  "+EraserFragment.tolerance);
        EraserFragment.tolerance = threshold;
        if (!dirty) return;
        if (mode == MODE_REGION) {
            pending = true;
            startFillTask();
        } else if (mode == MODE_MAGIC) {

            replaceColor(displayBitmap, displayBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);

        }
    }

    /**
     * Dispatches the toolbar buttons; the lock icon toggles lockEnabled and swaps its image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                goBack();
                break;
            case R.id.tv_apply:
                applyResult();
                break;
            case R.id.btn_undo:
                doUndo();
                break;
            case R.id.btn_redo:
                doRedo();
                break;
            case R.id.img_lock_eraser:
                lockEnabled = !lockEnabled;

                lockIcon.setImageResource(lockEnabled ? R.drawable.ic_lock : R.drawable.ic_unlock);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eraser, container, false);
    }

    /**
     * Recycles every bitmap the fragment created; the bitmap passed to newInstance is not recycled
     * here.
     */
    @Override
    public void onDestroyView() {
        recycleBitmap(rawBitmap);
        recycleBitmap(originalBitmap);
        recycleBitmap(scaledBitmap);
        recycleBitmap(displayBitmap);
        recycleBitmap(bitmap);
        recycleBitmap(maskBitmap);
        super.onDestroyView();
    }

    /**
     * Shows the share screen for a save that finished while the fragment was stopped, then clears
     * both flags.
     */
    @Override
    public void onResume() {
        if (savePending && stopped) {
            ((FunctionActivity) activity).showFragmentWithAnim(SharePhotoFragment.newInstance(pendingSavePath));
        }
        stopped = false;
        savePending = false;
        super.onResume();
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }


    /**
     * Save-completion callback; with a listener set, it reports dismissal and leaves.
     */
    @Override
    public void onSaved(String path) {
        if (eraseListener != null){
            eraseListener.onDismissed();
            goBack();
        }
    }

    /**
     * Sticker-save callback: shows the share screen now if the fragment is not stopped, otherwise
     * leaves it for onResume. The action counter is updated only on the immediate path.
     */
    @Override
    public void onSaved2(String stickerPath) {
        pendingSavePath = stickerPath;
        savePending = true;
        if (!stopped) {
            savePending = false;
            ((FunctionActivity)activity).showFragmentWithAnim(SharePhotoFragment.newInstance(stickerPath));
            ActionCounter.recordAction((int)RemoteAdConfig.getTimeToShowFullAd(activity));
        }
    }

    @Override
    public void onExit() {
        activity.finish();
    }
    /**
     * Reverts the newest history entry when it is a fill, copying each recorded pixel back from
     * scaledBitmap and dropping the entry from all four lists. The history must not be empty: with
     * no entries the index is -1 and the list access throws.
     */
    private void undoRegion(){
        int numStrokes = strokePaths.size() - 1;
        int mode = strokeModes.get(numStrokes);
        if (mode == MODE_FILL_PIXELS) {
            Point pt;
            Vector<Point> strokes = pixelHistory.get(numStrokes);
            int i = 0;
            while (i < strokes.size()) {
                pt = strokes.get(i);
                displayBitmap.setPixel(pt.x, pt.y, scaledBitmap.getPixel(pt.x, pt.y));

                i++;
            }

            pixelHistory.remove(numStrokes);
            strokePaths.remove(numStrokes);
            strokeModes.remove(numStrokes);
            strokeWidths.remove(numStrokes);
        }
    }
    /**
     * Scans every pixel column by column, replacing matches and recording them in pixelStrokes for
     * undo; the cost grows with the whole bitmap area, not the matched area.
     */
    private void replaceColor(Bitmap bitmap, int targetColor, int replacementColor) {
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (colorsMatch(bitmap.getPixel(i, j), targetColor)) {
                    bitmap.setPixel(i, j, replacementColor);
                    pixelStrokes.add(new Point(i, j));
                }
            }
        }
        imageView.invalidate();
    }

    /**
     * Gallery and sticker flows just pop this fragment; otherwise an exit dialog asks first, and
     * onExit finishes the activity. If showing the dialog throws, the activity finishes directly.
     */
    public void goBack(){
        if (fromGallery || saveMode) {
            ((FunctionActivity) activity).popCurrentFragment();
            return;
        }
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            ExitDialog.newInstance(this).show(fragmentManager, ExitDialog.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    private void bindViews(View view) {
        progressDialog = LoadingDialog.createWithMessage(activity, getString(R.string.Please));
        view.findViewById(R.id.tv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_undo).setOnClickListener(this);
        view.findViewById(R.id.btn_redo).setOnClickListener(this);
        lockIcon = view.findViewById(R.id.img_lock_eraser);
        imageView = view.findViewById(R.id.imgTouchView);
        brushView = view.findViewById(R.id.imgBrush);
        undoButton = view.findViewById(R.id.img_undo);
        redoButton = view.findViewById(R.id.img_redo);
        lockIcon.setOnClickListener(this);
        RelativeLayout parentLayout = view.findViewById(R.id.parent_eraser);
        RelativeLayout containerLayout = view.findViewById(R.id.container_eraser);
        // Posted so the container has its measured size before the image is fitted to it and
        // loading begins.
        parentLayout.post(() -> {
            rawWidth = containerLayout.getWidth();
            rawHeight = containerLayout.getHeight();
            new EraseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });
        TextView applyText = view.findViewById(R.id.tv_apply);
        if (fromGallery) {
            applyText.setText(getString(R.string.apply));
        } else {
            applyText.setText(getString(R.string.next));
        }
        EventTracker.logEvent("on_preview_eraser");
    }

    /**
     * resetDefaults runs first so tool, brush and history settings exist before loading completes.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetDefaults();
        bindViews(view);
    }

    /**
     * Implemented by the caller of the gallery flow: onEraseResult gets the finished bitmap, and
     * onDismissed follows a saved image.
     */
    public interface EraseListener {
        void onEraseResult(Bitmap bmp);
        void onDismissed();
    }

    /**
     * path is loaded unless loadingFromGallery is set, in which case bitmap is copied. A recycled
     * bitmap is ignored, which leaves the gallery load with nothing and ends in the error toast.
     */
    public static EraserFragment newInstance(String path, Bitmap bitmap, boolean loadingFromGallery, boolean saveModeSticker) {
        final EraserFragment fragment = new EraserFragment();
        if (bitmap != null && !bitmap.isRecycled()) {
            fragment.sourceImage = bitmap;
        }
        fragment.sourcePath = path;
        fragment.fromGallery = loadingFromGallery;
        fragment.saveMode = saveModeSticker;
        return fragment;
    }
}
