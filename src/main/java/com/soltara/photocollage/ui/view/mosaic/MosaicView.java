/*
 * Reuses the brush view's strokes, undo and redo, and drawing inside a layer. Painting strokes get
 * the current tiled pattern as their shader, and ERASE switches to the base view's clearing
 * eraser. The base listener's added and removed notices are replaced by this view's
 * HistoryListener.
 */
package com.soltara.photocollage.ui.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import app.blur.view.mosaic.MosaicMode;

import com.soltara.photocollage.ui.view.brush.BrushDrawingView2;

/**
 * A brush view that paints with a tiled pattern: each stroke is filled with the pattern set when
 * it was drawn (a copy, so the caller may recycle its bitmap). ERASE clears strokes.
 */
public class MosaicView extends BrushDrawingView2 {
    public interface HistoryListener {
        void onDrawFinished();

        void onHistoryChanged();
    }

    private BitmapShader shader;
    private HistoryListener historyListener;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Drawing is on from the start, so touches paint before any mode is chosen.
        setBrushDrawingMode(true);
    }

    public void setBitmapShader(Bitmap pattern) {
        // The copy is fixed when this is called. Strokes drawn later keep this shader even if a
        // new pattern is set, and REPEAT tiles the pattern across the whole view.
        shader = new BitmapShader(pattern.copy(Bitmap.Config.ARGB_8888, false), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    public void setSize(float size) {
        setBrushSize(size);
        // One size serves both painting and erasing.
        setBrushEraserSize(size);
    }

    public void setMode(MosaicMode mode) {
        if (mode == MosaicMode.ERASE) enableEraser();
        else setBrushDrawingMode(true);
    }

    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
    }

    public boolean isUndoEmpty() {
        return getListDrawnPaths().empty();
    }

    public boolean isRedoEmpty() {
        return getListRedoPaths().empty();
    }

    @Override
    protected Paint createStrokePaint(boolean eraser) {
        Paint paint = super.createStrokePaint(eraser);
        // The shader replaces the colour but keeps the opacity alpha. Before any pattern is set,
        // the shader is null and strokes fall back to the plain brush colour.
        if (!eraser) paint.setShader(shader);
        return paint;
    }

    @Override
    protected void onHistoryChanged(boolean added) {
        // The base listener's onPathAdded and onPathRemoved calls are skipped.
        if (historyListener != null) historyListener.onHistoryChanged();
    }

    @Override
    protected void onStrokeFinished() {
        // Replaces the base onStrokeEnd and onPathAdded calls. The base listener's onStrokeStart
        // on touch-down still fires if one is set.
        if (historyListener != null) historyListener.onDrawFinished();
    }
}
