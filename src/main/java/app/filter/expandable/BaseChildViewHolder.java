/*
 * A child row that finds its group and child index by asking its adapter to map its current list
 * position.
 */
package app.filter.expandable;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of a child, which knows its group and its place in it.
 */
public class BaseChildViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set by BaseGroupAdapter when it creates the holder.
     */
    BaseGroupAdapter<?, ?, ?, ?> adapter;

    public BaseChildViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Throws ArrayIndexOutOfBoundsException while the row is not in the list. */
    public int getGroupPosition() {
        return place()[0];
    }

    /**
     * Fails the same way as getGroupPosition while the row isn't in the list.
     */
    public int getChildPosition() {
        return place()[1];
    }

    private int[] place() {
        int position = getAdapterPosition();
        // getAdapterPosition gives NO_POSITION, which is -1, while the holder is unbound or
        // pending removal.
        if (position < 0) throw new ArrayIndexOutOfBoundsException(position);
        return adapter.placeOf(position);
    }
}
