/*
 * Base for animated spinner drawables: subclasses supply the animators and the per-frame drawing,
 * and this class runs them. Animators are created lazily on the first start(), and the update
 * listeners a subclass registers through putAnimatorListener are attached only when start() runs
 * them. stop() detaches the listeners and ends the animators; a later start() finds them not
 * started and attaches the stored listeners again. The bounds given by the framework are copied
 * into bounds and give the width and height that subclasses draw with.
 */
package app.ui.progress.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class SpinnerDrawable extends Drawable implements Animatable {
    /**
     * Empty shared rectangle used until the first bounds change, so width and height read 0 before
     * then.
     */
    public static final Rect DEFAULT_BOUNDS = new Rect();
    public ArrayList<ValueAnimator> animators;
    public boolean initialized;
    public Rect bounds = DEFAULT_BOUNDS;
    public Paint paint = new Paint();
    public HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> listeners = new HashMap<>();
    /**
     * Stored and returned, but draw does not apply it to the paint.
     */
    public int alpha = 255;

    public abstract ArrayList<ValueAnimator> createAnimators();

    public abstract void drawContent(Canvas canvas, Paint paint);

    public SpinnerDrawable() {
        // -1 is opaque white; setColor replaces it.
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
    }

    public void setColor(int color) {
        this.paint.setColor(color);
    }

    public int getCenterX() {
        return this.bounds.centerX();
    }

    public int getCenterY() {
        return this.bounds.centerY();
    }

    public float getExactCenterX() {
        return this.bounds.exactCenterX();
    }

    public float getExactCenterY() {
        return this.bounds.exactCenterY();
    }

    public int getColor() {
        return this.paint.getColor();
    }

    public Rect getBoundsRect() {
        return this.bounds;
    }

    public void putAnimatorListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        this.listeners.put(animator, listener);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        applyBounds(bounds);
    }

    public void applyBounds(Rect bounds) {
        setBoundsRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setBoundsRect(int left, int top, int right, int bottom) {
        // A new Rect is made so later edits to the framework's rectangle do not change the stored
        // bounds.
        this.bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        drawContent(canvas, this.paint);
    }

    @Override
    public int getOpacity() {
        // -1 is PixelFormat.TRANSLUCENT.
        return -1;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    public int getHeight() {
        return this.bounds.height();
    }

    public int getWidth() {
        return this.bounds.width();
    }

    @Override
    public boolean isRunning() {
        // Only the first animator is checked; start() starts them all together, so it stands for
        // the set. Before the first start() there are none, so nothing runs.
        if (this.animators == null) return false;
        Iterator<ValueAnimator> it = this.animators.iterator();
        if (it.hasNext()) {
            ValueAnimator animator = it.next();
            return animator.isRunning();
        }
        return false;
    }

    @Override
    public void start() {
        ensureAnimators();
        // Only the first animator is checked, so a second start() while running does nothing.
        if (this.animators == null || hasStartedAnimators()) {
            return;
        }
        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    private void ensureAnimators() {
        if (!this.initialized) {
            // createAnimators runs once per drawable; its listeners must be registered here,
            // before startAnimators reads the map.
            this.animators = createAnimators();
            this.initialized = true;
        }
    }

    private boolean hasStartedAnimators() {
        Iterator<ValueAnimator> it = this.animators.iterator();
        if (it.hasNext()) {
            ValueAnimator animator = it.next();
            return animator.isStarted();
        }
        return false;
    }

    private void startAnimators() {
        for (int i = 0; i < this.animators.size(); i++) {
            ValueAnimator animator = this.animators.get(i);
            // An animator with no registered listener still starts but redraws nothing.
            ValueAnimator.AnimatorUpdateListener listener = this.listeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
    }

    private void stopAnimators() {
        if (this.animators != null) {
            Iterator<ValueAnimator> it = this.animators.iterator();
            while (it.hasNext()) {
                ValueAnimator animator = it.next();
                if (animator != null && animator.isStarted()) {
                    // Listeners are removed first so end() setting the final value does not
                    // trigger another redraw.
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    public void redraw() {
        invalidateSelf();
    }
}
