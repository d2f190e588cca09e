/*
 * Exercises the frame store, the my-frames screens and the sticker download against a FileServer
 * that serves a temporary folder the test builds. publishFrames lays out the server side as a JSON
 * index plus zips, putFrames lays out what a finished download leaves on the device, and zip and
 * png produce the contents. A click in the store only asks for DownloadService. runService plays
 * the system's part by taking that start request and delivering it to a Robolectric-built service,
 * so each test decides when a download runs and how often. The server starts before every test and
 * stops after it, and a test that restarts it stores the new instance so teardown stops that one.
 */
package app.download.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.mirror.ui.PhotoEditorFragment;
import app.pip.storage.PathConstants;
import app.sticker.ui.StickerFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.bean.FrameModel;
import com.soltara.photocollage.service.DownloadService;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import example.server.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {
    /**
     * Holds two shapes, a rectangle and a triangle. A picked frame therefore has 2 cells, and the
     * triangle's three points give the second cell 6 numbers.
     */
    private static final String FRAME_XML = "<svg width=\"100\" height=\"100\"><rect x=\"10\" y=\"10\" width=\"80\" height=\"40\"/>"
            + "<polygon points=\"10,60 90,60 50,95\"/></svg>";
    private File root;
    private FileServer server;
    private FunctionActivity activity;
    /**
     * Collects the frames handed to the screens' listeners, in order. Empty means nothing was
     * picked.
     */
    private final List<FrameModel> picked = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        Device.setUp();
        // Each test gets a fresh temporary folder as the server's root, served on port 18888.
        root = Files.createTempDirectory("server").toFile();
        server = new FileServer(root, 18888).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] png(int color) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Both halves share one colour, so the result is a plain 20 by 20 square encoded as PNG.
        Device.halves(20, 20, color, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void zip(File file, String... namesAndContents) throws IOException {
        // Creates the folders on the path first, because FileOutputStream does not create them.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i++) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                // An entry ending in / is a folder. It gets no data and is not closed here, since
                // putNextEntry closes the open entry before it starts the next one.
                if (namesAndContents[i].endsWith("/")) continue;
                // .xml entries carry FRAME_XML, and every other entry, the thumb included, is a
                // green PNG.
                out.write(namesAndContents[i].endsWith(".xml") ? FRAME_XML.getBytes(StandardCharsets.UTF_8) : png(Color.GREEN));
                out.closeEntry();
            }
        }
    }

    /** The one-photo PiP index of the server, with frames named other than their positions. */
    private void publishFrames(String... names) throws IOException {
        // For the names rose and tulip this writes json.json as
        // {"1_frame":{"item":[{"picture_name":"rose"},{"picture_name":"tulip"}]}}. It also writes
        // the zips 1_frame/rose.zip and 1_frame/tulip.zip and blue thumbnails under thumb/1_frame.
        File pip = new File(root, "h_photo_collage/PIP");
        StringBuilder items = new StringBuilder();
        for (String name : names) {
            // A comma goes before every item except the first, judged by whether the builder is
            // still empty.
            items.append(items.length() == 0 ? "" : ",").append("{\"picture_name\":\"").append(name).append("\"}");
            zip(new File(pip, "1_frame/" + name + ".zip"), name + ".xml", name + ".png", "thumb_" + name + ".png");
            File thumb = new File(pip, "thumb/1_frame/thumb_" + name + ".png");
            thumb.getParentFile().mkdirs();
            Files.write(thumb.toPath(), png(Color.BLUE));
        }
        Files.write(new File(pip, "json.json").toPath(),
                ("{\"1_frame\":{\"item\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8));
    }

    private DownloadFrameFragment2 openStore() {
        // The listener records each picked frame. Page 0 of the store is the download tab the
        // tests drive.
        DownloadFrameFragment store = DownloadFrameFragment.newInstance(true, 0).setListener((frame, count) -> picked.add(frame));
        activity = Device.host(store);
        return (DownloadFrameFragment2) Device.page(store, 0);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Runs pending frames first so the list has bound its rows, because
        // findViewHolderForAdapterPosition returns null for a row not yet laid out.
        Device.frames();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Runs DownloadService for the request the app started, as the system would. */
    private ServiceController<DownloadService> runService() {
        // getNextStartedService consumes the request, so a later call sees only later starts. The
        // assert fails early when the app started nothing.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(request);
        // Uses start id 1. Tests deliver further requests to this same instance with higher ids.
        return Robolectric.buildService(DownloadService.class, request).create().startCommand(0, 1);
    }

    @Test
    public void theStoreDownloadsAFrameByItsPictureNameAndItCanThenBePicked() throws Exception {
        publishFrames("rose", "tulip", "lily");
        DownloadFrameFragment2 tab = openStore();
        Device.idleUntil(() -> tab.frameModels.size() == 3);
        RecyclerView list = tab.getView().findViewById(R.id.rv_download);
        // Row 2 is lily, the third published name. Its download button shows because nothing is on
        // the device yet.
        assertEquals(View.VISIBLE, row(list, 2).itemView.findViewById(R.id.layout_download).getVisibility());

        // not downloaded yet: picking it does nothing
        row(list, 2).itemView.findViewById(R.id.img_thumb).performClick();
        assertTrue(picked.isEmpty());

        List<Integer> reports = new ArrayList<>();
        // Wraps the activity's static handler: every message's what is recorded, then the message
        // goes to the original handler so the app still reacts to it.
        Handler app = FunctionActivity.handler;
        FunctionActivity.handler = new Handler(Looper.getMainLooper(), message -> {
            reports.add(message.what);
            app.dispatchMessage(message);
            return true;
        });
        row(list, 2).itemView.findViewById(R.id.layout_download).performClick();
        // Peeking leaves the request queued for runService to take. Its file-name extra is the
        // picture name lily, not a position.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("lily", request.getStringExtra(DownloadService.EXTRA_FILE_NAME));
        ServiceController<DownloadService> service = runService();
        // Delivers the same request a second time as start id 2. The report check below requires
        // that, by the time the frame is marked, only the two messages 3 and 1 have arrived, in
        // that order.
        service.withIntent(request).startCommand(0, 2);
        // isPremium turns true on the downloaded frame, while frame 0 stays false.
        Device.idleUntil(() -> tab.frameModels.get(2).isPremium());
        assertEquals(List.of(3, 1), reports);
        // The zip unpacks into PIP1_DIR, so thumb_lily.png exists and the row's download button is
        // hidden.
        assertTrue(new File(PathConstants.PIP1_DIR, "thumb_lily.png").exists());
        assertFalse(tab.frameModels.get(0).isPremium());
        assertEquals(View.GONE, row(list, 2).itemView.findViewById(R.id.layout_download).getVisibility());

        row(list, 2).itemView.findViewById(R.id.img_thumb).performClick();
        // The picked frame's name is the full path of its xml in PIP1_DIR. Its svg item holds the
        // rectangle and the triangle as 2 cells, the second with 6 numbers for its 3 points.
        assertEquals(PathConstants.PIP1_DIR + "lily.xml", picked.get(0).getName());
        assertEquals(2, picked.get(0).getSvgItem().cells.size());
        assertEquals(6, picked.get(0).getSvgItem().cells.get(1).length);
        Device.frames();
        // Picking a frame closes the store.
        assertFalse(Device.top(activity) instanceof DownloadFrameFragment);
    }

    /** Frames as a download leaves them in a folder of the device. */
    private static void putFrames(String folder, String... names) throws IOException {
        for (String name : names) {
            // mkdirs runs once per name, and on an existing folder it does nothing.
            File dir = new File(folder);
            dir.mkdirs();
            Files.write(new File(dir, name + ".xml").toPath(), FRAME_XML.getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, name + ".png").toPath(), png(Color.GREEN));
            Files.write(new File(dir, "thumb_" + name + ".png").toPath(), png(Color.BLUE));
            // The zip's content is never read. The deletion test only checks that the file goes
            // away.
            Files.write(new File(dir, name + ".zip").toPath(), new byte[]{1});
        }
    }

    @Test
    public void myFramesListsTheDownloadedFramesAndDeletesTheSelectedOnes() throws Exception {
        putFrames(PathConstants.PIP1_DIR, "rose", "lily");
        MyFrameFragment mine = MyFrameFragment.newInstance(true, 0).setListener((frame, count) -> picked.add(frame));
        activity = Device.host(mine);
        MyFrameTabFragment tab = (MyFrameTabFragment) Device.page(mine, 0);
        Device.idleUntil(() -> tab.frameList.size() == 2);
        RecyclerView list = tab.getView().findViewById(R.id.rv_my_frame);
        // Row 0's name is kept to show later that deletion removed the other frame and left this
        // one.
        String kept = tab.frameList.get(0).getName();

        // A long press on row 1 opens the multi-select screen on top, and its delete removes that
        // frame.
        row(list, 1).itemView.findViewById(R.id.img_thumb).performLongClick();
        Device.frames();
        MultiFrameFragment select = (MultiFrameFragment) Device.top(activity);
        select.getView().findViewById(R.id.tv_delete).performClick();
        // This is read before the list refreshes, while index 1 still holds the deleted frame;
        // after the wait below only one entry remains. The xml's base name gives the zip and
        // thumbnail names, so lily gives lily.zip and thumb_lily.png.
        String gone = FrameLoaderName(tab.frameList.get(1).getName());
        assertFalse(new File(PathConstants.PIP1_DIR, gone + ".zip").exists());
        assertFalse(new File(PathConstants.PIP1_DIR, "thumb_" + gone + ".png").exists());
        Device.idleUntil(() -> tab.frameList.size() == 1);
        assertEquals(kept, tab.frameList.get(0).getName());

        // Back leaves the select screen, and tapping the remaining row then picks the kept frame.
        activity.onBackPressed();
        Device.frames();
        row(list, 0).itemView.findViewById(R.id.img_thumb).performClick();
        assertEquals(kept, picked.get(0).getName());
    }

    @Test
    public void my3dFramesTheSystemCreatesAgainKeepTheirModeAndADeletion() throws Exception {
        // The same files go into the 3D folder. The false flag opens my frames on it, with no
        // listener because nothing is picked.
        putFrames(PathConstants.THREE_D1_DIR, "rose", "lily");
        MyFrameFragment mine = MyFrameFragment.newInstance(false, 0);
        activity = Device.host(mine);
        MyFrameTabFragment tab = (MyFrameTabFragment) Device.page(mine, 0);
        Device.idleUntil(() -> tab.frameList.size() == 2);
        row(tab.getView().findViewById(R.id.rv_my_frame), 1).itemView.findViewById(R.id.img_thumb).performLongClick();
        Device.frames();
        Device.top(activity).getView().findViewById(R.id.tv_delete).performClick();

        // After the delete, the activity is rebuilt. The restored select screen must still list 1
        // frame, and after back the rebuilt tab must read the 3D folder, where one frame is left.
        activity = Device.recreate();
        RecyclerView selectable = Device.top(activity).getView().findViewById(R.id.rv_multi_frame);
        assertEquals(1, selectable.getAdapter().getItemCount());
        activity.onBackPressed();
        Device.frames();
        MyFrameTabFragment again = (MyFrameTabFragment) Device.page(Device.top(activity), 0);
        Device.idleUntil(() -> again.frameList.size() == 1);
    }

    private static String FrameLoaderName(String xmlPath) {
        // Returns the xml file's name with its extension stripped by FrameLoader, from which the
        // frame's other file names are built.
        return app.files.FrameLoader.stripExtension(new File(xmlPath).getName());
    }

    @Test
    public void aStickerPackDownloadsIntoItsPageOfTheEditorsStickerPanel() throws Exception {
        // a pack as zip tools make it, with a folder entry before the files in that folder
        zip(new File(root, "w_demo/photo_frame_app/sticker/sticker_2.zip"), "1.png", "2.png", "more/", "more/4.png", "3.png");
        // The sticker panel is opened only after the editor has loaded the photo, which the wait
        // on currentBitmap ensures.
        File photo = Device.putPhoto("Camera", "street.jpg", 200, 150, Color.GRAY);
        activity = Device.openFromHome(R.id.btn_edit, photo);
        PhotoEditorFragment editor = (PhotoEditorFragment) Device.top(activity);
        Device.idleUntil(() -> editor.currentBitmap != null);
        editor.getView().findViewById(R.id.editor_sticker).performClick();
        Device.frames();
        StickerFragment panel = (StickerFragment) editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
        // Page 3 of the panel is the one filled from sticker_2.zip, and it starts empty because
        // nothing is on the device.
        Fragment page = Device.page(panel, 3);
        RecyclerView stickers = page.getView().findViewById(R.id.rv_sticker_child);
        assertEquals(0, stickers.getAdapter().getItemCount());
        page.getView().findViewById(R.id.tv_download).performClick();
        // The click starts the service asynchronously, so the test waits for the request before
        // runService takes it.
        Device.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runService();
        // The count of three means 1.png, 2.png and 3.png are listed. 3.png, which comes after the
        // folder entries, is still extracted, and more/4.png is not counted.
        Device.idleUntil(() -> stickers.getAdapter().getItemCount() == 3);
        assertTrue(new File(PathConstants.STICKER_DIR + "2/3.png").exists());
    }

    @Test
    public void losingTheNetworkCancelsTheRunningDownload() throws Exception {
        publishFrames("rose", "tulip");
        DownloadFrameFragment2 tab = openStore();
        Device.idleUntil(() -> tab.frameModels.size() == 2);
        RecyclerView list = tab.getView().findViewById(R.id.rv_download);
        // Row 1 is tulip. Its download is requested and the service started before the network
        // drops.
        row(list, 1).itemView.findViewById(R.id.layout_download).performClick();
        ServiceController<DownloadService> service = runService();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Keeps the active network so it can be restored, then reports none. Setting it sends no
        // broadcast, so every receiver registered for the connectivity change is called directly
        // below.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the service's receiver hears the change before the download's end is delivered
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("android.net.conn.CONNECTIVITY_CHANGE")) {
                wrapper.getBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
        // The next start request the app made is delivered to the running service as start id 2,
        // after the receiver has seen the loss.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        // The user is told there is no internet.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Real time passes here, which idling the looper does not give. After the looper runs, no
        // tulip.zip may be left and the frame stays unmarked.
        Thread.sleep(500);
        Device.frames();
        assertFalse(new File(PathConstants.PIP1_DIR, "tulip.zip").exists());
        assertFalse(tab.frameModels.get(1).isPremium());

        // once the connection is back, the same frame downloads
        shadowOf(connectivity).setActiveNetworkInfo(network);
        row(list, 1).itemView.findViewById(R.id.layout_download).performClick();
        // Start id 3 goes to the same service, and this time the frame is marked and its xml
        // unpacked.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        Device.idleUntil(() -> tab.frameModels.get(1).isPremium());
        assertTrue(new File(PathConstants.PIP1_DIR, "tulip.xml").exists());
    }

    @Test
    public void withoutANetworkOrAReachableServerTheStoreShowsTheRetryImage() throws Exception {
        publishFrames("rose");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network the store shows the retry image as soon as it opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DownloadFrameFragment2 tab = openStore();
        View retry = tab.getView().findViewById(R.id.img_no_network);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The network is back but the server is down, so a retry fails again: the image reappears
        // and no frames load.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.stop();
        retry.performClick();
        Device.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(tab.frameModels.isEmpty());

        // A new server runs on the same root and port and is stored in the field so tearDown stops
        // it. The next retry loads the one frame and hides the image.
        server = new FileServer(root, 18888).start();
        retry.performClick();
        Device.idleUntil(() -> tab.frameModels.size() == 1);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
