/*
 * RecyclerView adapter that shows groups and their children as one flat list. It keeps every group
 * node in groups and the rows on screen in flatItems. Expanding a group splices its children into
 * flatItems right after it and collapsing cuts them out, each with a matching notify call. Group
 * and child indices are not stored but recomputed by scanning flatItems; subclasses create and
 * bind the two row kinds through the abstract methods.
 */
package app.filter.expandable;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.tree.TreeNode;
import app.tree.TreeParent;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each of which can be expanded to show its children under it.
 */
public abstract class BaseGroupAdapter<P extends TreeParent<C>, C, PVH extends BaseGroupViewHolder, CVH extends BaseChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;
    /** What the list shows: the groups, and under each expanded one its children. */
    final List<TreeNode<P, C>> flatItems = new ArrayList<>();
    /**
     * All group nodes in order, expanded or not; its indices are the group positions passed to
     * binding.
     */
    final List<TreeNode<P, C>> groups = new ArrayList<>();

    public BaseGroupAdapter(@NonNull List<P> groupList) {
        for (P group : groupList) {
            // Only group nodes start in flatItems, so the list opens with no children showing.
            TreeNode<P, C> node = new TreeNode<>(group);
            groups.add(node);
            flatItems.add(node);
        }
    }

    public abstract PVH onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(@NonNull PVH holder, int groupPosition, @NonNull P group);

    public abstract void onBindChildViewHolder(@NonNull CVH holder, int groupPosition, int childPosition, @NonNull C child);

    @Override
    public int getItemViewType(int position) {
        // A node with isWrapped() true is a group row; every other node is a child row.
        return flatItems.get(position).isWrapped() ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            PVH holder = onCreateGroupViewHolder(parent, viewType);
            // Holders get the adapter so they can map their positions and toggle expansion.
            holder.adapter = this;
            return holder;
        }
        CVH holder = onCreateChildViewHolder(parent, viewType);
        holder.adapter = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode<P, C> node = flatItems.get(position);
        if (node.isWrapped()) {
            ((PVH) holder).setExpanded(node.isExpanded());
            // indexOf searches groups linearly, by node. The line before copies the node's state
            // into the holder, since a recycled holder may carry another group's state.
            onBindGroupViewHolder((PVH) holder, groups.indexOf(node), node.getParent());
        } else {
            int[] place = placeOf(position);
            onBindChildViewHolder((CVH) holder, place[0], place[1], node.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return flatItems.size();
    }

    /** The group and the child index of the item at a list position. */
    int[] placeOf(int position) {
        // Starting at -1 makes the first group index 0, and child resets to -1 at each group, so a
        // group's own position gives child -1. For [G0, c, c, G1, c], position 4 gives {1, 0}. The
        // scan is linear in position.
        int group = -1, child = -1;
        for (int i = 0; i <= position; i++) {
            if (flatItems.get(i).isWrapped()) {
                group++;
                child = -1;
            } else {
                child++;
            }
        }
        return new int[]{group, child};
    }

    void setExpanded(int position, boolean expanded) {
        TreeNode<P, C> node = flatItems.get(position);
        // Child rows and groups already in the requested state are ignored, so repeated taps can't
        // insert children twice.
        if (!node.isWrapped() || node.isExpanded() == expanded) return;
        node.setExpanded(expanded);
        List<TreeNode<P, C>> children = node.getChildren();
        if (expanded) {
            // Children go right after their group. This relies on the children list keeping its
            // size while expanded, since collapse removes exactly that many rows.
            flatItems.addAll(position + 1, children);
            // The notify must follow the flatItems change so RecyclerView sees the matching count.
            notifyItemRangeInserted(position + 1, children.size());
        } else {
            flatItems.subList(position + 1, position + 1 + children.size()).clear();
            notifyItemRangeRemoved(position + 1, children.size());
        }
    }
}
