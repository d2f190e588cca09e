/*
 * Chains its filters: each one added goes both into its own list and into a wrapped GPUImage
 * filter group, which draws them in the order added. getFilters returns the live list, so a filter
 * added to that list directly never reaches the group.
 */
package app.photo.gpu.filter.base;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Filters applied one after the other.
 */
public class FilterGroup extends ImageFilter {
    private final List<ImageFilter> filters = new ArrayList<>();

    public FilterGroup(List<ImageFilter> filters) {
        super(new GPUImageFilterGroup());
        for (ImageFilter imageFilter : filters) addFilter(imageFilter);
    }

    public void addFilter(ImageFilter imageFilter) {
        filters.add(imageFilter);
        ((GPUImageFilterGroup) filter).addFilter(imageFilter);
    }

    public List<ImageFilter> getFilters() {
        return filters;
    }
}
