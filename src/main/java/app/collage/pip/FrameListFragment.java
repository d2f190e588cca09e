/*
 * Shows one page of frame thumbnails in a horizontal list for a single mode and isPip flag, and
 * tracks the selected frame by matching frame names. Frames are loaded from FrameLoader when the
 * view is created, and again on refresh or reloadIfMode. Each load recomputes selectedIndex from
 * selectedFrame. A row tap moves the highlight, checks that the files exist for frames that are
 * not enabled, then passes the frame to the listener and logs an event. The More button opens a
 * download screen whose selection returns through onFrameSelected. updateSelection lets the host
 * mark a frame chosen on another page.
 */
package app.collage.pip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.ActionCounter;

import app.download.frames.DownloadFrameFragment;
import app.files.EventTracker;
import app.files.FrameLoader;
import app.photo.pip.utils.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.files.RemoteAdConfig;
import app.pip.ui.BaseFragment;

import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameListFragment extends BaseFragment implements DownloadFrameFragment.FrameSelectListener {

    /**
     * Page number set by the host; FrameLoader receives it as is, and the download screen receives
     * it minus one.
     */
    public int mode;
    /**
     * Must be non-null before the view is created, because loadFrames and onBindViewHolder call
     * getName() on it.
     */
    public FrameModel selectedFrame;
    public boolean isPip = true;
    /**
     * With no listener, row taps only move the highlight and download-screen selections are
     * ignored.
     */
    public FrameSelectListener listener = null;

    public List<FrameModel> frames = new ArrayList<>();
    /**
     * Position of selectedFrame's name in frames, or 0 when no frame has that name.
     */
    public int selectedIndex = 0;

    public RecyclerView recyclerView;
    public FrameAdapter adapter;

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_list_pip_child, container, false);
    }

    /**
     * loadFrames runs before the adapter is attached, so the first layout and scrollToPosition see
     * the loaded list and index.
     */
    private void initViews(View v) {
        loadFrames();
        View btnMore = v.findViewById(R.id.btn_more);
        recyclerView = v.findViewById(R.id.rv_list_pip);
        adapter = new FrameAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(selectedIndex);

        // Without a network only a toast appears. With a network the host, which must be a
        // FunctionActivity or the cast throws, pushes the download screen with mode - 1 (mode 2
        // gives 1) and this fragment as listener. It then records an action using
        // RemoteAdConfig.getTimeToShowFullAd cast to int.
        btnMore.setOnClickListener(v1 -> {
            if (ImageLoader.isNetworkAvailable(activity)) {
                ((FunctionActivity) activity)
                        .showFragmentWithAnim(DownloadFrameFragment.newInstance(isPip, mode - 1)
                                .setListener(this));
                ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refills the same list object, so the adapter keeps its reference, then keeps the first name
     * match. If the selected name is third in the list, selectedIndex becomes 2. Callers must
     * notify the adapter afterwards.
     */
    private void loadFrames() {
        frames.clear();
        frames.addAll(FrameLoader.loadAllFrames(activity, mode, isPip));
        selectedIndex = 0;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).getName().equals(selectedFrame.getName())) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * A null frame is ignored. Unlike refresh, this does not reload; it only re-finds the index
     * and rebinds every row, since the overlay is drawn from selectedFrame's name. It needs the
     * adapter, which exists only after initViews.
     */
    public void updateSelection(FrameModel frame) {
        if (frame == null) return;
        selectedFrame = frame;

        selectedIndex = 0;
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).getName().equals(selectedFrame.getName())) {
                selectedIndex = i;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads and redraws whatever the isPip value.
     */
    public void refresh() {
        loadFrames();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the flag differs from this page's isPip, so only pages of the matching
     * kind reload.
     */
    public void reloadIfMode(boolean isPip) {
        if (this.isPip != isPip) return;
        loadFrames();
        adapter.notifyDataSetChanged();
    }

    //------------------------------------- Event ----------------------------------------------//

    @Override
    public void onFrameSelected(FrameModel frame, int index) {
        // Called by the download screen. The choice takes effect only when a listener is set: this
        // page first moves its highlight, then the listener is told.
        if (listener != null) {
            updateSelection(frame);
            listener.onFrameSelected(frame);
        }
    }

    public FrameListFragment setListener(FrameSelectListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * Sets the fields directly; all three must be set before the view is created.
     */
    public static FrameListFragment newInstance(int mode, FrameModel selectedFrame, boolean isPipOrSquare) {
        FrameListFragment f = new FrameListFragment();
        f.mode = mode;
        f.selectedFrame = selectedFrame;
        f.isPip = isPipOrSquare;
        return f;
    }


    public interface FrameSelectListener {

        void onFrameSelected(FrameModel frame);

    }

    /**
     * Binds the outer fragment's frames list; each adapter position is the same index in frames.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new FrameViewHolder(
                    inflater.inflate(R.layout.list_pip_adapter, viewGroup, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
            FrameModel frame = frames.get(position);
            if (frame.isEnabled()) {
                String url = "file:///android_asset/" + Uri.parse(frame.getThumbnailPath());
                Glide.with(activity)
                        .asBitmap()
                        .load(url)
                        .into(holder.thumbnail);
            } else {
                // Premium frames that are not enabled load from a file on disk at 150 by 150,
                // bypassing both disk and memory caches, so each bind reads the file again.
                RequestOptions imgOptions = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.ic_photo_default)
                        .override(150, 150)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);

                if (frame.isPremium()) {
                    File file = new File(frame.getThumbnailPath());
                    Glide.with(activity)
                            .asBitmap()
                            .load(file)
                            .apply(imgOptions)
                            .into(holder.thumbnail);
                } else {
                    // Nothing to load: the placeholder replaces what a recycled row showed.
                    Glide.with(activity).clear(holder.thumbnail);
                    holder.thumbnail.setImageResource(R.drawable.ic_photo_default);
                }
            }

            // The overlay shows only when this row's name matches selectedFrame and the frame is
            // premium. Every other case hides it, which also resets recycled rows.
            if (frame.getName().equals(selectedFrame.getName())) {
                if (frame.isPremium()){
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                }else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
            } else {
                holder.selectedOverlay.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }


        /**
         * Holds one row's thumbnail and selection overlay; the whole row is the tap target.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            public ImageView thumbnail;
            public View selectedOverlay;

            public FrameViewHolder(@NonNull View v) {
                super(v);
                thumbnail = v.findViewById(R.id.img_pip);
                selectedOverlay = v.findViewById(R.id.view_selected);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // getAdapterPosition returns NO_POSITION (-1) when the row has no valid position,
                // so such taps are ignored.
                int index = getAdapterPosition();
                if (index < 0) return;

                // Both the previous and the tapped rows are rebound, so each redraws its overlay.
                int currentSelected = selectedIndex;
                selectedIndex = index;
                FrameAdapter.this.notifyItemChanged(currentSelected);
                FrameAdapter.this.notifyItemChanged(index);

                FrameModel frame = frames.get(index);
                if (frame != null) {
                    if (listener != null) {
                        // For frames that are not enabled, getPath() and getName() are both
                        // checked as file paths. If either is missing, a toast is shown and the
                        // listener is not called.
                        if(!frame.isEnabled()){
                            File file = new File(frame.getPath());
                            File fileInt = new File(frame.getName());
                            if (!file.exists() || !fileInt.exists()) {
                                Toast.makeText(activity,
                                        getString(R.string.error_file),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        selectedFrame = frame;
                        listener.onFrameSelected(frame);
                        // The event name depends on isPip; index and mode are logged with it.
                        if (isPip) {
                            EventTracker.logEvent("on_pip_selected", index, mode);
                        } else {
                            EventTracker.logEvent("on_3d_selected", index, mode);
                        }
                    }
                }
            }
        }
    }
}
