/*
 * Robolectric tests for the sticker panel. It reports chosen stickers as FlagItem objects through
 * its listener. Asset stickers come from a view pager whose pages are found by their pager tags.
 * Custom stickers are made from a gallery photo via the crop screen and saved to
 * CUSTOM_STICKER_DIR. The custom list is managed in a separate screen with select-and-delete, and
 * a pack page reacts when the network check fails. Lists load asynchronously, so rows are reached
 * only after the adapter holds enough items.
 */
package app.sticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.crop.CropInputFragment;
import app.files.StickerLoader;
import app.pip.model.FlagItem;
import app.pip.storage.PathConstants;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPanelTest {
    /**
     * FlagItems delivered by the panel, in arrival order.
     */
    private final List<FlagItem> picked = new ArrayList<>();
    private FunctionActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    private StickerFragment openPanel() {
        StickerFragment panel = new StickerFragment().setListener(picked::add);
        activity = Device.host(panel);
        return panel;
    }

    /**
     * Waits until the adapter holds more than position items, then runs a frame so the holder is
     * bound. Without that wait findViewHolderForAdapterPosition can return null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        Device.frames();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aStickerFromTheAssetsReachesTheHost() {
        StickerFragment panel = openPanel();
        RecyclerView icons = panel.getView().findViewById(R.id.rv_sticker_icon);
        row(icons, 1).itemView.performClick();
        Device.frames();
        // Tapping icon 1 moves the pager to page 1.
        assertEquals(1, panel.viewPager.getCurrentItem());
        // Pages are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives them.
        Fragment page = panel.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        RecyclerView stickers = page.getView().findViewById(R.id.rv_sticker_child);
        // Waiting on row 19 ensures all 20 asset stickers are loaded before the count is checked.
        row(stickers, 19);
        assertEquals(20, stickers.getAdapter().getItemCount());
        row(stickers, 3).itemView.performClick();
        // Row 3 of pager page 1 reports "sticker/0/3.png", and asset stickers arrive enabled.
        assertEquals("sticker/0/3.png", picked.get(0).getName());
        assertTrue(picked.get(0).isEnabled());
    }

    @Test
    public void aStickerMadeFromAGalleryPhotoIsSavedAndReachesTheHost() throws Exception {
        File photo = Device.putPhoto("Camera", "cat.jpg", 300, 200, Color.GREEN);
        StickerFragment panel = openPanel();
        Fragment page = panel.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        RecyclerView mine = page.getView().findViewById(R.id.rv_custom_sticker);
        // Row 0 of the custom list starts the gallery. The result goes through the crop screen,
        // whose accept saves the sticker.
        row(mine, 0).itemView.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        PhotoModel model = new PhotoModel(activity);
        model.path = photo.getPath();
        ArrayList<PhotoModel> result = new ArrayList<>();
        result.add(model);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", result));
        Device.frames();
        CropInputFragment crop = (CropInputFragment) Device.top(activity);
        crop.getView().findViewById(R.id.img_accept).performClick();
        Device.idleUntil(() -> !picked.isEmpty());
        File sticker = new File(picked.get(0).getName());
        // A custom sticker arrives not enabled, and its name is its file path inside
        // CUSTOM_STICKER_DIR.
        assertFalse(picked.get(0).isEnabled());
        assertEquals(PathConstants.CUSTOM_STICKER_DIR, sticker.getParent());
        assertTrue(sticker.exists());
        // The custom list reaches three entries once the new file is listed.
        Device.idleUntil(() -> mine.getAdapter().getItemCount() == 3);
    }

    @Test
    public void myStickersDeletesTheSelectedFilesAndShowsTheEmptyState() throws Exception {
        // Two 50 × 50 PNGs are written straight into the sticker folder before the panel opens, so
        // the panel lists them.
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(PathConstants.CUSTOM_STICKER_DIR, name);
            file.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                Device.halves(50, 50, Color.RED, Color.BLUE).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StickerFragment panel = openPanel();
        Fragment page = panel.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Row 1 of the custom list opens the management screen on top of the panel.
        row((RecyclerView) page.getView().findViewById(R.id.rv_custom_sticker), 1).itemView.performClick();
        Device.frames();
        StickerCustomFragment mine = (StickerCustomFragment) Device.top(activity);
        RecyclerView grid = mine.getView().findViewById(R.id.rv_sticker);
        row(grid, 1);
        // tv_delete enters selection mode. Both stickers are then selected, deleted and confirmed
        // in the dialog, and the test waits until the folder is empty and the empty-state label
        // shows.
        mine.getView().findViewById(R.id.tv_delete).performClick();
        Device.frames();
        for (int i = 0; i < 2; i++) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img_sticker).performClick();
        mine.getView().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        Device.idleUntil(() -> StickerLoader.loadStickers().isEmpty()
                && mine.getView().findViewById(R.id.tv_no_sticker).getVisibility() == View.VISIBLE);
        // Back leaves the management screen and returns to the sticker panel.
        activity.onBackPressed();
        Device.frames();
        assertTrue(Device.top(activity) instanceof StickerFragment);
    }

    @Test
    public void aPackCheckThatReachesNoServerStopsItsSpinnerAndAPageCreatedAgainKeepsItsPack() {
        Fragment page = Device.page(openPanel(), 3);
        // Page 3 shows a download button. Tapping it with no reachable server produces the
        // no-internet toast and hides the spinner.
        Device.idleUntil(() -> page.getView().findViewById(R.id.tv_download).getVisibility() == View.VISIBLE);
        page.getView().findViewById(R.id.tv_download).performClick();
        Device.idleUntil(() -> activity.getString(R.string.no_internet).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.getView().findViewById(R.id.progressBar).getVisibility());

        // After the activity is rebuilt, page 3 of the restored panel still binds its list and
        // shows the download layout.
        Fragment again = Device.page(Device.top(Device.recreate()), 3);
        Device.idleUntil(() -> again.getView().<RecyclerView>findViewById(R.id.rv_sticker_child).getAdapter() != null);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.layout_download_sticker).getVisibility());
    }
}
