package cn.garlavik.ezfilter;

import android.graphics.Bitmap;

import cn.garlavik.ezfilter.core.FilterRender;
import cn.garlavik.ezfilter.core.RenderPipeline;
import cn.garlavik.ezfilter.core.environment.SurfaceFitView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EZFilter, a GL renderer that is not served and would not render here (OpenGL ES
 * does not run under Robolectric). It keeps the members the app calls: a picture goes in with its
 * filters, the view shows the picture, and the output is the picture unfiltered. The filters
 * themselves (shaders and their parameters) are the app's own.
 */
public class EZFilter {
    public static BitmapBuilder input(Bitmap bitmap) {
        return new BitmapBuilder(bitmap);
    }

    public static class BitmapBuilder {
        private final Bitmap bitmap;
        private final List<FilterRender> filters = new ArrayList<>();

        BitmapBuilder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public BitmapBuilder addFilter(FilterRender filter) {
            filters.add(filter);
            return this;
        }

        /** Recording the rendered frames to a file is left out: there are none. */
        public BitmapBuilder enableRecord(String outputPath, boolean recordVideo, boolean recordAudio) {
            return this;
        }

        public RenderPipeline into(SurfaceFitView view) {
            view.setImageBitmap(bitmap);
            return new RenderPipeline(bitmap, filters);
        }
    }
}
