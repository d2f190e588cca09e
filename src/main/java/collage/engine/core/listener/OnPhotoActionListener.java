/*
 * Callbacks from a CollageView's touch handling, for its photo cells and its tools.
 */
package collage.engine.core.listener;

/**
 * What a CollageView reports about its photo cells and the tools it offers: a tap selects a tool
 * by id (290 a photo cell, 306 an empty cell to fill, 258 a sticker, -1 nothing), a second tap on
 * the selected cell clears it (and a 290 follows), and a cell dragged onto another swaps the two.
 */
public interface OnPhotoActionListener {
    void onToolSelected(int toolId);

    void onSelectionCleared(int index);

    void onPhotosSwapped(int fromIndex, int toIndex);

    /**
     * Called on every touch down, as onToolUp is on every release, before the view decides between
     * a tap and a drag.
     */
    void onToolDown();

    void onToolUp();
}
