/*
 * Drives the photo style editors (blur, mosaic, colour splash, glitter, brush, doodle) with
 * Robolectric on a 400x800dp screen with native graphics, and checks the bitmap each editor
 * returns. Each test opens an editor from a StyleEditorFragment panel through open, paints with
 * simulated strokes, then presses apply. It then reads the output, which the panel's style
 * listener stores in result. The main looper is idled after clicks because editors open, load and
 * close through queued work.
 */
package app.blur.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.mirror.ui.StyleEditorFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StyleEditorsTest {
    /**
     * One-slot holder so the listener lambdas can record the bitmap a panel delivered; each apply
     * overwrites it.
     */
    private final Bitmap[] result = new Bitmap[1];
    private FunctionActivity activity;
    private Bitmap photo;

    @Before
    public void setUp() {
        Device.setUp();
        // Left half red, right half blue, top to bottom.
        photo = Device.halves(200, 200, Color.RED, Color.BLUE);
        StyleEditorFragment panel = StyleEditorFragment.newInstance(photo);
        panel.setStyleListener(bitmap -> result[0] = bitmap);
        activity = Device.host(panel);
    }

    /** Opens the editor behind a style button, laid out and ready to paint. */
    private <T extends Fragment> T open(int button, Class<T> type) {
        // Clicks the button in whatever fragment is on top, then lets 500 ms of main-looper time
        // pass so the editor is added and laid out before the cast, which fails if a different
        // fragment ended up on top.
        Device.top(activity).getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        T editor = type.cast(Device.top(activity));
        return editor;
    }

    private void apply(Fragment editor) {
        editor.getView().findViewById(R.id.tv_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Paints a horizontal stroke over the picture row y, from x0 to x1, in picture pixels. */
    private static void paintRow(ImageView view, float y, float x0, float x1) {
        // Converts picture pixels to view pixels, so a stroke covers the same picture pixels
        // whatever the view's scale.
        float[] from = Device.onView(view, x0, y), to = Device.onView(view, x1, y);
        // Eleven evenly spaced x,y pairs on one view row; for picture x0=20 and x1=180 they fall
        // every 16 picture pixels.
        float[] points = new float[22];
        for (int i = 0; i <= 10; i++) {
            points[2 * i] = from[0] + (to[0] - from[0]) * i / 10f;
            points[2 * i + 1] = from[1];
        }
        Device.stroke(view, points);
    }

    private static boolean isGray(int color) {
        // Gray here means red within 2 of green and green within 2 of blue; (120,122,123) passes,
        // (120,123,123) fails.
        return Math.abs(Color.red(color) - Color.green(color)) < 3 && Math.abs(Color.green(color) - Color.blue(color)) < 3;
    }

    private BlurMosaicFragment openBlurMosaic(int button) {
        BlurMosaicFragment editor = open(button, BlurMosaicFragment.class);
        // Waits for the overlay and for the loading dialog to close, since strokes before then
        // have nothing to paint on.
        Device.idleUntil(() -> editor.overlayBitmap != null && !editor.progressDialog.isShowing());
        // Sets the offset bar to zero before any stroke is painted.
        editor.offsetSeekBar.setProgress(0);
        return editor;
    }

    @Test
    public void blurIsRevealedOnlyUnderTheStroke() {
        BlurMosaicFragment blur = openBlurMosaic(R.id.style_blur);
        int size = blur.overlayBitmap.getWidth();
        paintRow(blur.overlayView, size / 4f, size / 10f, size * 0.9f);
        apply(blur);
        Bitmap out = result[0];
        // With size 200 the stroke covers row 50 from x 20 to 180; (102,50) lies just right of the
        // red/blue border under it, and (102,150) lies in the unpainted lower half.
        int stroked = out.getPixel(size / 2 + 2, size / 4), untouched = out.getPixel(size / 2 + 2, size * 3 / 4);
        // Both channels above 40 means red has spread past the border into the blue side.
        assertTrue(Color.red(stroked) > 40 && Color.blue(stroked) > 40);
        assertEquals(Color.BLUE, untouched);
        assertFalse(blur.isAdded());
    }

    @Test
    public void autoPortraitKeepsTheShapeSharpAndObjectBlursIt() {
        for (int layout : new int[]{R.id.layout_portrait, R.id.layout_object}) {
            StyleEditorFragment panel = StyleEditorFragment.newInstance(Device.square(200, Color.WHITE, Color.RED));
            panel.setStyleListener(bitmap -> result[0] = bitmap);
            activity.showFragment(panel);
            shadowOf(Looper.getMainLooper()).idle();
            BlurMosaicFragment blur = openBlurMosaic(R.id.style_blur);
            blur.getView().findViewById(R.id.type_auto).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(layout).performClick();
            apply(blur);
            int size = result[0].getWidth();
            // The two samples straddle x=size/4 by 4 pixels on the middle row.
            int inside = result[0].getPixel(size / 4 + 4, size / 2), outside = result[0].getPixel(size / 4 - 4, size / 2);
            // Each assertEquals compares a boolean with the layout check, so portrait must keep
            // the inside red and change the outside, object must do the reverse, and a condition
            // that holds for the wrong layout fails.
            assertEquals(layout == R.id.layout_portrait, inside == Color.RED && outside != Color.WHITE);
            assertEquals(layout == R.id.layout_object, inside != Color.RED && outside == Color.WHITE);
        }
    }

    @Test
    public void mosaicGivesBlocksAndSplashGivesGrayUnderTheStroke() {
        Bitmap gradient = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Red follows x, green falls as x rises and blue follows y, so no two neighbouring pixels
        // match and any equal pair shows a mosaic block.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) gradient.setPixel(x, y, Color.rgb(x, 255 - x, y));
        StyleEditorFragment panel = StyleEditorFragment.newInstance(gradient);
        panel.setStyleListener(bitmap -> result[0] = bitmap);
        activity.showFragment(panel);
        shadowOf(Looper.getMainLooper()).idle();

        BlurMosaicFragment mosaic = openBlurMosaic(R.id.style_mosaic);
        int size = mosaic.overlayBitmap.getWidth();
        paintRow(mosaic.overlayView, size / 4f, 0, size);
        apply(mosaic);
        Bitmap out = result[0];
        int block = mosaic.brushSize;
        // With brushSize 20, x=40 and x=50 must match while x=60 differs; this relies on blocks
        // starting at multiples of the brush size.
        int y = size / 4, x = block * 2;
        assertEquals(out.getPixel(x, y), out.getPixel(x + block / 2, y));
        assertNotEquals(out.getPixel(x, y), out.getPixel(x + block, y));
        // The lower row was not stroked, so neighbours keep their gradient difference.
        assertNotEquals(out.getPixel(x, size * 3 / 4), out.getPixel(x + 1, size * 3 / 4));

        BlurMosaicFragment splash = openBlurMosaic(R.id.style_color_splash);
        paintRow(splash.overlayView, size / 4f, size / 10f, size * 0.9f);
        apply(splash);
        assertTrue(isGray(result[0].getPixel(size / 2, size / 4)));
        assertFalse(isGray(result[0].getPixel(size / 2, size * 3 / 4)));
    }

    @Test
    public void glitterShowsTheChosenOverlayUnderTheStroke() {
        BlurEditorFragment glitter = open(R.id.style_glitter, BlurEditorFragment.class);
        ImageView overlay = glitter.getView().findViewById(R.id.blur_image_overlay);
        Device.idleUntil(() -> overlay.getDrawable() != null && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The overlay's intrinsic width also sets the sampled row, so the picture is taken as
        // square.
        int width = overlay.getDrawable().getIntrinsicWidth();
        paintRow(overlay, width / 4f, width / 10f, width * 0.9f);
        apply(glitter);
        Bitmap out = result[0];
        boolean changed = false;
        // At least one pixel along the stroked span must differ from its original half colour.
        for (int x = width / 10; x < width * 9 / 10; x++) changed |= out.getPixel(x, width / 4) != (x < width / 2 ? Color.RED : Color.BLUE);
        assertTrue(changed);
        for (int x = 0; x < width; x += 7) assertEquals(x < width / 2 ? Color.RED : Color.BLUE, out.getPixel(x, width * 3 / 4));
    }

    @Test
    public void aBrushStrokeLandsInTheChosenColourAtThePhotosScaleAndUndoes() {
        BrushFragment brush = open(R.id.style_brush, BrushFragment.class);
        brush.getView().findViewById(R.id.brush_color).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        brush.colorList.findViewHolderForAdapterPosition(4).itemView.performClick();
        View canvas = brush.drawingView;
        // Maps photo pixels to view pixels; a 400-pixel-wide canvas gives scale 2, so the stroke
        // runs from (40,100) to (360,100), which is photo row 50.
        float scale = canvas.getWidth() / 200f;
        Device.stroke(canvas, 20 * scale, 50 * scale, 180 * scale, 50 * scale);
        // A new stroke leaves nothing to redo; undo then empties the drawn list and redo restores
        // the single path.
        assertTrue(brush.drawingView.getListRedoPaths().empty());
        brush.getView().findViewById(R.id.btn_undo).performClick();
        assertTrue(brush.drawingView.getListDrawnPaths().empty());
        brush.getView().findViewById(R.id.btn_redo).performClick();
        assertEquals(1, brush.drawingView.getListDrawnPaths().size());
        apply(brush);
        Bitmap out = result[0];
        // The output keeps the photo's 200-pixel size, not the canvas size.
        assertEquals(200, out.getWidth());
        int chosen = activity.getResources().getIntArray(R.array.color_design_picker)[4];
        assertEquals(chosen, out.getPixel(100, 50));
        assertEquals(Color.BLUE, out.getPixel(150, 150));
    }

    @Test
    public void leavingBlurBeforeItsEffectIsMadeAndEditorsTheSystemCreatesAgainWithoutTheirPictureAreHarmless() {
        Device.top(activity).getView().findViewById(R.id.style_blur).performClick();
        // Polls up to 50 times at 20 ms until the blur editor is on top with its progress dialog
        // showing, so Back arrives while the effect is still being made.
        for (int i = 0; i < 50 && !(Device.top(activity) instanceof BlurMosaicFragment
                && ((BlurMosaicFragment) Device.top(activity)).progressDialog.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        BlurMosaicFragment blur = (BlurMosaicFragment) Device.top(activity);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The editor's work may finish after Back, so this waits for its dialog to close before
        // checking that the panel is on top again.
        Device.idleUntil(() -> !blur.progressDialog.isShowing());
        assertTrue(Device.top(activity) instanceof StyleEditorFragment);

        for (int button : new int[]{R.id.style_brush, R.id.style_doodle}) {
            activity.showFragment(StyleEditorFragment.newInstance(photo));
            shadowOf(Looper.getMainLooper()).idle();
            Class<? extends Fragment> editor = open(button, Fragment.class).getClass();
            // Replaces the field with the recreated activity; the restored top fragment must be
            // the same editor class and resumed.
            activity = Device.recreate();
            assertTrue(editor.isInstance(Device.top(activity)) && Device.top(activity).isResumed());
        }
    }

    @Test
    public void doodleFillsTheStrokeWithThePattern() {
        DoodleFragment doodle = open(R.id.style_doodle, DoodleFragment.class);
        View canvas = doodle.getView().findViewById(R.id.paint_mosaic_view);
        float scale = canvas.getWidth() / 200f;
        Device.stroke(canvas, 20 * scale, 50 * scale, 180 * scale, 50 * scale);
        doodle.getView().findViewById(R.id.btn_undo).performClick();
        // Undo then redo must bring the stroke back before apply.
        doodle.getView().findViewById(R.id.btn_redo).performClick();
        apply(doodle);
        Bitmap out = result[0];
        boolean patterned = false;
        for (int x = 30; x < 170; x++) {
            int c = out.getPixel(x, 50);
            patterned |= c != Color.RED && c != Color.BLUE;
        }
        assertTrue(patterned);
        // (50,150) lies in the unstroked red half.
        assertEquals(Color.RED, out.getPixel(50, 150));
    }
}
