/*
 * Checks and requests two permission groups through the support library. A check only reads the
 * current state, while a request shows the system prompt and returns before the user answers.
 */
package nz.ac.talretix.position_estimator.sensor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: location for recording, external storage for writing CSV files. The answer
 * to a request comes back through the activity's onRequestPermissionsResult with the given code.
 */
public class PermissionHelper {
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True only when every listed permission is granted; one missing permission, for example
     * coarse granted but fine refused, makes it false. An empty array would give true.
     */
    private static boolean granted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermissions(Activity activity) {
        return granted(activity, LOCATION_PERMISSIONS);
    }

    /**
     * The same code must be matched in onRequestPermissionsResult to tell this answer from the
     * storage one.
     */
    public static void requestLocationPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, requestCode);
    }

    public static boolean hasStoragePermission(Activity activity) {
        return granted(activity, STORAGE_PERMISSIONS);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
    }
}
