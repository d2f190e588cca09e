/*
 * Requests Android runtime permissions through the Dexter library and reports the outcome in two
 * ways. requestPermissions returns true at once, without calling back, when every permission is
 * already granted; otherwise it starts a Dexter request, returns false, and only later calls the
 * callback with the request code if all are granted. If any is refused it shows DialogHelper's
 * settings dialog, whose listener can finish the activity. The four request methods are fixed
 * permission sets built on requestPermissions.
 */
package app.pip.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import app.common.dialog.DialogHelper;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionHelper {

    public static final int REQUEST_CODE_SETTINGS = 1000;
    public static final int REQUEST_CODE_ALL = 30;
    public static final int REQUEST_CODE_CAMERA = 10;
    public static final int REQUEST_CODE_AUDIO = 40;

    public interface PermissionCallback {
        void onPermissionResult(int requestCode);
    }

    /**
     * Passes true, so the listener handed to the settings dialog after a refusal finishes the
     * activity; the camera and audio requests pass false and leave it open.
     */
    public static boolean requestAllPermissions(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CODE_ALL, activity, callback, true,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
        );
    }

    public static boolean requestCameraPermission(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CODE_CAMERA, activity, callback, false,
                Manifest.permission.CAMERA);
    }

    public static boolean requestStoragePermissions(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CODE_CAMERA, activity, callback, true, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean requestAudioPermission(Activity activity, PermissionCallback callback) {
        return requestPermissions(REQUEST_CODE_AUDIO, activity, callback, false,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Returns true for an empty list, and false at the first permission not granted to the caller
     * or this app.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    public static boolean requestPermissions(int requestCode, Activity activity, PermissionCallback callback, boolean finishCurrentScreen, String... permissions) {
        // Callers must treat this true as success themselves, since the callback is not invoked on
        // this path.
        if (hasPermissions(activity.getApplicationContext(), permissions)) {
            //dont request because we have permission !
            return true;
        }

        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (callback != null)
                                callback.onPermissionResult(requestCode);
                        } else {
                            DialogHelper.showPermissionSettingsDialog(activity, REQUEST_CODE_SETTINGS, new FinishOnClickListener(finishCurrentScreen, activity));
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Proceeds straight to the system prompt without showing any rationale.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(error -> Toast.makeText(activity.getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();
        // False means only that a request was started; the result arrives later through the
        // callback or the settings dialog.
        return false;
    }
}
