/*
 * Single shared checker for location. One request asks for fine and coarse location together under
 * REQ_LOCATION, and its tip and timing records are stored under "location".
 */
package com.mivitra.charge.permission;

import android.Manifest;

public class LocationPermissionChecker extends PermissionChecker {
    private static final LocationPermissionChecker sInstance = new LocationPermissionChecker();

    private LocationPermissionChecker() {
        super("location", PermissionsHelper.REQ_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static LocationPermissionChecker getInstance() {
        return sInstance;
    }
}
