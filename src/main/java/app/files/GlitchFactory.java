/*
 * Assembles the glitch filter catalog. createFilterList creates one fresh object per filter class
 * in a fixed order, and createGlitchItems pairs each position with a preview image path under
 * glitch/. The pairing depends on the list order and GLITCH_COUNT agreeing, so adding, removing or
 * reordering a filter needs matching changes to the count and to the numbered images.
 */
package app.files;

import glfilter.base.Asset;

import app.filter.GlitchFilter1;
import app.filter.GlitchFilter2;
import app.filter.GlitchFilter3;
import app.filter.GlitchFilter4;
import app.filter.GlitchFilter5;
import app.filter.GlitchFilter6;
import app.filter.GlitchFilter7;
import app.filter.GlitchFilter8;
import app.filter.GlitchFilter9;
import app.filter.WaveFilter;
import app.filter.GlitchFilter11;
import app.filter.GlitchFilter12;
import app.filter.GlitchFilter13;
import app.filter.GlitchFilter14;
import app.filter.GlitchFilter15;
import app.filter.GlitchFilter16;
import app.filter.GlitchFilter17;
import app.filter.GlitchFilter18;

import app.pip.model.LabelItem;

import java.util.ArrayList;
import java.util.List;

public class GlitchFactory {

    public static final String GLITCH_FOLDER      = "glitch/";
    /**
     * Must not exceed the list size, or filters.get throws IndexOutOfBoundsException; a smaller
     * value drops the trailing filters without any error.
     */
    public static final int    GLITCH_COUNT       = 18;
    public static final String IMAGE_EXTENSION    = ".jpg";

    // -------------------------------------------------------------------------

    /**
     * Builds and returns the ordered list of all 18 glitch filters.
     */
    public static List<Asset> createFilterList() {
        List<Asset> filters = new ArrayList<>();
        filters.add(new GlitchFilter1());
        filters.add(new GlitchFilter2());
        filters.add(new GlitchFilter3());
        filters.add(new GlitchFilter4());
        filters.add(new GlitchFilter5());
        filters.add(new GlitchFilter6());
        filters.add(new GlitchFilter7());
        filters.add(new GlitchFilter8());
        filters.add(new GlitchFilter9());
        // Sits at index 9, so its preview image is glitch/9.jpg.
        filters.add(new WaveFilter());
        filters.add(new GlitchFilter11());
        filters.add(new GlitchFilter12());
        filters.add(new GlitchFilter13());
        filters.add(new GlitchFilter14());
        filters.add(new GlitchFilter15());
        filters.add(new GlitchFilter16());
        filters.add(new GlitchFilter17());
        filters.add(new GlitchFilter18());
        return filters;
    }

    /**
     * Returns a list of items, each pairing an asset path with its filter.
     */
    public static List<LabelItem> createGlitchItems() {
        List<Asset> filters = createFilterList();
        List<LabelItem> labels = new ArrayList<>();

        for (int i = 0; i < GLITCH_COUNT; i++) {
            // Image numbers start at 0 while class numbers start at 1: index 0 gives
            // "glitch/0.jpg" paired with GlitchFilter1, and index 17 gives "glitch/17.jpg" with
            // GlitchFilter18.
            String assetPath = GLITCH_FOLDER + i + IMAGE_EXTENSION;
            Asset filter = filters.get(i);
            labels.add(new LabelItem(assetPath, filter));
        }
        return labels;
    }
}
