/*
 * Builds ShapeItem lists of frame and mask asset paths for seven numbered shape categories, with
 * each category's size held in the SHAPE_COUNT constants. A frame and its mask share the same
 * number, so both folders of a category are expected to hold files 1 through its count.
 */
package app.files;

import app.pip.model.ShapeItem;

import java.util.ArrayList;
import java.util.List;

public class ShapeAssets {

    public static final String FEATURED_CATEGORY   = "Featured";
    public static final String BASIC_CATEGORY      = "Basic";
    public static final String ALPHABET_CATEGORY   = "Alphabet";
    public static final String NUMBER_CATEGORY     = "Number";
    public static final String ANIMAL_CATEGORY     = "Animal";
    public static final String FLOWER_CATEGORY     = "Flower";
    public static final String FRUIT_CATEGORY      = "Fruit";

    /**
     * Indices 0 to 6 select SHAPE_COUNT_0 to SHAPE_COUNT_6 in the switch in getShapeList, for 122
     * shapes in all.
     */
    public static final int SHAPE_COUNT_0 = 13;
    public static final int SHAPE_COUNT_1 = 17;
    public static final int SHAPE_COUNT_2 = 25;
    public static final int SHAPE_COUNT_3 = 10;
    public static final int SHAPE_COUNT_4 = 22;
    public static final int SHAPE_COUNT_5 = 15;
    public static final int SHAPE_COUNT_6 = 20;

    // -------------------------------------------------------------------------

    /** Returns the first shape item of category 0. */
    public static ShapeItem getDefaultShape() {
        // These are the same paths as the first item of getShapeList(0), built without creating
        // the whole list.
        String framePath = "shape/0/frame/" + "1.png";
        String maskPath  = "shape/0/mask/" + "1.png";
        return new ShapeItem(framePath, maskPath);
    }

    /**
     * Returns all shape items for the given category.
     * Paths follow the pattern {@code shape/<category>/frame/<n>.png} and
     * {@code shape/<category>/mask/<n>.png}.
     *
     * @param category Zero-based category index (0 … 6); other values give an empty list.
     */
    public static List<ShapeItem> getShapeList(int category) {
        List<ShapeItem> shapes = new ArrayList<>();
        String basePath = "shape/" + category;

        // A category outside the switch keeps this 0, so the loop below never runs.
        int count = 0;
        switch (category) {
            case 0: count = SHAPE_COUNT_0; break;
            case 1: count = SHAPE_COUNT_1; break;
            case 2: count = SHAPE_COUNT_2; break;
            case 3: count = SHAPE_COUNT_3; break;
            case 4: count = SHAPE_COUNT_4; break;
            case 5: count = SHAPE_COUNT_5; break;
            case 6: count = SHAPE_COUNT_6; break;
            default: break;
        }

        shapes.clear();
        // Numbering starts at 1 and includes count: category 3 yields 10 items, from
        // shape/3/frame/1.png with shape/3/mask/1.png up to shape/3/frame/10.png with its mask.
        for (int i = 1; i <= count; i++) {
            String fileName = i + ".png";
            String framePath = basePath + "/frame/" + fileName;
            String maskPath  = basePath + "/mask/" + fileName;
            shapes.add(new ShapeItem(framePath, maskPath));
        }
        return shapes;
    }
}
