/*
 * Tests the eraser by touching it as a finger would and reading back the bitmap it reports. open
 * hosts the fragment with a listener that copies each result and records dismissal, then waits
 * until the photo is drawn. finger, drag and strokeRow turn photo pixel positions into touch
 * points on the view, lowered by the brush offset. Each test picks a tool from the child menu,
 * strokes, applies and checks chosen pixels of a red-and-blue photo, and the standalone flow also
 * passes through the preview, background and save screens. @Config fixes the screen size so the
 * touch mapping and the fit check run against a known display.
 */
package app.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.crop.SharePhotoFragment;
import app.save.SaveStickerTask;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class EraserTest {
    /** The photo: a red left half and a blue right half, 200 pixels square. */
    private static final int SIZE = 200;
    private FunctionActivity activity;
    /**
     * Filled by the listener. apply clears it first, so null afterwards means no result came.
     */
    private final Bitmap[] result = new Bitmap[1];
    /**
     * Set when the eraser reports dismissal. Apply in tool mode leaves it false, while apply in
     * sticker mode sets it.
     */
    private final boolean[] dismissed = new boolean[1];

    @Before
    public void setUp() {
        Device.setUp();
    }

    private void frames() {
        // Advances the main looper by 300 ms of simulated time, so posted and delayed work and
        // animations run before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the eraser as a tool on the photo, ready to use. */
    private EraserFragment openTool() {
        return openTool(Device.halves(SIZE, SIZE, Color.RED, Color.BLUE));
    }

    private EraserFragment openTool(Bitmap photo) {
        return open(EraserFragment.newInstance("", photo, true, false));
    }

    /** Hosts the eraser with a listener that records its result and its dismissal. */
    private EraserFragment open(EraserFragment eraser) {
        eraser.setListener(new EraserFragment.EraseListener() {
            @Override
            public void onEraseResult(Bitmap bmp) {
                // The copy is a new bitmap, so what the test inspects stays as delivered even if
                // the eraser later changes its own.
                result[0] = bmp.copy(Bitmap.Config.ARGB_8888, false);
            }

            @Override
            public void onDismissed() {
                dismissed[0] = true;
            }
        });
        activity = Device.host(eraser);
        ImageView picture = eraser.getView().findViewById(R.id.imgTouchView);
        // Touch points are computed from the drawable, so it must be set first, and frames() then
        // lets layout settle.
        Device.idleUntil(() -> picture.getDrawable() != null);
        frames();
        return eraser;
    }

    /** Where the finger goes for the tool to land on a photo pixel: the brush offset above it. */
    private static float[] finger(EraserFragment eraser, float x, float y) {
        ImageView picture = eraser.getView().findViewById(R.id.imgTouchView);
        // The drawable may be smaller than the photo after shrinking to fit. The ratio maps photo
        // pixels to drawable pixels: a 160-wide drawable gives 0.8, so photo x 100 becomes 80.
        float scale = picture.getDrawable().getIntrinsicWidth() / (float) SIZE;
        float[] point = Device.onView(picture, x * scale, y * scale);
        // The brush works brushOffset above the finger, so the finger goes that much lower for the
        // brush to land on the target.
        point[1] += EraserFragment.brushOffset;
        return point;
    }

    private static void drag(EraserFragment eraser, float... photoPoints) {
        // photoPoints holds x,y pairs, and an odd count would read past the end at i + 1.
        float[] points = new float[photoPoints.length];
        for (int i = 0; i < photoPoints.length; i += 2) {
            float[] at = finger(eraser, photoPoints[i], photoPoints[i + 1]);
            points[i] = at[0];
            points[i + 1] = at[1];
        }
        Device.stroke(eraser.getView().findViewById(R.id.imgTouchView), points);
    }

    private void click(EraserFragment eraser, int id) {
        eraser.getView().findViewById(id).performClick();
        frames();
    }

    private Bitmap apply(EraserFragment eraser) {
        result[0] = null;
        click(eraser, R.id.tv_apply);
        return result[0];
    }

    /** A horizontal stroke across the photo's row y, from x 10 to 190, in 10 steps. */
    private static void strokeRow(EraserFragment eraser, float y) {
        // Builds eleven points, x = 10, 28, … up to 190 (10 + 18 × 10), all on row y, stored as 22
        // floats.
        float[] points = new float[22];
        for (int i = 0; i <= 10; i++) {
            points[2 * i] = 10 + 18 * i;
            points[2 * i + 1] = y;
        }
        drag(eraser, points);
    }

    @Test
    public void erasingClearsUnderTheStrokeAtTheOffsetUndoRedoAndRestoreBringItBack() {
        EraserFragment eraser = openTool();
        // Undo then redo leaves the stroke in place, so (100, 50), a stroke point, is transparent
        // while row 150 keeps its red and blue. Apply returns the full 200-pixel bitmap and
        // removes the eraser without reporting dismissal.
        strokeRow(eraser, 50);
        click(eraser, R.id.btn_undo);
        click(eraser, R.id.btn_redo);
        Bitmap erased = apply(eraser);
        assertEquals(SIZE, erased.getWidth());
        assertEquals(0, Color.alpha(erased.getPixel(100, 50)));
        assertEquals(Color.RED, erased.getPixel(50, 150));
        assertEquals(Color.BLUE, erased.getPixel(150, 150));
        assertTrue(dismissed[0] == false && !eraser.isAdded());

        // A fresh eraser each time: undo alone brings (50, 50) back to red.
        eraser = openTool();
        strokeRow(eraser, 50);
        click(eraser, R.id.btn_undo);
        assertEquals(Color.RED, apply(eraser).getPixel(50, 50));

        eraser = openTool();
        strokeRow(eraser, 50);
        // Restore mode from the menu makes the same stroke paint the erased pixels back, so (60,
        // 50) is red again.
        eraser.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_restore).performClick();
        frames();
        strokeRow(eraser, 50);
        Bitmap restored = apply(eraser);
        assertEquals(Color.RED, restored.getPixel(60, 50));
    }

    private View menu(EraserFragment eraser) {
        return eraser.getChildFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void autoRemovesTheTappedFlatColourAndKeepsTheRest() {
        EraserFragment eraser = openTool();
        // Auto mode is given a single tap on the red half at (50, 100), then 500 ms of looper time
        // before applying.
        menu(eraser).findViewById(R.id.btn_auto).performClick();
        frames();
        drag(eraser, 50, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Bitmap out = apply(eraser);
        // The whole red half goes, including its corner (20, 20) and edge column 0, while the blue
        // half stays up to its last column, SIZE - 1.
        assertEquals(0, Color.alpha(out.getPixel(50, 100)));
        assertEquals(0, Color.alpha(out.getPixel(20, 20)));
        assertEquals(0, Color.alpha(out.getPixel(0, 100)));
        assertEquals(Color.BLUE, out.getPixel(150, 100));
        assertEquals(Color.BLUE, out.getPixel(SIZE - 1, 100));
    }

    @Test
    public void portraitKeepsTheShapeThatStandsOutAndClearsTheBackground() {
        // Portrait runs on a white-and-red square from Device.square. It keeps red at the centre
        // and clears (10, 10) and (100, 190).
        EraserFragment eraser = openTool(Device.square(SIZE, Color.WHITE, Color.RED));
        menu(eraser).findViewById(R.id.btn_portrait).performClick();
        frames();
        Bitmap out = apply(eraser);
        assertEquals(Color.RED, out.getPixel(SIZE / 2, SIZE / 2));
        assertEquals(0, Color.alpha(out.getPixel(10, 10)));
        assertEquals(0, Color.alpha(out.getPixel(SIZE / 2, SIZE - 10)));
    }

    @Test
    public void theLassoKeepsOnlyTheInside() {
        EraserFragment eraser = openTool();
        menu(eraser).findViewById(R.id.btn_lasso).performClick();
        frames();
        // Places 21 points on a circle of radius 60 around (100, 100). The last, at angle 2π,
        // repeats the first and closes the loop.
        float[] loop = new float[42];
        for (int i = 0; i <= 20; i++) {
            double angle = 2 * Math.PI * i / 20;
            loop[2 * i] = (float) (100 + 60 * Math.cos(angle));
            loop[2 * i + 1] = (float) (100 + 60 * Math.sin(angle));
        }
        drag(eraser, loop);
        Bitmap out = apply(eraser);
        // Inside the loop both halves survive, red at (80, 100) and blue at (120, 100). The
        // corners (10, 10) and (190, 190), about 127 pixels from the centre, are cleared.
        assertEquals(Color.RED, out.getPixel(80, 100));
        assertEquals(Color.BLUE, out.getPixel(120, 100));
        assertEquals(0, Color.alpha(out.getPixel(10, 10)));
        assertEquals(0, Color.alpha(out.getPixel(190, 190)));
    }

    @Test
    public void standaloneGoesToThePreviewSavesAndAddsABackground() throws Exception {
        File photo = Device.putPhoto("Camera", "person.png", SIZE, SIZE, Color.RED);
        // Opened from the home screen's eraser button on a red photo, apply leads to the preview
        // screen instead of a listener.
        activity = Device.openFromHome(R.id.btn_eraser, photo);
        EraserFragment eraser = (EraserFragment) Device.top(activity);
        ImageView picture = eraser.getView().findViewById(R.id.imgTouchView);
        Device.idleUntil(() -> picture.getDrawable() != null);
        frames();
        strokeRow(eraser, 100);
        click(eraser, R.id.tv_apply);
        EraserPreviewFragment preview = (EraserPreviewFragment) Device.top(activity);
        Bitmap cut = preview.cutout;
        // The cutout is checked at fractions of its own size: the stroke on row 100 cleared the
        // centre, while a fifth of the way down stays red.
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 5));

        preview.getView().findViewById(R.id.btn_background).performClick();
        frames();
        AddBackgroundFragment background = (AddBackgroundFragment) Device.top(activity);
        background.getView().findViewById(R.id.btn_gradient).performClick();
        frames();
        androidx.recyclerview.widget.RecyclerView patterns = background.getChildFragmentManager()
                .findFragmentById(R.id.myBackgroundFragment).getView().findViewById(R.id.recycle_view);
        patterns.findViewHolderForAdapterPosition(2).itemView.performClick();
        frames();
        // Row 2 of the gradient list is tapped. The colour of pixel (10, 10) in asset
        // background/gradient/3.png is expected somewhere in the saved picture.
        int gradient = BitmapFactory.decodeStream(activity.getAssets().open("background/gradient/3.png")).getPixel(10, 10);
        // Back here stays on the background screen.
        activity.onBackPressed();
        frames();
        assertTrue(Device.top(activity) instanceof AddBackgroundFragment);
        // The saved picture must contain both pure red and the gradient colour, which a scan of
        // every pixel checks.
        background.getView().findViewById(R.id.tv_save).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        Bitmap saved = BitmapFactory.decodeFile(((SharePhotoFragment) Device.top(activity)).photoPath);
        int[] colours = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(colours, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        boolean red = false, behind = false;
        for (int c : colours) {
            red |= c == Color.RED;
            behind |= c == gradient;
        }
        assertTrue(red && behind);

        // Two backs leave the share and background screens and return to the preview, whose own
        // save writes the cutout with its transparent centre.
        activity.onBackPressed();
        frames();
        activity.onBackPressed();
        frames();
        assertTrue(Device.top(activity) instanceof EraserPreviewFragment);
        preview.getView().findViewById(R.id.tv_save).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        Bitmap cutout = BitmapFactory.decodeFile(((SharePhotoFragment) Device.top(activity)).photoPath);
        assertEquals(0, Color.alpha(cutout.getPixel(cutout.getWidth() / 2, cutout.getHeight() / 2)));

        // Three more backs bring up the exit dialog under the tag ExitDialog.
        activity.onBackPressed();
        frames();
        activity.onBackPressed();
        frames();
        activity.onBackPressed();
        frames();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ExitDialog") instanceof app.files.ExitDialog);
    }

    @Test
    public void aPhotoLargerThanTheScreenIsShrunkToFitIt() {
        // A 1600-pixel square photo is scaled down so its drawable is no wider than the eraser's
        // container.
        EraserFragment eraser = openTool(Device.halves(1600, 1600, Color.RED, Color.BLUE));
        ImageView picture = eraser.getView().findViewById(R.id.imgTouchView);
        assertTrue(picture.getDrawable().getIntrinsicWidth() <= eraser.getView().findViewById(R.id.container_eraser).getWidth());
    }

    @Test
    public void stickerModeOverwritesTheStickerFile() throws Exception {
        File sticker = new File(app.pip.storage.PathConstants.CUSTOM_STICKER_DIR, "sticker_1.png");
        sticker.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(sticker)) {
            Device.halves(SIZE, SIZE, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sticker mode takes a file path and no bitmap. Apply writes the erased image back over
        // that file and reports dismissal.
        EraserFragment eraser = open(EraserFragment.newInstance(sticker.getPath(), null, false, true));
        strokeRow(eraser, 100);
        click(eraser, R.id.tv_apply);
        Device.idleUntil(() -> dismissed[0]);
        Bitmap saved = BitmapFactory.decodeFile(sticker.getPath());
        // The centre is cleared by the stroke on row 100, while the blue at three quarters across
        // and a fifth down is kept.
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 5));
        assertFalse(eraser.isAdded());
    }
}
