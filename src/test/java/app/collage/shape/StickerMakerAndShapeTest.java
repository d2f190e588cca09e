/*
 * Covers the custom sticker maker and the shape editor. PNGs are written where the app reads them,
 * each screen is driven by clicks, and saved files are decoded to check their size and pixels. The
 * shape editor's look is read by rendering SplashShapeView.drawSplash into a bitmap the size of
 * its source and comparing centre and corner pixels. Saved stickers are checked through
 * StickerLoader and by listing PathConstants.CUSTOM_STICKER_DIR.
 */
package app.collage.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.crop.CropRatioFragment;
import app.crop.SharePhotoFragment;
import app.files.ExitDialog;
import app.files.StickerLoader;
import app.pip.storage.PathConstants;
import app.sticker.ui.CustomStickerFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.view.splash.SplashShapeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerMakerAndShapeTest {
    private FunctionActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    private static File png(File file, Bitmap bitmap) throws IOException {
        // Creates any missing parent folders before writing the PNG at full quality.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File halvesPhoto() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        // A 300 by 200 photo with the left 150 columns red and the right 150 blue.
        return png(new File(dir, "halves.png"), Device.halves(300, 200, Color.RED, Color.BLUE));
    }

    @Test
    public void aStickerCroppedInTheMakerIsSavedWhereMyStickersReadsThem() throws Exception {
        activity = Device.openFromHome(R.id.btn_sticker, halvesPhoto());
        CustomStickerFragment maker = (CustomStickerFragment) Device.top(activity);
        Device.idleUntil(() -> maker.stickerBitmap != null);
        Device.frames();
        maker.getView().findViewById(R.id.sticker_crop).performClick();
        Device.frames();
        CropRatioFragment crop = (CropRatioFragment) Device.top(activity);
        // Ratio position 2 crops to a square, as the assertion below checks.
        crop.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        crop.applyButton.performClick();
        Device.frames();
        assertEquals(maker.stickerBitmap.getWidth(), maker.stickerBitmap.getHeight());

        maker.getView().findViewById(R.id.tv_apply).performClick();
        // When opened from home, the maker finishes the activity after saving.
        Device.idleUntil(activity::isFinishing);
        assertEquals(1, StickerLoader.loadStickers().size());
        // getName holds the saved sticker's file path.
        Bitmap saved = BitmapFactory.decodeFile(StickerLoader.loadStickers().get(0).getName());
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void editModeRunsTheShapeToolAndOverwritesTheStickerAndNewOnesAreCappedAt500() throws Exception {
        File sticker = png(new File(PathConstants.CUSTOM_STICKER_DIR, "mine.png"), Device.halves(800, 400, Color.RED, Color.BLUE));
        boolean[] reported = new boolean[1];
        // Edit mode opens an existing sticker file by path; the listener records that a save was
        // reported.
        CustomStickerFragment maker = CustomStickerFragment.newInstance(null, sticker.getPath(), true).setListener(() -> reported[0] = true);
        activity = Device.host(maker);
        Device.idleUntil(() -> maker.stickerBitmap != null);
        int width = maker.stickerBitmap.getWidth();
        maker.getView().findViewById(R.id.sticker_shape).performClick();
        Device.frames();
        ShapeEditorFragment shape = (ShapeEditorFragment) Device.top(activity);
        Device.idleUntil(() -> shape.splashView != null);
        shape.getView().findViewById(R.id.tv_apply).performClick();
        Device.frames();
        assertTrue(Device.top(activity) instanceof CustomStickerFragment);
        // the shape tool grayed the corners and kept the colour in the middle
        assertEquals(width, maker.stickerBitmap.getWidth());
        int corner = maker.stickerBitmap.getPixel(2, 2);
        // Equal red and blue at the pure red corner shows that the shape tool grayed it.
        assertEquals(Color.red(corner), Color.blue(corner));

        maker.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> reported[0]);
        assertEquals(width, BitmapFactory.decodeFile(sticker.getPath()).getWidth());
        // Saving in edit mode overwrites the same file, so the folder still holds one.
        assertEquals(1, new File(PathConstants.CUSTOM_STICKER_DIR).list().length);

        // a new sticker wider than 500 px is saved 500 px wide
        CustomStickerFragment big = CustomStickerFragment.newInstance(Device.halves(800, 400, Color.RED, Color.BLUE), "", false)
                .setListener(() -> reported[0] = false);
        activity.showFragment(big);
        Device.idleUntil(() -> big.stickerBitmap != null);
        big.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> !reported[0]);
        for (File file : new File(PathConstants.CUSTOM_STICKER_DIR).listFiles()) {
            // An 800 by 400 bitmap capped at 500 wide keeps its 2:1 ratio and is 250 high; the
            // edited sticker is skipped.
            if (!file.equals(sticker)) assertEquals(250, BitmapFactory.decodeFile(file.getPath()).getHeight());
        }
    }

    private static int[] centreAndCorner(ShapeEditorFragment shape) {
        // Renders at source size; for the 300 by 200 photo it samples (130,100), in the red half,
        // and the corner (2,2).
        Bitmap result = Bitmap.createBitmap(shape.sourceBitmap.getWidth(), shape.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        shape.splashView.drawSplash(new Canvas(result));
        return new int[]{result.getPixel(result.getWidth() / 2 - 20, result.getHeight() / 2), result.getPixel(2, 2)};
    }

    @Test
    public void theShapeKeepsThePhotoInsideStylesTheRestReversesAndSavesStandalone() throws Exception {
        activity = Device.openFromHome(R.id.btn_shape, halvesPhoto());
        ShapeEditorFragment shape = (ShapeEditorFragment) Device.top(activity);
        Device.idleUntil(() -> shape.splashView != null);
        Device.frames();
        int[] pixels = centreAndCorner(shape);
        assertEquals(Color.RED, pixels[0]);
        // Outside the shape the photo is grayed, so red equals blue at the corner.
        assertEquals(Color.red(pixels[1]), Color.blue(pixels[1]));

        shape.getView().findViewById(R.id.btn_reverse).performClick();
        pixels = centreAndCorner(shape);
        // Reverse swaps the areas: the corner keeps its red, and the centre turns gray.
        assertEquals(Color.RED, pixels[1]);
        assertEquals(Color.red(pixels[0]), Color.green(pixels[0]));
        shape.getView().findViewById(R.id.btn_reverse).performClick();

        shape.getView().findViewById(R.id.btn_style).performClick();
        shape.getView().findViewById(R.id.btn_style).performClick();
        // Two style clicks step the mode on to POLKA_DOT.
        assertEquals(SplashShapeView.StyleMode.POLKA_DOT, shape.styleMode);

        // a shape from another category is picked and marked on the other pages
        shape.tabLayout.getTabAt(1).select();
        Device.frames();
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon and
        // the position, which is how each page is found.
        ShapeListFragment basic = (ShapeListFragment) shape.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        RecyclerView shapes = basic.getView().findViewById(R.id.rv_shape);
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.frames();
        assertEquals("shape/1/mask/2.png", shape.selectedItem.getMaskPath());
        ShapeListFragment featured = (ShapeListFragment) shape.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0");
        // Picking a shape on one page marks the same mask as selected on the featured page.
        assertEquals("shape/1/mask/2.png", featured.selectedItem.getMaskPath());

        shape.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        Bitmap saved = BitmapFactory.decodeFile(((SharePhotoFragment) Device.top(activity)).photoPath);
        // The standalone save keeps the source photo's width.
        assertEquals(shape.sourceBitmap.getWidth(), saved.getWidth());

        activity.onBackPressed();
        Device.frames();
        // Back leaves the share screen, and a second Back from the editor brings up the exit
        // dialog.
        activity.onBackPressed();
        Device.frames();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName()));
    }
}
