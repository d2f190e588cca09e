/*
 * Static checks for free storage space and for a file name's extension.
 */
package app.photo.common.device;

import android.os.Environment;
import android.os.StatFs;

/**
 * Device and file helpers.
 */
public class DeviceUtils {
    /** What saving a picture needs free on the device's storage, in bytes. */
    public static final long MIN_FREE_BYTES = 2L * 1024 * 1024;

    /**
     * True when the storage pictures are saved to has less than MIN_FREE_BYTES free.
     */
    public static boolean isStorageLow() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Compares the bytes available to the app against the 2 MiB (2 × 1024 × 1024) threshold.
        return stat.getAvailableBytes() < MIN_FREE_BYTES;
    }

    /**
     * The extension without its dot ("jpg" for "a.jpg"), or null when the name has none.
     */
    public static String getFileExtension(String name) {
        // The last dot wins, so "archive.tar.gz" gives "gz"; a trailing dot, as in "a.", gives
        // null.
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) return null;
        return name.substring(dot + 1);
    }
}
