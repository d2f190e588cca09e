package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurUtilsTest {
    @Test
    public void theBlurSpreadsAsFarAsItsRadiusAndLeavesTheInputAlone() {
        Bitmap dot = Bitmap.createBitmap(101, 101, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        for (int x = 45; x < 56; x++) for (int y = 45; y < 56; y++) dot.setPixel(x, y, Color.WHITE);
        Bitmap blurred = BlurUtils.blur(dot, 5, false);
        assertNotSame(dot, blurred);
        assertEquals(Color.WHITE, dot.getPixel(50, 50));
        assertEquals(Color.BLACK, dot.getPixel(44, 50));
        int centre = Color.red(blurred.getPixel(50, 50)), near = Color.red(blurred.getPixel(40, 50));
        assertTrue(centre > near && near > 0);
        // Three passes of radius 5 spread the square by up to 15 pixels and no further.
        assertTrue(Color.red(blurred.getPixel(37, 50)) > 0);
        assertEquals(0, Color.red(blurred.getPixel(29, 50)));
        assertEquals(255, Color.alpha(blurred.getPixel(0, 0)));
    }
}
