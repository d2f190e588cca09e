/*
 * Callbacks that a brush drawing view uses to report stroke changes; each add or remove names the
 * view that changed.
 */
package app.blur.brush;

import com.soltara.photocollage.ui.view.brush.BrushDrawingView2;

/**
 * What a brush view tells its host: a stroke was added (drawn or redone) or removed (undone), and
 * when a stroke starts and ends.
 */
public interface BrushStateListener {
    void onPathRemoved(BrushDrawingView2 view);

    void onPathAdded(BrushDrawingView2 view);

    void onStrokeStart();

    void onStrokeEnd();
}
