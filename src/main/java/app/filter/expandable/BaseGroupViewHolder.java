/*
 * A group row whose click listener expands or collapses it. The holder flips its own flag, calls
 * the onExpandChanged hook, then asks its adapter to insert or remove the children. Subclasses
 * override isExpandable and onExpandChanged.
 */
package app.filter.expandable;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of a group. A tap on the row toggles the group when isExpandable() says so.
 */
public class BaseGroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set by BaseGroupAdapter when it creates the holder.
     */
    BaseGroupAdapter<?, ?, ?, ?> adapter;
    /**
     * Refreshed from the tree node on every bind.
     */
    private boolean expanded;

    public BaseGroupViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (!isExpandable()) return;
            if (canExpand()) expandItem();
            else collapseItem();
        });
    }

    /** True while the group is collapsed. */
    public boolean canExpand() {
        return !expanded;
    }

    public void expandItem() {
        toggle(true);
    }

    public void collapseItem() {
        toggle(false);
    }

    private void toggle(boolean expand) {
        setExpanded(expand);
        onExpandChanged(expand);
        // Skipped before the holder has an adapter or while it has no position; the adapter
        // ignores the call when the node is already in that state.
        if (adapter != null && getAdapterPosition() >= 0) adapter.setExpanded(getAdapterPosition(), expand);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Empty by default; it runs before the adapter changes the list.
     */
    public void onExpandChanged(boolean expanded) {
    }

    public boolean isExpandable() {
        return true;
    }
}
