/*
 * Owns one DotCircleDrawable sized to the view and ties its animation to visibility: it starts
 * when the view is shown and stops when it is hidden or detached. Registering the view as the
 * drawable's callback, together with verifyDrawable, lets the drawable's invalidations redraw this
 * view.
 */
package com.soltara.gallery.custom.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.ui.progress.drawable.DotCircleDrawable;
import app.ui.progress.drawable.SpinnerDrawable;

/**
 * Loading spinner: draws a SpinnerDrawable over its whole size and runs it while it is shown.
 */
public class AVLoadingIndicatorView extends View {
    public final SpinnerDrawable indicator = new DotCircleDrawable();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator.setColor(0xFF8E5CF5);
        indicator.setCallback(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds follow every size change, so the drawable always fills the view.
        indicator.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown checks this view and all its ancestors, so hiding a parent also stops the
        // animation.
        if (isShown()) indicator.start();
        else indicator.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops before detaching so the animation does not keep running for a view that is no
        // longer in a window.
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        indicator.draw(canvas);
    }
}
