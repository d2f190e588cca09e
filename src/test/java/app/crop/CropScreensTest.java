/*
 * Hosts the crop-ratio screen on a 40 by 20 red-and-blue picture and presses its back button. It
 * then runs the main looper so the removal goes through, and checks that the screen is gone and
 * that its listener never received a bitmap.
 */
package app.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropScreensTest {
    /**
     * A one-slot array lets the listener lambda store what it receives. It stays null unless the
     * screen reports a result.
     */
    private final Bitmap[] result = new Bitmap[1];

    @Before
    public void setUp() {
        Device.setUp();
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
}
