/*
 * Fetches the remote ad config, makes the app folder, and wires each home button to a tool screen
 * together with the number of photos that screen takes. A photo job opens GalleryActivity with
 * that many empty slots and remembers the job in pendingScreen. On a RESULT_OK answer, it drops
 * the unfilled slots and starts FunctionActivity with the rest. Studio opens directly, with no
 * photos.
 */
package com.soltara.photocollage.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.files.RemoteAdConfig;
import app.pip.storage.PathConstants;
import app.pip.ui.PermissionHelper;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.gallery.GalleryActivity;
import com.soltara.gallery.model.PhotoModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Home screen: a button a job. A job that works on photos has them picked first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The request code that onActivityResult matches to recognize the picker's answer.
     */
    public static final int REQUEST_PICK_PHOTOS = 7;
    /**
     * Set just before the picker starts and read when its result comes back.
     */
    private String pendingScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RemoteAdConfig.fetchRemoteConfig(this);
        // createAppFolder runs directly when requestAllPermissions returns true, and it is also
        // passed in as the callback the helper may call later.
        if (PermissionHelper.requestAllPermissions(this, requestCode -> createAppFolder())) createAppFolder();
        // The number is how many slots the picker offers: four for pip and collage, one for the
        // single-photo tools, and zero for studio, which skips the picker.
        findViewById(R.id.btn_pip).setOnClickListener(v -> open(FunctionActivity.SCREEN_PIP, 4));
        findViewById(R.id.btn_collage).setOnClickListener(v -> open(FunctionActivity.SCREEN_COLLAGE, 4));
        findViewById(R.id.btn_edit).setOnClickListener(v -> open(FunctionActivity.SCREEN_EDIT, 1));
        findViewById(R.id.btn_sticker).setOnClickListener(v -> open(FunctionActivity.SCREEN_STICKER, 1));
        findViewById(R.id.btn_shape).setOnClickListener(v -> open(FunctionActivity.SCREEN_SHAPE, 1));
        findViewById(R.id.btn_eraser).setOnClickListener(v -> open(FunctionActivity.SCREEN_ERASER, 1));
        findViewById(R.id.btn_glitch).setOnClickListener(v -> open(FunctionActivity.SCREEN_GLITCH, 1));
        findViewById(R.id.btn_studio).setOnClickListener(v -> open(FunctionActivity.SCREEN_STUDIO, 0));
    }

    /**
     * The app's own folder on the device, kept out of the gallery by its .nomedia file.
     */
    private void createAppFolder() {
        new File(PathConstants.APP_DATA_DIR).mkdirs();
        try {
            // createNewFile leaves an existing file alone and returns false, so repeat runs change
            // nothing. It throws IOException if the folder could not be made.
            new File(PathConstants.NOMEDIA_PATH).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens screen in FunctionActivity, after up to maxPhotos photos are picked when it takes any.
     */
    private void open(String screen, int maxPhotos) {
        if (maxPhotos == 0) {
            startActivity(FunctionActivity.newIntent(this, screen, null));
            return;
        }
        pendingScreen = screen;
        // The picker receives maxPhotos null slots and starts filling at slot 0.
        ArrayList<PhotoModel> slots = new ArrayList<>();
        for (int i = 0; i < maxPhotos; i++) slots.add(null);
        Intent intent = new Intent(this, GalleryActivity.class)
                .putExtra("EXTRA_CURRENT_INDEX_SELECTED", 0)
                .putExtra("EXTRA_NUM_OF_PHOTOS", maxPhotos)
                .putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", slots);
        startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request, or a missing answer leaves the home screen as it
        // is.
        if (requestCode != REQUEST_PICK_PHOTOS || resultCode != RESULT_OK || data == null) return;
        ArrayList<PhotoModel> photos = data.getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
        if (photos == null) return;
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked; for example, [A, null, B, null] becomes [A, B].
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i) == null) photos.remove(i);
        }
        // If nothing was picked, no screen opens.
        if (!photos.isEmpty()) startActivity(FunctionActivity.newIntent(this, pendingScreen, photos));
    }
}
