/*
 * Shows a horizontal strip of user-made stickers that starts with two fixed action cells: an add
 * cell at index 0 and a settings cell at index 1. Tapping the add cell opens a gallery for one
 * photo. The returned image is scaled to the screen, handed to a crop fragment, and the cropped
 * bitmap is saved by SaveStickerTask, whose onSaved callback reloads the strip and passes the new
 * file to the listener. The adapter and the load task share the stickers list, and every reload
 * rebuilds it as the two placeholders followed by the loaded items. Reloads come from view setup,
 * onReload, onSaved and change reports from the settings fragment.
 */
package app.sticker.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ads.ActionCounter;
import app.crop.CropRatioFragment;
import app.crop.CropInputFragment;
import app.files.StickerLoader;
import app.files.RemoteAdConfig;
import app.files.BitmapLoader;
import app.pip.model.FlagItem;
import app.pip.ui.BaseFragment;
import app.save.SaveStickerTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.gallery.GalleryActivity;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers as the callback for both crop fragments and for the save task, so results from those
 * screens return to this fragment.
 */
public class CustomStickerFragment2 extends BaseFragment implements StickerPanel.Reloadable, CropRatioFragment.OnCroppedListener,
        SaveStickerTask.OnStickerSavedListener, CropInputFragment.OnCroppedListener {
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 85;

    private RecyclerView recyclerView;
    private CustomStickerAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Indices 0 and 1 always hold the button placeholders, so real stickers start at index 2.
     */
    private List<FlagItem> stickers = new ArrayList<>();
    /**
     * May stay null; both the click path and onSaved check it before calling.
     */
    private CustomStickerListener listener = null;

    /**
     * Returns this so the listener can be set in the same expression that creates the fragment.
     */
    public CustomStickerFragment2 setListener(CustomStickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The names of these two items are never read, because positions 0 and 1 are drawn from fixed
     * drawables in onBindViewHolder. Run this before appending loaded items so every sticker keeps
     * its offset of two.
     */
    private void seedStickers() {
        stickers.clear();
        stickers.add(new FlagItem("", false)); // btn add
        stickers.add(new FlagItem("", false)); // btn setting
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_custom_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        // Seeding before the adapter is attached keeps both buttons on screen while the first load
        // runs.
        seedStickers();

        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.rv_custom_sticker);

        adapter = new CustomStickerAdapter();

        // One span laid out horizontally gives a single scrolling row.
        StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Uses the thread pool rather than the default serial executor, so this load does not wait
        // behind other AsyncTasks.
        new CustomStickerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CustomStickerAdapter extends RecyclerView.Adapter<CustomStickerAdapter.CustomStickerViewHolder> {

        @NonNull
        @Override
        public CustomStickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            return new CustomStickerViewHolder(layoutInflater.inflate(R.layout.adapter_sticker_tab_custom,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CustomStickerViewHolder holder, int position) {
            // The item is read for every position but is only used from index 2 on.
            FlagItem sticker = stickers.get(position);
            if (position == 0) { // btn add
                Glide.with(activity).load(R.drawable.ic_sticker_custom_add).into(holder.createButton);
                holder.createButton.setVisibility(View.VISIBLE);
                holder.stickerImage.setVisibility(View.GONE);
            }else if (position == 1) { // btn setting
                Glide.with(activity).load(R.drawable.ic_sticker_custom_setting).into(holder.createButton);
                holder.createButton.setVisibility(View.VISIBLE);
                holder.stickerImage.setVisibility(View.GONE);
            } else {
                holder.createButton.setVisibility(View.GONE);
                holder.stickerImage.setVisibility(View.VISIBLE);
                // Disk and memory caching are off, so a file rewritten at the same path is decoded
                // again instead of a cached image being shown.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.ic_error_file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(activity).load(sticker.getName()).apply(options).into(holder.stickerImage);
            }
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        /**
         * Also listens to the settings fragment it opens, so edits made there trigger a reload of
         * this strip.
         */
        public class CustomStickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, StickerCustomFragment.OnItemsChangedListener {
            private ImageView stickerImage;
            private ImageView createButton;

            public CustomStickerViewHolder(@NonNull View itemView) {
                super(itemView);
                stickerImage = itemView.findViewById(R.id.img_sticker);
                createButton = itemView.findViewById(R.id.img_create);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // getAdapterPosition gives -1 (NO_POSITION) while the holder is being removed or
                // the data has changed without a new layout; such clicks are ignored.
                if (position < 0) {
                    return;
                }

                if (position == 0) { // open gallery
                    openGallery();
                }
                else if (position == 1) { // open sticker settings
                    ((FunctionActivity) activity).showFragmentWithAnim(new StickerCustomFragment().setListener(this));

                    // The long from getTimeToShowFullAd is narrowed to int by the cast before it
                    // is recorded.
                    ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
                } else {
                    // Any index of 2 or more is a loaded sticker, never a placeholder.
                    FlagItem selectedItem = stickers.get(position);
                    if (listener != null && selectedItem != null)
                        listener.onStickerSelected(selectedItem);
                }

            }

            @Override
            public void onItemsChanged() {
                // A new task is needed for each reload because an AsyncTask instance can run only
                // once.
                new CustomStickerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onCropped2(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        SaveStickerTask saveStickerTask = new SaveStickerTask(activity, bitmap, false, "");
        saveStickerTask.setListener(this);
        saveStickerTask.execute();
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        SaveStickerTask saveStickerTask = new SaveStickerTask(activity, bitmap, false, "");
        saveStickerTask.setListener(this);
        saveStickerTask.execute();
    }

    @Override
    public void onReload() {
        new CustomStickerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSaved(String filePath) {
        // The reload runs before the checks below, so the strip is refreshed even when no file was
        // written.
        new CustomStickerLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // A null path or a missing file means the save failed, and the listener is not told.
        if (filePath == null) return;
        File file = new File(filePath);
        if (!file.exists()) return;

        FlagItem item = new FlagItem(filePath, false);

        if (listener != null) listener.onStickerSelected(item);
    }

    private void openGallery() {
        Intent intent = new Intent(activity, GalleryActivity.class);

        // set index of the selected photo (one that user picked).
        intent.putExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        // Number of photos user is allowed to select.
        intent.putExtra("EXTRA_NUM_OF_PHOTOS", 1);
        // Photo stype being selected.
        intent.putExtra("EXTRA_PHOTO_STYPE", 9);
        // The model list carries one null element, the same count as EXTRA_NUM_OF_PHOTOS.
        ArrayList<PhotoModel> photoModels = new ArrayList<>();
        photoModels.add(null);
        intent.putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", photoModels);

        // The pick comes back through onActivityResult under REQUEST_GALLERY.
        startActivityForResult(intent, REQUEST_GALLERY);

        ActionCounter.recordAction((int) RemoteAdConfig.getTimeToShowFullAd(activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Other request codes, cancelled picks and missing data go only
        // to super.
        if (requestCode == REQUEST_GALLERY && data != null && resultCode == -1) {
            ArrayList<PhotoModel> changedPhotos = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
            if (changedPhotos == null || changedPhotos.size() == 0) {
                return;
            }

            // Only the first changed photo is used, since the gallery was asked for a single
            // photo.
            PhotoModel changedPhoto = changedPhotos.get(0);
            String path = changedPhoto.path;
            if (path == null)
                return;

            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(activity, activity.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                return;
            }
            // The screen size in pixels is passed to loadFit as the target bounds for decoding the
            // photo.
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            BitmapLoader loader = new BitmapLoader(this.activity);
            Bitmap bitmap = loader.loadFit(path, metrics.widthPixels, metrics.heightPixels);

            if (bitmap == null) {
                Toast.makeText(activity, getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }

            ((FunctionActivity) activity).showFragmentWithAnim(CropInputFragment.newInstance(bitmap,
                    bitmap.getWidth(), bitmap.getHeight(), true).setListener(this));
        }
    }

    /**
     * Receives both a tapped sticker and a newly saved one.
     */
    public interface CustomStickerListener {
        void onStickerSelected(FlagItem item);
    }

    /**
     * An inner class, so the task reaches progressBar, stickers and adapter of the fragment
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class CustomStickerLoadTask extends AsyncTask<Void, Void, List<FlagItem>> {

        @Override
        public List<FlagItem> doInBackground(Void... voids) {
            // Runs on a pool thread; the views are touched only in the pre and post steps on the
            // main thread.
            return StickerLoader.loadStickers();
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPostExecute(List<FlagItem> items) {
            progressBar.setVisibility(View.GONE);

            // Rebuilding from the placeholders on each load, rather than appending, keeps repeated
            // reloads from duplicating entries.
            seedStickers();

            // A null or empty result leaves only the two button cells.
            if (items != null && items.size() > 0) {
                stickers.addAll(items);
            }

            // refresh adapter
            adapter.notifyDataSetChanged();
        }
    }

}
