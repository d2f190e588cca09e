package app.tree;

import java.util.List;

/**
 * Implementation of TreeParent model for parents with a list of childs
 */
public class ListTreeParent<C> implements TreeParent<C> {

    public List<C> items;

    public ListTreeParent(List<C> items) {
        // The list is kept, not copied; later changes show up only when a TreeNode rebuilds its
        // children.
        this.items = items;
    }

    @Override
    public List<C> getChildren() {
        return this.items;
    }

    public void setItems(List<C> items) {
        this.items = items;
    }

    @Override
    public boolean isExpandable() {
        // Lists never report themselves as expandable.
        return false;
    }
}
