/*
 * Saves bitmaps as PNG or JPEG at quality 100, reporting failure as false instead of throwing. The
 * replacing variant writes a temporary ".saving" file in the target's directory, then renames it
 * over the target once the write has succeeded.
 */
package app.files;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file; each returns whether the whole file was written.
 */
public class BitmapSaver {
    public static boolean savePng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /**
     * Writes beside the file first, and the new file takes the old one's place only once it is
     * whole, so a failed write leaves what was there.
     */
    public static boolean savePngReplacing(Bitmap bitmap, File file) {
        // Same directory as the target, so the later rename stays on one file system.
        File written = new File(file.getParentFile(), ".saving");
        if (!savePng(bitmap, written.getAbsolutePath())) {
            written.delete();
            return false;
        }
        if (file.exists()) {
            file.delete();
        }
        // False when the rename fails.
        return written.renameTo(file);
    }

    public static boolean saveJpg(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality value; for JPEG, 100 is the highest quality.
            // Try-with-resources closes the stream either way.
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            // Covers both a path that can't be opened and a failed write or close.
            e.printStackTrace();
            return false;
        }
    }
}
