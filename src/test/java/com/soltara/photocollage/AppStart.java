/*
 * Resolves the launcher activity from the manifest instead of naming it, so the run follows
 * whatever activity is marked MAIN/LAUNCHER. That activity is then built with that intent and made
 * visible. The view walk prints only the text that is shown, and the screenshot is the whole decor
 * view drawn into one bitmap.
 */
package com.soltara.photocollage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import testutil.Device;

/**
 * The start command (see README): opens the launcher activity as the manifest's MAIN/LAUNCHER
 * intent would, on a device with the media provider stand-in and a few photos, prints what the
 * home screen shows and writes it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Storage and permissions must be in place before photos are written and before the
        // activity starts.
        Device.setUp();
        Device.putPhoto("Camera", "sunset.jpg", 1200, 900, Color.rgb(250, 140, 40));
        Device.putPhoto("Camera", "sea.jpg", 900, 1200, Color.rgb(30, 110, 200));
        Device.putPhoto("Screenshots", "leaf.png", 800, 800, Color.rgb(40, 160, 70));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo home = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> type = Class.forName(home.activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window so the decor view is laid out; without it the width and
        // height would be zero and createBitmap would throw.
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(home.activityInfo.packageName, home.activityInfo.name)).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Started " + home.activityInfo.name + "; the home screen shows:");
        print(root);
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory; if the target folder is missing,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    private static void print(View view) {
        // isShown also checks every ancestor, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Clickable text views are marked as buttons; empty text prints nothing.
            System.out.println((view.isClickable() ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
