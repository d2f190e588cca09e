/*
 * Drives the studio screen, opened from the home screen's studio button, through a real save.
 * save() writes a 300 by 200 magenta picture with SaveImageTask and stacks the share screen for
 * the written path, as an editor does. The tests follow that file into the studio list, the media
 * store, the share screen's actions, select mode and the preview pager. They check that a deletion
 * removes the file, its media store row and its ItemDao entry together. studio() looks the
 * fragment up afresh on every call, so it returns whichever instance is current after back
 * presses.
 */
package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pip.db.ItemDao;
import app.pip.storage.PathConstants;
import app.save.SaveImageTask;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.activity.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudioFlowTest {
    /**
     * The recreation test reassigns this to the new activity, so later lookups read the current
     * one.
     */
    private FunctionActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        activity = Device.openFromHome(R.id.btn_studio);
    }

    private StudioFragment studio() {
        // Index 0 is the first fragment added, the studio. Screens shown later, such as the share
        // screen, come after it, so this cast holds while they are open.
        return (StudioFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Saves a picture as an editor does: SaveImageTask, then the share screen for its path. */
    private String save() {
        // A flat colour lets one pixel prove the file holds this picture: the tests read the
        // centre, (150, 100), and expect magenta.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.MAGENTA);
        String[] saved = new String[1];
        SaveImageTask task = new SaveImageTask(activity, picture, true);
        // The listener gets the written path. Recording it lets the wait below end, and showing
        // the share screen from here matches what an editor does after saving.
        task.setListener(path -> {
            saved[0] = path;
            activity.showFragmentWithAnim(SharePhotoFragment.newInstance(path));
        });
        task.execute();
        // Blocks until the listener has run, so callers always get a non-null path and the share
        // screen has already been requested.
        Device.idleUntil(() -> saved[0] != null);
        return saved[0];
    }

    private RecyclerView list() {
        RecyclerView list = studio().recyclerView;
        // A RecyclerView binds no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null before that. The fixed 1080 by 1800
        // box leaves room for the saved row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    private static int savedRowsInMediaStore(FunctionActivity activity, String path) {
        // Counts image rows whose file path is exactly the saved path and whose description
        // matches the one the save writes. This gives 1 after a save and 0 after a delete.
        // Try-with-resources closes the cursor.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, "_data=? AND description=?", new String[]{path, "0xPhotoPipCollage"}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aSavedPictureShowsOnTheShareScreenAndInMyStudio() {
        // Waiting for the empty-list text first means the later check that it is gone shows the
        // save changed it.
        Device.idleUntil(() -> studio().noPhotoText.getVisibility() == View.VISIBLE);
        String path = save();

        // The file lands in the collage folder as a PNG, keeps its width of 300, and has magenta
        // at the centre pixel.
        assertTrue(path.startsWith(PathConstants.PIP_COLLAGE_DIR) && path.endsWith(".png"));
        Bitmap written = BitmapFactory.decodeFile(path);
        assertEquals(300, written.getWidth());
        assertEquals(Color.MAGENTA, written.getPixel(150, 100));
        assertEquals(1, savedRowsInMediaStore(activity, path));
        // The studio list refreshes by itself after the save. The wait ends once the one item
        // appears, and that item's path must be the saved file.
        Device.idleUntil(() -> studio().items.size() == 1);
        assertEquals(path, studio().items.get(0).getPath());
        assertEquals(View.GONE, studio().noPhotoText.getVisibility());

        // save() stacked the share screen, so it is the top fragment here.
        SharePhotoFragment share = (SharePhotoFragment) Device.top(activity);
        ImageView photo = share.getView().findViewById(R.id.img_photo);
        // The photo loads asynchronously, and clicking before it is set would exercise an empty
        // screen.
        Device.idleUntil(() -> photo.getDrawable() != null);
        // The test environment has no app installed for this share target, so the screen shows the
        // need-install toast instead of starting anything.
        share.getView().findViewById(R.id.layout_instagram).performClick();
        assertEquals(activity.getString(R.string.need_install_app), ShadowToast.getTextOfLatestToast());
        // The generic share button starts a chooser. The real ACTION_SEND intent travels inside it
        // as EXTRA_INTENT, and its stream URI must end in the saved file's name.
        share.getView().findViewById(R.id.layout_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(new File(path).getName()));
        // Tapping the photo opens PreviewActivity with the path under the KEY_PHOTO_PATH extra.
        photo.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("KEY_PHOTO_PATH"));

        // Back returns to the studio. A fresh share screen is then shown without animation to test
        // the home button, which finishes the whole activity.
        share.getView().findViewById(R.id.btn_back).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof StudioFragment);
        share = SharePhotoFragment.newInstance(path);
        activity.showFragment(share);
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        share.getView().findViewById(R.id.btn_home).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareScreenCreatedAgainByTheSystemStillSharesItsPicture() {
        String path = save();
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        // The rebuilt activity replaces the field, and the share screen the system recreated must
        // still know its path, as the stream URI check shows.
        activity = Device.recreate();
        Device.top(activity).getView().findViewById(R.id.layout_more).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith(new File(path).getName()));
    }

    @Test
    public void deletingSelectedWorksRemovesFileRowAndMediaStoreEntry() {
        String path = save();
        activity.onBackPressed();
        // Both conditions are awaited because the list may fill only after the studio is back on
        // top.
        Device.idleUntil(() -> Device.top(activity) instanceof StudioFragment && studio().items.size() == 1);

        RecyclerView list = list();
        // A long press enters select mode with that row chosen, shown by the select bar and a
        // count of "1".
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals(View.VISIBLE, studio().topSelectLayout.getVisibility());
        assertEquals("1", studio().selectedCountText.getText().toString());
        // Sharing the selection starts a chooser whose inner intent is ACTION_SEND.
        studio().getView().findViewById(R.id.tv_share).performClick();
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Delete asks first, and only the dialog's OK button removes anything.
        studio().getView().findViewById(R.id.tv_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.deleteOK).performClick();
        // Removal completes asynchronously. Afterwards the file, its media store row and every
        // ItemDao row are gone, and the screen falls back to the empty text and the main top bar.
        Device.idleUntil(() -> studio().items.isEmpty());
        assertFalse(new File(path).exists());
        assertEquals(0, savedRowsInMediaStore(activity, path));
        // The database check uses its own DAO, opened before the query and closed after it.
        ItemDao dao = new ItemDao(activity);
        dao.open();
        assertTrue(dao.getAllItems(activity).isEmpty());
        dao.close();
        assertEquals(View.VISIBLE, studio().noPhotoText.getVisibility());
        assertEquals(View.VISIBLE, studio().topMainLayout.getVisibility());
    }

    @Test
    public void selectModeSelectsAllAndBackLeavesItBeforeLeavingTheScreen() {
        save();
        activity.onBackPressed();
        Device.idleUntil(() -> Device.top(activity) instanceof StudioFragment && studio().items.size() == 1);
        // tv_select enters select mode with nothing chosen. Select-all then sets each item's
        // isEnabled flag, so the count reads "1".
        studio().getView().findViewById(R.id.tv_select).performClick();
        studio().getView().findViewById(R.id.layout_select_all).performClick();
        assertTrue(studio().items.get(0).isEnabled());
        assertEquals("1", studio().selectedCountText.getText().toString());
        // Cancelling the delete dialog must leave the item in place.
        studio().getView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteCancel).performClick();
        assertEquals(1, studio().items.size());

        // Back works in two steps: the first only leaves select mode, clearing the flag and
        // restoring the main bar while the activity keeps running, and the second finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(studio().items.get(0).isEnabled());
        assertEquals(View.VISIBLE, studio().topMainLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePreviewPagerShowsDetailsAndDeletes() {
        String path = save();
        activity.onBackPressed();
        Device.idleUntil(() -> Device.top(activity) instanceof StudioFragment && studio().items.size() == 1);
        // A plain tap, unlike the long press, opens the preview pager on that item, and its
        // currentPath is the saved file.
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof PreviewPagerFragment);
        PreviewPagerFragment pager = (PreviewPagerFragment) Device.top(activity);
        assertEquals(path, pager.currentPath);

        // The detail dialog shows "Name: " followed by the file name, and tv_oke closes it.
        pager.getView().findViewById(R.id.preview_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Name: " + new File(path).getName(), ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        details.findViewById(R.id.tv_oke).performClick();

        // Deleting from the pager returns to the studio with an empty list and removes the file.
        // The studio still has a view on return.
        pager.getView().findViewById(R.id.preview_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof StudioFragment && studio().items.isEmpty());
        assertFalse(new File(path).exists());
        assertNotNull(studio().getView());
    }
}
