/*
 * Lists 16 pattern images from the app's assets in a horizontal strip and reports the one tapped
 * as a decoded bitmap. The choice is tracked twice. Config's name decides which cell shows its
 * mark, and selectedIndex stops repeat taps and tells which cell to redraw. A tap decodes the
 * asset, writes its path into config and hands both to PatternSelectListener. setConfig swaps in a
 * copy from outside and clears selectedIndex.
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

public class BackgroundPatternFragment extends BaseFragment {
    /**
     * Pattern i, counted from 0, lives at assetDir + (i + 1) + extension, so index 0 is
     * "background/pattern/1.jpg".
     */
    private final String assetDir = "background/pattern/";
    private final int patternCount = 16;
    private final String extension = ".jpg";

    public interface PatternSelectListener {
        void onPatternSelected(PipItem config,Bitmap selectedBitmap);
    }
    private RecyclerView patternList;

    /**
     * Held only in this field and read by loadPatterns and by each bind, so it must be set before
     * the view is created.
     */
    private PipItem config;
    private PatternAdapter adapter;
    private List<String> patterns = new ArrayList<>();
    /**
     * Position whose asset equals config's name, or -1 when none does.
     */
    private int selectedIndex;
    private Bitmap selectedBitmap = null;
    private PatternSelectListener listener = null;

    private void loadPatterns(){
        // A view created again builds the list anew.
        patterns.clear();
        selectedIndex = -1;
        for(int i =0;i<patternCount;i++){
            String asset = assetDir + (i + 1) + extension;
            patterns.add(asset);
            // If config names a path outside this list, selectedIndex stays -1 and no cell is
            // marked.
            if(asset.equals(config.getName()))selectedIndex =i;
        }
    }

    public static BackgroundPatternFragment newInstance(PipItem config) {
        BackgroundPatternFragment backgroundPatternFragment = new BackgroundPatternFragment();
        backgroundPatternFragment.config = config;
        return backgroundPatternFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_background_pattern,container,false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void setConfig(PipItem cfg) {
        // Taps then change this copy through its setters, not cfg.
        this.config = new PipItem(cfg.getId(), cfg.getName(), cfg.getType(), cfg.getOrder());
        // The previously marked cell is rebound and compared against the new name. adapter exists
        // only after initViews, so this needs the view to have been created.
        if (selectedIndex >= 0) {
            this.adapter.notifyItemChanged(selectedIndex);
            selectedIndex = -1;
        }
    }

    private void initViews(View view){
        loadPatterns();

        patternList = view.findViewById(R.id.rv_pattern);
        adapter = new PatternAdapter();
        patternList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false));
        patternList.setAdapter(adapter);
    }

    public BackgroundPatternFragment setListener(PatternSelectListener callback) {
        this.listener = callback;
        return this;
    }

    public class PatternAdapter extends RecyclerView.Adapter<PatternAdapter.PatternViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
            String pattern = patterns.get(position);
            String url = "file:///android_asset/" + pattern;
            Glide.with(activity)
                    .asBitmap()
                    .load(url)
                    .into(holder.imageView);
            // The mark follows config's name, not selectedIndex.
            if(pattern.equals(config.getName())){
                holder.selectedView.setVisibility(View.VISIBLE);
            }else{
                holder.selectedView.setVisibility(View.GONE);
            }
        }

        @Override
        public PatternViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            return new PatternViewHolder(layoutInflater.inflate(R.layout.list_pip_adapter,parent,false));
        }

        @Override
        public int getItemCount() {
            return patterns.size();
        }

        public class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private ImageView imageView;
            private View selectedView;

            public PatternViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.img_pip);
                selectedView = itemView.findViewById(R.id.view_selected);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int clickedPosition = getAdapterPosition();
                // getAdapterPosition gives NO_POSITION, -1, while the holder has no current
                // position, and such taps are ignored.
                if (clickedPosition < 0) return;

                // Tapping the already selected cell does nothing.
                if (selectedIndex == clickedPosition) return;
                String selectedPattern = patterns.get(clickedPosition);
                try {
                    InputStream inputStream = getResources().getAssets().open(selectedPattern);
                    selectedBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // If the asset cannot be decoded, config stays unchanged and the listener is
                    // not called, but selectedIndex below still moves to this cell.
                    if(selectedBitmap!=null){
                        config.setName(selectedPattern);
                        config.setId(1);
                        config.setType(123456);
                        if (null != listener) {
                            // order is reset only when a listener is set.
                            config.setOrder(0);
                            listener.onPatternSelected(config, selectedBitmap);
                        }
                    }

                    int lastSelectedIndex = selectedIndex;
                    selectedIndex = clickedPosition;

                    // Both the old and new cells are rebound so the mark moves; -1 means there is
                    // no earlier cell to redraw.
                    if (lastSelectedIndex >= 0) PatternAdapter.this.notifyItemChanged(lastSelectedIndex);
                    PatternAdapter.this.notifyItemChanged(clickedPosition);
                } catch (IOException e) {
                    // An asset that cannot be opened is only logged; selection and config stay as
                    // they were.
                    e.printStackTrace();
                }
            }
        }
    }
}
