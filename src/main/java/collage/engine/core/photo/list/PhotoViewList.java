/*
 * Adds a selection index to a plain list of cells; CollageView sets the index directly and checks
 * its range before use.
 */
package collage.engine.core.photo.list;

import collage.engine.core.photo.view.PhotoView;

import java.util.ArrayList;

/**
 * The photo cells of a collage, in cell order, and which of them is selected (-1 for none).
 */
public class PhotoViewList extends ArrayList<PhotoView> {
    public int selectedIndex = -1;

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
