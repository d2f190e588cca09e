/*
 * Defines four fixed groups of five GPUImage filters and builds a BitmapRequest that pairs a group
 * and position with a newly made filter. A factory instance holds one group id, so create takes
 * only the position, while the static createFilter needs no instance. Callers size their loops by
 * GROUP_SIZES, whose entries must stay in step with the cases in createFilter.
 */
package app.filter.loader;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;

/**
 * The filter set: groups of GPUImage filters, and a request for the filter at a position of one
 * group.
 */
public class FilterRequestFactory {
    /**
     * The index of a name is the group id that createFilter switches on, so Basic is 0 and Art is
     * 3.
     */
    public static final List<String> GROUP_NAMES = Arrays.asList("Basic", "Color", "Light", "Art");
    /**
     * Filters per group, indexed by group id. Each count must not exceed the cases createFilter
     * has for that group, and positions must stay below 10 to keep the switch keys apart.
     */
    public static final int[] GROUP_SIZES = {5, 5, 5, 5};

    public final Context context;
    public final int groupId;
    public final String tag;

    public FilterRequestFactory(Context context, int groupId, String tag) {
        this.context = context;
        this.groupId = groupId;
        this.tag = tag;
    }

    /**
     * The request carries group and position along with the filter, so the same pair can later
     * rebuild a filter with the same settings, as the filter screen does for Apply.
     */
    public BitmapRequest create(int position) {
        return new BitmapRequest(groupId, position, createFilter(groupId, position));
    }

    /** A new filter each time: a filter can draw for one picture at a time. */
    public static GPUImageFilter createFilter(int groupId, int position) {
        // Group and position fold into one key, tens for the group and units for the position:
        // group 2, position 3 gives 23, the gamma filter at 1.6.
        switch (groupId * 10 + position) {
            case 1: return new GPUImageGrayscaleFilter();
            case 2: return new GPUImageSepiaToneFilter();
            case 3: return new GPUImageColorInvertFilter();
            case 4: return new GPUImagePosterizeFilter(6);
            case 10: return new GPUImageSaturationFilter(1.6f);
            case 11: return new GPUImageSaturationFilter(0.5f);
            case 12: return new GPUImageVibranceFilter(1.2f);
            case 13: return new GPUImageMonochromeFilter();
            case 14: return new GPUImageRGBFilter(1.2f, 1f, 0.85f);
            case 20: return new GPUImageBrightnessFilter(0.15f);
            case 21: return new GPUImageBrightnessFilter(-0.15f);
            case 22: return new GPUImageContrastFilter(1.5f);
            case 23: return new GPUImageGammaFilter(1.6f);
            case 24: return new GPUImageExposureFilter(0.6f);
            case 30: return new GPUImageSketchFilter();
            case 31: return new GPUImageToonFilter();
            case 32: return new GPUImageCrosshatchFilter();
            case 33: return new GPUImageHalftoneFilter();
            case 34: return new GPUImagePixelationFilter();
            // Any key without a case, including 0 (group 0, position 0), gets the plain
            // GPUImageFilter, which draws the picture unchanged.
            default: return new GPUImageFilter();
        }
    }
}
