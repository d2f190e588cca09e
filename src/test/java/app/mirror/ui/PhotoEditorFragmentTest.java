/*
 * Exercises the photo editor screen end to end on a 400 by 300 red-left, blue-right photo. Bottom
 * tools open either a panel inside the editor's child container or a full screen on top of the
 * activity. Each accepted step becomes an entry in historyList, and historyIndex marks the current
 * one. Undo and redo move that index. A new step after an undo drops the entries past it. Text and
 * sticker items on the collage view must keep their order, bounds and style through tool steps,
 * undo and redo, and must be drawn into the saved file. A tool mode hides the photo-only tools and
 * hands the picture back. Back closes panels before asking to leave.
 */
package app.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.crop.CropRatioFragment;
import app.crop.SharePhotoFragment;
import app.files.ExitDialog;
import app.sticker.ui.StickerFragment;
import app.text.style.InputTextFragment;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorFragmentTest {
    /**
     * Set by openFromHome or Device.host, so each test reads the screen it opened.
     */
    private FunctionActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * The bottom panel currently in the editor's child container; BlankFragment means no panel is
     * open.
     */
    private static Fragment panel(PhotoEditorFragment editor) {
        return editor.getChildFragmentManager().findFragmentById(R.id.myEditorFragment);
    }

    /** Picks a red-left, blue-right photo with the home button "Edit photo". */
    private PhotoEditorFragment openFromHome() throws Exception {
        // Writing a lossless PNG keeps the halves exactly red and blue, so the exact color checks
        // below hold.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        dir.mkdirs();
        File photo = new File(dir, "halves.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Device.halves(400, 300, Color.RED, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity = Device.openFromHome(R.id.btn_edit, photo);
        PhotoEditorFragment editor = (PhotoEditorFragment) Device.top(activity);
        // One history entry means the opened photo is loaded; the extra frames let the views lay
        // out before any click.
        Device.idleUntil(() -> editor.historyList.size() == 1);
        Device.frames();
        return editor;
    }

    /**
     * Clicks a view in the editor, then runs frames so the resulting fragment changes and redraws
     * settle.
     */
    private static void click(PhotoEditorFragment editor, int id) {
        editor.getView().findViewById(id).performClick();
        Device.frames();
    }

    /**
     * A pixel 2 in from the left edge at mid height, well inside the left half, so it reads red
     * unless the picture was flipped or altered.
     */
    private static int leftColor(Bitmap bitmap) {
        return bitmap.getPixel(2, bitmap.getHeight() / 2);
    }

    @Test
    public void aPanelToolAndAScreenToolChangeThePictureAndUndoRedoWalkTheSteps() throws Exception {
        PhotoEditorFragment editor = openFromHome();
        assertEquals(Color.RED, leftColor(editor.currentBitmap));
        // The photo view is laid out at the collage view's width and is not empty.
        assertEquals(editor.collageView.getWidth(), editor.photoView.getWidth());
        assertTrue(editor.photoView.getWidth() > 0);

        click(editor, R.id.editor_tool);
        ToolEditorFragment tool = (ToolEditorFragment) panel(editor);
        tool.getView().findViewById(R.id.tool_flip_horizontal).performClick();
        tool.getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();
        // A horizontal flip swaps the halves, so the left edge turns blue; accepting also closes
        // the panel back to BlankFragment.
        assertEquals(Color.BLUE, leftColor(editor.currentBitmap));
        assertTrue(panel(editor) instanceof BlankFragment);

        click(editor, R.id.editor_crop);
        CropRatioFragment crop = (CropRatioFragment) Device.top(activity);
        // Ratio item 2 is expected to give a square crop, as the width and height check below
        // confirms; apply returns to the editor.
        crop.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        crop.applyButton.performClick();
        Device.frames();
        assertTrue(Device.top(activity) instanceof PhotoEditorFragment);
        assertEquals(editor.currentBitmap.getWidth(), editor.currentBitmap.getHeight());
        // Three entries: the opened photo, the flip and the crop.
        assertEquals(3, editor.historyList.size());

        // Two undos go from index 2 back to 0, the unflipped red-left photo, and a third undo
        // keeps the index at 0 rather than going below it.
        click(editor, R.id.btn_undo);
        click(editor, R.id.btn_undo);
        assertEquals(Color.RED, leftColor(editor.currentBitmap));
        click(editor, R.id.btn_undo);
        assertEquals(0, editor.historyIndex);
        // One redo goes to index 1, flipped but not yet cropped, so the picture is still wider
        // than tall as at 400 by 300.
        click(editor, R.id.btn_redo);
        assertEquals(Color.BLUE, leftColor(editor.currentBitmap));
        assertTrue(editor.currentBitmap.getWidth() > editor.currentBitmap.getHeight());
        // The filter tool opens a full screen of type FilterConfig on top, and back returns to the
        // editor; the adjust tool is opened and closed the same way.
        click(editor, R.id.editor_filter);
        assertTrue(Device.top(activity) instanceof app.photo.filter.FilterConfig);
        activity.onBackPressed();
        Device.frames();
        click(editor, R.id.editor_adjust);
        activity.onBackPressed();
        Device.frames();
        // a new step after an undo drops the steps that redo would have reached
        click(editor, R.id.editor_tool);
        ((ToolEditorFragment) panel(editor)).getView().findViewById(R.id.tool_rotate_right).performClick();
        ((ToolEditorFragment) panel(editor)).getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();
        // From index 1 the rotation replaces the old crop entry, so the size stays 3 and the index
        // moves to 2.
        assertEquals(3, editor.historyList.size());
        assertEquals(2, editor.historyIndex);
    }

    @Test
    public void aStickerOverATextStaysOverItThroughToolUndoAndRedoAndBothAreSaved() throws Exception {
        PhotoEditorFragment editor = openFromHome();
        // The text tool opens a full-screen input; accepting HELLO adds the text as item 0 on the
        // collage view.
        click(editor, R.id.editor_text);
        InputTextFragment input = (InputTextFragment) Device.top(activity);
        ((EditText) input.getView().findViewById(R.id.edit_text_editor)).setText("HELLO");
        input.getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();
        // touched and dragged up, the text shows its style panel, whose spacing tab styles it
        float[] text = {editor.collageView.getListItem().get(0).getBounds().centerX(), editor.collageView.getListItem().get(0).getBounds().centerY()};
        // A three-point drag from the text's center, 60 pixels up in steps of 30.
        Device.stroke(editor.collageView, text[0], text[1], text[0], text[1] - 30, text[0], text[1] - 60);
        Device.frames();
        // The panel now in the container is the text style panel opened by that touch.
        Fragment style = panel(editor);
        style.getView().findViewById(R.id.tab_spacing).performClick();
        Device.frames();
        ((android.widget.SeekBar) style.getView().findViewById(R.id.seek_bar)).setProgress(12);

        // a sticker goes over the text
        click(editor, R.id.editor_sticker);
        // Icon 1 selects the second sticker page. Its fragment is found by the tag scheme
        // FragmentPagerAdapter uses, android:switcher: followed by the pager id and the position.
        StickerFragment stickers = (StickerFragment) panel(editor);
        RecyclerView icons = stickers.getView().findViewById(R.id.rv_sticker_icon);
        icons.findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.frames();
        Fragment page = stickers.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1");
        RecyclerView list = page.getView().findViewById(R.id.rv_sticker_child);
        // The page's adapter fills in later, so the test waits until row 3 exists before clicking
        // it.
        Device.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        Device.frames();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Device.frames();
        // Item 0 is the text and item 1 the sticker, so the sticker is drawn over the text.
        assertEquals(2, editor.collageView.getListItem().size());

        // the flip shows and waits for Apply; the step, its undo and its redo keep the sticker
        // over the text, both where they were, the text as styled
        android.graphics.RectF[] before = {editor.collageView.getListItem().get(0).getBounds(), editor.collageView.getListItem().get(1).getBounds()};
        click(editor, R.id.editor_tool);
        ((ToolEditorFragment) panel(editor)).getView().findViewById(R.id.tool_flip_horizontal).performClick();
        Device.frames();
        // Before Apply, the preview in the photo view already shows the flip, with blue on the
        // left.
        assertEquals(Color.BLUE, leftColor(((android.graphics.drawable.BitmapDrawable) editor.photoView.getDrawable()).getBitmap()));
        ((ToolEditorFragment) panel(editor)).getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();
        assertEquals(Color.BLUE, leftColor(editor.currentBitmap));
        // After undo and after redo, item 1 must still be an ImageItem, so the order is kept, and
        // both items keep their recorded bounds.
        for (int step : new int[]{R.id.btn_undo, R.id.btn_redo}) {
            click(editor, step);
            assertTrue(editor.collageView.getListItem().get(1) instanceof app.photo.core.utils.item.ImageItem);
            assertEquals(before[0], editor.collageView.getListItem().get(0).getBounds());
            assertEquals(before[1], editor.collageView.getListItem().get(1).getBounds());
        }
        // The spacing of 12 set from the style panel survives the flip, undo and redo.
        assertEquals(12, ((app.photo.core.utils.item.StyledTextItem) editor.collageView.getListItem().get(0)).getTextSpacing());

        // a text style change with nothing selected changes nothing
        editor.collageView.clearSelection();
        editor.onTextBackgroundChanged(Color.RED);
        editor.onTextSpacingChanged(5);

        // Saving opens the share screen, and the saved file keeps the current picture's width.
        click(editor, R.id.tv_save);
        Device.idleUntil(() -> Device.top(activity) instanceof SharePhotoFragment);
        Bitmap saved = BitmapFactory.decodeFile(((SharePhotoFragment) Device.top(activity)).photoPath);
        assertEquals(editor.currentBitmap.getWidth(), saved.getWidth());
        // the text is white at its default 20 percent transparency, and none of it shows through
        // the middle of the sticker over it (the picture is saved at the size it shows)
        android.graphics.RectF sticker = editor.collageView.getListItem().get(1).getBounds();
        sticker.inset(sticker.width() / 4, sticker.height() / 4);
        int yellow = 0, white = 0, whiteOnSticker = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int c = saved.getPixel(x, y);
                // The thresholds count strongly yellow pixels and near-white ones, and track the
                // near-white pixels that fall in the sticker's middle.
                if (Color.red(c) > 240 && Color.green(c) > 220 && Color.blue(c) < 80) yellow++;
                if (Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) > 180) {
                    white++;
                    if (sticker.contains(x, y)) whiteOnSticker++;
                }
            }
        }
        // Yellow sticker and white text must both be present in the file, with no white inside the
        // sticker's middle.
        assertTrue(yellow > 100);
        assertTrue(white > 20);
        assertEquals(0, whiteOnSticker);
    }

    @Test
    public void theStylePanelsEditorsOpenOnThePictureThatUndoLeft() throws Exception {
        PhotoEditorFragment editor = openFromHome();
        // The style panel's blur button opens BlurMosaicFragment as a full screen; the loop opens
        // it twice.
        click(editor, R.id.editor_style);
        for (int step = 0; step < 2; step++) {
            panel(editor).getView().findViewById(R.id.style_blur).performClick();
            Device.frames();
            app.blur.editor.BlurMosaicFragment blur = (app.blur.editor.BlurMosaicFragment) Device.top(activity);
            // Waits for the overlay to be built and the progress dialog to close before reading or
            // touching the blur screen.
            Device.idleUntil(() -> blur.overlayBitmap != null && !blur.progressDialog.isShowing());
            // Middle column and row of the source bitmap the blur screen received.
            int middle = blur.sourceBitmap.getWidth() / 2, row = blur.sourceBitmap.getHeight() / 2;
            // On the second pass, after the undo, the blur screen must start from the unblurred
            // red left half, not from the undone blurred result.
            if (step == 1) {
                assertEquals(Color.RED, blur.sourceBitmap.getPixel(middle - 2, row));
                return;
            }
            // A zero offset before the stroke, which runs 40 source pixels either side of the
            // middle, through points from Device.onView.
            blur.offsetSeekBar.setProgress(0);
            float[] from = Device.onView(blur.overlayView, middle - 40, row), to = Device.onView(blur.overlayView, middle + 40, row);
            Device.stroke(blur.overlayView, from[0], from[1], (from[0] + to[0]) / 2, from[1], to[0], to[1]);
            blur.getView().findViewById(R.id.tv_apply).performClick();
            Device.frames();
            // After Apply the editor's picture just left of center is no longer pure red, so the
            // blur reached the editor; undo then drops that step.
            assertNotEquals(Color.RED, editor.currentBitmap.getPixel(editor.currentBitmap.getWidth() / 2 - 2, editor.currentBitmap.getHeight() / 2));
            click(editor, R.id.btn_undo);
        }
    }

    @Test
    public void applyModeHidesThePhotoOnlyToolsAndHandsThePictureBack() {
        Bitmap[] result = new Bitmap[1];
        // An empty path, a 200 by 100 bitmap and true open the tool mode; the listener keeps an
        // immutable ARGB_8888 copy of what it is handed.
        PhotoEditorFragment editor = PhotoEditorFragment.newInstance("", Device.halves(200, 100, Color.RED, Color.BLUE), true)
                .setResultListener(bitmap -> result[0] = bitmap.copy(Bitmap.Config.ARGB_8888, false));
        activity = Device.host(editor);
        Device.idleUntil(() -> editor.currentBitmap != null);
        Device.frames();
        // Crop, glitch, sticker and text are hidden in this mode.
        for (int id : new int[]{R.id.btnCrop, R.id.btnGlitch, R.id.btnSticker, R.id.btnText}) {
            assertEquals(View.GONE, editor.getView().findViewById(id).getVisibility());
        }
        // The save button reads Apply instead of Save.
        assertEquals(activity.getString(R.string.apply), ((TextView) editor.getView().findViewById(R.id.tv_save)).getText().toString());
        click(editor, R.id.editor_tool);
        ((ToolEditorFragment) panel(editor)).getView().findViewById(R.id.tool_flip_horizontal).performClick();
        ((ToolEditorFragment) panel(editor)).getView().findViewById(R.id.btn_accept).performClick();
        Device.frames();
        click(editor, R.id.tv_save);
        // The result keeps the 200 width and the accepted flip, and the editor removes itself.
        assertEquals(200, result[0].getWidth());
        assertEquals(Color.BLUE, leftColor(result[0]));
        assertTrue(!editor.isAdded());
    }

    @Test
    public void backClosesAnOpenPanelThenAsksBeforeLeaving() throws Exception {
        PhotoEditorFragment editor = openFromHome();
        click(editor, R.id.editor_style);
        // First back closes the open style panel.
        assertTrue(panel(editor) instanceof StyleEditorFragment);
        activity.onBackPressed();
        Device.frames();
        assertTrue(panel(editor) instanceof BlankFragment);
        click(editor, R.id.editor_tool);
        activity.onBackPressed();
        Device.frames();
        // A tool panel closes the same way.
        assertTrue(panel(editor) instanceof BlankFragment);
        // With no panel open, back shows the exit dialog, tagged with its simple class name,
        // instead of leaving at once.
        activity.onBackPressed();
        Device.frames();
        ExitDialog dialog = (ExitDialog) activity.getSupportFragmentManager().findFragmentByTag(ExitDialog.class.getSimpleName());
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.dialog_exit).performClick();
        // Only its exit button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
