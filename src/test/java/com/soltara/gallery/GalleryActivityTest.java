/*
 * Drives GalleryActivity through its intent contract. The caller passes the slot list, its length
 * and the slot to fill, and gets the list back as EXTRA_CHANGED_PHOTOS with RESULT_OK. setUp
 * writes three photos into two albums. The tests cover the album list, filling a slot by tapping a
 * photo, returning at once when the last empty slot is filled, and cancelling with no result.
 * Albums and thumbnails load off the main thread, so each step waits on the main looper through
 * Device.idleUntil.
 */
package com.soltara.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.PhotoAdapter;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.gallery.model.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {
    /**
     * The Holiday photo's file, kept so the returned path can be compared with it.
     */
    private File beach;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        beach = Device.putPhoto("Holiday", "beach.jpg", 400, 300, Color.BLUE);
        Device.putPhoto("Family", "home.png", 300, 400, Color.RED);
        // A GIF in Family; the counts asserted below leave it out, so Family shows one photo and
        // the all-photos row shows two.
        Device.putPhoto("Family", "anim.gif", 10, 10, Color.RED);
    }

    private GalleryActivity open(int index, PhotoModel... slots) {
        // The slot list may hold nulls for empty slots. EXTRA_NUM_OF_PHOTOS is its length, and
        // EXTRA_CURRENT_INDEX_SELECTED is the slot a pick fills.
        Intent intent = new Intent().putExtra("EXTRA_CURRENT_INDEX_SELECTED", index)
                .putExtra("EXTRA_NUM_OF_PHOTOS", slots.length)
                .putParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST", new ArrayList<>(Arrays.asList(slots)));
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
        RecyclerView folders = activity.findViewById(R.id.rv_folder);
        // Three rows (all photos, Family, Holiday) mean the album scan has finished and been
        // posted back.
        Device.idleUntil(() -> folders.getAdapter().getItemCount() == 3);
        return activity;
    }

    private static String folderTitle(RecyclerView folders, int position) {
        // findViewByPosition gives only rows that are laid out, so this reads rows near the top of
        // the list.
        View row = folders.getLayoutManager().findViewByPosition(position);
        // Gives, for example, "Family (1)": the title, a space, then the number view's text.
        return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.number)).getText();
    }

    /** Taps the photo at position once Glide has loaded it into its cell. */
    private static void tapPhoto(GalleryActivity activity, int position) {
        RecyclerView photos = activity.findViewById(R.id.rv_photo);
        // The list gets a fixed 1080 by 1600 size and is laid out by hand, so its cells exist and
        // Glide has a target size to load into.
        photos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 1080, 1600);
        // Waits on the adapter's own loaded flag for that cell rather than on a fixed time.
        Device.idleUntil(() -> ((PhotoAdapter) photos.getAdapter()).photos.get(position).loaded);
        photos.getLayoutManager().findViewByPosition(position).performClick();
    }

    @Test
    public void photosShowUnderTheirAlbumsAndAPickFillsTheGivenSlot() {
        PhotoModel kept = new PhotoModel(null);
        kept.path = "/kept.jpg";
        // Three slots: slot 0 is already filled, slot 1 is the one to fill, and slot 2 stays
        // empty.
        GalleryActivity activity = open(1, kept, null, null);
        RecyclerView folders = activity.findViewById(R.id.rv_folder);
        assertEquals("All photos (2)", folderTitle(folders, 0));
        assertEquals("Family (1)", folderTitle(folders, 1));
        assertEquals("Holiday (1)", folderTitle(folders, 2));

        // Row 2 is Holiday, so the grid then holds beach.jpg alone at position 0.
        folders.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals("Holiday", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        tapPhoto(activity, 0);
        // Filled slots over all slots: the kept photo plus the pick gives 2 of 3.
        assertEquals("Done (2/3)", ((TextView) activity.findViewById(R.id.tv_done)).getText().toString());

        activity.findViewById(R.id.tv_done).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<PhotoModel> result = shadow.getResultIntent().getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
        // The list keeps its size and order: the untouched slot, the pick in slot 1, and null for
        // the slot still empty.
        assertEquals(3, result.size());
        assertEquals("/kept.jpg", result.get(0).path);
        assertEquals(beach.getAbsolutePath(), result.get(1).path);
        assertNull(result.get(2));
    }

    @Test
    public void pickingTheLastEmptySlotReturnsAtOnce() {
        // One slot, and it is empty: filling it leaves none empty, so the pick alone finishes the
        // activity without Done.
        GalleryActivity activity = open(0, (PhotoModel) null);
        tapPhoto(activity, 0);
        assertTrue(activity.isFinishing());
        ArrayList<PhotoModel> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS");
        assertEquals(1, result.size());
    }

    @Test
    public void cancellingReturnsNoList() {
        GalleryActivity activity = open(0, (PhotoModel) null);
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancelling sets no result intent at all, not an empty list.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
