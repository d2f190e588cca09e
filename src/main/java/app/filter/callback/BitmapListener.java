package app.filter.callback;

/** Told when a filter preview is ready. */
public interface BitmapListener extends BitmapCallback {
}
