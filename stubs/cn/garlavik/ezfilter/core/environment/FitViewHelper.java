package cn.garlavik.ezfilter.core.environment;

/** Stand-in for EZFilter's fit modes (see EZFilter). */
public class FitViewHelper {
    public enum ScaleType {FIT_CENTER}
}
