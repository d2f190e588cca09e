/*
 * Shows a horizontal strip of colour swatches, read from an integer array resource, and lets the
 * user pick one as the background. The fragment holds a PipItem whose type carries the chosen
 * colour value. When the view is built, findSelectedIndex maps that value to a list position so
 * the list can scroll to it. A tap writes the colour into that same PipItem, hands it to the
 * listener and rebinds the old and new rows. Each row's highlight comes from comparing its swatch
 * with the PipItem's type, not from selectedIndex.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.model.PipItem;
import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

public class BackgroundColorFragment extends BaseFragment {

    /**
     * Loaded from resources in findSelectedIndex, so it is null until the view is built; the
     * adapter callbacks index into it by position.
     */
    public int[] colors;
    /**
     * Set by newInstance before the view exists, and every method that reads it needs it non-null;
     * a tap mutates this object in place.
     */
    public PipItem settings;
    /**
     * Position of the picked swatch, or -1 when no swatch matches; a tap on this position is
     * ignored.
     */
    public int selectedIndex;
    public RecyclerView recyclerView;
    public ColorAdapter adapter;
    public OnColorPickedListener listener = null;

    private void findSelectedIndex() {
        // Reset before the search, so a rebuilt view never keeps an index from an earlier settings
        // value.
        selectedIndex = -1;
        colors = activity.getResources().getIntArray(R.array.color_design_picker_trans);
        // 123456 marks a background that is not a plain color
        if (settings.getType() == 123456) return;
        // When several entries hold the same colour the loop stops at the first, e.g. a type
        // matching entries 2 and 5 yields index 2.
        for (int i = 0; i < colors.length; i++) {
            if (settings.getType() == colors[i]) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_background_color, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Stores the caller's PipItem itself, not a copy, so later taps change the caller's object;
     * setListener is chained on the result.
     */
    public static BackgroundColorFragment newInstance(PipItem settings) {
        BackgroundColorFragment fragment = new BackgroundColorFragment();
        fragment.settings = settings;
        return fragment;
    }

    public void updateSettings(PipItem settings) {
        // Keeps a private copy of the new settings, unlike newInstance; adapter must already
        // exist, so this only works after the view is bound.
        this.settings = new PipItem(settings.getId(), settings.getName(),
                settings.getType(), settings.getOrder());
        // Clearing the index lets a tap on the previously picked position go through again.
        if (selectedIndex >= 0) {
            selectedIndex = -1;
        }
        // Every row is bound again, so the highlight leaves the old colour's row for the new one's.
        adapter.notifyDataSetChanged();
    }

    private void bindViews(View view) {
        findSelectedIndex();
        recyclerView = view.findViewById(R.id.rv_color);
        adapter = new ColorAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Scrolls only when the current colour was found among the swatches.
        if (selectedIndex >= 0 && selectedIndex < colors.length) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    public interface OnColorPickedListener {
        void onColorPicked(PipItem item);
    }

    public BackgroundColorFragment setListener(OnColorPickedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reads the fragment's colors, settings and selectedIndex directly, so it is created only
     * after findSelectedIndex has loaded colors.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView colorImage;
            public View selectedView;

            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.img_color);
                selectedView = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A negative position means the holder is no longer bound to an item, so the tap
                // is dropped.
                int position = getAdapterPosition();
                if (position < 0) return;
                if (selectedIndex == position) return;

                int selectedColor = colors[position];
                // The colour picker always writes the colour into type, together with an empty
                // name and id 3.
                settings.setType(selectedColor);
                settings.setName("");
                settings.setId(3);
                // Order is reset only when a listener is present; without one the PipItem is still
                // changed, but nothing is told.
                if (listener != null) {
                    settings.setOrder(0);
                    listener.onColorPicked(settings);
                }
                // Both the old and the new row are rebound so the highlight moves; the old one is
                // skipped when nothing was selected.
                int previousIndex = selectedIndex;
                if (previousIndex >= 0) {
                    ColorAdapter.this.notifyItemChanged(previousIndex);
                }
                selectedIndex = position;
                ColorAdapter.this.notifyItemChanged(selectedIndex);
            }
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            return new ColorViewHolder(layoutInflater.inflate(R.layout.list_color_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            int color = colors[position];
            // The first entry is drawn with a transparent-pattern drawable instead of its colour
            // value. Other rows clear any image left from a recycled holder and paint their colour
            // as the background.
            if (position == 0) {
                holder.colorImage.setImageResource(R.drawable.ic_transparent);
                holder.colorImage.setBackgroundColor(Color.TRANSPARENT);
            } else {
                holder.colorImage.setImageBitmap(null);
                holder.colorImage.setBackgroundColor(color);
            }
            // Highlights by value, so every row whose colour equals the current type lights up,
            // even while selectedIndex is -1.
            if (color == settings.getType()) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else holder.selectedView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }
}
