/*
 * Lists the notifications sent to a host when an edit-menu tool or action is picked.
 */
package app.eraser;

public interface EditMenuCallback {
    void onEraserSelected();
    void onAutoSelected();
    void onLassoSelected();
    void onRestoreSelected();
    void onZoomSelected();
    void onPortraitSelected();
    void onResetSelected();
}
