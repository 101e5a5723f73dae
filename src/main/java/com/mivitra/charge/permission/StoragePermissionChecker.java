/*
 * Single shared checker for reading external storage. It is recorded under "storage" and requested
 * with REQ_STORAGE, following the same tip and two-day rules as the other checkers.
 */
package com.mivitra.charge.permission;

import android.Manifest;

public class StoragePermissionChecker extends PermissionChecker {
    private static final StoragePermissionChecker sInstance = new StoragePermissionChecker();

    private StoragePermissionChecker() {
        super("storage", PermissionsHelper.REQ_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static StoragePermissionChecker getInstance() {
        return sInstance;
    }
}
