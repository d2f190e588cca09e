/*
 * A tree parent holding a group's filter items and the asset path of its header picture; the list
 * is stored as given.
 */
package app.filter.model;

import app.tree.TreeParent;

import java.util.List;

/** A group of filters, with the asset image of its header. */
public class FilterSection implements TreeParent<FilterItem> {
    private final String assetPath;
    private final List<FilterItem> items;

    public FilterSection(String assetPath, List<FilterItem> items) {
        this.assetPath = assetPath;
        this.items = items;
    }

    public String getAssetPath() {
        return assetPath;
    }

    @Override
    public List<FilterItem> getChildren() {
        return items;
    }

    @Override
    public boolean isExpandable() {
        // Every section reports itself expandable, however many items it holds.
        return true;
    }
}
