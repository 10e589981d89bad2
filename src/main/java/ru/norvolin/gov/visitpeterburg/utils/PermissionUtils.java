/*
 * Checks runtime permissions for the camera, external storage writes and fine location. Each
 * request method returns true when the permission is already granted; otherwise it asks the system
 * and returns false. The answer arrives later in the activity's permission-result callback under a
 * request code: 126 for camera, 125 for location, and 127 or the caller's code for storage.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static Boolean requestCameraPermission(Activity activity){
        boolean result = true;
        // False means a request is now pending, not that it was denied; callers such as
        // CameraCapture.launchCamera simply do nothing until they are called again.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.CAMERA},
                    126);
            result = false;
        }
        return result;
    }

    public static Boolean requestWriteStoragePermission(Activity activity, int requestCode){
        boolean result = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            result = false;
        }
        return result;
    }

    public static Boolean ensureWriteStoragePermission(Activity activity){
        // Fixes the storage request code at 127, so results from this path can be told apart in
        // the permission callback.
        return requestWriteStoragePermission(activity,127);
    }

    public static Boolean requestFineLocationPermission(Activity activity){
        boolean result = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    125);
            result = false;
        }
        return result;
    }

    /**
     * Only checks the permission and never prompts the user.
     */
    public static Boolean hasFineLocationPermission(Activity activity){
        boolean result = true;
         if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
             result = false;
         }
        return result;
    }
}
