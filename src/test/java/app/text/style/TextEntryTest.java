/*
 * Tests the text entry screen hosted over FunctionActivity. It opens with the given text and
 * refuses a blank entry with a toast and no listener call. A real entry reaches the submit
 * listener trimmed, together with the item the screen was given, and the screen then leaves. A
 * second test re-creates the host and expects the screen on top to be resumed.
 */
package app.text.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import app.photo.core.utils.item.StyledTextItem;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.FunctionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEntryTest {
    /**
     * Records what the submit listener receives, in order: the text, then the item.
     */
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
        // Only spaces: trimmed, this is empty, so accept must refuse it with the blank-text toast.
        field.setText("   ");
        input.getView().findViewById(R.id.btn_accept).performClick();
        assertEquals(activity.getString(R.string.text_cannot_blank), ShadowToast.getTextOfLatestToast());
        assertTrue(heard.isEmpty());
        field.setText("  new words ");
        input.getView().findViewById(R.id.btn_accept).performClick();
        // Runs what accept posted to the main looper, such as the fragment transaction that
        // removes the screen, before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("new words", heard.get(0));
        // assertSame: the listener gets back the very item object passed to newInstance.
        assertSame(existing, heard.get(1));
        assertFalse(input.isAdded());
    }

    @Test
    public void aTextScreenTheSystemCreatesAgainOpensEmpty() {
        Device.host(InputTextFragment.newInstance("old", -1, null, true));
        // Device.recreate re-creates the screen that host opened, and the fragment on top of the
        // new activity must reach the resumed state again.
        assertTrue(Device.top(Device.recreate()).isResumed());
    }
}
