/*
 * Robolectric tests that drive the mirror, splash and tool-editor fragments through their real
 * views and check the pixels they hand back. Each test hosts a fragment with the Device helper and
 * wires its callback to store the delivered bitmap in the shared result slot. It then simulates
 * clicks, drags and presses and lets the main looper run. Finally it asserts on output sizes and
 * colours or on the fragment's lifecycle state. Drags are given in view coordinates, so the splash
 * test scales photo positions into view space first.
 */
package app.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.glitchphoto.collagemaker.pipcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureToolsTest {
    /**
     * One-element array so the callback lambdas can assign to it. JUnit builds a new instance for
     * every test method, so no earlier test's bitmap leaks in.
     */
    private final Bitmap[] result = new Bitmap[1];

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * True only when red, green and blue are equal. This separates desaturated pixels from the
     * test colour rgb(200, 30, 30), whose channels differ.
     */
    private static boolean isGray(int color) {
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }

    @Test
    public void theMirrorOutputIsSymmetricAndDraggingPansTheSource() {
        Bitmap source = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Horizontal gradient: red runs from 0 at x = 0 to 255 at x = 299 (x * 255 / 299), while
        // green and blue stay fixed. Any horizontal pan therefore changes the red seen at a spot,
        // and a true mirror shows equal red at mirrored columns.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) source.setPixel(x, y, Color.rgb(x * 255 / 299, 80, 160));
        MirrorFragment mirror = MirrorFragment.fromBitmap(source).setCallback((bitmap, isPro) -> result[0] = bitmap);
        Device.host(mirror);
        RecyclerView icons = mirror.mirrorList;
        // The mirror layout list is expected to hold exactly 14 entries.
        assertEquals(14, icons.getAdapter().getItemCount());
        icons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Records the current cell's left edge before the drag. The stroke from (200, 100) to
        // (150, 100) moves 50 px left and must shift that edge by more than 0.01.
        float before = mirror.mirrorView.currentCell().currentRect().left;
        Device.stroke(mirror.mirrorView, 200, 100, 150, 100);
        assertNotEquals(before, mirror.mirrorView.currentCell().currentRect().left, 0.01f);

        // Runs the looper 500 ms ahead so any work posted by the drag finishes before apply is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        mirror.getView().findViewById(R.id.tv_apply).performClick();
        // The mirrored result arrives later through the callback, so the test waits instead of
        // reading result at once.
        Device.idleUntil(() -> result[0] != null);
        Bitmap out = result[0];
        // Samples x = 10, 107, 204, … while x is below half the width. Each sample compares the
        // red at x with the red at width - 1 - x on the middle row, allowing 2 levels of rounding
        // difference.
        for (int x = 10; x < out.getWidth() / 2; x += 97) {
            int y = out.getHeight() / 2;
            assertEquals(Color.red(out.getPixel(x, y)), Color.red(out.getPixel(out.getWidth() - 1 - x, y)), 2);
        }
        // Within the left half, the edge and a point just left of centre must still differ, which
        // proves the gradient survives rather than collapsing to one colour.
        assertNotEquals(out.getPixel(10, 10), out.getPixel(out.getWidth() / 2 - 10, 10));
        assertFalse(mirror.isAdded());
    }

    @Test
    public void theSplashKeepsColourOnlyWherePaintedAndGrayModeReversesIt() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 30, 30));
        // Stores an immutable ARGB_8888 copy taken at callback time, so the asserts read the
        // pixels as they were delivered.
        SplashFragment splash = SplashFragment.newInstance(photo).setCallback(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        Device.host(splash);
        View view = splash.splashView;
        // Converts photo pixels to view pixels: a 400 px wide view gives scale 2, so the stroke
        // from photo (10, 100) to (90, 100) is drawn at view (20, 200) to (180, 200).
        float scale = view.getLayoutParams().width / 200f;
        Device.stroke(view, 10 * scale, 100 * scale, 90 * scale, 100 * scale);
        splash.getView().findViewById(R.id.tv_apply).performClick();
        assertEquals(200, result[0].getWidth());
        // (50, 100) lies on the painted stroke and keeps the original red. (50, 20) lies above it
        // and (150, 100) lies past its end, so both turn gray.
        assertEquals(Color.rgb(200, 30, 30), result[0].getPixel(50, 100));
        assertTrue(isGray(result[0].getPixel(50, 20)));
        assertTrue(isGray(result[0].getPixel(150, 100)));

        SplashFragment gray = SplashFragment.newInstance(photo).setCallback(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        Device.host(gray);
        // The gray mode reverses the roles: painted pixels become gray and untouched ones keep
        // their colour, as the next asserts check.
        gray.getView().findViewById(R.id.splash_gray).performClick();
        Device.stroke(gray.splashView, 10 * scale, 100 * scale, 90 * scale, 100 * scale);
        gray.getView().findViewById(R.id.tv_apply).performClick();
        assertTrue(isGray(result[0].getPixel(50, 100)));
        assertEquals(Color.rgb(200, 30, 30), result[0].getPixel(50, 20));
    }

    @Test
    public void mirrorAndSplashCreatedAgainByTheSystemWithoutTheirPictureStayOpenAndApplyNothing() {
        // Device.recreate rebuilds the activity, and the fragment found on top afterwards is the
        // one the system restored rather than the instance built here.
        Device.host(MirrorFragment.fromBitmap(Device.halves(100, 100, Color.RED, Color.BLUE)));
        MirrorFragment mirror = (MirrorFragment) Device.top(Device.recreate());
        // Picking a layout and pressing apply on the restored mirror must not close it; it is
        // still resumed after the frames run.
        mirror.mirrorList.findViewHolderForAdapterPosition(2).itemView.performClick();
        mirror.getView().findViewById(R.id.tv_apply).performClick();
        Device.frames();
        assertTrue(mirror.isResumed());

        Device.host(SplashFragment.newInstance(Device.halves(100, 100, Color.RED, Color.BLUE)));
        SplashFragment splash = (SplashFragment) Device.top(Device.recreate());
        splash.getView().findViewById(R.id.tv_apply).performClick();
        Device.frames();
        assertTrue(splash.isResumed());
    }

    @Test
    public void theToolPanelRotatesFlipsResetsAndReports() {
        // A 40 × 20 two-colour picture. The asserts below show red ends up on top and blue at the
        // bottom after a right rotation.
        Bitmap original = Device.halves(40, 20, Color.RED, Color.BLUE);
        Bitmap[] shown = new Bitmap[1];
        boolean[] accepted = new boolean[1];
        ToolEditorFragment tools = ToolEditorFragment.newInstance(original, original).setToolListener(new ToolEditorFragment.ToolListener() {
            @Override
            public void onClose(boolean changed) {
            }

            @Override
            public void onAccept(boolean changed, Bitmap bitmap) {
                accepted[0] = changed;
                result[0] = bitmap;
            }

            @Override
            public void onBitmapUpdated(Bitmap bitmap) {
                shown[0] = bitmap;
            }
        });
        Device.host(tools);
        View panel = tools.getView();
        panel.findViewById(R.id.tool_rotate_right).performClick();
        // A right rotation swaps the sides to 20 wide. With red at (10, 5) and blue at (10, 35),
        // the picture turned clockwise.
        assertEquals(20, shown[0].getWidth());
        assertEquals(Color.RED, shown[0].getPixel(10, 5));
        assertEquals(Color.BLUE, shown[0].getPixel(10, 35));
        // Rotating left undoes the turn. The horizontal flip then puts blue at (5, 10), and the
        // vertical flip leaves that column blue because it swaps only top and bottom.
        panel.findViewById(R.id.tool_rotate_left).performClick();
        panel.findViewById(R.id.tool_flip_horizontal).performClick();
        assertEquals(Color.BLUE, shown[0].getPixel(5, 10));
        panel.findViewById(R.id.tool_flip_vertical).performClick();
        assertEquals(Color.BLUE, shown[0].getPixel(5, 10));

        long t = android.os.SystemClock.uptimeMillis();
        // While btn_original is held down, the panel shows the very original object (assertSame,
        // not just equal pixels). Lifting shows the edited, flipped picture again.
        panel.findViewById(R.id.btn_original).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSame(original, shown[0]);
        panel.findViewById(R.id.btn_original).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(Color.BLUE, shown[0].getPixel(5, 10));

        // Reset brings back red on the left. Accept still reports changed as true, and the
        // accepted bitmap shows the reset picture.
        panel.findViewById(R.id.tool_reset).performClick();
        assertEquals(Color.RED, shown[0].getPixel(5, 10));
        panel.findViewById(R.id.btn_accept).performClick();
        assertTrue(accepted[0]);
        assertEquals(Color.RED, result[0].getPixel(5, 10));
    }
}
