/*
 * Runs the grid and picture-in-picture collage screen end to end. Photos are written as PNGs under
 * Pictures/Camera, and the screen is opened from the home activity with them. Taps and drags go to
 * the CollageView. Cells are found by asking each photo cell which points it contains. Results are
 * read by drawing the view into a bitmap and sampling cell centres. The myCollageFragment
 * container holds whichever tool panel the last action opened, so tests cast its content to see
 * which tool is active. Gallery round trips use Robolectric's recorded activity starts and
 * receiveResult.
 */
package app.collage.pip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.crop.SharePhotoFragment;
import app.files.ExitDialog;
import app.sticker.ui.StickerFragment;
import app.text.style.InputTextFragment;
import app.text.style.TextStyleFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.lib.collageview.CollageView;
import com.soltara.gallery.model.PhotoModel;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipCollageFragmentTest {
    private FunctionActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * Writes a 200-pixel square split into two colour halves; passing one colour twice gives a
     * solid photo.
     */
    private static File photo(String name, int left, int right) throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Device.halves(200, 200, left, right).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private PipCollageFragment open(int button, File... photos) {
        activity = Device.openFromHome(button, photos);
        PipCollageFragment collage = (PipCollageFragment) Device.top(activity);
        // Waits for one cell per photo with every cell's bitmap decoded, then draws frames so the
        // layout is final before tests read positions.
        Device.idleUntil(() -> collage.collageView.getPhotoViewList().size() == photos.length
                && collage.collageView.getPhotoViewList().stream().allMatch(cell -> cell.getBitmap() != null));
        Device.frames();
        return collage;
    }

    /** The collage as it shows. */
    private static Bitmap shot(CollageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view, stickers included, into a bitmap of the view's own size.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The middle of a cell, found by the points that the cell holds. */
    private static float[] centre(CollageView view, int cell) {
        // Scans a 4-pixel grid for the first point inside the cell, walks right along that row and
        // down that column to the far edges, and returns the midpoint. For a cell covering x
        // 100–299 and y 0–199 the first hit is (100,0) and the result is (199.5, 99.5). This
        // treats cells as rectangles.
        for (int y = 0; y < view.getHeight(); y += 4) {
            for (int x = 0; x < view.getWidth(); x += 4) {
                if (view.getPhotoViewList().get(cell).contains(x, y)) {
                    int right = x, bottom = y;
                    while (view.getPhotoViewList().get(cell).contains(right + 1, y)) right++;
                    while (view.getPhotoViewList().get(cell).contains(x, bottom + 1)) bottom++;
                    return new float[]{(x + right) / 2f, (y + bottom) / 2f};
                }
            }
        }
        // Reached only when no grid point falls inside the cell.
        throw new AssertionError("no cell " + cell);
    }

    /** Adds a text through the collage's Text button and its entry screen. */
    private void addText(PipCollageFragment collage, String text) {
        collage.getView().findViewById(R.id.collage_text).performClick();
        Device.frames();
        // The text entry screen is expected on top of the activity, not inside the collage's
        // container.
        InputTextFragment input = (InputTextFragment) Device.top(activity);
        ((EditText) input.getView().findViewById(R.id.edit_text_collage)).setText(text);
        input.getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();
    }

    private static void tap(CollageView view, float[] point) {
        // A single-point stroke acts as a tap.
        Device.stroke(view, point[0], point[1]);
        Device.frames();
    }

    @Test
    public void photosFillTheFramesCellsAndSwapDeleteReplaceMoveAndZoomInThem() throws Exception {
        PipCollageFragment collage = open(R.id.btn_collage, photo("a.png", Color.RED, Color.RED), photo("b.png", Color.BLUE, Color.GREEN));
        CollageView view = collage.collageView;
        // Cell 0 holds the all-red photo and cell 1 holds the blue and green one.
        float[] first = centre(view, 0), second = centre(view, 1);
        Bitmap shown = shot(view);
        assertEquals(Color.RED, shown.getPixel((int) first[0], (int) first[1]));
        assertNotEquals(Color.RED, shown.getPixel((int) second[0], (int) second[1]));

        // Dragging from the first cell's centre through the midpoint to the second swaps the
        // photos, so the red photo's path moves to slot 1.
        Device.stroke(view, first[0], first[1], (first[0] + second[0]) / 2, first[1], second[0], second[1]);
        Device.frames();
        assertTrue(collage.photos.get(1).path.endsWith("a.png"));
        assertEquals(Color.RED, shot(view).getPixel((int) second[0], (int) second[1]));

        // the blue and green photo is now in the first cell; the toolbar moves and zooms it there
        tap(view, first);
        // The tap put the selected cell's edit toolbar into the myCollageFragment container.
        EditToolbarFragment toolbar = (EditToolbarFragment) collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        // Samples just right of centre, so three moves to the right must change what that pixel
        // shows.
        int before = shot(view).getPixel((int) first[0] + 4, (int) first[1]);
        for (int i = 0; i < 3; i++) toolbar.getView().findViewById(R.id.layout_move_right).performClick();
        assertNotEquals(before, shot(view).getPixel((int) first[0] + 4, (int) first[1]));
        toolbar.getView().findViewById(R.id.layout_zoom_in).performClick();
        toolbar.getView().findViewById(R.id.layout_delete).performClick();
        Device.frames();
        // Delete sets the slot to null, and the empty cell draws black.
        assertNull(collage.photos.get(0));
        assertEquals(Color.BLACK, shot(view).getPixel((int) first[0], (int) first[1]));

        // the empty cell asks the gallery for its photo
        tap(view, first);
        // Tapping the empty cell starts the gallery for a result, pointed at slot 0.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, gallery.getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", -1));
        // the gallery answers with its own copy of the slots
        ArrayList<PhotoModel> picked = new ArrayList<>(gallery.getParcelableArrayListExtra("EXTRA_PHOTO_MODEL_LIST"));
        PhotoModel green = new PhotoModel(activity);
        green.path = photo("c.png", Color.GREEN, Color.GREEN).getPath();
        picked.set(0, green);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_CHANGED_PHOTOS", picked));
        // Waits until cell 0 has decoded the new photo and reports photo id 0.
        Device.idleUntil(() -> view.getPhotoViewList().get(0).getBitmap() != null && view.getPhotoViewList().get(0).getPhotoId() == 0);
        Device.frames();
        assertEquals(Color.GREEN, shot(view).getPixel((int) first[0], (int) first[1]));
        // one tap on the cell it filled opens that cell's toolbar
        tap(view, first);
        // One tap on the refilled cell must open its toolbar, not start the gallery again.
        assertTrue(collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment) instanceof EditToolbarFragment);
    }

    /** Picks the first frame of a cell count in the open frame chooser. */
    private static void pickFrame(PipCollageFragment collage, int cells) {
        // The frame chooser sits in the myCollageFragment container with one tab per cell count,
        // so tab cells-1 lists frames of that many cells.
        FrameTabsFragment chooser = (FrameTabsFragment) collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        chooser.tabLayout.getTabAt(cells - 1).select();
        Device.frames();
        // Clicks adapter position 1 on that tab's page; this helper treats it as the first frame.
        Device.page(chooser, cells - 1).getView().<RecyclerView>findViewById(R.id.rv_list_pip).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.frames();
        assertEquals(cells, collage.collageView.getPhotoViewList().size());
    }

    /** The colour each cell shows, once every cell's photo is in. */
    private static int[] shownColours(CollageView view) {
        // A negative photo id counts as a cell still waiting for its photo.
        Device.idleUntil(() -> view.getPhotoViewList().stream().allMatch(cell -> cell.getPhotoId() >= 0));
        Device.frames();
        Bitmap shown = shot(view);
        int[] colours = new int[view.getPhotoViewList().size()];
        for (int i = 0; i < colours.length; i++) colours[i] = shown.getPixel((int) centre(view, i)[0], (int) centre(view, i)[1]);
        return colours;
    }

    @Test
    public void photosComeBackAfterFrameChangesAddFillsTheDeletedCellAndOneTapDoesEachJob() throws Exception {
        PipCollageFragment collage = open(R.id.btn_collage, photo("r.png", Color.RED, Color.RED),
                photo("g.png", Color.GREEN, Color.GREEN), photo("b.png", Color.BLUE, Color.BLUE));
        CollageView view = collage.collageView;
        // a 1-cell frame, then a 2-cell one, then Back: every photo is in its cell again
        collage.getView().findViewById(R.id.collage_pip).performClick();
        Device.frames();
        pickFrame(collage, 1);
        pickFrame(collage, 2);
        activity.onBackPressed();
        Device.frames();
        // After a 1-cell frame, a 2-cell frame and Back, the three-cell layout returns with each
        // photo in its original cell.
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE}, shownColours(view));

        // select, deselect, then one tap on another cell opens its toolbar
        tap(view, centre(view, 1));
        // A second tap on the selected cell deselects it, leaving the blank panel.
        tap(view, centre(view, 1));
        assertTrue(collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment) instanceof BlankFragment);
        // With nothing selected, one tap on another cell opens its toolbar directly.
        tap(view, centre(view, 0));
        EditToolbarFragment toolbar = (EditToolbarFragment) collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        toolbar.getView().findViewById(R.id.layout_delete).performClick();
        Device.frames();
        // With cell 0 deleted, Add targets that empty slot.
        collage.getView().findViewById(R.id.collage_add).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(0, gallery.getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", -1));
        // after each cancelled gallery, one tap on the empty cell opens it again
        for (int i = 0; i < 2; i++) {
            // A cancelled gallery must not leave the empty cell stuck; each later tap starts the
            // gallery again for slot 0.
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
            Device.frames();
            tap(view, centre(view, 0));
            gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(0, gallery.getIntExtra("EXTRA_CURRENT_INDEX_SELECTED", -1));
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);

        // a smaller frame shows the two photos left, each once
        collage.getView().findViewById(R.id.collage_pip).performClick();
        Device.frames();
        pickFrame(collage, 2);
        // The 2-cell frame holds the two remaining photos, green then blue, with no duplicate and
        // no empty cell.
        assertArrayEquals(new int[]{Color.GREEN, Color.BLUE}, shownColours(view));
        // Accept closes the frame chooser so the collage's own buttons respond again.
        collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment).getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();

        addText(collage, "HELLO");
        RectF text = view.getStickerViewList().get(0).getBounds();
        // Tapping the text's centre opens its style panel.
        tap(view, new float[]{text.centerX(), text.centerY()});
        // its style panel's colour tab colours it
        TextStyleFragment style = (TextStyleFragment) collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        style.getView().findViewById(R.id.tab_color).performClick();
        Device.frames();
        RecyclerView colours = style.getView().findViewById(R.id.rv_color);
        colours.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The text sticker takes the picker's third colour.
        assertEquals(activity.getResources().getIntArray(R.array.color_design_picker)[2],
                ((collage.engine.core.sticker.text.TextSticker) view.getStickerViewList().get(0)).getTextColor());
        // and marks the chosen colour
        Device.frames();
        assertEquals(android.view.View.VISIBLE, colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.view_selected).getVisibility());
    }

    @Test
    public void aPipCollageSavesItsStickersOverTheBlurredPhotoAtTheExportSize() throws Exception {
        PipCollageFragment collage = open(R.id.btn_pip, photo("a.png", Color.RED, Color.RED));
        // Waits for the blurred background settings before editing.
        Device.idleUntil(() -> collage.backgroundConfig != null);
        collage.getView().findViewById(R.id.collage_sticker).performClick();
        Device.frames();
        StickerFragment stickers = (StickerFragment) collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        // Position 1 in the icon row chooses a category, and page 1 lists its stickers, which load
        // asynchronously.
        stickers.getView().<RecyclerView>findViewById(R.id.rv_sticker_icon).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.frames();
        RecyclerView list = Device.page(stickers, 1).getView().findViewById(R.id.rv_sticker_child);
        // Waits for more than three items so that position 3 exists.
        Device.idleUntil(() -> list.getAdapter().getItemCount() > 3);
        Device.frames();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(1, collage.collageView.getStickerViewList().size());
        // its toolbar's size bar scales it, and up moves it up
        RectF sticker = collage.collageView.getStickerViewList().get(0).getBounds();
        tap(collage.collageView, new float[]{sticker.centerX(), sticker.centerY()});
        app.sticker.ui.EditStickerFragment tools = (app.sticker.ui.EditStickerFragment) collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment);
        ((android.widget.SeekBar) tools.getView().findViewById(R.id.seek_bar)).setProgress(130);
        assertEquals(150, collage.collageView.getStickerViewList().get(0).getScaleValue());
        assertEquals(sticker.width() * 1.5f, collage.collageView.getStickerViewList().get(0).getBounds().width(), 0.5f);
        float top = collage.collageView.getStickerViewList().get(0).getBounds().top;
        // One move-up step shifts the sticker up by 10 pixels.
        tools.getView().findViewById(R.id.layout_move_up).performClick();
        assertEquals(top - 10, collage.collageView.getStickerViewList().get(0).getBounds().top, 0.5f);

        addText(collage, "HELLO");
        assertEquals(2, collage.collageView.getStickerViewList().size());
        RectF text = collage.collageView.getStickerViewList().get(1).getBounds();
        // Drags the text sticker 80 pixels down from its centre in two steps.
        Device.stroke(collage.collageView, text.centerX(), text.centerY(), text.centerX(), text.centerY() + 40, text.centerX(), text.centerY() + 80);

        collage.getView().findViewById(R.id.tv_save).performClick();
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        Bitmap saved = BitmapFactory.decodeFile(((SharePhotoFragment) Device.top(activity)).photoPath);
        // The export is 1080 pixels square, whatever the view's size.
        assertEquals(1080, saved.getWidth());
        assertEquals(1080, saved.getHeight());
        int yellow = 0, white = 0;
        // Samples every second pixel in both directions, counting strong yellow (red above 240,
        // green above 220, blue below 80) and near-white pixels; the thresholds require both to
        // appear in the saved image.
        for (int y = 0; y < saved.getHeight(); y += 2) {
            for (int x = 0; x < saved.getWidth(); x += 2) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 240 && Color.green(c) > 220 && Color.blue(c) < 80) yellow++;
                if (Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) white++;
            }
        }
        assertTrue(yellow > 50);
        assertTrue(white > 20);
        // On the middle row, x=200 falls inside the photo cell, which keeps the solid red photo.
        assertEquals(Color.RED, saved.getPixel(200, 540));
        // between the frame's border and the cell lies the blurred photo, not nothing
        int behind = saved.getPixel(55, 540);
        assertEquals(255, Color.alpha(behind));
        assertTrue(Color.red(behind) > 150 && Color.blue(behind) < 100);
    }

    @Test
    public void aChosenFrameLaysOutItsCellsAndBackRestoresTheOneBeforeThenAsksBeforeLeaving() throws Exception {
        PipCollageFragment collage = open(R.id.btn_collage, photo("a.png", Color.RED, Color.RED));
        collage.getView().findViewById(R.id.collage_pip).performClick();
        Device.frames();
        pickFrame(collage, 2);
        // A 2-cell frame with one photo gives a second, empty slot.
        assertEquals(2, collage.photos.size());
        assertEquals(Color.RED, shot(collage.collageView).getPixel((int) centre(collage.collageView, 0)[0], (int) centre(collage.collageView, 0)[1]));
        activity.onBackPressed();
        Device.frames();
        // The first Back undoes the frame change to one cell and the blank panel; with nothing
        // left to undo, the next Back shows the exit dialog, found by its class's simple name.
        assertEquals(1, collage.collageView.getPhotoViewList().size());
        assertTrue(collage.getChildFragmentManager().findFragmentById(R.id.myCollageFragment) instanceof BlankFragment);
        activity.onBackPressed();
        Device.frames();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName()));
    }
}
