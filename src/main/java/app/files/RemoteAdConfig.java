package app.files;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.glitchphoto.collagemaker.pipcamera.R;

public class RemoteAdConfig {

    public static final String REMOTE_CONFIG_NAME              = "RemoteConfig";

    // Remote Config keys
    public static final String KEY_TIME_TO_SHOW_FULL_AD       = "time_to_show_full_ad";
    public static final String KEY_SHOW_FULL_AD_SPLASH        = "show_full_ad_splash";
    public static final String KEY_SHOW_FULL_AD_SPLASH_AFTER  = "show_full_ad_splash_after";
    public static final String KEY_FULL_AD_CASE_A             = "full_ad_case_a";
    public static final String KEY_FULL_AD_CASE_B             = "full_ad_case_b";
    public static final String KEY_EXTRA_TIME_SHOW_AD         = "extra_time_show_ad";
    public static final String KEY_APP_USE_THRESHOLD          = "app_use_threshold";

    /**
     * Sets up remote config with its defaults, then fetches and activates the values.
     */
    public static void fetchRemoteConfig(Activity activity) {
        FirebaseApp.initializeApp(activity);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60L);
        remoteConfig.setConfigSettingsAsync(settings.build());
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The listener only logs. The getters below do not wait for it and may run before the
        // fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity, (OnCompleteListener<Boolean>) task -> {
            if (task.isSuccessful()) {
                Logger.info(REMOTE_CONFIG_NAME, "Fetch and activate succeeded");
            } else {
                Logger.error(REMOTE_CONFIG_NAME, "Fetch failed");
            }
        });
    }

    /** Extra time added to the full-ad interval once the use count exceeds the threshold. */
    public static long getExtraTimeShowAd() {
        return FirebaseRemoteConfig.getInstance().getLong(KEY_EXTRA_TIME_SHOW_AD);
    }

    /** Value of the full_ad_case_a remote config key. */
    public static String getFullAdCaseA() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_FULL_AD_CASE_A);
    }

    /** Value of the full_ad_case_b remote config key. */
    public static String getFullAdCaseB() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_FULL_AD_CASE_B);
    }

    /** Value of the show_full_ad_splash_after remote config key. */
    public static long getShowFullAdSplashAfter() {
        return FirebaseRemoteConfig.getInstance().getLong(KEY_SHOW_FULL_AD_SPLASH_AFTER);
    }

    /** Returns {@code true} if a full ad should be shown on the splash screen. */
    public static boolean isShowFullAdSplash() {
        // Only the exact value 1 enables the splash ad; 0, 2 or any other value disables it.
        return FirebaseRemoteConfig.getInstance().getLong(KEY_SHOW_FULL_AD_SPLASH) == 1L;
    }

    /**
     * Interval between full-screen ads.
     * Extends by {@link #getExtraTimeShowAd()} once the user exceeds {@link #getAppUseThreshold()}.
     */
    public static long getTimeToShowFullAd(Context context) {
        long baseInterval = FirebaseRemoteConfig.getInstance().getLong(KEY_TIME_TO_SHOW_FULL_AD);
        // Defaults to 0 when no count is stored, so the extra time needs a stored count above the
        // threshold.
        int  useCount     = AppPrefs.getIntPref(context, AppPrefs.KEY_USE_APP_COUNT, 0);
        // The comparison is strictly greater: with threshold 5 the extra applies from count 6, and
        // base 30 plus extra 10 gives 40.
        if (useCount > getAppUseThreshold()) {
            return baseInterval + getExtraTimeShowAd();
        }
        return baseInterval;
    }

    /** App use count above which the extra ad delay applies. */
    public static int getAppUseThreshold() {
        // The value is narrowed to int, so anything beyond the int range wraps.
        return (int) FirebaseRemoteConfig.getInstance().getLong(KEY_APP_USE_THRESHOLD);
    }
}
