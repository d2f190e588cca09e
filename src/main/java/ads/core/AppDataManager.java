/*
 * One eagerly created shared instance holds a single mutable list of native ads that every caller
 * reads and fills.
 */
package ads.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide cache of the native ads that were loaded, which screens show in their ad slots.
 * Never null; empty while no ad has been delivered.
 */
public class AppDataManager {
    private static final AppDataManager INSTANCE = new AppDataManager();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing it changes what every caller
     * sees.
     */
    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }
}
