/*
 * Owns the collage's state: the cell list, the sticker list, the frame layout and the frame
 * picture, plus the touch state of the gesture under way. The layout's cells are given in the
 * layout's own units and are scaled into frameRect whenever the layout, ratio or view size
 * changes. onDraw paints the cells, then the frame, then the stickers, then the selection marks
 * unless exporting. A touch picks a sticker first, then a cell. On release, a small motion counts
 * as a tap, which updates the selection and calls the listeners; a larger one is a drag or a swap.
 */
package com.lib.collageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.files.BitmapLoader;

import collage.engine.core.listener.OnPhotoActionListener;
import collage.engine.core.photo.list.PhotoViewList;
import collage.engine.core.photo.view.PhotoView;
import collage.engine.core.sticker.Sticker;
import collage.engine.core.sticker.text.TextSticker;

import com.lib.collageview.helpers.svg.SVGItem;

import java.util.ArrayList;

/**
 * A frame collage: the photos fill the cells of the frame's layout, the frame picture (the
 * magazine) lies over them at its own ratio in the middle of the view, and stickers lie on top.
 * A tap selects a cell or a sticker and tells the listeners; dragging moves a sticker, or the
 * photo inside its cell, and a photo dropped on another cell swaps the two.
 */
public class CollageView extends View {
    public static final int TOOL_NONE = -1;
    public static final int TOOL_STICKER = 258;
    public static final int TOOL_PHOTO = 290;
    public static final int TOOL_EMPTY_CELL = 306;

    public interface OnCollageListener {
        void onCollageBitmapReady(Bitmap bitmap);

        void onTextStickerSelected(int index);

        void editStickerAt(int stickerIndex);
    }

    /** The stickers, bottom first, and which is selected (-1 for none). */
    public static class StickerList extends ArrayList<Sticker> {
        public int selectedIndex = -1;

        public int getSelectedIndex() {
            return selectedIndex;
        }
    }

    private final PhotoViewList photoViews = new PhotoViewList();
    private final StickerList stickers = new StickerList();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPhotoActionListener photoListener;
    private OnCollageListener collageListener;
    private SVGItem layout;
    private Bitmap magazine;
    /**
     * The frame's width over its height; setCollageViewRatio replaces it and lays out the cells
     * again.
     */
    private float ratio = 1f;
    /**
     * lastX and lastY hold the previous event's point for drag steps; downX and downY hold where
     * the touch began, for the tap threshold.
     */
    private float lastX, lastY, downX, downY;
    private boolean moved, exporting;
    /**
     * What ACTION_DOWN hit, kept for the rest of the gesture; at most one of the two is set.
     */
    private int touchedCell = -1, touchedSticker = -1;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4f);
        selectionPaint.setColor(Color.YELLOW);
    }

    public PhotoViewList getPhotoViewList() {
        return photoViews;
    }

    public StickerList getStickerViewList() {
        return stickers;
    }

    public Sticker getCurrentSticker() {
        // A selection out of range, including -1, reads as no sticker.
        return stickers.selectedIndex >= 0 && stickers.selectedIndex < stickers.size() ? stickers.get(stickers.selectedIndex) : null;
    }

    public void setOnPhotoActionListener(OnPhotoActionListener listener) {
        photoListener = listener;
    }

    public void setOnCollageListener(OnCollageListener listener) {
        collageListener = listener;
    }

    /** Deselects the photo cell and the sticker. */
    public void clearSelection() {
        // Only resets the indexes; no redraw is requested here.
        photoViews.selectedIndex = -1;
        stickers.selectedIndex = -1;
    }

    /** Selects the sticker at index, -1 for none. */
    public void setCurrentIndex(int index) {
        // Not range-checked; getCurrentSticker treats a bad index as no sticker.
        stickers.selectedIndex = index;
        invalidate();
    }

    /** Drops the cells and their photos, before a new frame. */
    public void reset() {
        // Stickers and the frame picture stay; cells come back with the next layout.
        photoViews.clear();
        photoViews.selectedIndex = -1;
        layout = null;
        invalidate();
    }

    public void setMagazine(Bitmap magazine) {
        this.magazine = magazine;
        invalidate();
    }

    public void setCollageViewRatio(float ratio) {
        this.ratio = ratio;
        layoutCells();
    }

    public void setLayoutStyle(SVGItem layout) {
        this.layout = layout;
        layoutCells();
    }

    /** Lays the photos out in the cells of another layout; cells past the photos start empty. */
    public void setChangedLayout(SVGItem layout) {
        setLayoutStyle(layout);
    }

    /** Where the frame lies in the view: its ratio, as large as fits, in the middle. */
    private RectF frameRect() {
        float width = getWidth(), height = getHeight();
        // A zero height divides by 1 instead. For a 1000x500 view with ratio 1, 2 is greater than
        // 1, so the width becomes 500 and the frame is (250, 0, 750, 500).
        if (width / Math.max(1f, height) > ratio) width = height * ratio;
        else height = width / ratio;
        return new RectF((getWidth() - width) / 2f, (getHeight() - height) / 2f, (getWidth() + width) / 2f, (getHeight() + height) / 2f);
    }

    private void layoutCells() {
        if (layout == null) return;
        while (photoViews.size() < layout.cells.size()) photoViews.add(new PhotoView());
        while (photoViews.size() > layout.cells.size()) photoViews.remove(photoViews.size() - 1);
        RectF frame = frameRect();
        for (int i = 0; i < layout.cells.size(); i++) {
            // Cloned so that scaling into view coordinates leaves the layout's own points
            // untouched.
            float[] points = layout.cells.get(i).clone();
            for (int j = 0; j < points.length; j += 2) {
                // For example, with a layout width of 100 and a frame at left 250 and width 500,
                // an x of 50 becomes 250 + 50 * 500 / 100 = 500.
                points[j] = frame.left + points[j] * frame.width() / layout.width;
                points[j + 1] = frame.top + points[j + 1] * frame.height() / layout.height;
            }
            // setOutline refits the photo, so laying out again resets any move or zoom.
            photoViews.get(i).setOutline(points);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutCells();
    }

    /**
     * Decodes the photos at paths (null for an empty cell) into the cells at cellIds, fitted to
     * width x height, off the main thread.
     */
    public void loadPhotos(ArrayList<Integer> cellIds, ArrayList<String> paths, int width, int height) {
        new Thread(() -> {
            // Decoding runs on a new thread, and the results go to the main thread, where the
            // cells are changed and redrawn.
            Bitmap[] bitmaps = new Bitmap[paths.size()];
            BitmapLoader loader = new BitmapLoader(getContext());
            for (int i = 0; i < paths.size(); i++) {
                // A null path leaves its slot null, which empties that cell.
                if (paths.get(i) != null) bitmaps[i] = loader.loadFit(paths.get(i), width, height);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                // cellIds and paths are paired by position, so cellIds must be no longer than
                // paths. Ids outside the current cells, as after a layout change during decoding,
                // are skipped.
                for (int i = 0; i < cellIds.size(); i++) {
                    int cell = cellIds.get(i);
                    if (cell < 0 || cell >= photoViews.size()) continue;
                    photoViews.get(cell).setBitmap(bitmaps[i]);
                    // A loaded cell's photo id becomes its own index; an empty one gets -1, which
                    // tapped reports as an empty cell.
                    photoViews.get(cell).setPhotoId(bitmaps[i] == null ? -1 : cell);
                    photoViews.get(cell).setModified(false);
                }
                invalidate();
            });
        }).start();
    }

    /** Adds the sticker selected; a new text sticker's selection is told as a tap's would be. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        // The new sticker goes on top and is selected; the photo selection is left as it is.
        stickers.selectedIndex = stickers.size() - 1;
        if (sticker instanceof TextSticker && collageListener != null) collageListener.onTextStickerSelected(stickers.selectedIndex);
        invalidate();
    }

    private PhotoView selectedPhoto() {
        int index = photoViews.selectedIndex;
        return index >= 0 && index < photoViews.size() ? photoViews.get(index) : null;
    }

    private void moveSelected(float dx, float dy, float zoom) {
        PhotoView photo = selectedPhoto();
        if (photo == null) return;
        photo.move(dx, dy);
        // Moves first, then zooms about the cell's centre; the step buttons pass 1 for no zoom or
        // 0 for no move.
        photo.zoom(zoom);
        invalidate();
    }

    public void moveUp() {
        moveSelected(0, -10, 1);
    }

    public void moveDown() {
        moveSelected(0, 10, 1);
    }

    public void moveLeft() {
        moveSelected(-10, 0, 1);
    }

    public void moveRight() {
        moveSelected(10, 0, 1);
    }

    public void zoomIn() {
        moveSelected(0, 0, 1.1f);
    }

    public void zoomOut() {
        moveSelected(0, 0, 0.9f);
    }

    /** Draws the collage at width x height, without selection marks, for onCollageBitmapReady. */
    public void exportImage(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Scales view coordinates onto the requested size, so the content is stretched if the
        // ratios differ.
        canvas.scale(width / (float) getWidth(), height / (float) getHeight());
        // The flag makes onDraw stop before the selection marks; draw runs onDraw synchronously,
        // so the flag is cleared right after.
        exporting = true;
        draw(canvas);
        exporting = false;
        if (collageListener != null) collageListener.onCollageBitmapReady(result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order sets what covers what: photos first, then the frame over them, then the
        // stickers.
        for (PhotoView photo : photoViews) photo.draw(canvas, paint);
        if (magazine != null) canvas.drawBitmap(magazine, null, frameRect(), paint);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (exporting) return;
        if (selectedPhoto() != null) selectedPhoto().drawOutline(canvas, selectionPaint);
        if (getCurrentSticker() != null) canvas.drawRect(getCurrentSticker().getBounds(), selectionPaint);
    }

    private int cellAt(float x, float y) {
        // The first cell that contains the point wins.
        for (int i = 0; i < photoViews.size(); i++) if (photoViews.get(i).contains(x, y)) return i;
        return -1;
    }

    private int stickerAt(float x, float y) {
        // Searches from the top sticker down, so the sticker drawn last is hit first.
        for (int i = stickers.size() - 1; i >= 0; i--) if (stickers.get(i).contains(x, y)) return i;
        return -1;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                touchedSticker = stickerAt(x, y);
                // A sticker under the finger wins, and then no cell is tracked.
                touchedCell = touchedSticker < 0 ? cellAt(x, y) : -1;
                if (photoListener != null) photoListener.onToolDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger strays more than 10 pixels from the down point, the gesture
                // stays a drag. Each step moves by the change since the last event, so with moves
                // to 6 and then 12 pixels, only the last 6 are applied.
                moved |= Math.hypot(x - downX, y - downY) > 10;
                if (moved && touchedSticker >= 0) stickers.get(touchedSticker).move(x - lastX, y - lastY);
                else if (moved && touchedCell >= 0) photoViews.get(touchedCell).move(x - lastX, y - lastY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (photoListener != null) photoListener.onToolUp();
                // A drag ends in released, which only acts on a photo dropped on another cell;
                // anything that didn't move is a tap.
                if (moved) released(x, y);
                else tapped();
                invalidate();
                break;
        }
        // Updated after every event, including the down, so the first drag step is measured from
        // the down point.
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** A photo dragged from its cell onto another one swaps with it, and that cell is selected. */
    private void released(float x, float y) {
        int target = touchedSticker < 0 ? cellAt(x, y) : -1;
        // Nothing changes for a drag that started on a sticker or on empty space, or that ended on
        // its own cell or off the cells.
        if (touchedCell < 0 || target < 0 || target == touchedCell) return;
        PhotoView from = photoViews.get(touchedCell), to = photoViews.get(target);
        Bitmap bitmap = from.getBitmap();
        int photoId = from.getPhotoId();
        boolean modified = from.isModified();
        // setBitmap refits each photo, so both cells lose their moves and zooms; the id and the
        // modified flag travel with the bitmap.
        from.setBitmap(to.getBitmap());
        from.setPhotoId(to.getPhotoId());
        from.setModified(to.isModified());
        to.setBitmap(bitmap);
        to.setPhotoId(photoId);
        to.setModified(modified);
        photoViews.selectedIndex = target;
        if (photoListener == null) return;
        photoListener.onPhotosSwapped(touchedCell, target);
        photoListener.onToolSelected(TOOL_PHOTO);
    }

    private void tapped() {
        if (touchedSticker >= 0) {
            // again means the tapped sticker was already selected, which for a text sticker asks
            // for it to be edited.
            boolean again = touchedSticker == stickers.selectedIndex;
            photoViews.selectedIndex = -1;
            stickers.selectedIndex = touchedSticker;
            if (stickers.get(touchedSticker) instanceof TextSticker) {
                // Without a collage listener, a text sticker is still selected but nobody is told.
                if (collageListener == null) return;
                if (again) collageListener.editStickerAt(touchedSticker);
                else collageListener.onTextStickerSelected(touchedSticker);
            } else if (photoListener != null) {
                photoListener.onToolSelected(TOOL_STICKER);
            }
        } else if (touchedCell >= 0 && touchedCell == photoViews.selectedIndex) {
            photoViews.selectedIndex = -1;
            if (photoListener == null) return;
            photoListener.onSelectionCleared(touchedCell);
            // The tap's photo event follows once the listener's panels are closed, and ends the
            // clearing.
            post(() -> photoListener.onToolSelected(TOOL_PHOTO));
        } else if (touchedCell >= 0) {
            stickers.selectedIndex = -1;
            photoViews.selectedIndex = touchedCell;
            if (photoListener != null) {
                // A cell whose photo id is -1 holds no photo and is reported as an empty cell to
                // fill.
                photoListener.onToolSelected(photoViews.get(touchedCell).getPhotoId() < 0 ? TOOL_EMPTY_CELL : TOOL_PHOTO);
            }
        } else {
            // A tap on nothing clears both selections.
            clearSelection();
            if (photoListener != null) photoListener.onToolSelected(TOOL_NONE);
        }
    }

    /** Frees the photos' and the frame's bitmaps. */
    public void release() {
        for (PhotoView photo : photoViews) {
            // Only the photo and frame bitmaps are recycled here; the stickers are just removed
            // from their list. Afterwards, the view holds no cells until a new layout is set.
            if (photo.getBitmap() != null) photo.getBitmap().recycle();
        }
        if (magazine != null) magazine.recycle();
        photoViews.clear();
        stickers.clear();
    }
}
