/*
 * Feeds a RecyclerView with one row per Folder, showing its name, its count in parentheses and,
 * when it has a cover path, a cover image that Glide loads from the file. A click on a row reports
 * that row's position to the listener given through setListener, if one is set.
 * ItemSpacingDecoration is a separate decoration that puts one spacing value below every item and
 * above the first one.
 */
package app.gallery.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.R;
import com.bumptech.glide.Glide;
import app.gallery.model.Folder;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * The list passed to the constructor, kept by reference and read on every bind and count.
     */
    public List<Folder> folders;
    public OnItemClickListener listener;
    public Context context;


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;
        public ImageView iconView;

        public FolderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            iconView = view.findViewById(R.id.icon_tab);
            countView = view.findViewById(R.id.number);
        }
    }

    public FolderAdapter(List<Folder> list, Context context) {
        folders = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        holder.titleView.setText(folders.get(position).getName());
        String path = folders.get(position).coverPath;
        // With no cover path the image view is not touched.
        if (path != null) {
            Glide.with(context).asBitmap().load("file:///" + path).into(holder.iconView);
        }
        // Shows the count in parentheses, so a count of 12 appears as "(12)".
        holder.countView.setText(new StringBuilder("(").append(folders.get(position).count).append(")").toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the layout's own layout_
        // attributes and leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_item_layout, parent, false);
        return new FolderViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return folders.size();
    }


    public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        public final int spacing; // Spacing in pixels

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Add space for the top of the first item
            if (parent.getChildAdapterPosition(view) == 0) { // Check if the view is the first item
                // Only the first item gets top spacing. With spacing 8 the list starts 8 pixels
                // down, and every later gap comes only from the previous item's bottom, so each
                // gap stays 8 rather than 16.
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // Space for all items
        }
    }
}
