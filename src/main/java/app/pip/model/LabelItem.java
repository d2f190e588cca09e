package app.pip.model;

import glfilter.base.Asset;

/**
 * Pairs a thumbnail asset path with its filter Asset; nothing checks either one for null.
 */
public class LabelItem {

    public String text;
    public Asset filter;

    public LabelItem(String text, Asset filter) {
        this.text = text;
        this.filter = filter;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public Asset getFilter() {
        return filter;
    }

    public void setFilter(Asset filter) {
        this.filter = filter;
    }
}
