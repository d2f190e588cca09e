/*
 * Shares or opens image files with other apps. Each File becomes a content Uri under the authority
 * packageName + ".provider", and send or view intents grant read access to that Uri. Single
 * shares, multiple shares and viewing go through the system chooser; shareToPackage targets one
 * app directly.
 */
package app.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands saved pictures to other apps through the app's FileProvider.
 */
public class FileUriUtils {
    public static Uri toUri(File file, Context context) {
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie in a path it exposes; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private static Intent sendIntent(Context context, File file) {
        // The read grant lets the receiving app open the content Uri without a storage permission
        // of its own.
        return new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, toUri(file, context))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** Through the system chooser. */
    public static void shareFile(Activity activity, File file) {
        // A null title leaves the chooser with the system's default heading.
        activity.startActivity(Intent.createChooser(sendIntent(activity, file), null));
    }

    public static void shareFiles(List<File> files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        // An empty list still starts the chooser, with an empty stream list.
        for (File file : files) uris.add(toUri(file, activity));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Straight to the app with that package name. */
    public static void shareToPackage(String packageName, Activity activity, File file) {
        // With no chooser, startActivity throws ActivityNotFoundException when no app with that
        // package can take the intent.
        activity.startActivity(sendIntent(activity, file).setPackage(packageName));
    }

    public static void openWith(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(toUri(file, activity), "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
