/*
 * Lists pattern images from the app assets in a horizontal strip and reports the asset-relative
 * path of a tapped image to an OnPatternSelectedListener. loadPatterns builds the paths in
 * onViewCreated before the adapter is attached. Each thumbnail is loaded through Glide from an
 * asset URI, and the selection marker stays hidden.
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

import com.bumptech.glide.Glide;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

public class PatternPickerFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public PatternAdapter adapter;
    /**
     * Each path is pathPrefix, then a number from 1 to imageCount, then pathSuffix.
     */
    public final String pathPrefix = "background/pattern/";
    public final int imageCount = 16;
    public final String pathSuffix = ".jpg";
    public List<String> paths = new ArrayList<>();
    public OnPatternSelectedListener listener = null;

    private void loadPatterns() {
        // A view created again builds the list anew.
        paths.clear();
        for (int i = 0; i < imageCount; i++) {
            // Files are numbered from 1: i = 0 gives "background/pattern/1.jpg" and i = 15 gives
            // "background/pattern/16.jpg".
            String path = pathPrefix + (i + 1) + pathSuffix;
            paths.add(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_pattern, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadPatterns();
        recyclerView = view.findViewById(R.id.rv_pattern);
        adapter = new PatternAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public PatternPickerFragment setListener(OnPatternSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnPatternSelectedListener {
        void onPatternSelected(String patternFilePath);
    }

    public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
            // The asset URI prefix is only for Glide. The listener gets the path without it.
            String path = "file:///android_asset/" + paths.get(position);
            Glide.with(activity).asBitmap().load(path).into(holder.imageView);
            // The marker is hidden on every bind, so no pattern ever shows as selected.
            holder.selectedView.setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Uses the list_pip_adapter layout, so the holder looks up img_pip rather than
            // img_color.
            return new PatternViewHolder(inflater.inflate(R.layout.list_pip_adapter, parent, false));
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView imageView;
            public View selectedView;

            public PatternViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_pip);
                selectedView = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // A negative position means the holder has no adapter data, so the tap is ignored.
                int index = getAdapterPosition();
                if (index < 0) {
                    return;
                }
                String path = paths.get(index);
                if (listener != null) {
                    listener.onPatternSelected(path);
                }
            }
        }
    }
}
