/*
 * Shows a modal confirmation built from the confirm_dialog layout and the given message. Only the
 * OK button runs the caller's listener; Cancel just closes the dialog.
 */
package app.files;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.glitchphoto.collagemaker.pipcamera.R;

public class ConfirmDialog {

    public static void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.confirm_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(msg);
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, listener);
        // A null listener makes Cancel dismiss the dialog without any callback.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }
}
