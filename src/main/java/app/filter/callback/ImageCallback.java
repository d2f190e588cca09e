package app.filter.callback;

/** Told when the loader has rendered a filter. */
public interface ImageCallback extends BitmapCallback {
}
