/*
 * Wraps tree data for display. A node is either wrapped, holding a TreeParent whose children
 * become leaf nodes when the parent is set, or a leaf holding a single child value. getChildren
 * and isParentExpandable work only on wrapped nodes and throw IllegalStateException on leaves. The
 * expanded field is a plain flag that callers toggle.
 */
package app.tree;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node with TreeParent as parent and an object as child
 */
public class TreeNode< P extends TreeParent<C>, C> {

    public P parent;
    public C value;
    public List<TreeNode<P, C>> children;

    public boolean wrapped;
    public boolean expanded;

    public TreeNode(@NonNull P value) {
        this.parent = value;
        this.wrapped = true;
        this.expanded = false;
        // Children are built once here, so later changes to the parent's list are not seen until
        // setParent is called.
        this.children = buildChildren(value);
    }

    public TreeNode(@NonNull C value) {
        this.value = value;
        this.wrapped = false;
        this.expanded = false;
    }

    public void setParent(@NonNull P value) {
        this.parent = value;
        // Rebuilding replaces every child node, so the expanded flags on the old children are
        // lost.
        this.children = buildChildren(value);
    }

    public P getParent() {
        return this.parent;
    }

    public C getValue() {
        return this.value;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<TreeNode<P, C>> getChildren() {
        if (this.wrapped) {
            return this.children;
        } else {
            throw new IllegalStateException("Parent not wrapped");
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isWrapped() {
        return this.wrapped;
    }

    public boolean isParentExpandable() {
        if (this.wrapped) {
            return this.parent.isExpandable();
        } else {
            throw new IllegalStateException("Parent not wrapped");
        }
    }

    @Override
    public int hashCode() {
        // Equality and hash use only parent and value, not children or the expanded flag. A leaf's
        // hash is just its value's hash, because the null parent contributes 0.
        int result = parent != null ? parent.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TreeNode.class != o.getClass()) return false;

        TreeNode treeNode = (TreeNode) o;

        if (parent != null ? !parent.equals(treeNode.parent) : treeNode.parent != null) return false;
        return value != null ? value.equals(treeNode.value) : treeNode.value == null;
    }

    private List<TreeNode<P, C>> buildChildren(P parent) {

        List<TreeNode<P, C>> wrappedChildren = new ArrayList<>();
        for (Object child : parent.getChildren()) {
            // child is typed Object, so the raw constructor call resolves to the child-value
            // constructor. Every child therefore becomes a leaf, even one that is itself a
            // TreeParent.
            wrappedChildren.add(new TreeNode(child));
        }
        return wrappedChildren;
    }

}
