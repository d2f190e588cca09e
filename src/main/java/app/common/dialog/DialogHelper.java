/*
 * Shows a dialog that back presses and outside taps can't dismiss. It offers either the app's
 * system settings page or the caller's cancel action.
 */
package app.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.glitchphoto.collagemaker.pipcamera.R;

public class DialogHelper {
    /**
     * Tells that a permission was denied. Settings opens the app's system settings page for
     * requestCode; Cancel hands on to the given listener.
     */
    public static void showPermissionSettingsDialog(Activity activity, int requestCode, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setCancelable(false)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    // The "package:" Uri names this app, which is what the details-settings screen
                    // needs to open the right page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The result comes back to the activity's onActivityResult under requestCode.
                    activity.startActivityForResult(intent, requestCode);
                })
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
    }
}
