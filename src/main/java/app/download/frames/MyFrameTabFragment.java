/*
 * Shows the user's saved frames for one tab in a two-column staggered grid, loading them off the
 * main thread and placing native ads in some cells. newInstance stores the tab index and mode in
 * the arguments, onCreate turns the tab index into tabType, and onViewCreated binds the views
 * before starting the load, so the views and adapter exist when FrameLoadTask publishes its
 * result. The loaded frames live in frameList, which the adapter, openFunction and the long-press
 * handler all read. A tap reports a frame to the listener, while a long press or openFunction
 * opens MultiFrameFragment over a copy of the list.
 */
package app.download.frames;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.files.EventTracker;
import app.files.FrameLoader;
import app.pip.ui.BaseFragment;
import app.photo.pip.utils.ImageLoader;

import ads.core.AppDataManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import com.soltara.gallery.custom.indicators.AVLoadingIndicatorView;
import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyFrameTabFragment extends BaseFragment {
  public static final String TAB_ID = "TAB_ID";
  public static final String PIP_MODE = "PIP_MODE";
  /**
   * Also the fallback used in onCreate when the arguments carry no PIP_MODE entry.
   */
  public boolean pipMode = true;
  public TextView emptyView;
  public RecyclerView recyclerView;
  public FrameAdapter adapter;
  public AVLoadingIndicatorView loadingIndicator;
  public List<FrameModel> frameList = new ArrayList<>();
  public FrameSelectListener listener = null;
  /**
   * Set from tabId in onCreate (tab 0 to 3 give 1 to 4); any other tab index leaves it at 1.
   */
  public int tabType = 1;
  public int tabId = 0;
  /**
   * Native ads fetched when the views are bound; the adapter picks one per ad cell by position
   * modulo the list size.
   */
  public List<UnifiedNativeAd> savedFrames;

  public void openFunction() {
    // Passes start index -1 rather than a tapped position, unlike the long-press path.
    if (frameList == null || frameList.size() == 0) {
      Toast.makeText(activity, getString(R.string.no_file), Toast.LENGTH_SHORT).show();
    } else {
      // A separate list, so a later reload that clears this.frameList does not empty the list
      // handed to MultiFrameFragment.
      ArrayList<FrameModel> frameList = new ArrayList<>();
      frameList.clear();
      frameList.addAll(this.frameList);
      ((FunctionActivity) activity).showFragment(MultiFrameFragment.newInstance(pipMode, tabId, frameList, -1));
    }
  }

  /**
   * Calls FrameLoader on a background thread and publishes on the main thread; onPreExecute and
   * onPostExecute use loadingIndicator, emptyView and adapter, so bindViews must have run before
   * the task starts.
   */
  @SuppressLint("StaticFieldLeak")
  public class FrameLoadTask extends AsyncTask<Void, Void, List<FrameModel>> {
    @Override
    public List<FrameModel> doInBackground(Void... voids) {
      return FrameLoader.loadFrames(activity, tabType, pipMode);
    }

    @Override
    public void onPreExecute() {
      loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPostExecute(List<FrameModel> list) {
      loadingIndicator.setVisibility(View.GONE);
      // Clearing first makes a reload replace the list instead of appending; a null and an empty
      // result both end with an empty list and the empty view shown.
      frameList.clear();
      if (list != null && list.size() > 0) {
        emptyView.setVisibility(View.GONE);
        frameList.addAll(list);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
      adapter.notifyDataSetChanged();
    }
  }

  public void loadFrames() {
    FrameLoadTask loadTask = new FrameLoadTask();
    // The thread pool executor lets this load run alongside other AsyncTasks instead of waiting on
    // the default serial executor.
    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_tab_of_my_frame, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindViews(view);
  }

  public static MyFrameTabFragment newInstance(boolean pipMode, int tabId) {
    MyFrameTabFragment fragment = new MyFrameTabFragment();
    fragment.pipMode = pipMode;
    // tabId and pipMode go into the arguments, which onCreate reads back.
    Bundle bundle = new Bundle();
    bundle.putInt(TAB_ID, tabId);
    bundle.putBoolean(PIP_MODE, pipMode);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing TAB_ID reads as 0, the first tab.
      tabId = getArguments().getInt(TAB_ID);
      pipMode = getArguments().getBoolean(PIP_MODE, true);
    }
    // Map the tab index to the frame type used for loading and events
    switch (tabId) {
      case 0:
        tabType = 1;
        break;
      case 1:
        tabType = 2;
        break;
      case 2:
        tabType = 3;
        break;
      case 3:
        tabType = 4;
        break;
    }
  }

  /**
   * Reloads only when the given mode equals the current pipMode; any other value returns without
   * loading.
   */
  public void onModeChanged(boolean pipMode) {
    if (this.pipMode != pipMode) {
      return;
    }
    loadFrames();
  }

  private void bindViews(View view) {
    savedFrames = AppDataManager.getInstance().getNativeAds();
    emptyView = view.findViewById(R.id.tv_no_frame);
    recyclerView = view.findViewById(R.id.rv_my_frame);
    loadingIndicator = view.findViewById(R.id.indicatorView);
    adapter = new FrameAdapter();
    StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(adapter);

    // Started last, after the adapter is attached, so the result has somewhere to go.
    loadFrames();
  }

  public MyFrameTabFragment setListener(FrameSelectListener listener) {
    this.listener = listener;
    return this;
  }

  public interface FrameSelectListener {
    void onFrameSelected(FrameModel frame, int tabType);
  }

  public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

    public static final int VIEW_TYPE_FRAME = 0;
    public static final int VIEW_TYPE_AD = 1;

    // Every seventh position, except the last ones, shows a native ad
    @Override
    public int getItemViewType(int position) {
      // Ad cells reuse frame indices rather than adding rows: with 10 frames positions 0 and 7 are
      // ads (7 < 9), with 8 frames only 0 is, since 7 < 7 fails.
      return position % 7 == 0 && position < frameList.size() - 1 ? VIEW_TYPE_AD : VIEW_TYPE_FRAME;
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      if (viewType == VIEW_TYPE_AD) {
        View adView = LayoutInflater.from(activity).inflate(R.layout.item_download_ad, parent, false);
        return new AdViewHolder(adView);
      } else {
        return new FrameViewHolder(inflater.inflate(R.layout.list_frame_download, parent, false));
      }
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, final int position) {
      if (getItemViewType(position) == VIEW_TYPE_AD) {
        // With 3 ads, position 7 gets ad index 7 % 3 = 1; no ad is bound when the list is empty.
        if (!savedFrames.isEmpty()) {
          ImageLoader.bindNativeAd(savedFrames.get(position % savedFrames.size()), ((AdViewHolder) holder).adView, true);
        }
      }

      // Ad positions fall through to here too, loading the frame at the same index into
      // holder.thumb.
      final FrameModel frame = frameList.get(position);
      // Both caches are off, so each bind reads the thumbnail file again.
      RequestOptions requestOptions = new RequestOptions()
          .centerCrop()
          .placeholder(R.drawable.ic_photo_default)
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .skipMemoryCache(true);
      File file = new File(frame.getThumbnailPath());
      // The 80 by 80 request is shown as a quick preview while the 200 by 200 image loads.
      Glide.with(activity).load(file)
          .thumbnail(Glide.with(activity).load(file).apply(RequestOptions.overrideOf(80, 80)))
          .apply(requestOptions).override(200, 200).into(holder.thumb);

      // Hidden for every item in this list.
      holder.downloadLayout.setVisibility(View.GONE);
      holder.progressLayout.setVisibility(View.GONE);

      holder.thumb.setOnClickListener(view -> {
        File xmlFile = new File(frame.getPath());
        File pngFile = new File(frame.getName());
        // Both the file at getPath and the one at getName must exist; otherwise an error toast
        // shows, and with no listener set nothing happens and no event is logged.
        if (xmlFile.exists() && pngFile.exists()) {
          if (listener != null) {
            listener.onFrameSelected(frame, tabType);
            if (pipMode) {
              // The event records the tapped position and tabType.
              EventTracker.logEvent("on_pip_selected", position, tabType);
            } else {
              EventTracker.logEvent("on_3d_selected", position, tabType);
            }
          }

        } else {
          Toast.makeText(activity, getString(R.string.error_file), Toast.LENGTH_SHORT).show();
        }
      });
      holder.thumb.setOnLongClickListener(v -> {
        // Same copy as in openFunction, but the viewer opens at the pressed position.
        ArrayList<FrameModel> frameList = new ArrayList<>();
        frameList.clear();
        frameList.addAll(MyFrameTabFragment.this.frameList);
        ((FunctionActivity) activity).showFragment(MultiFrameFragment.newInstance(pipMode, tabId, frameList, position));
        // Returning true consumes the long press, so the tap handler does not also run.
        return true;
      });
    }

    @Override
    public int getItemCount() {
      // Counts frames only, which is why ad cells take over frame positions.
      return frameList.size();
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {
      public ImageView thumb;
      public View downloadLayout;
      public View progressLayout;

      public FrameViewHolder(@NonNull View itemView) {
        super(itemView);
        thumb = itemView.findViewById(R.id.img_thumb);
        downloadLayout = itemView.findViewById(R.id.layout_download);
        progressLayout = itemView.findViewById(R.id.layout_progress);
      }
    }

    /**
     * Subclassing FrameViewHolder lets one adapter holder type serve both cell kinds; the cast in
     * onBindViewHolder holds because onCreateViewHolder builds an AdViewHolder for every
     * VIEW_TYPE_AD.
     */
    public class AdViewHolder extends FrameViewHolder {
      public UnifiedNativeAdView adView;

      public AdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.ad_view);
      }
    }
  }
}
