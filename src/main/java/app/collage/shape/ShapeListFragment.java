/*
 * Shows one category of shapes as a horizontal list, with one row marked as selected. The category
 * number chooses both the list from ShapeAssets and how thumbnails are loaded. refreshItems fills
 * items and finds selectedIndex by mask path, and the adapter compares each row with selectedItem
 * the same way. A tap stores the new selection, redraws the old and new rows and reports the pick;
 * updateSelection lets the editor mirror picks made on other pages.
 */
package app.collage.shape;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.ui.BaseFragment;
import app.pip.model.ShapeItem;
import app.files.ShapeAssets;

import com.bumptech.glide.Glide;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

public class ShapeListFragment extends BaseFragment
{

    /**
     * Receives the tapped list item and the category of the page it came from.
     */
    public interface OnShapeSelectedListener
    {

        void onItemSelected(ShapeItem shapeItem, int category);
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ShapeViewHolder>
    {

        public class ShapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public ImageView shapeImage;
            public View selectedView;

            public ShapeViewHolder(@NonNull View view)
            {
                super(view);
                this.shapeImage = view.findViewById(R.id.img_shape);
                this.selectedView = view.findViewById(R.id.view_selected);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view)
            {
                // getAdapterPosition is negative while the adapter has pending changes, so such
                // taps are ignored.
                int position = getAdapterPosition();
                if (position >= 0)
                {
                    ShapeItem shapeItem = ShapeListFragment.this.items.get(position);
                    // Stores a new ShapeItem built from the two paths, while the listener receives
                    // the list's own instance.
                    ShapeListFragment.this.selectedItem = new ShapeItem(shapeItem.getFramePath(), shapeItem.getMaskPath());
                    ShapeAdapter.this.notifyItemChanged(position);
                    // Redraw the previously selected item so its marker disappears
                    if (ShapeListFragment.this.selectedIndex >= 0)
                    {
                        ShapeAdapter.this.notifyItemChanged(ShapeListFragment.this.selectedIndex);
                    }
                    ShapeListFragment.this.selectedIndex = position;
                    if (ShapeListFragment.this.listener != null)
                    {
                        ShapeListFragment.this.listener.onItemSelected(shapeItem, ShapeListFragment.this.type);
                    }
                }
            }
        }

        public ShapeAdapter()
        {

        }

        @Override
        @NonNull
        public ShapeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType)
        {
            return new ShapeViewHolder(LayoutInflater.from(ShapeListFragment.this.getContext()).inflate(R.layout.list_shape_adapter, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeViewHolder holder, int position)
        {
            ShapeItem shapeItem = ShapeListFragment.this.items.get(position);
            // Type 0 uses the frame path and other types use the mask path; for type 0 the
            // thumbnail path below replaces this value.
            String assetPath = "file:///android_asset/" + (ShapeListFragment.this.type == 0 ? shapeItem.getFramePath() : shapeItem.getMaskPath());
            // The first list shows numbered thumbnails instead of the asset itself
            String loadPath = ShapeListFragment.this.type == 0 ? "file:///android_asset/shape/0/thumb/" + (position + 1) + ".png" : assetPath;
            // Example: the third row of type 0 loads shape/0/thumb/3.png from the assets.
            Glide.with(ShapeListFragment.this.activity).asBitmap().load(loadPath).into(holder.shapeImage);
            // Rows are matched by mask path, the same key refreshItems uses.
            if (ShapeListFragment.this.selectedItem == null || !shapeItem.getMaskPath().equals(ShapeListFragment.this.selectedItem.getMaskPath()))
            {
                holder.selectedView.setVisibility(View.GONE);
            }
            else
            {
                holder.selectedView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount()
        {
            return ShapeListFragment.this.items.size();
        }
    }

    public List<ShapeItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public ShapeItem selectedItem;
    /**
     * Row of the selected shape in items, or -1 when none matches; refreshItems sets it and taps
     * update it.
     */
    public int selectedIndex;
    public OnShapeSelectedListener listener = null;
    /**
     * Category number, equal to the pager position; 0 is the first tab.
     */
    public int type = 0;
    public ShapeAdapter adapter;

    /**
     * Keeps its own copy of the current selection; shapeItem must not be null.
     */
    public static ShapeListFragment newInstance(int category, ShapeItem shapeItem)
    {
        ShapeListFragment fragment = new ShapeListFragment();
        fragment.type = category;
        fragment.selectedItem = new ShapeItem(shapeItem.getFramePath(), shapeItem.getMaskPath());
        return fragment;
    }

    private void initViews (View view)
    {
        // Items are loaded before the adapter is attached, so the first layout already has the
        // full list.
        refreshItems();
        recyclerView = view.findViewById(R.id.rv_shape);
        adapter = new ShapeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this.adapter);
    }

    // Reloads the shapes of this type and finds the position of the selected one
    private void refreshItems()
    {
        // Reset first so that a selection missing from this category leaves the index at -1; if
        // mask paths repeat, the first match wins.
        this.selectedIndex = -1;
        this.items.clear();
        this.items.addAll(ShapeAssets.getShapeList(this.type));
        if (this.selectedItem == null)
        {
            return;
        }
        for (int i = 0; i < this.items.size(); i++)
        {
            if (this.items.get(i).getMaskPath().equals(this.selectedItem.getMaskPath()))
            {
                this.selectedIndex = i;
                return;
            }
        }
    }

    public ShapeListFragment setListener(OnShapeSelectedListener listener)
    {
        this.listener = listener;
        return this;
    }

    /**
     * Only redraws the rows and leaves selectedIndex unchanged; adapter is created in initViews,
     * so this needs the view to exist.
     */
    public void updateSelection(ShapeItem shapeItem)
    {
        this.selectedItem = shapeItem;
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        return layoutInflater.inflate(R.layout.fragment_list_shape, viewGroup, false);
    }
}
