/*
 * Lets the user pick a crop shape from a horizontal strip of ratio tiles and returns the cropped
 * bitmap through onCropped2. newInstance takes a mutable copy of the bitmap. On each view
 * creation, initViews rebuilds ratioItems, loads the copy into the CropImageView and preselects
 * the free ratio. The inner RatioAdapter sizes each tile to its ratio; a tapped tile moves the
 * selectedRatio highlight and switches the view's crop mode. The fragment and the adapter share
 * ratioItems and selectedRatio, and adapter positions are indices into both.
 */
package app.crop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.model.TextSettings;
import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.List;

public class CropRatioFragment extends BaseFragment {
    /**
     * Bundle key under which onSaveInstanceState stores the crop rect and initViews reads it back.
     */
    public static final String KEY_FRAME_RECT = "FrameRect";
    /**
     * The next three are marker values stored as both numbers of an entry; the adapter compares
     * getX against them to choose a crop mode and a tile size instead of treating the numbers as a
     * ratio.
     */
    public static final int DEFAULT_RATIO = 0;
    public static final int FREE_RATIO= 1000;
    public static final int CIRCLE_RATIO= 100;

    public Bitmap originalBitmap;
    public Bitmap croppedBitmap = null;
    /**
     * Set only from a restored Bundle in initViews; null on a first creation.
     */
    public RectF cropFrame = null;
    public Uri imageUri = null;
    public CropImageView cropView;
    public TextView backButton;
    public TextView applyButton;

    public RecyclerView recyclerView;
    public RatioAdapter adapter;
    public List<TextSettings> ratioItems = new ArrayList<>();

    /**
     * Index into ratioItems of the highlighted tile; 1 is the Free ratio entry, matching the FREE
     * mode that initViews sets.
     */
    public int selectedRatio = 1;
    public OnCroppedListener listener = null;

    public static CropRatioFragment newInstance(final Bitmap originalBitmap) {
        final CropRatioFragment fragment = new CropRatioFragment();
        // A mutable copy owned by this fragment; the argument must not be null, since copy is
        // called on it without a check.
        fragment.originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return fragment;
    }

    /**
     * Positions here are the adapter positions and the values of selectedRatio, so the Free ratio
     * entry must stay at index 1.
     */
    private void addRatios() {
        // A view created again builds the list anew.
        ratioItems.clear();
        ratioItems.add(new TextSettings("Default", "Default", DEFAULT_RATIO, DEFAULT_RATIO));
        ratioItems.add(new TextSettings("Free ratio", "Free ratio", FREE_RATIO , FREE_RATIO ));
        ratioItems.add(new TextSettings("Ins", "1:1", 1, 1));
        ratioItems.add(new TextSettings("Ins", "4:5", 4, 5));
        ratioItems.add(new TextSettings("Ins", "Ins Horizontal", 600, 315));
        ratioItems.add(new TextSettings("Ins", "9:16", 9, 16));

        ratioItems.add(new TextSettings("Fb", "1:1", 1, 1));
        ratioItems.add(new TextSettings("Fb Cover", "Fb Cover", 820, 461));
        ratioItems.add(new TextSettings("Fb", "9:16", 9, 16));

        ratioItems.add(new TextSettings("Youtube Cover", "Youtube Cover", 2560, 1440));

        ratioItems.add(new TextSettings("Twitter Cover", "Twitter Cover", 3, 1));

        ratioItems.add(new TextSettings("Ratio", "1:2", 1, 2));
        ratioItems.add(new TextSettings("Ratio", "2:3", 2, 3));
        ratioItems.add(new TextSettings("Ratio", "3:4", 3, 4));

        ratioItems.add(new TextSettings("Circle", "Circle", CIRCLE_RATIO, CIRCLE_RATIO));

        ratioItems.add(new TextSettings("Ratio", "5:4", 5, 4));
        ratioItems.add(new TextSettings("Ratio", "4:3", 4, 3));
        ratioItems.add(new TextSettings("Ratio", "3:2", 3, 2));
        ratioItems.add(new TextSettings("Ratio", "16:9", 16, 9));
        ratioItems.add(new TextSettings("Ratio", "2:1", 2, 1));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onDestroy() {
        // Kept until the fragment goes, so that a view created again still shows the picture.
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        // croppedBitmap is only set after an apply with a listener, so it may still be null here.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the crop rect from cropView, which initViews assigned; initViews puts the saved
        // rect back into cropFrame.
        outState.putParcelable(KEY_FRAME_RECT, cropView.getActualCropRect());
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    private void initViews(final View view, final Bundle savedInstanceState) {
        addRatios();

        backButton = view.findViewById(R.id.tv_back);
        applyButton = view.findViewById(R.id.tv_apply);
        recyclerView = view.findViewById(R.id.rvCrop);
        cropView = view.findViewById(R.id.cropImageView);
        if (savedInstanceState != null) {
            cropFrame = savedInstanceState.getParcelable(KEY_FRAME_RECT);
        }
        if (originalBitmap != null) {
            cropView.setImageBitmap(originalBitmap);
        }

        // Reset on every view creation so the highlighted tile and the FREE crop mode agree,
        // whatever was selected before the view was destroyed.
        selectedRatio = 1;
        cropView.setCropMode(CropImageView.CropMode.FREE);

        adapter = new RatioAdapter();
        // Horizontal and not reversed, so index 0 (Default) is the leftmost tile.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        backButton.setOnClickListener(v -> {
            activity.onBackPressed();
        });

        // Cropping runs only with a listener, but the screen closes either way. The listener gets
        // croppedBitmap, which onDestroy recycles, so it must be copied to outlive this screen.
        applyButton.setOnClickListener(v -> {
            if (listener != null) {
                croppedBitmap = cropView.getCroppedBitmap();
                listener.onCropped2(croppedBitmap);
            }
            activity.onBackPressed();
        });
    }

    public CropRatioFragment setListener(OnCroppedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnCroppedListener {
        public void onCropped2(Bitmap cropped);
    }


    public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {

        @Override
        @NonNull
        public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(activity).inflate(R.layout.item_ratio_crop, parent, false);
            return new RatioViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RatioViewHolder holder, int position) {
            holder.nameText.setText(ratioItems.get(position).getFontName());
            // The branches are tried in order on getText, so Youtube Cover matches only the third.
            // Every other entry hides the icon, so a recycled holder never keeps an icon from a
            // previous item.
            if (ratioItems.get(position).getText().contains("Ins")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_instagram_logo);
            } else if (ratioItems.get(position).getText().contains("Fb")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_facebook_logo);
            } else if (ratioItems.get(position).getText().contains("Youtube")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_youtube_logo);
            } else if (ratioItems.get(position).getText().contains("Twitter")) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.ic_twitter_logo);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            // Only the tile at selectedRatio gets the selected stroke; the click handler rebinds
            // the old and new positions to move it.
            if (selectedRatio == position) {
                holder.itemLayout.setBackgroundResource(R.drawable.stroke_item_ratio_select);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.stroke_item_ratio_default);
            }

            // The shorter side is fixed at the _40sdp dimension and the longer side scales with
            // the ratio. With 40 px, 16:9 gives 71x40, 9:16 gives 40x71, 1:1 gives 40x40 and
            // 600x315 gives 76x40. For the Default entry both numbers are 0, so the else branch
            // yields 0/0, a NaN that the override below replaces.
            float x, y;
            if (ratioItems.get(position).getX() > ratioItems.get(position).getY()) {
                y = activity.getResources().getDimension(R.dimen._40sdp);
                x = (ratioItems.get(position).getX() * y) / ratioItems.get(position).getY();
            } else {
                x = activity.getResources().getDimension(R.dimen._40sdp);
                y = (ratioItems.get(position).getY() * x) / ratioItems.get(position).getX();
            }

            // Marker entries get fixed shapes: Default 40x80, Circle 40x40 and Free 40x60 at 40
            // px, width by height.
            if (ratioItems.get(position).getX() == DEFAULT_RATIO) {
                x = activity.getResources().getDimension(R.dimen._40sdp);
                y = 2 * x;
            } else if (ratioItems.get(position).getX() == CIRCLE_RATIO) {
                y = activity.getResources().getDimension(R.dimen._40sdp);
                x = activity.getResources().getDimension(R.dimen._40sdp);
            } else if (ratioItems.get(position).getX() == FREE_RATIO) {
                x = activity.getResources().getDimension(R.dimen._40sdp);
                y = 3 * x / 2;
            }
            // The holder's own params are changed and set back on each bind, so a reused tile
            // always takes the size of its new item.
            final ViewGroup.LayoutParams layoutParams = holder.itemLayout.getLayoutParams();

            layoutParams.height = (int) y;
            layoutParams.width = (int) x;

            holder.itemLayout.setLayoutParams(layoutParams);
            holder.itemLayout.requestLayout();
        }


        @Override
        public int getItemCount() {
            return ratioItems.size();
        }

        public class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameText;
            public ConstraintLayout itemLayout;
            public ImageView iconView;

            public RatioViewHolder(final View view) {
                super(view);
                nameText = view.findViewById(R.id.txt_name_ratio);
                itemLayout = view.findViewById(R.id.view_item_crop);
                iconView = view.findViewById(R.id.ic_avatar);

                view.setOnClickListener(this);

            }

            @Override
            public void onClick(final View view) {
                // getAdapterPosition returns a negative value while the holder has no position,
                // and tapping the tile already selected does nothing; both cases are filtered out
                // below.
                int position = getAdapterPosition();
                // crop size selected
                if (position >= 0 && selectedRatio != position) {
                    final int previousSelectedPosition = selectedRatio;
                    selectedRatio = position;
                    // deselect previous selected
                    RatioAdapter.this.notifyItemChanged(previousSelectedPosition);
                    // select currently selected
                    RatioAdapter.this.notifyItemChanged(position);

                    // Markers pick a built-in mode; any other entry uses its numbers as a custom
                    // ratio, e.g. 820 and 461 for Fb Cover. The values are cast to int, so any
                    // fractional part would be dropped.
                    if (ratioItems.get(position).getX() == DEFAULT_RATIO) {
                        cropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    } else if (ratioItems.get(position).getX() == CIRCLE_RATIO) {
                        cropView.setCropMode(CropImageView.CropMode.CIRCLE);
                    } else if (ratioItems.get(position).getX() == FREE_RATIO) {
                        cropView.setCropMode(CropImageView.CropMode.FREE);
                    } else {
                        cropView.setCustomRatio((int) ratioItems.get(position).getX(), (int) ratioItems.get(position).getY());
                    }
                }
            }
        }
    }
}
