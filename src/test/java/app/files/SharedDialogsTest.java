/*
 * Drives the shared dialogs on a live main screen. The exit dialog fragment must run its callback
 * only from its exit button, close on either button, and keep working after the activity is
 * recreated. The confirm alert must call its listener only on the positive button. The loading
 * dialog must show its message and ignore back.
 */
package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.progress.LoadingDialog;

import com.glitchphoto.collagemaker.pipcamera.R;
import com.soltara.photocollage.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    /**
     * A fresh main screen for each test, created after the device state is prepared in setUp.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void exitDialogShowsThePlaceholderWithoutAnAdAndOnlyExitLeaves() {
        // A one-element array acts as a counter the lambda can change, since captured locals must
        // be effectively final.
        int[] exits = {0};
        ExitDialog dialog = ExitDialog.newInstance(() -> exits[0]++);
        dialog.show(activity.getSupportFragmentManager(), "exit");
        // Idling the main looper lets the pending fragment transaction commit, so getView is
        // non-null for the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.image_bg).getVisibility());
        // With no ad loaded, the placeholder image shows and the ad view is gone.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.ad_view).getVisibility());

        dialog.getView().findViewById(R.id.dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel dismisses the dialog without running the exit callback.
        assertEquals(0, exits[0]);
        assertFalse(dialog.isAdded());

        // A new instance is needed because the first one was removed from the fragment manager.
        dialog = ExitDialog.newInstance(() -> exits[0]++);
        dialog.show(activity.getSupportFragmentManager(), "exit");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.dialog_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, exits[0]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anExitDialogTheSystemCreatesAgainStillLeaves() {
        // The controller is kept so the same screen can be recreated with the dialog still
        // attached.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ExitDialog.newInstance(screen.get()::finish).show(screen.get().getSupportFragmentManager(), "exit");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation rebuilds the dialog from saved state under the same tag, so the lambda given
        // to newInstance cannot be relied on; the exit button must still finish the new activity.
        MainActivity again = screen.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ExitDialog) again.getSupportFragmentManager().findFragmentByTag("exit")).getView().findViewById(R.id.dialog_exit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void confirmDialogRunsItsListenerOnOkOnly() {
        int[] confirmed = {0};
        ConfirmDialog.showConfirmDialog(activity, "Storage is low", (d, which) -> confirmed[0]++);
        // The alert built by showConfirmDialog is fetched from Robolectric's record of the most
        // recently shown dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button dismisses without calling the listener.
        assertEquals(0, confirmed[0]);
        // A second alert is shown, because the first one was dismissed by its negative button.
        ConfirmDialog.showConfirmDialog(activity, "Storage is low", (d, which) -> confirmed[0]++);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void loadingDialogShowsItsMessageAndCannotBeCancelled() {
        ProgressDialog dialog = LoadingDialog.createWithMessage(activity, "Saving");
        dialog.show();
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        // Back is ignored, so the dialog stays showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
