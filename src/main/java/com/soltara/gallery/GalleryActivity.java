/*
 * Builds the slot list from the intent and shows a spinner until GalleryLoader reports the albums.
 * It then lists an All photos folder, followed by one folder per album, and shows the chosen
 * folder's photos in the grid. folders and shownPhotos are the same lists the adapters were given,
 * so they are changed in place and each change is followed by notifyDataSetChanged. Each photo
 * click fills the slot at currentIndex and then moves currentIndex to the first empty slot.
 */
package com.soltara.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.GalleryLoader;
import app.gallery.callback.GalleryCallback;
import app.gallery.model.Folder;
import app.gallery.ui.FolderAdapter;
import app.gallery.ui.PhotoAdapter;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.gallery.custom.indicators.AVLoadingIndicatorView;
import com.soltara.gallery.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker. The caller gives EXTRA_PHOTO_MODEL_LIST, one slot a photo it takes (null for an
 * empty one), and EXTRA_CURRENT_INDEX_SELECTED, the slot the next pick fills; each pick then moves
 * on to the next empty slot. When none is left, or on Done, RESULT_OK hands the slots back in
 * EXTRA_CHANGED_PHOTOS.
 */
public class GalleryActivity extends AppCompatActivity implements GalleryCallback {
    /**
     * One entry per photo slot, where null marks a slot still to be filled. Its size never changes
     * here; only its entries do.
     */
    private ArrayList<PhotoModel> slots;
    private int currentIndex;
    private final List<Folder> folders = new ArrayList<>();
    private final List<PhotoModel> shownPhotos = new ArrayList<>();
    private RecyclerView photoList;
    private RecyclerView folderList;
    private TextView titleView;
    private TextView doneView;
    private AVLoadingIndicatorView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        slots = getIntent().getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");
        // Without a given list, EXTRA_NUM_OF_PHOTOS empty slots are made, one by default.
        if (slots == null) {
            slots = new ArrayList<>();
            for (int i = 0; i < getIntent().getIntExtra("EXTRA_NUM_OF_PHOTOS", 1); i++) slots.add(null);
        }
        currentIndex = getIntent().getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", 0);
        titleView = findViewById(R.id.tv_title);
        doneView = findViewById(R.id.tv_done);
        loadingView = findViewById(R.id.indicator);
        photoList = findViewById(R.id.rv_photo);
        photoList.setLayoutManager(new GridLayoutManager(this, GalleryLoader.GRID_COLUMNS));
        photoList.setAdapter(new PhotoAdapter(this, shownPhotos).setCallback(this));
        folderList = findViewById(R.id.rv_folder);
        folderList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        FolderAdapter folderAdapter = new FolderAdapter(folders, this);
        folderAdapter.setListener(this::showFolder);
        folderList.setAdapter(folderAdapter);
        findViewById(R.id.img_back).setOnClickListener(v -> onBackPressed());
        doneView.setOnClickListener(v -> finishWithPhotos());
        // Done only matters when more than one photo can be picked. With one slot, the first click
        // already finishes.
        doneView.setVisibility(slots.size() > 1 ? View.VISIBLE : View.GONE);
        updateCount();
        GalleryLoader.clearCache();
        GalleryLoader.loadPhotos(this, this);
    }

    @Override
    public void onAlbumsLoaded(List<String> albumNames) {
        loadingView.setVisibility(View.GONE);
        folders.clear();
        List<PhotoModel> all = GalleryLoader.allPhotos;
        // Folder 0 is All photos, using the first photo as its cover. With an empty gallery it has
        // no cover and a count of zero.
        folders.add(new Folder(getString(R.string.all_photos), all.isEmpty() ? null : all.get(0).path, all.size()));
        for (String name : albumNames) {
            List<PhotoModel> album = GalleryLoader.photosByAlbum.get(name);
            folders.add(new Folder(name, album.get(0).path, album.size()));
        }
        folderList.getAdapter().notifyDataSetChanged();
        findViewById(R.id.tv_no_photo).setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
        // Opens All photos first, since showFolder treats position 0 as that folder.
        showFolder(0);
    }

    private void showFolder(int position) {
        Folder folder = folders.get(position);
        shownPhotos.clear();
        // Position 0 takes the full list. Any other position looks up the album by folder name, so
        // the names must match the keys of photosByAlbum.
        shownPhotos.addAll(position == 0 ? GalleryLoader.allPhotos : GalleryLoader.photosByAlbum.get(folder.getName()));
        titleView.setText(folder.getName());
        photoList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onPhotoClick(PhotoModel photo, View view) {
        // The clicked photo fills the current slot even if it already held one, and indexOf(null)
        // finds the first empty slot from the start. For example, with slots [A, null, null] and
        // current index 1, clicking B gives [A, B, null] and next is 2. Clicking C then leaves no
        // null, so the picker finishes.
        slots.set(currentIndex, photo);
        int next = slots.indexOf(null);
        if (next < 0) {
            finishWithPhotos();
            return;
        }
        currentIndex = next;
        updateCount();
    }

    private void updateCount() {
        int picked = 0;
        for (PhotoModel photo : slots) if (photo != null) picked++;
        // Shows the picked count over the total; for example, two of four filled passes 2 and 4 to
        // done_count.
        doneView.setText(getString(R.string.done_count, picked, slots.size()));
    }

    private void finishWithPhotos() {
        // All slots go back, including the nulls of unfilled ones, which MainActivity drops.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", slots));
        finish();
    }
}
