/*
 * Stores and reads one integer counter in the private "SHARE_PREFERENCES" file, which AppPrefs
 * also uses, so key names must stay distinct across both classes.
 */
package app.files;

import android.content.Context;

public class AdCountPrefs {
    public static final String PREFS_NAME = "SHARE_PREFERENCES";
    public static final String KEY_LOAD_FULL_ADS = "PREF_LOAD_FULL_ADS";

    public static void setLoadFullAds(Context context, int count) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_LOAD_FULL_ADS, count)
                .apply();
    }

    public static int getLoadFullAds(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_LOAD_FULL_ADS, 0);
    }
}
