package cn.garlavik.ezfilter.core;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for EZFilter's render pipeline (see EZFilter): the filters of a picture, which can be
 * swapped, and the output, which is the picture unfiltered, handed over on a worker thread as the
 * GL thread would.
 */
public class RenderPipeline {
    public interface BitmapOutput {
        void bitmapOutput(Bitmap bitmap);
    }

    private final Bitmap input;
    private final List<FilterRender> filters;

    public RenderPipeline(Bitmap input, List<FilterRender> filters) {
        this.input = input;
        this.filters = filters;
    }

    /** New filters go before the last one, which writes the output. */
    public void addFilterRender(FilterRender filter) {
        filters.add(Math.max(0, filters.size() - 1), filter);
    }

    public void removeFilterRender(FilterRender filter) {
        filters.remove(filter);
    }

    public void output(BitmapOutput output, boolean withFilter) {
        new Thread(() -> output.bitmapOutput(input.copy(Bitmap.Config.ARGB_8888, false))).start();
    }
}
