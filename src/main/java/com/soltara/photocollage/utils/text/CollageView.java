/*
 * Keeps the items in a list drawn over the child views, with the last item on top. Touches select
 * the top item under the finger. Then one finger drags it and two fingers scale it by the change
 * in distance and rotate it by the change in angle. Selection changes go through select, which
 * tells the old and new items' listeners only when the selection really changes. The cross handle
 * on the selected item removes it.
 */
package com.soltara.photocollage.utils.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.photo.core.utils.item.TextItem;

import java.util.ArrayList;

/**
 * The overlay over an edited picture: it holds the stickers and texts laid over it, draws them,
 * and lets the fingers select one, drag it, pinch it to scale and rotate, tap it again, or remove
 * it with the cross at its top-right corner. Each item's listener hears what happens to it.
 * The picture it lies over may be its child, so that the overlay wraps it.
 */
public class CollageView extends FrameLayout {
    /**
     * Half the side of the square hit area around the selected item's top-right corner. The drawn
     * cross is HANDLE wide.
     */
    private static final float HANDLE = 24f;
    private final ArrayList<TextItem> items = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextItem currentItem;
    private float lastX, lastY, lastSpan, lastAngle;
    private boolean moved;
    private boolean wasSelected;

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
    }

    /**
     * Adds an item, selected, in the middle of the overlay, scaled down to at most half of its
     * width (the overlay is height tall).
     */
    public void addItem(TextItem item, int height) {
        // Before layout the width is 0, so the bitmap's own size is used and the item is not
        // scaled down.
        float width = getWidth() > 0 ? getWidth() : item.getBitmap().getWidth();
        float tall = height > 0 ? height : item.getBitmap().getHeight();
        // Items are only ever shrunk. For example, an 800-pixel bitmap in a 1080-wide overlay gets
        // scale 0.675 and x offset (1080 - 540) / 2 = 270, while a 400-pixel bitmap keeps scale 1.
        float scale = Math.min(1f, width / 2f / item.getBitmap().getWidth());
        item.getMatrix().setScale(scale, scale);
        item.getMatrix().postTranslate((width - item.getBitmap().getWidth() * scale) / 2f,
                (tall - item.getBitmap().getHeight() * scale) / 2f);
        // Added last, so it is drawn on top and hit first.
        items.add(item);
        select(item);
    }

    public TextItem getCurrentItem() {
        return currentItem;
    }

    /** The live list, front item last. */
    public ArrayList<TextItem> getListItem() {
        return items;
    }

    public void clearSelection() {
        select(null);
    }

    private void select(TextItem item) {
        TextItem previous = currentItem;
        currentItem = item;
        // Selecting the item that is already current calls neither listener.
        if (previous != null && previous != item && previous.getListener() != null) {
            previous.getListener().onItemDeselected(previous);
        }
        if (item != null && item != previous && item.getListener() != null) {
            item.getListener().onItemSelected(item);
        }
        invalidate();
    }

    public void removeItem(TextItem item) {
        items.remove(item);
        // The selection is dropped without onItemDeselected; only onItemRemoved is called.
        if (currentItem == item) currentItem = null;
        if (item.getListener() != null) item.getListener().onItemRemoved(item);
        invalidate();
    }

    private TextItem itemAt(float x, float y) {
        // Searches from the top item down, so the item drawn over the others wins a touch.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) return items.get(i);
        }
        return null;
    }

    private boolean onRemoveHandle(float x, float y) {
        if (currentItem == null) return false;
        RectF bounds = currentItem.getBounds();
        // Only the selected item has an active handle. The hit area is a square 2 × HANDLE wide,
        // centred on its top-right corner.
        return Math.abs(x - bounds.right) <= HANDLE && Math.abs(y - bounds.top) <= HANDLE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Checked before the hit test, so the cross removes the selected item even when
                // another item lies under it.
                if (onRemoveHandle(x, y)) {
                    removeItem(currentItem);
                    return true;
                }
                TextItem touched = itemAt(x, y);
                // True only when the finger lands on the item that was already selected. That is
                // the condition for a click on lift.
                wasSelected = touched != null && touched == currentItem;
                // A touch on empty space deselects.
                select(touched);
                if (touched != null && touched.getListener() != null) {
                    touched.getListener().onItemTouched(touched, wasSelected);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the starting distance and angle when the second finger lands, so the first
                // two-finger move does not jump.
                lastSpan = span(event);
                lastAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentItem == null) break;
                if (event.getPointerCount() > 1) {
                    float span = span(event), angle = angle(event);
                    // Skipped when the fingers started at the same spot, since dividing by a zero
                    // span would fail. For example, a span going from 50 to 100 doubles the item.
                    if (lastSpan > 0) currentItem.scale(span / lastSpan);
                    currentItem.rotate(angle - lastAngle);
                    lastSpan = span;
                    lastAngle = angle;
                } else {
                    // Moves the item by the finger's change since the last event.
                    currentItem.getMatrix().postTranslate(x - lastX, y - lastY);
                }
                moved = true;
                if (currentItem.getListener() != null) currentItem.getListener().onItemMoved(currentItem);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A click needs a touch on the already selected item and no move in between.
                if (!moved && wasSelected && currentItem != null && currentItem.getListener() != null) {
                    currentItem.getListener().onItemClicked(currentItem);
                }
                break;
        }
        // Stored after every event, so drags measure from the latest point.
        lastX = x;
        lastY = y;
        return true;
    }

    private static float span(MotionEvent event) {
        // Distance between the first two pointers. For example, (0,0) and (30,40) give 50.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float angle(MotionEvent event) {
        // Angle in degrees of the line from the first pointer to the second.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Items are drawn after the children, so they lie over the picture. The selection frame
        // and cross are drawn over all items.
        for (TextItem item : items) item.draw(canvas);
        if (currentItem != null) {
            RectF bounds = currentItem.getBounds();
            canvas.drawRect(bounds, framePaint);
            canvas.drawLine(bounds.right - HANDLE / 2, bounds.top - HANDLE / 2, bounds.right + HANDLE / 2, bounds.top + HANDLE / 2, framePaint);
            canvas.drawLine(bounds.right - HANDLE / 2, bounds.top + HANDLE / 2, bounds.right + HANDLE / 2, bounds.top - HANDLE / 2, framePaint);
        }
    }
}
