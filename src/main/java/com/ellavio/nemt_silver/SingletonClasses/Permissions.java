/*
 * Checks and requests the camera permission for an activity. The request is answered
 * asynchronously, through the activity's permission-result callback, with code 100.
 */
package com.ellavio.nemt_silver.SingletonClasses;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The runtime permissions the app asks for.
 */
public class Permissions {
    private static final int REQUEST_CAMERA = 100;

    /**
     * True only when CAMERA is currently granted, so callers can check it before starting a
     * capture.
     */
    public static boolean hasCameraPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only shows the system prompt and returns at once; the grant decision comes later.
     */
    public static void getCameraPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
}
