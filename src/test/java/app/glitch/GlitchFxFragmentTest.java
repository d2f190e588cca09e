/*
 * Runs the glitch effect screen in both of its modes. Opened from the home glitch button with a
 * stored photo, it saves the result into the collage folder and opens the share screen, and a low
 * free-space reading stops that save. Built directly with a listener, it hands the full-size
 * bitmap back and closes. The strength and offset bars feed the chosen effect's fields and are
 * enabled per effect. The effect list must match the thumbnail assets one to one.
 */
package app.glitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.crop.SharePhotoFragment;
import app.files.GlitchFactory;
import app.filter.GlitchFilter1;
import app.filter.GlitchFilter11;
import app.filter.GlitchFilter18;
import app.filter.GlitchFilter2;
import app.filter.WaveFilter;
import app.pip.model.LabelItem;
import app.pip.storage.PathConstants;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import testutil.Device;

/**
 * Native graphics mode gives real bitmap decoding and pixels, which the size checks below need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlitchFxFragmentTest {
    /**
     * Set by openStandalone or Device.host, so every test reads the screen it opened.
     */
    private FunctionActivity activity;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /**
     * Stores a 400 by 300 photo in the Camera folder, opens it with the home glitch button, and
     * waits until filterGroup is set, the point at which the effects are ready to be picked.
     */
    private GlitchFxFragment openStandalone() throws Exception {
        File photo = Device.putPhoto("Camera", "street.jpg", 400, 300, Color.rgb(20, 120, 200));
        activity = Device.openFromHome(R.id.btn_glitch, photo);
        GlitchFxFragment glitch = (GlitchFxFragment) Device.top(activity);
        Device.idleUntil(() -> glitch.filterGroup != null);
        return glitch;
    }

    /**
     * Clicks the effect row at an adapter position.
     */
    private static void pick(GlitchFxFragment glitch, int position) {
        androidx.recyclerview.widget.RecyclerView effects = glitch.getView().findViewById(R.id.rv_glitch);
        // RecyclerView only binds rows near the screen, so it scrolls first and idles for layout;
        // otherwise findViewHolderForAdapterPosition could return null for far rows such as 11.
        effects.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        effects.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void standaloneAppliesAnEffectSavesThePictureAndOpensTheShareScreen() throws Exception {
        GlitchFxFragment glitch = openStandalone();
        // In standalone mode the apply button is labelled Save.
        assertEquals(activity.getString(R.string.save), ((android.widget.TextView) glitch.getView().findViewById(R.id.tv_apply)).getText().toString());
        pick(glitch, 1);
        glitch.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        String saved = ((SharePhotoFragment) Device.top(activity)).photoPath;
        // The saved file lands under the collage folder and keeps the original width, so the
        // effect is applied at full size, not at preview size.
        assertTrue(saved.startsWith(PathConstants.PIP_COLLAGE_DIR));
        Bitmap written = BitmapFactory.decodeFile(saved);
        assertEquals(glitch.originalBitmap.getWidth(), written.getWidth());
        // Back closes the share screen; the glitch back button then finishes the whole activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        glitch.getView().findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lowStorageStopsTheSaveWithAWarning() throws Exception {
        GlitchFxFragment glitch = openStandalone();
        // About 1 MB free, below the 2 MB the warning asks for.
        Device.setFreeSpace(1024 * 1024);
        glitch.getView().findViewById(R.id.tv_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().endsWith(" at least 2MB and try again."));
        // The save is refused: the glitch screen stays on top.
        assertTrue(Device.top(activity) instanceof GlitchFxFragment);
        // Either the collage folder was never made, or it is empty, so nothing was written.
        assertFalse(new File(PathConstants.PIP_COLLAGE_DIR).exists() && new File(PathConstants.PIP_COLLAGE_DIR).list().length > 0);
    }

    @Test
    public void asAToolItHandsTheBitmapBackAndTheBarsReachTheChosenEffect() {
        Bitmap[] result = new Bitmap[1];
        // Tool mode: an empty path, a red-left, blue-right bitmap and true; the listener receives
        // the result.
        GlitchFxFragment glitch = GlitchFxFragment.newInstance("", Device.halves(200, 100, Color.RED, Color.BLUE), true)
                .setListener(bitmap -> result[0] = bitmap);
        activity = Device.host(glitch);
        Device.idleUntil(() -> glitch.filterGroup != null);
        // Before any effect is picked, the strength bar is disabled.
        assertFalse(glitch.adjustSeekBar.isEnabled());

        pick(glitch, 1);
        GlitchFilter2 split = (GlitchFilter2) glitch.currentItem.getFilter();
        glitch.adjustSeekBar.setProgress(80);
        glitch.offsetSeekBar.setProgress(30);
        // Progress maps to a fraction of 100: 80 gives strength 0.8 and 30 gives amount 0.3 on the
        // picked GlitchFilter2.
        assertEquals(0.8f, split.strength, 1e-6f);
        assertEquals(0.3f, split.amount, 1e-6f);

        pick(glitch, 11);
        // Effect 11 uses neither bar, so both go disabled.
        assertFalse(glitch.adjustSeekBar.isEnabled() || glitch.offsetSeekBar.isEnabled());
        pick(glitch, 6);
        // Effect 6 takes a strength but no offset.
        assertTrue(glitch.adjustSeekBar.isEnabled());
        assertFalse(glitch.offsetSeekBar.isEnabled());

        glitch.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> result[0] != null);
        // The returned bitmap keeps the input width of 200, and the fragment removes itself once
        // the looper idles.
        assertEquals(200, result[0].getWidth());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(glitch.isAdded());
    }

    @Test
    public void theEffectsComeInTheOrderOfTheirThumbnails() throws Exception {
        // The list and the assets share one order: 18 items named glitch/0.jpg to glitch/17.jpg,
        // each of which must open as an asset.
        List<LabelItem> items = GlitchFactory.createGlitchItems();
        assertEquals(18, items.size());
        for (int i = 0; i < 18; i++) {
            assertEquals("glitch/" + i + ".jpg", items.get(i).getText());
            RuntimeEnvironment.getApplication().getAssets().open(items.get(i).getText()).close();
        }
        // Spot checks that position i holds the matching filter, with the wave effect at index 9
        // between GlitchFilter1 and GlitchFilter11.
        assertTrue(items.get(0).getFilter() instanceof GlitchFilter1);
        assertTrue(items.get(9).getFilter() instanceof WaveFilter);
        assertTrue(items.get(10).getFilter() instanceof GlitchFilter11);
        assertTrue(items.get(17).getFilter() instanceof GlitchFilter18);
    }
}
