package com.mivitra.charge.permission;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.mivitra.charge.utils.DialogUtil;
import com.mivitra.charge.utils.OnDialogListener;
import com.mivitra.charge.utils.PreferencesH5Util;

/**
 * One permission's asking rules: a tip before the first system request, and at most one system request
 * every two days (the rule PermissionUtil.checkPermissions keeps). What was shown and when is kept in
 * PreferencesH5Util.
 */
public abstract class PermissionChecker {
    private final String name;
    private final int requestCode;
    private final String[] permissions;

    public interface OnPermissionDlgListener {
        void onGotPermission();

        void onPermissionForbidden(String msg);
    }

    protected PermissionChecker(String name, int requestCode, String... permissions) {
        this.name = name;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    /**
     * True until this permission's tip has been shown once.
     */
    public boolean isFirstTimeCheck(Context context) {
        return !PreferencesH5Util.readBoolean(context, "permission_tip_shown_" + name, false);
    }

    /**
     * Shows the tip; OK asks the system, cancel answers "no-permission".
     */
    public void showPermissionTipDlg(final Activity activity, String tip, final OnPermissionDlgListener listener) {
        PreferencesH5Util.saveBoolean(activity, "permission_tip_shown_" + name, true);
        DialogUtil.showTipDlg(activity, tip, new OnDialogListener() {
            @Override
            public void onOkClick(View v) {
                requestPermission(activity, listener);
            }

            @Override
            public void onCancelClick(View v) {
                listener.onPermissionForbidden("no-permission");
            }
        });
    }

    public boolean canRequestPermission(Context context) {
        String key = "permission_request_time_" + name;
        return !PreferencesH5Util.containKey(context, key)
                || System.currentTimeMillis() - PreferencesH5Util.readLong(context, key, 0L) >= DateUtils.DAY_IN_MILLIS * 2;
    }

    public void requestPermission(Activity activity, final OnPermissionDlgListener listener) {
        PreferencesH5Util.saveLong(activity, "permission_request_time_" + name, System.currentTimeMillis());
        PermissionsHelper.getInstance().requestPermissions(activity, requestCode, new PermissionsRequestListener() {
            @Override
            public void onGot() {
                listener.onGotPermission();
            }

            @Override
            public void onGotFailed(String errMsg) {
                listener.onPermissionForbidden(errMsg);
            }
        }, permissions);
    }
}
