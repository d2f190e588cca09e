/*
 * Robolectric tests for the collage panels: background source tabs, blur slider, background
 * editor, frame chooser and photo toolbar. Listener interfaces are replaced by a reflective proxy
 * that appends each called method's name to heard and keeps the last Bitmap argument in bitmap.
 * Each test asserts on that recorded order. The pick and release helpers simulate a row tap and a
 * finished slider drag, running frames around them so lists are laid out and posted work finishes.
 */
package app.pip.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.pip.EditToolbarFragment;
import app.collage.pip.FrameTabsFragment;
import app.crop.CropInputFragment;
import app.files.FrameLoader;
import app.mirror.ui.MirrorFragment;
import app.pip.model.PipItem;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.google.android.material.tabs.TabLayout;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollagePanelsTest {
    /**
     * Method names of listener calls in call order, plus the last Bitmap argument any recorded
     * call received.
     */
    private final List<String> heard = new ArrayList<>();
    private final Bitmap[] bitmap = new Bitmap[1];
    private FunctionActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * Frames run first so the list is laid out and the holder exists, then again so the click's
     * posted work completes.
     */
    private static void pick(Fragment page, int list, int position) {
        Device.frames();
        RecyclerView rows = page.getView().findViewById(list);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.frames();
    }

    /** Records each listener call of the given interface by its method name. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every call returns null. That suits methods returning void or an object, but a method
        // returning a primitive would throw on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName());
            // If a call carries several bitmaps, the last one wins.
            if (args != null) for (Object arg : args) if (arg instanceof Bitmap) bitmap[0] = (Bitmap) arg;
            return null;
        });
    }

    /**
     * Setting the progress does not end a drag, so the stop-tracking callback is invoked by hand,
     * as a lifted finger would trigger it.
     */
    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void eachBackgroundTabProducesItsBackground() throws Exception {
        File photo = Device.putPhoto("Camera", "sky.jpg", 400, 400, Color.CYAN);
        // The last two arguments, 300 and 150, give a 2:1 shape. The custom photo is later checked
        // to come back at that ratio even though the source is square.
        PipBackgroundFragment panel = PipBackgroundFragment.newInstance(new PipItem(0, "", 123456, 0), null, null, null, 300, 150);
        panel.callback = recorder(PipBackgroundFragment.PipCallback.class);
        activity = Device.host(panel);

        // Tapping pick-photo starts the gallery for a result. The test answers it with an
        // EXTRA_CHANGED_PHOTOS list holding one PhotoModel that points at the stored photo.
        Device.page(panel, 0).getView().findViewById(R.id.img_pick_photo).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        PhotoModel picked = new PhotoModel(activity);
        picked.path = photo.getPath();
        ArrayList<PhotoModel> result = new ArrayList<>();
        result.add(picked);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", result));
        Device.frames();
        ((CropInputFragment) Device.top(activity)).getView().findViewById(R.id.img_accept).performClick();
        Device.frames();
        assertEquals("onCustomBitmap", heard.get(heard.size() - 1));
        // 400 × 400 in, width/height of 2 ± 0.05 out, matching the 300 × 150 shape.
        assertEquals(2f, bitmap[0].getWidth() / (float) bitmap[0].getHeight(), 0.05f);

        TabLayout tabs = panel.getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        pick(Device.page(panel, 1), R.id.rv_pattern, 2);
        // Pattern and gradient bitmaps arrive later, so the test waits for their callbacks. A
        // colour pick reports onSettingsChanged straight away.
        Device.idleUntil(() -> heard.contains("onPatternBitmap"));
        tabs.getTabAt(2).select();
        pick(Device.page(panel, 2), R.id.rv_gradient, 1);
        Device.idleUntil(() -> heard.contains("onGradientBitmap"));
        tabs.getTabAt(3).select();
        pick(Device.page(panel, 3), R.id.rv_color, 4);
        assertEquals("onSettingsChanged", heard.get(heard.size() - 1));
        // The stored type equals entry 4 of the colour array, the same position tapped in the
        // list.
        assertEquals(activity.getResources().getIntArray(R.array.color_design_picker_trans)[4], panel.settings.getType());

        panel.getView().findViewById(R.id.btn_cancel).performClick();
        assertEquals("onCancel", heard.get(heard.size() - 1));
        panel.getView().findViewById(R.id.btn_accept).performClick();
        assertEquals("onApply", heard.get(heard.size() - 1));
    }

    @Test
    public void theBlurSliderBlursThePreviewAtItsStrength() {
        BlurFragment blur = BlurFragment.newInstance(new PipItem(0, "", 123456, 0), Device.halves(100, 100, Color.RED, Color.BLUE));
        blur.setCallback(recorder(BlurFragment.BlurStrengthCallback.class));
        activity = Device.host(blur);
        release(blur.seekBar, 12);
        assertEquals(List.of("onStrengthChanged"), heard);
        assertEquals(12, blur.settings.getOrder());
        // (49, 50) sits just left of the middle column, where the two colours meet. After blurring
        // it must contain both red and blue.
        int edge = bitmap[0].getPixel(49, 50);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
    }

    @Test
    public void theBackgroundEditorAppliesBlurAndMirrorAndHandsTheResultBack() {
        Bitmap source = Device.halves(200, 100, Color.RED, Color.BLUE);
        BackgroundEditFragment editor = BackgroundEditFragment.newInstance(source, source, 200, 100)
                .setListener(recorder(BackgroundEditFragment.OnBackgroundEditListener.class));
        activity = Device.host(editor);

        // Blur opens a separate screen on top. Its slider is released at 10 and applied, which
        // marks the editor changed and blends the centre pixel.
        editor.getView().findViewById(R.id.background_blur).performClick();
        Device.frames();
        BlurBackgroundFragment blur = (BlurBackgroundFragment) Device.top(activity);
        release(blur.seekBar, 10);
        blur.getView().findViewById(R.id.tv_apply).performClick();
        Device.frames();
        assertTrue(editor.changed);
        int edge = editor.editedBitmap.getPixel(editor.editedBitmap.getWidth() / 2, editor.editedBitmap.getHeight() / 2);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);

        // Reset comes before mirroring so the mirror works on the unblurred picture. The test
        // waits until the editor is back on top before reading editedBitmap.
        editor.getView().findViewById(R.id.background_reset).performClick();
        editor.getView().findViewById(R.id.background_mirror).performClick();
        Device.frames();
        MirrorFragment mirror = (MirrorFragment) Device.top(activity);
        mirror.getView().findViewById(R.id.tv_apply).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof BackgroundEditFragment);
        Bitmap mirrored = editor.editedBitmap;
        // Column 5 and column width - 6 are mirror images (width - 1 - 5), so their middle-row
        // pixels must match.
        assertEquals(mirrored.getPixel(5, mirrored.getHeight() / 2), mirrored.getPixel(mirrored.getWidth() - 6, mirrored.getHeight() / 2));

        editor.getView().findViewById(R.id.tv_apply).performClick();
        assertEquals("onApplied", heard.get(heard.size() - 1));
        assertEquals(mirrored.getWidth(), bitmap[0].getWidth());
    }

    @Test
    public void theFrameChooserAppliesAFrameAndCancelRestoresTheOneBefore() {
        // Frame model 1 holds a single cell, the starting point that cancel must restore.
        FrameModel before = FrameLoader.createFrameModel(RuntimeEnvironment.getApplication(), 1, true);
        assertEquals(1, before.getSvgItem().cells.size());
        List<FrameModel> chosen = new ArrayList<>();
        FrameTabsFragment chooser = FrameTabsFragment.newInstance(before, true).setListener(new FrameTabsFragment.FrameTabsListener() {
            @Override
            public void onFrameSelected(FrameModel frame) {
                chosen.add(frame);
            }

            @Override
            public void onFrameChanged(FrameModel currentFrame) {
                chosen.add(currentFrame);
            }

            @Override
            public void onAccept() {
            }
        });
        activity = Device.host(chooser);
        chooser.tabLayout.getTabAt(1).select();
        // Tab 1, row 1 yields a two-cell frame named "pip/path/2/1.xml", which is recorded first.
        pick(Device.page(chooser, 1), R.id.rv_list_pip, 1);
        assertEquals(2, chosen.get(0).getSvgItem().cells.size());
        assertEquals("pip/path/2/1.xml", chosen.get(0).getName());
        chooser.getView().findViewById(R.id.btn_cancel).performClick();
        // Cancel reports the earlier frame as the second recorded entry, equal to the one passed
        // in.
        assertEquals(before, chosen.get(1));
    }

    @Test
    public void thePhotoToolbarReportsEachAction() {
        EditToolbarFragment toolbar = new EditToolbarFragment().setActions(recorder(EditToolbarFragment.EditActions.class));
        activity = Device.host(toolbar);
        // Button order matches the expected method order below, one call per tap.
        int[] ids = {R.id.layout_editor, R.id.layout_glitch, R.id.layout_crop, R.id.layout_eraser, R.id.layout_replace, R.id.layout_delete,
                R.id.layout_move_up, R.id.layout_move_down, R.id.layout_move_left, R.id.layout_move_right, R.id.layout_zoom_in, R.id.layout_zoom_out};
        for (int id : ids) toolbar.getView().findViewById(id).performClick();
        assertEquals(List.of("onEdit", "onGlitch", "onCrop", "onErase", "onReplace", "onDelete", "onMoveUp", "onMoveDown",
                "onMoveLeft", "onMoveRight", "onZoomIn", "onZoomOut"), heard);
        toolbar.getView().findViewById(R.id.btn_close).performClick();
        Device.frames();
        assertFalse(toolbar.isAdded());
    }
}
