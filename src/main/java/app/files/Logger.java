/*
 * Thin wrappers over android.util.Log at debug, info and error level, using the default tag where
 * no tag argument is given.
 */
package app.files;

import android.util.Log;

/**
 * The app's log: debug output under a tag, "PipCollage" when none is given.
 */
public class Logger {
    public static final String TAG = "PipCollage";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Same as log(tag, msg): both write at debug level.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
