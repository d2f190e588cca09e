/*
 * Shows a horizontal strip of gradient images stored in the app's assets and lets the user pick
 * one as the background. initGradientPaths builds the asset paths and finds the one named in the
 * PipItem. The adapter draws each thumbnail from its asset URI. A tap decodes the full asset,
 * writes its path into the PipItem and hands the bitmap to the listener. Each row's highlight
 * comes from comparing its path with the PipItem's name.
 */
package app.pip.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.model.PipItem;
import app.pip.ui.BaseFragment;

import com.bumptech.glide.Glide;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackgroundGradientFragment extends BaseFragment {

    /**
     * With GRADIENT_COUNT and extension this gives the paths background/gradient/1.png through
     * background/gradient/19.png.
     */
    public final String gradientDir = "background/gradient/";
    public final int GRADIENT_COUNT = 19;
    public final String extension = ".png";

    /**
     * Relative asset paths; index i holds the file numbered i + 1.
     */
    public List<String> gradientPaths = new ArrayList<>();

    public PipItem settings;
    /**
     * Position of the picked gradient, or -1; a tap on this position is ignored.
     */
    public int selectedIndex;
    public RecyclerView recyclerView;
    public GradientAdapter adapter;
    /**
     * The last bitmap decoded on a tap, and the object passed to the listener.
     */
    public Bitmap selectedBitmap = null;

    public OnGradientPickedListener listener = null;
    
    private void initGradientPaths() {
        // A view created again builds the list anew.
        gradientPaths.clear();
        selectedIndex = -1;
        // File numbers start at 1, so i = 0 yields background/gradient/1.png; a name matching none
        // of the paths leaves selectedIndex at -1.
        for (int i = 0; i < GRADIENT_COUNT; i++) {
            String subPath = gradientDir + (i + 1) + extension;
            gradientPaths.add(subPath);
            if (subPath.equals(settings.getName())) {
                selectedIndex = i;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_background_gradient, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    public static BackgroundGradientFragment newInstance(PipItem settings) {
        BackgroundGradientFragment fragment = new BackgroundGradientFragment();
        fragment.settings = settings;
        return fragment;
    }

    /**
     * Stores a copy of the new settings; adapter must already exist, so this only works after the
     * view is bound.
     */
    public void updateSettings(PipItem settings) {
        this.settings = new PipItem(settings.getId(), settings.getName(),
                settings.getType(), settings.getOrder());
        if (selectedIndex >= 0) {
            // Rebinding the old row compares its path with the new name and removes its highlight
            // when they differ; resetting the index lets that gradient be picked again.
            adapter.notifyItemChanged(selectedIndex);
            selectedIndex = -1;
        }
    }

    private void bindViews(View view) {
        initGradientPaths();
        recyclerView = view.findViewById(R.id.rv_gradient);
        adapter = new GradientAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (selectedIndex >= 0 && selectedIndex < gradientPaths.size()) {
            recyclerView.scrollToPosition(selectedIndex);
        }
    }

    public interface OnGradientPickedListener {
        void onGradientPicked(PipItem settings, Bitmap bitmap);
    }

    public BackgroundGradientFragment setListener(OnGradientPickedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Reads the fragment's gradientPaths, settings and selectedIndex directly, so it is created
     * only after initGradientPaths has run.
     */
    public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientViewHolder>  {

        public class GradientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView colorImage;
            public View selectedView;

            public GradientViewHolder(@NonNull View itemView) {
                super(itemView);
                colorImage = itemView.findViewById(R.id.img_color);
                selectedView = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position < 0) return;
                if (selectedIndex == position) return;

                String path = gradientPaths.get(position);

                try {
                    // Decodes the full asset rather than the thumbnail Glide shows, so the
                    // listener gets the image at its stored size.
                    InputStream inputStream = getResources().getAssets().open(path);
                    selectedBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The settings change and the listener is called only when decoding produced a
                    // bitmap; the gradient picker writes the path as name, id 2 and type 123456.
                    if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                        settings.setName(path);
                        settings.setId(2);
                        settings.setType(123456);
                        if (listener != null) {
                            settings.setOrder(0);
                            listener.onGradientPicked(settings, selectedBitmap);
                        }
                    }
                    // The selected position moves and both rows are rebound even when decoding
                    // returned null; on an IOException none of this runs and only the stack trace
                    // is printed.
                    int previousIndex = selectedIndex;
                    selectedIndex = position;
                    if (previousIndex >= 0) {
                        GradientAdapter.this.notifyItemChanged(previousIndex);
                    }
                    GradientAdapter.this.notifyItemChanged(selectedIndex);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        @NonNull
        @Override
        public GradientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            return new GradientViewHolder(layoutInflater.inflate(R.layout.list_color_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GradientViewHolder holder, int position) {
            String subPath = gradientPaths.get(position);
            String absolutePath = "file:///android_asset/" + subPath;
            Glide.with(activity).asBitmap().load(absolutePath).into(holder.colorImage);
            // Highlights by name, so a row lights up only once the PipItem's name equals its path.
            if (subPath.equals(settings.getName())) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else holder.selectedView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return gradientPaths.size();
        }
    }
}
