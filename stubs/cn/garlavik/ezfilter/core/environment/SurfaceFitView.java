package cn.garlavik.ezfilter.core.environment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for EZFilter's GL preview view (see EZFilter): it shows the input picture, fitted.
 */
public class SurfaceFitView extends ImageView {
    public SurfaceFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setScaleType(FitViewHelper.ScaleType type) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setRenderMode(int mode) {
    }
}
