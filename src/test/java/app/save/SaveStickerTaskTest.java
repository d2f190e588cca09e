/*
 * Robolectric test for SaveStickerTask, which writes a sticker image and reports its path. A new
 * sticker lands in CUSTOM_STICKER_DIR with its longer side scaled to 500 px, and StickerLoader
 * lists it. Saving again with existing set and the same path overwrites that file instead of
 * adding one.
 */
package app.save;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.files.StickerLoader;
import app.pip.storage.PathConstants;

import com.soltara.photocollage.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveStickerTaskTest {
    /**
     * Runs the task and blocks on the looper until its listener reports the saved path.
     */
    private static String save(MainActivity activity, Bitmap bitmap, boolean existing, String path) {
        String[] saved = new String[1];
        new SaveStickerTask(activity, bitmap, existing, path).setListener(p -> saved[0] = p).execute();
        Device.idleUntil(() -> saved[0] != null);
        return saved[0];
    }

    @Test
    public void aStickerIsScaledToAtMost500PxWhereMyStickersReadsThemAndEditingOverwrites() {
        Device.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 400 × 1000 scales by 500 / 1000 = 0.5 to 200 × 500. The empty path argument goes with
        // existing = false for a new file.
        String path = save(activity, Bitmap.createBitmap(400, 1000, Bitmap.Config.ARGB_8888), false, "");
        assertEquals(PathConstants.CUSTOM_STICKER_DIR, new java.io.File(path).getParent());
        Bitmap written = BitmapFactory.decodeFile(path);
        assertEquals(200, written.getWidth());
        assertEquals(500, written.getHeight());
        assertEquals(path, StickerLoader.loadStickers().get(0).getName());

        // 1000 × 800 also scales by 0.5 to 500 × 400. The same path comes back and the sticker
        // count stays at 1.
        assertEquals(path, save(activity, Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888), true, path));
        assertEquals(500, BitmapFactory.decodeFile(path).getWidth());
        assertEquals(400, BitmapFactory.decodeFile(path).getHeight());
        assertEquals(1, StickerLoader.loadStickers().size());
    }
}
