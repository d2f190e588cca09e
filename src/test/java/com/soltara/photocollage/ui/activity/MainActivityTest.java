/*
 * Checks that the manifest's MAIN/LAUNCHER intent resolves to MainActivity, that the activity runs
 * under MyApplication and shows the home buttons, and that every activity in the manifest is
 * locked to portrait.
 */
package com.soltara.photocollage.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.soltara.photocollage.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherStartsTheHomeScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo home = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // Resolution goes through the package manager, so this fails if the launcher filter
        // resolves to any other activity.
        assertEquals(MainActivity.class.getName(), home.activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The application class comes from the manifest; this shows Robolectric built that one.
        assertTrue(activity.getApplication() instanceof MyApplication);
        assertTrue(activity.findViewById(com.glitchphoto.collagemaker.pipcamera.R.id.home_buttons).isShown());
        // the screens are laid out for portrait, so a turn of the device re-creates none of them
        for (android.content.pm.ActivityInfo screen : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // The activity's name is the failure message, so a failure names the screen that is
            // not portrait.
            assertEquals(screen.name, android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.screenOrientation);
        }
    }
}
