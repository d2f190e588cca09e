package app.files;

import a.c.b.c_2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.glitchphoto.collagemaker.pipcamera.R;

public class ConfirmDialog {

    public static void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with a null parent. The listener is passed only with R.string.ok,
        // and the cancel entry gets null.
        View v = inflater.inflate(R.layout.confirm_dialog, null);
        c_2.a_2 builder = new c_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.b(msg);
        builder.b(v);
        builder.d(R.string.ok, listener);
        builder.b(android.R.string.cancel, null);
        builder.c();
    }
}
