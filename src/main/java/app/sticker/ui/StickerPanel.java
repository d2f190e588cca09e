/*
 * Declares only the Reloadable callback that the sticker panel's pages implement.
 */
package app.sticker.ui;

/** The sticker panel's pages. */
public interface StickerPanel {
    /** A page that can load its stickers again. */
    interface Reloadable {
        void onReload();
    }
}
