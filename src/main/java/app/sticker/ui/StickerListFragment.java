/*
 * Shows one sticker category as a horizontal grid and offers a download for categories that are
 * not bundled. Category 0 lists twenty fixed asset paths, and any other category is read through
 * StickerLoader.loadStickerGroup. The number of stickers found decides whether the download prompt
 * shows and whether the grid has one row or two. A download first needs an active network, then a
 * socket probe that succeeds on a background thread, and only then is DownloadService started with
 * the category. The host can call loadStickers to reload and showDownloading to show the
 * in-progress state, and taps go to the StickerListener.
 */
package app.sticker.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.files.StickerLoader;
import app.pip.model.FlagItem;
import app.pip.ui.BaseFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.photocollage.service.DownloadService;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class StickerListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Replaced in StickerLoadTask.onPostExecute and cleared in the download flow; the adapter
     * reads it directly.
     */
    private List<FlagItem> stickers = new ArrayList<>();
    private StickerListener listener = null;
    private View downloadLayout;
    /**
     * downloadGuildText shows either the download prompt or the downloading message.
     */
    private TextView downloadText, downloadGuildText;
    /**
     * 0 selects the bundled assets; any other value goes to StickerLoader and to DownloadService.
     */
    private int category;

    public static StickerListFragment newInstance(int category) {
        StickerListFragment fragment = new StickerListFragment();
        // Category is kept in the arguments too, so a fragment the system creates again shows the
        // same set. The default 0 selects the bundled set.
        fragment.category = category;
        Bundle args = new Bundle();
        args.putInt("KEY_CATEGORY", category);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the value newInstance set; Bundle.getInt returns 0 when the key is absent,
        // which falls back to the bundled set.
        if (getArguments() != null) category = getArguments().getInt("KEY_CATEGORY");
    }

    public StickerListFragment setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_list_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        recyclerView = view.findViewById(R.id.rv_sticker_child);
        downloadLayout = view.findViewById(R.id.layout_download_sticker);
        downloadText = view.findViewById(R.id.tv_download);
        downloadGuildText = view.findViewById(R.id.tv_download_guild);
        progressBar = view.findViewById(R.id.progressBar);

        // The adapter is not attached here; updateLayout attaches it with a layout manager once
        // the first load has counted the stickers.
        adapter = new StickerAdapter();

        // Load sticker
        StickerLoadTask task = new StickerLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Tapping the download text starts the connectivity check and the download.
        downloadText.setOnClickListener(v -> {
            downloadSticker();
        });
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            return new StickerViewHolder(layoutInflater.inflate(R.layout.adapter_sticker_child, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            FlagItem sticker = stickers.get(position);

            if (sticker.isEnabled()) {
                String path = "file:///android_asset/" + sticker.getName();

                Glide.with(activity).asBitmap().load(path).into(holder.stickerImage);
            } else {
                // Other items are loaded by name with both caches off, so a file replaced on disk
                // is decoded again.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_photo_default)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);

                Glide.with(activity).load(sticker.getName()).apply(options).into(holder.stickerImage);
            }
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView stickerImage;

            public StickerViewHolder(@NonNull View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.img_sticker);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // -1 (NO_POSITION) means the holder has no current position, so the tap is
                // dropped.
                if (position < 0) {
                    return;
                }
                FlagItem selectedItem = stickers.get(position);
                if (listener != null && selectedItem != null)
                    listener.onStickerSelected(selectedItem);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class StickerLoadTask extends AsyncTask<Void, Void, List<FlagItem>> {

        @Override
        public List<FlagItem> doInBackground(Void... voids) {
            // Category 0 builds the paths sticker/0/0.png through sticker/0/19.png and marks them
            // enabled, so binding reads them from assets. Nothing here checks that those files
            // exist.
            if (category == 0) {
                List<FlagItem> stickers = new ArrayList<>();
                for (int i = 0; i < 20; i++) {
                    String path = "sticker/0/" + i + ".png";
                    stickers.add(new FlagItem(path, true));
                }

                return stickers;
            } else {
                return StickerLoader.loadStickerGroup(category);
            }
        }

        @Override
        public void onPostExecute(List<FlagItem> items) {
            // The list is replaced, not extended, so reloading after a download shows no
            // duplicates.
            stickers.clear();

            if (items != null && items.size() > 0) {
                stickers.addAll(items);
            }

            // Runs before the notify so the layout manager and adapter match the new count.
            updateLayout();

            // refresh adapter
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The suppression covers the anonymous AsyncTask below, which holds a reference to this
     * fragment.
     */
    @SuppressLint("StaticFieldLeak")
    private void downloadSticker() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, so the user gets the toast without
        // a probe.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            AsyncTask<Void, Void, Void> checkInternetTask = new AsyncTask<Void, Void, Void>() {
                private boolean connected;

                @Override
                public Void doInBackground(Void... voids) {
                    // The socket probe blocks for up to ten seconds, so it runs here and not on
                    // the main thread.
                    connected = checkInternet();

                    return null;
                }

                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // A screen left meanwhile has nothing to show the result on.
                    if (!isAdded()) return;
                    if (!connected) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    } else {
                        // With more than six stickers shown, the grid is emptied before the
                        // download starts; six or fewer stay visible.
                        if (stickers.size() > 6) {
                            stickers.clear();
                            // refresh adapter
                            adapter.notifyDataSetChanged();
                        }

                        // The progress bar stays visible while the service runs, until
                        // updateLayout hides it on the next load.
                        progressBar.setVisibility(View.VISIBLE);
                        downloadText.setVisibility(View.GONE);
                        downloadGuildText.setText(activity.getString(R.string.downloading));

                        Intent downloadIntent = new Intent(activity, DownloadService.class);

                        downloadIntent.setAction("ACTION_DOWNLOAD_STICKER");
                        // The category is sent under EXTRA_POSITION.
                        downloadIntent.putExtra("EXTRA_POSITION", category);
                        activity.startService(downloadIntent);
                    }

                    super.onPostExecute(aVoid);
                }
            };
            checkInternetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Category 0 always gets two rows and no prompt. For other categories: zero stickers gives the
     * download-all prompt and one row; 1 to 43 gives the download-more prompt and one row; 44 or
     * more hides the prompt and uses two rows. For example, 20 stickers in category 3 give one row
     * and the download-more prompt.
     */
    private void updateLayout() {
        StaggeredGridLayoutManager gridLayoutManager;
        if (category == 0) {
            gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            downloadLayout.setVisibility(View.GONE);
        } else {
            if (stickers.size() == 0) {
                downloadLayout.setVisibility(View.VISIBLE); // no stickers
                downloadText.setVisibility(View.VISIBLE);
                downloadGuildText.setText(activity.getString(R.string.download_all_sticker));

                gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            } else if (stickers.size() < 44) {
                downloadLayout.setVisibility(View.VISIBLE);
                downloadText.setVisibility(View.VISIBLE);
                downloadGuildText.setText(activity.getString(R.string.download_more_sticker));

                gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
            } else {
                downloadLayout.setVisibility(View.GONE);
                gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
            }
        }

        // This hides the progress bar for both the first load and a load after a download. Setting
        // the adapter again makes every item bind again under the new layout manager.
        progressBar.setVisibility(View.GONE);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Receives the sticker the user tapped.
     */
    public interface StickerListener {
        void onStickerSelected(FlagItem item);
    }

    /**
     * Check internet connection
     *
     * @return true if internet connection exists, false if not exists
     */
    private static boolean checkInternet() {
        // Thin wrapper around isOnline.
        return isOnline();
    }

    private static boolean isOnline() {
        try {
            Socket sock = new Socket();
            // Host and port come from the system properties net.probe.host and net.probe.port when
            // set, otherwise from the defaults given. Integer.getInteger returns the default when
            // the property is missing or not a number.
            SocketAddress sockAddrr = new InetSocketAddress(System.getProperty("net.probe.host", "8.8.8.8"), Integer.getInteger("net.probe.port", 53));
            // Ten-second connect timeout; a timeout raises an IOException and yields false.
            sock.connect(sockAddrr, 10000);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        } catch (OutOfMemoryError exception) {
            return false;
        }
    }

    /**
     * Starts a fresh load that replaces the list and recomputes the layout and prompt.
     */
    public void loadStickers() {
        StickerLoadTask task = new StickerLoadTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Touches the views found in setupViews, so it must only be called after onViewCreated. It
     * shows the same state downloadSticker sets but does not start a service.
     */
    public void showDownloading() {
        progressBar.setVisibility(View.VISIBLE);
        downloadText.setVisibility(View.GONE);
        downloadGuildText.setText(activity.getString(R.string.downloading));
    }
}
