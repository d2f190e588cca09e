/*
 * Drives the adjust panel on a hosted red-left, blue-right photo. Each tool button relabels the
 * panel and resets the shared seek bar. The bar then moves only the filter of the selected tool
 * inside the GPU view's filter group. Apply hands a full-size bitmap to the callback and removes
 * the fragment. Reflection reads the private values inside each filter, since the test cannot
 * reach them otherwise.
 */
package app.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.photo.gpu.filter.adjust.BrightnessFilter;
import app.photo.gpu.filter.adjust.ToneFilter;
import app.photo.gpu.filter.base.FilterGroup;
import app.photo.gpu.filter.base.ImageFilter;
import app.photo.gpu.filter.effect.VignetteFilter;

import com.glitchphoto.collagemaker.pipcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Map;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustFragmentTest {
    /** A private field of the object or of one of its classes. */
    static Object field(Object object, String name) throws Exception {
        // Walks from the runtime class up through each superclass and returns the first declared
        // field with that name, so fields declared in a base class are found too.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        // Reached only when no class up to Object declares the field.
        throw new NoSuchFieldException(name);
    }

    /**
     * Returns the first filter of the given type in the view's filter group. This assumes the view
     * holds a FilterGroup; any other filter fails the cast.
     */
    private static <T> T find(AdjustFragment adjust, Class<T> type) {
        for (ImageFilter filter : ((FilterGroup) adjust.gpuView.getFilter()).getFilters()) {
            if (type.isInstance(filter)) return type.cast(filter);
        }
        // Reaching here means the group holds no filter of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void eachToolMovesItsOwnFilterAndApplyHandsBackTheFullPicture() throws Exception {
        Device.setUp();
        Bitmap[] result = new Bitmap[1];
        Bitmap photo = Device.halves(300, 200, Color.RED, Color.BLUE);
        AdjustFragment adjust = AdjustFragment.newInstance(photo).setCallback(bitmap -> result[0] = bitmap);
        Device.host(adjust);
        View panel = adjust.getView();

        // Brightness is the starting tool: a progress of 80 is expected to give 0.3 in the wrapped
        // filter's brightness field.
        adjust.seekBar.setProgress(80);
        Object brightness = field(field(find(adjust, BrightnessFilter.class), "filter"), "brightness");
        assertEquals(0.3f, (Float) brightness, 1e-6f);

        panel.findViewById(R.id.adjust_tone).performClick();
        assertEquals(activityString(adjust, R.string.tone), ((TextView) panel.findViewById(R.id.tv_function)).getText().toString());
        // Switching tools resets the shared bar to its middle, 50.
        assertEquals(50, adjust.seekBar.getProgress());
        adjust.seekBar.setProgress(100);
        Map<?, ?> uniforms = (Map<?, ?>) field(field(find(adjust, ToneFilter.class), "filter"), "uniforms");
        // A full bar gives tone 1 in the wrapped filter's uniforms map.
        assertEquals(1f, (Float) uniforms.get("tone"), 1e-6f);
        // Moving the bar for tone leaves brightness at the 0.3 set earlier.
        assertEquals(0.3f, (Float) field(field(find(adjust, BrightnessFilter.class), "filter"), "brightness"), 1e-6f);

        panel.findViewById(R.id.adjust_vignette).performClick();
        adjust.seekBar.setProgress(40);
        // The vignette filter is looked up after the first move, and a second move must update
        // that same instance rather than add a new one.
        VignetteFilter vignette = find(adjust, VignetteFilter.class);
        adjust.seekBar.setProgress(100);
        assertSame(vignette, find(adjust, VignetteFilter.class));
        // At full progress the vignette start reaches 0.
        assertEquals(0f, (Float) field(field(vignette, "filter"), "vignetteStart"), 1e-6f);

        panel.findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> result[0] != null);
        // The result keeps the full 300 width and the top-left pixel still reads pure red.
        assertEquals(300, result[0].getWidth());
        assertEquals(Color.RED, result[0].getPixel(10, 10));
        shadowOf(Looper.getMainLooper()).idle();
        // After the callback, the fragment removes itself once the looper idles.
        assertFalse(adjust.isAdded());
    }

    /**
     * Resolves a string through the fragment, which needs it to be attached.
     */
    private static String activityString(AdjustFragment fragment, int id) {
        return fragment.getString(id);
    }
}
