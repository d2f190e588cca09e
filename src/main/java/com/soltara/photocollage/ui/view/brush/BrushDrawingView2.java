/*
 * Holds the free-hand strokes painted on this view as a stack of path and paint pairs, and draws
 * them in order inside an offscreen layer. A touch-down starts a stroke and puts it on the drawn
 * stack right away, moves extend it, and touch-up ends it. Undo and redo move strokes between the
 * drawn and redo stacks, and a new stroke empties the redo stack. The listener hears when a stroke
 * starts and ends and when the history changes; subclasses can take over the paint and those
 * notices.
 */
package com.soltara.photocollage.ui.view.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.blur.brush.BrushStateListener;

import java.util.Stack;

/**
 * A transparent view to paint free-hand strokes on, over a picture: each stroke keeps the colour,
 * opacity and size it was drawn with, the eraser clears what is under it, and strokes can be
 * undone and redone. Only the strokes are drawn, so its drawing cache can go over the picture.
 */
public class BrushDrawingView2 extends View {
    /** A stroke and the paint it was drawn with. */
    public static class LinePath {
        public final Path path = new Path();
        public final Paint paint;

        LinePath(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * Drawn bottom to top in onDraw, so later strokes cover earlier ones. The stroke in progress
     * is already on top while the finger moves.
     */
    private final Stack<LinePath> drawnPaths = new Stack<>();
    /**
     * Filled only by undo. It is emptied on every new touch-down, so after a fresh stroke the
     * undone strokes are gone for good.
     */
    private final Stack<LinePath> redoPaths = new Stack<>();
    private float brushSize = 25f;
    private float eraserSize = 50f;
    private int opacity = 255;
    private int color = Color.BLACK;
    private boolean drawingMode;
    private boolean eraser;
    private LinePath currentPath;
    private float lastX, lastY;
    private BrushStateListener listener;

    public BrushDrawingView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setBrushEraserSize(float size) {
        eraserSize = size;
    }

    /** Alpha of the next strokes, 0 to 255. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setBrushColor(int color) {
        this.color = color;
    }

    /** Whether touches paint; turning it on leaves the eraser. */
    public void setBrushDrawingMode(boolean on) {
        drawingMode = on;
        eraser = false;
    }

    public void enableEraser() {
        drawingMode = true;
        eraser = true;
    }

    public void setBrushViewChangeListener(BrushStateListener listener) {
        this.listener = listener;
    }

    public Stack<LinePath> getListDrawnPaths() {
        return drawnPaths;
    }

    public Stack<LinePath> getListRedoPaths() {
        return redoPaths;
    }

    /** The paint of a new stroke, from the current settings. */
    protected Paint createStrokePaint(boolean eraser) {
        // A new Paint is made for each stroke, so changing the size, colour or opacity later
        // leaves strokes already drawn as they were.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        if (eraser) {
            paint.setStrokeWidth(eraserSize);
            // No colour is set. CLEAR wipes whatever the earlier strokes left inside the layer
            // along the eraser's path.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setStrokeWidth(brushSize);
            paint.setColor(color);
            // This comes after setColor because setColor also sets alpha, which would otherwise
            // replace the opacity.
            paint.setAlpha(opacity);
        }
        return paint;
    }

    public boolean undo() {
        // Returns false and leaves both stacks and the listener untouched when there is nothing to
        // undo.
        if (drawnPaths.empty()) return false;
        redoPaths.push(drawnPaths.pop());
        invalidate();
        onHistoryChanged(false);
        return true;
    }

    public boolean redo() {
        if (redoPaths.empty()) return false;
        drawnPaths.push(redoPaths.pop());
        invalidate();
        onHistoryChanged(true);
        return true;
    }

    public void clearAll() {
        // The listener is not told about this.
        drawnPaths.clear();
        redoPaths.clear();
        invalidate();
    }

    /** A stroke came back (drawn or redone) when added is set, else one was undone. */
    protected void onHistoryChanged(boolean added) {
        if (listener == null) return;
        if (added) listener.onPathAdded(this);
        else listener.onPathRemoved(this);
    }

    protected void onStrokeFinished() {
        if (listener != null) {
            listener.onStrokeEnd();
            // A finished stroke is reported as both a stroke end and an added path.
            listener.onPathAdded(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while drawing is off leaves the touch to the views beneath.
        if (!drawingMode) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new LinePath(createStrokePaint(eraser));
                currentPath.path.moveTo(x, y);
                drawnPaths.push(currentPath);
                redoPaths.clear();
                if (listener != null) listener.onStrokeStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line by curving through the previous point to the midpoint of the
                // two points. For example, from (0,0) to (10,4) the control point is (0,0) and the
                // curve ends at (5,2).
                currentPath.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Closes the stroke at the exact lift point, since each curve only reached a
                // midpoint.
                currentPath.path.lineTo(x, y);
                onStrokeFinished();
                break;
        }
        // Stored after every action, so the first move curves from the touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing inside a layer lets eraser strokes clear only earlier strokes, not whatever lies
        // behind the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (LinePath linePath : drawnPaths) canvas.drawPath(linePath.path, linePath.paint);
        canvas.restoreToCount(layer);
    }
}
