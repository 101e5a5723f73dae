/*
 * Keeps one shared instance that both checks permissions and starts system requests. Each request
 * stores its listener in mListener before asking. The activity's result callbacks read that
 * listener back through getListener, so only the most recent request's listener can receive an
 * answer.
 */
package com.mivitra.charge.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.mivitra.charge.utils.PermissionUtil;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Asks the system for permissions through EasyPermissions. The answer comes back to the asking activity's
 * onPermissionsGranted / onPermissionsDenied, which hand it to the listener kept here.
 */
public class PermissionsHelper {
    /**
     * Request codes tell the activity's result callback which request is answering; each checker
     * passes its own code.
     */
    public static final int REQ_LOCATION = 1001;
    public static final int REQ_CAMERA = 1002;
    public static final int REQ_STORAGE = 1003;
    public static final int REQ_CAMERA_STORAGE = 1004;

    private static final PermissionsHelper sInstance = new PermissionsHelper();
    /**
     * Replaced on every requestPermissions call and null until the first request.
     */
    private PermissionsRequestListener mListener;

    private PermissionsHelper() {
    }

    public static PermissionsHelper getInstance() {
        return sInstance;
    }

    public PermissionsRequestListener getListener() {
        return mListener;
    }

    /**
     * Location is checked through PermissionUtil, while camera and storage ask EasyPermissions
     * directly.
     */
    public boolean hasLocationPermission(Activity activity) {
        return PermissionUtil.hasLocationPermission(activity);
    }

    public boolean hasCameraPermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA);
    }

    public boolean hasStoragePermission(Context context) {
        return EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestLocationPermission(Activity activity, PermissionsRequestListener listener) {
        requestPermissions(activity, REQ_LOCATION, listener,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The listener is stored before the request starts, so a result delivered for this request
     * finds it. The fixed text is the rationale EasyPermissions shows for the request.
     */
    public void requestPermissions(Activity activity, int requestCode, PermissionsRequestListener listener, String... perms) {
        mListener = listener;
        EasyPermissions.requestPermissions(activity, "需要权限才能使用此功能", requestCode, perms);
    }
}
