/*
 * Wraps the shared "SHARE_PREFERENCES" file. It has a first-install flag with its own accessors,
 * plus generic int getters and setters keyed by caller-supplied strings such as KEY_USE_APP_COUNT.
 */
package app.files;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    public static final String PREFS_NAME         = "SHARE_PREFERENCES";
    public static final String KEY_FIRST_INSTALL  = "PREF_FIRST_INSTALL_APP";
    public static final String KEY_USE_APP_COUNT  = "use_app_cnt";
    public static final String KEY_REQ_NOTIFICATION = "SHARE_REQ_NOTIFICATION";

    public static void setFirstInstallApp(Context context, boolean isFirstInstall) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read straight after sees the new value.
        prefs.edit().putBoolean(KEY_FIRST_INSTALL, isFirstInstall).apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
    }

    public static boolean isFirstInstallApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as first install until false is stored.
        return prefs.getBoolean(KEY_FIRST_INSTALL, true);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

}
