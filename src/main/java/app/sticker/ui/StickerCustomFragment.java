/*
 * Shows the user's custom stickers in a three-column grid and lets them open one in the eraser
 * screen, or select several and delete their files. LoadCustomStickersTask reads the stickers off
 * the main thread and replaces the shared items list the adapter binds. Edits and deletions both
 * end by starting that task again and notifying the OnItemsChangedListener. The editMode flag is
 * shared by the fragment, the adapter and the delete task. It switches the toolbar between the
 * delete entry and the delete/cancel bar, and while it is set each item's visible flag marks it as
 * selected for deletion.
 */
package app.sticker.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eraser.EraserFragment;
import app.files.StickerLoader;
import app.pip.model.FlagItem;
import app.pip.ui.BaseFragment;
import app.ui.progress.LoadingDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.glitchphoto.collagemaker.pipcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerCustomFragment extends BaseFragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public StickerAdapter adapter;
    /**
     * Backing list for the adapter; LoadCustomStickersTask clears and refills it on the main
     * thread after each load.
     */
    public List<FlagItem> items = new ArrayList<>();
    public OnItemsChangedListener listener = null;
    public TextView tvDelete;
    public View layoutDelete;
    /**
     * When true, taps on a sticker toggle its selection, edit buttons are hidden and the
     * delete/cancel bar is shown.
     */
    public boolean editMode = false;
    public TextView tvNoSticker;
    public ProgressDialog progressDialog;

    /**
     * Back first leaves edit mode and redraws the grid without selection marks; only when not
     * editing does it pop this fragment, which needs the host activity to be a FunctionActivity.
     */
    public void handleBack() {
        if (editMode) {
            editMode = false;
            updateVisibility();
            adapter.notifyDataSetChanged();
        } else {
            FunctionActivity activity = (FunctionActivity) this.activity;
            activity.popCurrentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_sticker_custom, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view) {
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_delete).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        tvDelete = view.findViewById(R.id.tv_delete);
        tvNoSticker = view.findViewById(R.id.tv_no_sticker);
        tvDelete.setOnClickListener(this);
        // Created once per view so both background tasks show and dismiss the same dialog.
        progressDialog = LoadingDialog.createWithMessage(activity, getString(R.string.Please));
        recyclerView = view.findViewById(R.id.rv_sticker);
        layoutDelete = view.findViewById(R.id.layout_delete);
        adapter = new StickerAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);
        // Applies the initial editMode of false so the delete bar starts hidden before the first
        // load.
        updateVisibility();
        // The first load starts as soon as views are bound; its onPreExecute uses progressDialog
        // and tvNoSticker, so they must be assigned above.
        new LoadCustomStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                activity.onBackPressed();
                break;
            case R.id.tv_delete:
                editMode = true;
                // Entering edit mode clears every item's selection flag, so a new selection starts
                // empty.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setVisible(false);
                }
                updateVisibility();
                adapter.notifyDataSetChanged();
                break;
            // Cancel leaves the flags as they are; they are reset the next time edit mode is
            // entered.
            case R.id.btn_cancel:
                editMode = false;
                updateVisibility();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_delete:
                deleteSelected();
                break;
        }
    }

    /**
     * Collects the items whose visible flag is set and, after a confirm dialog, deletes them in
     * the background; with no items or no selection it only shows a toast.
     */
    private void deleteSelected() {
        if (items.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        // A separate list is handed to the task, so a reload that refills items does not change
        // which files get deleted.
        List<FlagItem> selectedItem = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isVisible()) {
                selectedItem.add(items.get(i));
            }
        }
        if (selectedItem.size() == 0) {
            Toast.makeText(activity, activity.getString(R.string.no_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete_question);
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        TextView txt = dialog.findViewById(R.id.tvDelete);
        txt.setText(getString(R.string.delete_list_file_question));
        final TextView cancelButton = dialog.findViewById(R.id.deleteCancel);
        final TextView okButton = dialog.findViewById(R.id.deleteOK);
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        okButton.setOnClickListener(v -> {
            // The deletion runs on the thread pool, so the dialog closes without waiting for file
            // I/O.
            new DeleteStickersTask(selectedItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Exactly one of the delete entry and the delete/cancel bar is visible, chosen by editMode.
     */
    private void updateVisibility() {
        layoutDelete.setVisibility(editMode ? View.VISIBLE : View.GONE);
        tvDelete.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    public StickerCustomFragment setListener(OnItemsChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemsChangedListener {
        void onItemsChanged();
    }

    /**
     * Binds the shared items list and also serves as the callback for the eraser and custom
     * sticker screens, reloading the list when they finish.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> implements CustomStickerFragment.SaveCallback, EraserFragment.EraseListener {
        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
            final FlagItem item = items.get(position);
            // Both Glide caches are skipped, so a sticker file rewritten at the same path is
            // decoded again rather than shown from cache.
            RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.ic_error_file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
            Glide.with(activity).load(item.getName()).apply(imageOptions).into(holder.imgSticker);
            holder.imgEdit.setVisibility(editMode ? View.GONE : View.VISIBLE);
            if (editMode) {
                holder.viewSelected.setVisibility(View.VISIBLE);
                // In edit mode the check icon and overlay follow the item's visible flag, which
                // holds its selection state.
                holder.imgChecked.setImageResource(item.isVisible() ? R.drawable.ic_selected_image : R.drawable.ic_uncheck_studio);
                holder.viewChecked.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
            } else {
                holder.viewSelected.setVisibility(View.GONE);
            }
            holder.imgEdit.setOnClickListener(v -> {
                // The item's name is passed as the file path to edit, and this adapter receives
                // the eraser's callbacks.
                final EraserFragment fragment = EraserFragment.newInstance(item.getName(), null, false, true).setListener(this);
                ((FunctionActivity) activity).showFragmentWithAnim(fragment);
            });
            holder.imgSticker.setOnClickListener(v -> {
                if (!editMode) {
                    return;
                }
                // Toggling redraws only this row, using the position the holder was bound with.
                item.setVisible(!item.isVisible());
                notifyItemChanged(position);
            });
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            return new StickerViewHolder(inflater.inflate(R.layout.adapter_sticker_custom, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * When the eraser screen closes, the list is reloaded from storage and the listener is
         * told the stickers may have changed.
         */
        @Override
        public void onDismissed() {
            new LoadCustomStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (listener != null) {
                listener.onItemsChanged();
            }
        }

        /**
         * Same reload and notification after a custom sticker is saved.
         */
        @Override
        public void onSaveComplete() {
            new LoadCustomStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (listener != null) {
                listener.onItemsChanged();
            }
        }

        @Override
        public void onEraseResult(Bitmap bitmap) {
            // do not things
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgSticker;
            public View viewSelected;
            public View imgEdit;
            public ImageView imgChecked;
            public View viewChecked;

            public StickerViewHolder(@NonNull View itemView) {
                super(itemView);
                imgSticker = itemView.findViewById(R.id.img_sticker);
                viewSelected = itemView.findViewById(R.id.view_selected);
                imgEdit = itemView.findViewById(R.id.img_edit);
                imgChecked = itemView.findViewById(R.id.img_checked);
                viewChecked = itemView.findViewById(R.id.view_checked);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadCustomStickersTask extends AsyncTask<Void, Void, List<FlagItem>> {
        @Override
        public List<FlagItem> doInBackground(Void... voids) {
            return StickerLoader.loadStickers();
        }

        @Override
        public void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // The empty-list label stays hidden while loading and is decided again when the result
            // arrives.
            tvNoSticker.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(List<FlagItem> result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // items is cleared even when the result is null or empty, so the grid then shows
            // nothing and the empty label appears.
            items.clear();
            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    FlagItem item = result.get(i);
                    // Each entry is rebuilt from its name and enabled flag, with false as the
                    // third constructor argument.
                    items.add(new FlagItem(item.getName(), item.isEnabled(), false));
                }
                tvNoSticker.setVisibility(View.GONE);
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvNoSticker.setVisibility(View.VISIBLE);
                // With no stickers there is nothing to delete, so the delete entry is hidden.
                tvDelete.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DeleteStickersTask extends AsyncTask<Void, Void, Void> {
        /**
         * This field shadows the fragment's items; inside the task, items means the selection
         * passed to the constructor.
         */
        public List<FlagItem> items = new ArrayList<>();

        public DeleteStickersTask(List<FlagItem> selectedItem) {
            this.items = selectedItem;
        }

        @Override
        public Void doInBackground(Void... voids) {
            for (int i = 0; i < items.size(); i++) {
                String path = items.get(i).getName();
                File file = new File(path);
                // Paths that no longer exist are skipped.
                if (file.exists()) {
                    file.delete();
                }
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clears only the task's own selection list, not the grid's items, which the reload
            // below replaces.
            items.clear();
            editMode = false;
            updateVisibility();
            if (listener != null) {
                listener.onItemsChanged();
            }
            // Reloading from storage instead of removing entries from items keeps the grid in step
            // with the files that remain.
            new LoadCustomStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
