/*
 * Single shared checker for the camera permission. Its tip and request-time records are stored
 * under the name "camera", and its system request uses REQ_CAMERA.
 */
package com.mivitra.charge.permission;

import android.Manifest;

public class CameraPermissionChecker extends PermissionChecker {
    private static final CameraPermissionChecker sInstance = new CameraPermissionChecker();

    private CameraPermissionChecker() {
        super("camera", PermissionsHelper.REQ_CAMERA, Manifest.permission.CAMERA);
    }

    public static CameraPermissionChecker getInstance() {
        return sInstance;
    }
}
