/*
 * Helpers the tests share to set up the device and drive the app. setUp resets storage, free
 * space, the media content provider, the GL ES version and permissions, and must run before the
 * other helpers. openFromHome and host start MainActivity and follow the intent it starts into
 * FunctionActivity. They keep that controller in screen, which recreate later reuses. The rest
 * make pictures, send touch strokes and wait on the main looper. STORAGE is one static folder for
 * the whole run, so setUp wipes the app's data in it instead of making a new one.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import app.pip.storage.PathConstants;

import com.android.providers.media.MediaProvider;
import com.soltara.photocollage.ui.activity.FunctionActivity;
import com.soltara.photocollage.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The device as the app finds it: the media provider stand-in, storage permissions, photos. */
public final class Device {
    private Device() {
    }

    /**
     * One external storage for all tests: the app's folders are constants made once per sandbox.
     */
    private static final File STORAGE = createStorage();

    private static File createStorage() {
        try {
            // Made once when the class loads; if it cannot be made, the error surfaces as an
            // assertion error.
            return Files.createTempDirectory("device-storage").toFile();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A fresh device: empty storage, the media provider stand-in, the permissions granted. */
    public static void setUp() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // 1 GiB free, set again on every setUp because a test may have lowered it.
        setFreeSpace(1L << 30);
        // Removes the parent of APP_DATA_DIR with everything under it, so no earlier test's files
        // remain there.
        delete(new File(PathConstants.APP_DATA_DIR).getParentFile());
        // Registered under the authority "media", the one MediaStore URIs use.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The device draws with OpenGL ES 2, which GPUImage asks for.
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low, so
        // this reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
        // Granted up front, so the app's checks for these permissions pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Depth first: children go before their folder, since File.delete fails on a folder that is
     * not empty. listFiles gives null for a plain file or a missing path, which ends the
     * recursion; a failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    /** How much the device's storage has free. */
    public static void setFreeSpace(long bytes) {
        // Counts are in blocks of 4096 bytes. The total is fixed at 1 << 20 blocks, and 1 GiB
        // gives 262144 free and available blocks.
        org.robolectric.shadows.ShadowStatFs.registerStats(STORAGE, 1 << 20, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /**
     * Starts the app, taps a home button whose job picks photos, picks the given ones in the
     * gallery and returns the screen that opens with them.
     */
    public static FunctionActivity openFromHome(int buttonId, File... photos) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        // The click started the gallery. Its EXTRA_PHOTO_MODEL_LIST is the slot list, which must
        // have at least as many slots as photos given, or set throws.
        Intent gallery = shadowOf(home).getNextStartedActivity();
        java.util.ArrayList<com.soltara.gallery.model.PhotoModel> picked = gallery.getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST");
        for (int i = 0; i < photos.length; i++) {
            // Photo i goes into slot i, as if the photos were picked in turn.
            com.soltara.gallery.model.PhotoModel model = new com.soltara.gallery.model.PhotoModel(home);
            model.path = photos[i].getAbsolutePath();
            picked.set(i, model);
        }
        // Hands the filled list back as the gallery's OK result; home then starts
        // FunctionActivity, which is the next started intent.
        shadowOf(home).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", picked));
        screen = Robolectric.buildActivity(FunctionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Lets 500 ms of main-looper time pass, so the screen's posted and delayed work has run
        // before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return screen.get();
    }

    /** The screen the last openFromHome started. */
    private static org.robolectric.android.controller.ActivityController<FunctionActivity> screen;

    /**
     * The system creates the last started screen again, as after a configuration change or when
     * it comes back after its process was stopped; returns the new activity with its restored
     * fragments.
     */
    public static FunctionActivity recreate() {
        // Needs an earlier openFromHome or host, because screen is null until then. The old
        // activity is destroyed and a new one is built from its saved state.
        FunctionActivity activity = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return activity;
    }

    /** Starts the app from its launcher, taps a home button and returns the screen it opens. */
    public static FunctionActivity openFromHome(int buttonId) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Unlike the photo version, no result is delivered. The started intent is used as it is,
        // and idle() runs only work due now, without moving the clock.
        screen = Robolectric.buildActivity(FunctionActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /**
     * Opens a tool screen in FunctionActivity the way the editors do (over My Studio until they
     * are in), and returns the activity.
     */
    public static FunctionActivity host(androidx.fragment.app.Fragment screen) {
        // host always goes through My Studio, so screen is set and recreate can be used
        // afterwards.
        FunctionActivity activity = openFromHome(com.glitchphoto.collagemaker.pipcamera.R.id.btn_studio);
        // The parameter screen hides the static field of that name: here it is the fragment, not
        // the activity controller.
        activity.showFragmentWithAnim(screen);
        // A few frames, so the screen is laid out as a person would see it before touching it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return activity;
    }

    /** The screen on top of FunctionActivity's stack. */
    public static androidx.fragment.app.Fragment top(androidx.fragment.app.FragmentActivity activity) {
        // Whatever fragment function_container holds now, which is the last one shown there.
        return activity.getSupportFragmentManager().findFragmentById(com.glitchphoto.collagemaker.pipcamera.R.id.function_container);
    }

    /** A few frames go by. */
    public static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** A page of a pager that a fragment holds, as its FragmentPagerAdapter tags it. */
    public static androidx.fragment.app.Fragment page(androidx.fragment.app.Fragment pager, int index) {
        // FragmentPagerAdapter tags its pages "android:switcher:" + pager view id + ":" + item id,
        // and with default item ids that id is the page index. Gives null for a page the adapter
        // has not created yet.
        return pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + com.glitchphoto.collagemaker.pipcamera.R.id.view_pager + ":" + index);
    }

    /** A picture whose left half is one colour and right half another. */
    public static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(right);
        // The clip keeps the left colour to x below width / 2: for width 9 that is columns 0 to 3,
        // and the right colour keeps columns 4 to 8.
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        return bitmap;
    }

    /** A square of one colour over the middle half of a plain background. */
    public static Bitmap square(int size, int background, int square) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(background);
        // For size 100 the square covers pixels 25 to 74 on both axes, a quarter of the area.
        canvas.clipRect(size / 4, size / 4, size * 3 / 4, size * 3 / 4);
        canvas.drawColor(square);
        return bitmap;
    }

    /** Sends a finger stroke through the given view-local points. */
    public static void stroke(android.view.View view, float... xy) {
        // All events share one down time. The event for pair i is stamped t + i, and since i steps
        // by 2 the times rise t, t+2, t+4.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point presses down and every later one moves. xy must hold whole x,y
            // pairs, at least one, or the indexing throws.
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // Lifts the finger at the last point, stamped t + xy.length: for three points that is t+6,
        // after the last move at t+4.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + xy.length, android.view.MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** Where a point of the picture an image view shows lands in that view. */
    public static float[] onView(android.widget.ImageView view, float x, float y) {
        float[] point = {x, y};
        // Maps in place through the image matrix, which holds the view's fit scaling and offset;
        // the view's padding is not part of it.
        view.getImageMatrix().mapPoints(point);
        return point;
    }

    /** Writes a photo of one colour into Pictures/album and returns its file. */
    public static File putPhoto(String album, String name, int width, int height, int color) throws IOException {
        // Under the public Pictures folder of the storage that setUp set; the album folder is made
        // if it is missing.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), album);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The name picks the format: .png gives PNG and any other name gives JPEG, so anim.gif
            // holds JPEG data. PNG ignores the quality of 95.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds of idling and a 10 ms sleep, about five seconds, giving other threads
        // time to post their work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything posted during the final sleep before the condition is
        // judged.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
