/*
 * Checks the full-screen ad interval read through a freshly set-up main screen: 30 with no stored
 * use count, still 30 at a count of 5, and 45 once the count reaches 6.
 */
package app.files;

import static org.junit.Assert.assertEquals;

import com.soltara.photocollage.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Device;

@RunWith(RobolectricTestRunner.class)
public class RemoteAdConfigTest {
    @Test
    public void theAdIntervalIsTheInAppDefaultPlusTheExtraPastTheUseThreshold() {
        Device.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(30L, RemoteAdConfig.getTimeToShowFullAd(activity));
        // A count of exactly 5 still gives 30, so the extra 15 applies only once the stored count
        // is above 5.
        AppPrefs.setIntPref(activity, AppPrefs.KEY_USE_APP_COUNT, 5);
        assertEquals(30L, RemoteAdConfig.getTimeToShowFullAd(activity));
        AppPrefs.setIntPref(activity, AppPrefs.KEY_USE_APP_COUNT, 6);
        assertEquals(45L, RemoteAdConfig.getTimeToShowFullAd(activity));
    }
}
