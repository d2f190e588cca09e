/*
 * Shows the palette colors from an integer-array resource as a horizontal strip, marks the entry
 * equal to selectedColor and reports taps to an OnColorSelectedListener. newInstance stores the
 * starting color. When the view is created, bindViews turns that color into a palette index,
 * attaches the adapter and scrolls to the index. The fragment, the adapter and its holders all
 * read and write colors, selectedColor and selectedIndex, so a tap updates both fields and redraws
 * the old and new cells. setSelectedColor uses colors, adapter and recyclerView, so it needs
 * onViewCreated to have run first.
 */
package app.text.style;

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

import com.glitchphoto.collagemaker.pipcamera.R;

public class ColorPickerFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public ColorAdapter adapter;
    public int selectedColor;
    /**
     * Position of the first palette entry equal to selectedColor, or -1 when that color is not in
     * the palette.
     */
    public int selectedIndex = -1;
    public int[] colors;
    public OnColorSelectedListener listener = null;

    /**
     * Reloads the palette and then does a linear search that stops at the first match, so with a
     * duplicated color the lower index wins. For example, with palette {red, green, blue} and
     * selectedColor green the result is 1, and a color outside the palette leaves -1.
     */
    private void updateSelectedIndex() {
        selectedIndex = -1;
        colors = activity.getResources().getIntArray(R.array.color_design_picker);
        for (int i = 0; i < colors.length; i++) {
            if (selectedColor == colors[i]) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_color, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        // This must run before the adapter is attached, because getItemCount and onBindViewHolder
        // read colors.
        updateSelectedIndex();
        recyclerView = view.findViewById(R.id.rv_color);
        adapter = new ColorAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        // scrollToPosition receives the index only when the color was found in the palette.
        if (selectedIndex >= 0 && selectedIndex < colors.length) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    public ColorPickerFragment setListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public static ColorPickerFragment newInstance(int color) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        fragment.selectedColor = color;
        return fragment;
    }

    /**
     * Repeats the index search on the colors already loaded. A full notifyDataSetChanged is needed
     * because each bound cell compares itself against the new selectedColor.
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
        this.selectedIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (selectedColor == colors[i]) {
                selectedIndex = i;
                break;
            }
        }
        adapter.notifyDataSetChanged();
        if (selectedIndex >= 0 && selectedIndex < colors.length) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            int color = colors[position];
            holder.colorView.setBackgroundColor(color);
            // The comparison is by value, so every palette entry equal to selectedColor shows the
            // marker.
            if (color == selectedColor) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new ColorViewHolder(inflater.inflate(R.layout.list_color_adapter, parent, false));
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView colorView;
            public View selectedView;

            public ColorViewHolder(@NonNull View itemView) {
                super(itemView);
                colorView = itemView.findViewById(R.id.img_color);
                selectedView = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is negative while the holder has no adapter position, for example
                // during removal or before layout, so the tap is ignored.
                int index = getAdapterPosition();
                if (index < 0) {
                    return;
                }
                int color = colors[index];
                selectedColor = color;
                // notifyItemChanged is called for the old position, if one is selected, and then for the
                // new one. When selectedIndex is -1 the old position is skipped.
                if (selectedIndex >= 0) {
                    adapter.notifyItemChanged(selectedIndex);
                }
                adapter.notifyItemChanged(index);
                // selectedColor was already updated, so when the queued rebinds run, the old cell
                // hides its marker and the new one shows it. For example, with selectedIndex 2 and
                // a tap on 4, cells 2 and 4 are rebound and selectedIndex becomes 4.
                selectedIndex = index;
                if (listener != null) {
                    listener.onColorSelected(color);

                }
            }
        }
    }
}
