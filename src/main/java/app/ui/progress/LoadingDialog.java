/*
 * Progress dialog that shows a custom layout with one text message in a transparent, full-window
 * frame; the two factories return it indeterminate and not cancelable by the user.
 */
package app.ui.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.glitchphoto.collagemaker.pipcamera.R;

public class LoadingDialog extends ProgressDialog {
    public String msg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A color of 0 is fully transparent, so only the custom layout shows; -1 for both sizes is
        // MATCH_PARENT.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(-1, -1);
        setContentView(R.layout.custom_progress_dialog);
        ((TextView) findViewById(R.id.text_message)).setText(this.msg);
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.msg = message;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new LoadingDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static ProgressDialog createWithMessage(Context context, String msg) {
        ProgressDialog dialog = new LoadingDialog(context, msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
