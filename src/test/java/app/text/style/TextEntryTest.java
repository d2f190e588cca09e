package app.text.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.photo.core.ui.fragment.text.TextEditorFragment;
import app.photo.core.utils.item.StyledTextItem;
import app.photo.core.utils.item.TextItem;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEntryTest {
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void typedTextIsHandedOnTrimmedAndBlankTextIsRefused() {
        StyledTextItem existing = new StyledTextItem(null);
        InputTextFragment input = InputTextFragment.newInstance("old", -1, existing, true)
                .setOnSubmitListener((text, color, item) -> {
                    heard.add(text);
                    heard.add(item);
                });
        FunctionActivity activity = Device.host(input);
        EditText field = input.getView().findViewById(R.id.edit_text_editor);
        assertEquals("old", field.getText().toString());
        field.setText("   ");
        input.getView().findViewById(R.id.btn_accept).performClick();
        assertEquals(activity.getString(R.string.text_cannot_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
        field.setText("  new words ");
        input.getView().findViewById(R.id.btn_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new words", heard.get(0));
        assertSame(existing, heard.get(1));
        assertFalse(input.isAdded());
    }

    @Test
    public void eachTextStyleTabReachesItsListenerMethod() {
        TextEditorFragment editor = TextEditorFragment.newInstance(60, 30, 20).setListener(new TextEditorFragment.OnTextStyleListener() {
            @Override
            public void onTextBackgroundChanged(int color) {
                heard.add("colour " + Integer.toHexString(color));
            }

            @Override
            public void onTextAlphaChanged(int alpha) {
                heard.add("alpha " + alpha);
            }

            @Override
            public void onTextSpacingChanged(int spacing) {
                heard.add("spacing " + spacing);
            }

            @Override
            public void onTypefaceChanged(Typeface typeface) {
                heard.add("font");
            }

            @Override
            public void onTextureSelected(String assetPath) {
                heard.add("texture " + assetPath);
            }
        });
        Device.host(editor);
        int[] palette = editor.getResources().getIntArray(R.array.color_design_picker);
        pickFirst(editor, R.id.tab_color, R.id.rv_color);
        pickFirst(editor, R.id.tab_font, R.id.rv_font);
        pickFirst(editor, R.id.tab_texture, R.id.rv_pattern);
        editor.getView().findViewById(R.id.tab_spacing).performClick();
        frames();
        ((SeekBar) editor.getView().findViewById(R.id.seek_bar)).setProgress(12);
        editor.getView().findViewById(R.id.tab_alpha).performClick();
        frames();
        ((SeekBar) editor.getView().findViewById(R.id.seek_bar)).setProgress(40);
        assertEquals("[colour " + Integer.toHexString(palette[1]) + ", font, texture background/pattern/2.jpg, spacing 12, alpha 40]", heard.toString());
    }

    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens a tab and picks the second entry of its list. */
    private static void pickFirst(TextEditorFragment editor, int tab, int list) {
        editor.getView().findViewById(tab).performClick();
        frames();
        RecyclerView entries = editor.getView().findViewById(list);
        entries.findViewHolderForAdapterPosition(1).itemView.performClick();
    }
}
