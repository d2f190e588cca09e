/*
 * Lists gradient images from the app assets in a horizontal strip and reports the asset-relative
 * path of a tapped image to an OnGradientSelectedListener. loadGradients builds the paths in
 * onViewCreated before the adapter is attached. The adapter loads each thumbnail through Glide
 * from an asset URI and keeps the selection marker hidden.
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

public class GradientPickerFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public GradientAdapter adapter;
    /**
     * Each path is pathPrefix, then a number from 1 to imageCount, then pathSuffix.
     */
    public final String pathPrefix = "background/gradient/";
    public final int imageCount = 19;
    public final String pathSuffix = ".png";
    public List<String> paths = new ArrayList<>();
    public OnGradientSelectedListener listener = null;

    private void loadGradients() {
        // A view created again builds the list anew.
        paths.clear();
        for (int i = 0; i < imageCount; i++) {
            // Files are numbered from 1: i = 0 gives "background/gradient/1.png" and i = 18 gives
            // "background/gradient/19.png".
            String path = pathPrefix + (i + 1) + pathSuffix;
            paths.add(path);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_text_gradient, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGradients();
        recyclerView = view.findViewById(R.id.rv_gradient);
        adapter = new GradientAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public GradientPickerFragment setListener(OnGradientSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnGradientSelectedListener {
        void onGradientSelected(String gradientFilePath);
    }

    public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull GradientViewHolder holder, int position) {
            String path = "file:///android_asset/" + paths.get(position);
            Glide.with(activity).asBitmap().load(path).into(holder.imageView);
            // The marker is hidden on every bind, so no cell ever shows as selected.
            holder.selectedView.setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public GradientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Reuses the color cell layout, whose img_color and view_selected views the holder
            // looks up.
            return new GradientViewHolder(inflater.inflate(R.layout.list_color_adapter, parent, false));
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public class GradientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView imageView;
            public View selectedView;

            public GradientViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_color);
                selectedView = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int index = getAdapterPosition();
                if (index < 0) {
                    return;
                }
                String path = paths.get(index);
                // Empty paths are skipped. loadGradients always builds non-empty ones.
                if (path.isEmpty()) {
                    return;
                }
                if (listener != null) {
                    listener.onGradientSelected(path);
                }
            }
        }
    }
}
