/*
 * Shows a horizontal strip of filter previews for one filter group. Each row gets a name, a
 * preview made by applying the filter for its position to sourceBitmap, and, in the highlight
 * group, a selection indicator. A tap moves highlightPosition to the tapped row, informs the
 * OnItemSelectListener, and rebinds both the old and the new row. Previews go through
 * FilterImageLoader and an ImageLoadCallback into Glide, which center-crops them and rounds their
 * corners.
 */
package app.filter.horizontal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.R;
import app.photo.filter.FilterConfig;
import app.filter.callback.BitmapCallback;
import app.filter.callback.BitmapListener;
import app.filter.callback.ImageCallback;
import app.filter.loader.BitmapRequest;
import app.filter.loader.FilterImageLoader;
import app.filter.loader.FilterRequestFactory;
import app.filter.model.FilterItem;
import app.filter.model.FilterSection;
import app.tree.TreeNode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.soltara.filter.border.BorderImageView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalFilterAdapter extends RecyclerView.Adapter<HorizontalFilterAdapter.FilterViewHolder> {
    public List<TreeNode<FilterSection, FilterItem>> items = new ArrayList<>();
    public int highlightPosition = 0;
    public int selectedPosition = -1;
    public OnItemSelectListener itemSelectListener;
    public int filterType = 0;
    public int lastIndex = 0;
    public Context context;
    public Bitmap sourceBitmap;
    public ArrayList<String> labels = new ArrayList<>();

    /**
     * filterType is first set from lastIndex to pick the starting highlight, then overwritten with
     * groupId, which every later check uses. If lastIndex equals HIGHLIGHT_GROUP,
     * highlightPosition starts at DEFAULT_HIGHLIGHT_POSITION; otherwise it stays 0.
     */
    public HorizontalFilterAdapter(Context context, ArrayList<String> groupNames, List<TreeNode<FilterSection, FilterItem>> items, int lastIndex, Bitmap bitmap, int groupId) {
        this.context = context;
        this.items = items;
        this.filterType = lastIndex;
        if (this.filterType == FilterConfig.HIGHLIGHT_GROUP) {
            highlightPosition = FilterConfig.DEFAULT_HIGHLIGHT_POSITION;
        }
        this.sourceBitmap = bitmap;
        this.filterType = groupId;
        this.labels = groupNames;
    }

    public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_child_horizontal, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        // The border bitmap is decoded from resources on every bind, and only the highlighted row
        // uses it.
        Bitmap borderBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_border_layout);
        // The click handler captures the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old highlight is saved before highlightPosition moves, so both the clicked
                // row and the row that held the highlight are refreshed.
                selectedPosition = highlightPosition;
                highlightPosition = position;
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position);
                }
                notifyItemChanged(position);
                notifyItemChanged(selectedPosition);
            }
        });

        // Outside HIGHLIGHT_GROUP neither branch runs, so the border and the indicator are left as
        // they are.
        if (filterType == FilterConfig.HIGHLIGHT_GROUP && highlightPosition == position) {
            holder.filterImage.setShowBorder(false);
            holder.filterImage.setBorderImage(false, borderBitmap);
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else if (filterType == FilterConfig.HIGHLIGHT_GROUP) {
            holder.filterImage.setShowBorder(false);
            holder.selectedIndicator.setVisibility(View.GONE);
        }
        // The name is the first three characters of the group's label, a dash, and the position; a
        // label "Vintage" at position 4 gives "Vin-4". filterType must be a valid index into
        // labels, and that label must have at least three characters, or substring throws.
        String filterName = labels.get(filterType).substring(0, 3) + "-" + position;
        holder.nameText.setText(filterName);
        // A new factory is built on every bind, and it creates the request for this position.
        FilterRequestFactory requestFactory = new FilterRequestFactory(context, filterType, "");
        BitmapRequest filterItem = requestFactory.create(position);
        // The loaded bitmap passes from ImageLoadCallback to this BitmapCallback, which hands it
        // to Glide for center-crop and 10-pixel rounded corners.
        FilterImageLoader.loadFilter(context, sourceBitmap, filterItem, null, null, new ImageLoadCallback(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // Glide's into on a view replaces any earlier load into that view, so a rebound
                // row shows only its latest preview.
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .transform(new CenterCrop(), new RoundedCorners(10))
                        .into(holder.filterImage);
            }
        }));
    }

    /**
     * This attaches a BorderBitmapCallback to the request, so a ready bitmap goes into the given
     * view with 5-pixel rounded corners and no crop.
     */
    public void loadFilter(BitmapRequest request, BorderImageView imageView) {
        request.setListener(new BorderBitmapCallback(imageView));
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public BorderImageView filterImage;
        public TextView nameText;
        public View selectedIndicator;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = itemView.findViewById(R.id.filter_img_child);
            nameText = itemView.findViewById(R.id.txt_name_filter);
            selectedIndicator = itemView.findViewById(R.id.view_selected);
        }
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int filterPosition);
    }

    /**
     * Adapts the loader's ImageCallback to a BitmapCallback by forwarding each bitmap; callback
     * must not be null.
     */
    public class ImageLoadCallback implements ImageCallback {
        public BitmapCallback callback;

        public ImageLoadCallback(BitmapCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            callback.onBitmapReady(bitmap);
        }
    }

    public class BorderBitmapCallback implements BitmapListener {
        public BorderImageView imageView;

        public BorderBitmapCallback(BorderImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap) {
            if (bitmap != null) {
                Glide.with(context)
                        .asBitmap()
                        .load(bitmap)
                        .transform(new RoundedCorners(5))
                        .into(this.imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes only from items; labels and sourceBitmap do not limit it.
        return items.size();
    }
}
