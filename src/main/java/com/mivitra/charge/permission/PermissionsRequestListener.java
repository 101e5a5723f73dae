package com.mivitra.charge.permission;

/**
 * The answer to a system permission request made through PermissionsHelper.
 */
public interface PermissionsRequestListener {
    void onGot();

    void onGotFailed(String errMsg);
}
