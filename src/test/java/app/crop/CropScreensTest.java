package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreensTest {
    private final Bitmap[] result = new Bitmap[1];

    @Before
    public void setUp() {
        Device.setUp();
    }

    private static void pickRatio(CropRatioFragment crop, int position) {
        RecyclerView ratios = crop.recyclerView;
        ratios.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        ratios.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theRatioCropReturnsTheCentredRegionAtTheChosenRatio() {
        CropRatioFragment crop = CropRatioFragment.newInstance(Device.halves(400, 200, Color.RED, Color.BLUE))
                .setListener(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        FunctionActivity activity = Device.host(crop);
        assertEquals("1:1", crop.ratioItems.get(2).getFontName());
        pickRatio(crop, 2);
        crop.applyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, result[0].getWidth());
        assertEquals(200, result[0].getHeight());
        assertEquals(Color.RED, result[0].getPixel(50, 100));
        assertEquals(Color.BLUE, result[0].getPixel(150, 100));
        assertFalse(crop.isAdded());

        CropRatioFragment circle = CropRatioFragment.newInstance(Device.halves(400, 200, Color.RED, Color.BLUE))
                .setListener(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        activity.showFragment(circle);
        shadowOf(Looper.getMainLooper()).idle();
        pickRatio(circle, 14);
        circle.applyButton.performClick();
        assertEquals(0, Color.alpha(result[0].getPixel(2, 2)));
        assertEquals(Color.RED, result[0].getPixel(60, 100));
    }

    @Test
    public void backLeavesTheCropWithoutAResult() {
        CropRatioFragment crop = CropRatioFragment.newInstance(Device.halves(40, 20, Color.RED, Color.BLUE))
                .setListener(bitmap -> result[0] = bitmap);
        Device.host(crop);
        crop.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(crop.isAdded());
        assertEquals(null, result[0]);
    }

    @Test
    public void theInputCropKeepsItsRatioRotatesAndCanBeFree() {
        CropInputFragment crop = CropInputFragment.newInstance(Device.halves(400, 200, Color.RED, Color.BLUE), 1, 2, false)
                .setListener(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        FunctionActivity activity = Device.host(crop);
        crop.getView().findViewById(R.id.img_rotate).performClick();
        crop.getView().findViewById(R.id.img_accept).performClick();
        // Turned to 200x400, the largest 1:2 frame is the whole picture, red now on top.
        assertEquals(200, result[0].getWidth());
        assertEquals(400, result[0].getHeight());
        assertEquals(Color.RED, result[0].getPixel(100, 50));
        assertEquals(Color.BLUE, result[0].getPixel(100, 350));

        CropInputFragment free = CropInputFragment.newInstance(Device.halves(300, 100, Color.RED, Color.BLUE), 1, 1, true)
                .setListener(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        activity.showFragment(free);
        shadowOf(Looper.getMainLooper()).idle();
        free.getView().findViewById(R.id.img_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, result[0].getWidth());
        assertTrue(free.isRemoving() || !free.isAdded());
    }
}
