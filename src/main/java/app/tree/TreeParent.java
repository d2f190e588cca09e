package app.tree;

import java.util.List;

/**
 * Parent whose children are wrapped by a TreeNode
 */
public interface TreeParent< C>  {

    /**
     * The order of this list becomes the order of the wrapped child nodes.
     */
    List<C> getChildren();

    boolean isExpandable();
}
