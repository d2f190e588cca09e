/*
 * Binds an expandable list of filter sections and their filter items to horizontal rows. Section
 * rows show an image loaded from the app's assets, and item rows show a filter preview delivered
 * by a BitmapRequest. Group and child holders are inflated from separate layouts with one
 * LayoutInflater built in the constructor. Taps on a child's filter image reach the
 * OnChildClickListener set through setClickListener as a group index and a child index.
 */
package app.filter.horizontal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.filter.R;
import app.filter.expandable.BaseGroupAdapter;
import app.filter.loader.BitmapRequest;
import app.filter.model.FilterItem;
import app.filter.model.FilterSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Sections are the groups and filter items are their children, each kind with its own view holder
 * type.
 */
public class FilterSectionAdapter extends BaseGroupAdapter<FilterSection, FilterItem, ParentFilterViewHolder, HorizontalChildViewHolder> {
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<BitmapRequest> filters = new ArrayList<>();
    public int highlightColor = Color.rgb(0, 235, 232);
    public int selectedIndex = -1;
    public OnChildClickListener clickListener;

    /**
     * The groups go to the base adapter, while context and filters are only stored here.
     */
    public FilterSectionAdapter(Context context, @NonNull List<FilterSection> groups, ArrayList<BitmapRequest> filters) {
        super(groups);
        this.context = context;
        this.filters = filters;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ParentFilterViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.filter_parent_horizontal, parent, false);
        return new ParentFilterViewHolder(view);
    }

    /**
     * Returns this, so it can be chained onto the constructor.
     */
    public FilterSectionAdapter setClickListener(OnChildClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @NonNull
    @Override
    public HorizontalChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.filter_child_horizontal, parent, false);
        return new HorizontalChildViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(@NonNull final ParentFilterViewHolder holder, int flatPosition, @NonNull final FilterSection group) {
        holder.loadAsset(group.getAssetPath());
    }

    @Override
    public void onBindChildViewHolder(@NonNull final HorizontalChildViewHolder holder, int flatPosition, int childIndex, @NonNull final FilterItem child) {
        holder.loadFilter(child.getRequest());
        // Every bind sets a new listener, replacing the one a recycled holder got from its earlier
        // binding.
        holder.filterImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when the tap happens, so a listener set after binding still
                // receives clicks.
                if (clickListener != null) {
                    // Positions come from the holder at click time rather than from the bind
                    // arguments. An ArrayIndexOutOfBoundsException from the lookup or the listener
                    // is printed and the tap goes no further instead of crashing.
                    try {
                        clickListener.onChildClick(holder.getGroupPosition(), holder.getChildPosition());
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public interface OnChildClickListener {
        void onChildClick(int groupIndex, int childIndex);
    }
}
