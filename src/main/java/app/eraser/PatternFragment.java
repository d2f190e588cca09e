/*
 * Lists numbered background images from the app's assets in a horizontal strip and reports the one
 * tapped. gradientMode, fixed by newInstance, picks the folder, the count and the extension.
 * setupViews fills imagePaths through loadImagePaths before attaching a PatternAdapter, whose
 * inner classes read the fragment's imagePaths and listener directly. A tap passes the
 * asset-relative path to the PatternListener, and the close button goes back through the activity.
 */
package app.eraser;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.ui.BaseFragment;

import com.glitchphoto.collagemaker.pipcamera.R;

import java.util.ArrayList;
import java.util.List;

public class PatternFragment extends BaseFragment {
    public boolean gradientMode = false;

    /**
     * Asset-relative paths, one per list item, in display order.
     */
    public List<String> imagePaths = new ArrayList<>();

    public PatternListener listener = null;

    public static PatternFragment newInstance(boolean gradientMode) {
        PatternFragment fragment = new PatternFragment();
        fragment.gradientMode = gradientMode;
        return fragment;
    }

    public interface PatternListener {
        void onPatternSelected(String path);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pattern_eraser, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        loadImagePaths();

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        // Created after loadImagePaths has filled the list, so the item count is already right
        // when the adapter is attached.
        PatternAdapter adapter = new PatternAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

    }

    public PatternFragment setListener(PatternListener listener) {
        this.listener = listener;
        return this;
    }

    private void loadImagePaths() {
        // A view created again builds the list anew.
        imagePaths.clear();
        // These three choices together fix the file names, so each folder's images must be named 1
        // to maxSize with the matching extension.
        String rootPath = gradientMode ? "background/gradient/" : "background/pattern/";
        int maxSize = gradientMode ? 19 : 16;
        String extension = gradientMode ? ".png" : ".jpg";
        for (int i = 0; i < maxSize; i++) {
            // Names start at 1: with gradientMode on, i = 0 gives background/gradient/1.png and
            // the last, i = 18, gives background/gradient/19.png.
            String fileName = rootPath + ((i + 1) + extension);

            imagePaths.add(fileName);
        }
    }

    /**
     * Inner rather than static, so it reads imagePaths, listener and activity from the enclosing
     * fragment.
     */
    public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {

        public PatternAdapter() {

        }

        @Override
        public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new PatternViewHolder(inflater.inflate(R.layout.list_color_adapter, parent,  false));
        }

        @Override
        public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
            String name = "file:///android_asset/" + imagePaths.get(position);
            Glide.with(activity).asBitmap().load(name).into(holder.thumbnail);
            // The selection indicator is always hidden, since no selected item is tracked.
            holder.selectedIndicator.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        public class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView thumbnail;
            public View selectedIndicator;

            public PatternViewHolder(@NonNull View view) {
                super(view);

                thumbnail = view.findViewById(R.id.img_color);
                selectedIndicator = view.findViewById(R.id.view_selected);

                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) when the holder has no current
                // position, and such taps are ignored.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                String path = imagePaths.get(position);
                if (path == null) {
                    return;
                }
                // The listener gets the asset-relative path, for example background/pattern/3.jpg,
                // without the android_asset prefix.
                if (listener != null) {
                    listener.onPatternSelected(path);
                }
            }
        }
    }
}
