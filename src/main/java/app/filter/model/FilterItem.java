/*
 * Wraps one BitmapRequest so a filter section can list it as a child; the request is fixed at
 * construction.
 */
package app.filter.model;

import app.filter.loader.BitmapRequest;

/** One filter of a section. */
public class FilterItem {
    private final BitmapRequest request;

    public FilterItem(BitmapRequest request) {
        this.request = request;
    }

    public BitmapRequest getRequest() {
        return request;
    }
}
