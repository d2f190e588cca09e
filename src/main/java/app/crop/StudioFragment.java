package app.crop;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.pip.ui.BaseFragment;

import ads.core.AppDataManager;
import app.files.FileUriUtils;
import app.files.MediaStoreHelper;
import app.files.MediaUtils;
import app.photo.pip.utils.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.gallery.custom.indicators.AVLoadingIndicatorView;
import com.soltara.photocollage.bean.ItemData;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists saved items in a three-column staggered grid and switches between a normal mode, where a
 * tap opens a preview, and a selection mode, where taps mark items for sharing or deletion.
 * Selection lives on each ItemData's enabled flag, while selectedNum holds a separate count that
 * every selection path must update by hand.
 */
public class StudioFragment extends BaseFragment implements View.OnClickListener {

    public View topMainLayout;
    public View topSelectLayout;

    /**
     * True while browsing; false in selection mode, where the select top bar is shown and taps
     * toggle items. The adapter reads this flag each time it binds a row.
     */
    public boolean normalMode = true;
    public ImageView selectAllImage;
    public TextView selectedCountText;

    public AVLoadingIndicatorView progressBar;
    public TextView noPhotoText;
    public StudioAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * The same list instance is shared by the fragment, LoadTask and the adapter; loads clear and
     * refill it in place, so the adapter's view of it stays current.
     */
    public List<ItemData> items = new ArrayList<>();

    /**
     * This count is never recomputed from items. toggleSelectAll, deselectAll, the holder's click
     * handlers and each finished load all set or adjust it directly.
     */
    public int selectedNum = 0;
    /**
     * Fetched once when the views are bound; the adapter picks an ad by position modulo this
     * list's size.
     */
    public List<UnifiedNativeAd> nativeAds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Wires the click listeners, builds the grid and shows the empty-selection header, then starts
     * the first load. The adapter must be attached before the load starts, because onPostExecute
     * notifies it.
     */
    private void bindViews(View view) {
        nativeAds = AppDataManager.getInstance().getNativeAds();

        view.findViewById(R.id.img_back).setOnClickListener(this);
        view.findViewById(R.id.tv_select).setOnClickListener(this);
        view.findViewById(R.id.layout_select_all).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        view.findViewById(R.id.tv_share).setOnClickListener(this);

        selectAllImage = view.findViewById(R.id.imgSelectedAll);
        selectedCountText = view.findViewById(R.id.tv_num_photo);
        progressBar = view.findViewById(R.id.progress_bar);
        noPhotoText = view.findViewById(R.id.tv_no_photo);

        topMainLayout = view.findViewById(R.id.layout_top_main);
        topSelectLayout = view.findViewById(R.id.layout_top_select);

        normalMode = true;
        recyclerView = view.findViewById(R.id.rv_studio);
        adapter = new StudioAdapter();
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // With selectedNum at 0, this shows the unchecked icon and the select_photo prompt.
        updateTopBar();
        updateSelectAllUi();

        // The task runs on the shared thread pool rather than AsyncTask's default serial executor.
        // The true argument makes the list animate in when the load finishes.
        new LoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * In selection mode, back returns to normal mode and clears every selection. In normal mode,
     * it finishes the host activity.
     */
    public void handleBack() {
        if (!normalMode) {
            normalMode = true;
            updateTopBar();
            deselectAll();
        } else {
            activity.finish();
        }
    }

    /**
     * Exactly one of the two top layouts is visible at a time, depending on normalMode.
     */
    private void updateTopBar() {
        if (normalMode) {
            topMainLayout.setVisibility(View.VISIBLE);
            topSelectLayout.setVisibility(View.GONE);
        } else {
            topMainLayout.setVisibility(View.GONE);
            topSelectLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reloads without the slide animation; the delete confirmation calls this after removing
     * files.
     */
    public void reloadItems() {
        new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An inner, non-static task, so its callbacks can reach the fragment's fields and views
     * directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadTask extends AsyncTask<Void, Void, List<ItemData>> {
        public boolean animateOnLoad;

        public LoadTask(boolean animateOnLoad) {
            this.animateOnLoad = animateOnLoad;
        }

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public List<ItemData> doInBackground(Void... params) {
            // Runs on a worker thread, so the storage query stays off the UI thread.
            return MediaUtils.loadSavedItems(activity);
        }

        @Override
        public void onPostExecute(List<ItemData> savedItems) {
            super.onPostExecute(savedItems);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The list is refilled in place rather than replaced, because the adapter reads this
            // same items field.
            items.clear();
            items.addAll(savedItems);
            if (animateOnLoad) {
                runListAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
            // The empty-state text is visible only when the loaded list has no entries.
            if (items != null && items.size() > 0) {
                noPhotoText.setVisibility(View.GONE);
            } else {
                noPhotoText.setVisibility(View.VISIBLE);
            }
            // Any count from before the load is discarded here.
            selectedNum = 0;
        }
    }

    private void runListAnimation() {
        // The animation is set first, then the data change is posted, then the animation is
        // scheduled, so it plays on the next layout pass with the new rows.
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(animation);
        adapter.notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                handleBack();
                break;
            // Entering selection mode this way selects nothing; the header shows the select_photo
            // prompt until an item is tapped.
            case R.id.tv_select:
                normalMode = false;
                updateTopBar();
                updateSelectAllUi();
                break;
            case R.id.layout_select_all:
                toggleSelectAll();
                break;
            case R.id.tv_delete:
                confirmDelete();
                break;
            case R.id.tv_share:
                shareSelected();
                break;
        }
    }

    /**
     * Collects the paths of enabled items. With none selected, a toast is shown; one file goes to
     * shareFile and two or more go to shareFiles. For example, three selected items produce a
     * three-element list for shareFiles.
     */
    private void shareSelected() {
        List<File> selectedFiles = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEnabled()) {
                selectedFiles.add(new File(items.get(i).getPath()));
            }
        }
        if (selectedFiles.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
        } else if (selectedFiles.size() == 1) {
            FileUriUtils.shareFile(getActivity(), selectedFiles.get(0));
        } else {
            FileUriUtils.shareFiles(selectedFiles, activity);
        }
    }

    /**
     * Gathers the enabled items the same way as shareSelected. It shows a title-less dialog that
     * an outside touch cannot dismiss, and deletes only after OK is pressed.
     */
    private void confirmDelete() {
        List<ItemData> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEnabled()) {
                selectedItems.add(items.get(i));
            }
        }

        if (selectedItems.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
        } else {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete_question);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvDialog = dialog.findViewById(R.id.tvDelete);
            tvDialog.setText(getString(R.string.delete_list_file_question));

            TextView deleteCancel = dialog.findViewById(R.id.deleteCancel);
            TextView deleteOk = dialog.findViewById(R.id.deleteOK);

            deleteCancel.setOnClickListener(v -> dialog.dismiss());
            // Each selected path is deleted through MediaStoreHelper and dropped from the local
            // selectedItems list only. The reload then rebuilds items from storage and resets
            // selectedNum, and the cast requires the host activity to be a FunctionActivity.
            deleteOk.setOnClickListener(v -> {
                Iterator<ItemData> iterator = selectedItems.iterator();
                while (iterator.hasNext()) {
                    ItemData data = iterator.next();
                    MediaStoreHelper.deleteImage(activity, data.getPath());
                    iterator.remove();
                }
                normalMode = true;
                updateTopBar();
                Toast.makeText(activity, activity.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                reloadItems();
                ((FunctionActivity) activity).refreshMainActivity();
                dialog.dismiss();
            });

            dialog.show();
        }
    }

    /**
     * If at least one item is unselected, every item is selected; otherwise every item is cleared.
     * For example, with 5 items and 2 selected, all 5 become selected and selectedNum becomes 5. A
     * second press clears them to 0, and an empty list stays at 0.
     */
    private void toggleSelectAll() {
        if (selectedNum < items.size()) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setEnabled(true);
            }
            selectedNum = items.size();
        } else {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setEnabled(false);
            }
            selectedNum = 0;
        }
        updateSelectAllUi();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag and the count, but leaves the header UI as it is; handleBack calls this
     * after switching back to normal mode.
     */
    private void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setEnabled(false);
        }
        selectedNum = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * The check icon appears only when every item is selected. Otherwise the header shows either
     * the prompt, when the count is 0, or the count as text; the zero case wins even for an empty
     * list.
     */
    @SuppressLint("SetTextI18n")
    private void updateSelectAllUi() {
        if (selectedNum == 0) {
            selectAllImage.setImageResource(R.drawable.ic_uncheck_studio);
            selectedCountText.setText(activity.getString(R.string.select_photo));
        } else if (selectedNum == items.size()) {
            selectAllImage.setImageResource(R.drawable.ic_checked_studio);
            selectedCountText.setText(selectedNum + "");
        } else {
            selectAllImage.setImageResource(R.drawable.ic_uncheck_studio);
            selectedCountText.setText(selectedNum + "");
        }
    }

    /**
     * Binds items to grid rows. Rows chosen by getItemViewType get the ad layout, but every row,
     * ad or not, still goes through the photo binding, because AdHolder extends PhotoHolder.
     */
    public class StudioAdapter extends RecyclerView.Adapter<StudioAdapter.PhotoHolder> {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_AD = 1;

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            if (viewType == TYPE_AD) {
                View adView = LayoutInflater.from(activity).inflate(R.layout.item_studio_ad, parent, false);
                return new AdHolder(adView);
            } else {
                View view = inflater.inflate(R.layout.list_studio_adapter, parent, false);
                return new PhotoHolder(view);
            }

        }

        // Every fourth position, except the first one and the last two, shows a native ad
        @Override
        public int getItemViewType(int position) {
            // Positions are indices into items, so an ad takes the slot of an existing item
            // instead of being inserted. For example, with 10 items the bound is 8, so position 4
            // is an ad and position 8 is not.
            if (position != 0 && position % 4 == 0 && position < items.size() - 2) {
                return TYPE_AD;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
            //load ad
            if (getItemViewType(position) == TYPE_AD) {
                // Ads repeat by position modulo the ad count; with 3 ads, position 8 uses the ad
                // at index 2. If there are no ads, the ad view is left unbound.
                if (!nativeAds.isEmpty()) {
                    ImageLoader.bindNativeAd(nativeAds.get(position % nativeAds.size()), ((AdHolder) holder).adView, true);
                }
            }
            //load main
            ItemData itemData = items.get(position);
            // With both the disk and memory caches off, each bind loads the image from its file
            // path again instead of reusing a cached copy.
            RequestOptions imageOptions = new RequestOptions().fitCenter().placeholder(R.drawable.ic_photo_default).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

            Glide.with(activity).load(itemData.getPath()).apply(imageOptions).into(holder.photoView);
            // The selection overlay appears only in selection mode, and only on enabled items.
            if (normalMode) {
                holder.selectedView.setVisibility(View.GONE);
            } else {
                if (itemData.isEnabled()) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public int getItemCount() {
            // No extra positions are added for ads, so the count always matches the number of
            // loaded items.
            return items.size();
        }

        public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView photoView;
            public View selectedView;

            public PhotoHolder(@NonNull View itemView) {
                super(itemView);
                photoView = itemView.findViewById(R.id.img_photo);
                selectedView = itemView.findViewById(R.id.view_selected);

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 while the holder has no valid position, for
                // example during removal, so the tap is ignored.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                ItemData itemData = items.get(position);
                // In selection mode, a tap flips the flag and moves selectedNum by one in the
                // matching direction, then refreshes this row and the header.
                if (!normalMode) {
                    boolean isSelected = itemData.isEnabled();
                    itemData.setEnabled(!isSelected);
                    if (isSelected) {
                        selectedNum--;
                    } else {
                        selectedNum++;
                    }
                    notifyItemChanged(position);
                    updateSelectAllUi();
                } else {
                    // In normal mode, the preview opens only if the file still exists on disk. It
                    // receives a new list holding the current items, so later reloads here do not
                    // change the list it was given.
                    if (new File(itemData.getPath()).exists()) {
                        ((FunctionActivity) activity).showFragmentWithAnim(PreviewPagerFragment.newInstance(itemData.getPath(), new ArrayList<>(items)));
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.error_file), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                if (!normalMode) {
                    return false;
                }
                int position = getAdapterPosition();
                if (position < 0) {
                    return false;
                }
                normalMode = false;
                updateTopBar();
                ItemData itemData = items.get(position);
                itemData.setEnabled(true);
                selectedNum = 1;
                updateSelectAllUi();
                notifyItemChanged(position);
                return true;
            }
        }

        /**
         * Reuses PhotoHolder's constructor, so the photo lookups and click listeners are also
         * applied to the ad layout before the ad view is found.
         */
        public class AdHolder extends PhotoHolder {
            public UnifiedNativeAdView adView;

            public AdHolder(View adView) {
                super(adView);
                this.adView = adView.findViewById(R.id.ad_view);
            }
        }
    }

}
