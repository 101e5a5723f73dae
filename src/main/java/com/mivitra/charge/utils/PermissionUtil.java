/*
 * Checks Android runtime permissions for an Activity and, when one is missing, either raises the
 * platform request dialog or shows a tip dialog that opens the app's settings page. The boolean
 * methods report only the state seen before asking, so a false return means a request may now be
 * on screen and the answer arrives later through the Activity's permission-result callback. The
 * int methods return PackageManager codes, plus -1 when a prompt was shown and -3 when throttling
 * skipped it. checkPermissions throttles prompts by storing the last prompt time in
 * PreferencesH5Util under a key the caller supplies.
 */
package com.mivitra.charge.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Android6.0权限申请类
 */
public class PermissionUtil {
    /**
     * Request code sent with the location request so the Activity's result callback can recognise
     * its answer; the other methods use the literal codes 1202 and 1203.
     */
    private final static int REQUEST_PERMISSION_CODE = 8008;

    /**
     * 检测必须的权限
     * 需要的权限：位置
     *
     * @param context
     * @return
     */
    public static boolean checkAllPermissions(Activity context) {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        boolean hasPermission = true;
        // Checks every entry without stopping early; one missing permission is enough to request
        // the whole array.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        if (!hasPermission) {
            // The request is asynchronous, so the false returned below stays false even if the
            // user grants the permission at once.
            ActivityCompat.requestPermissions(
                    context,
                    permissions,
                    REQUEST_PERMISSION_CODE
            );
        }

        return hasPermission;
    }

    /**
     * 检测必须的定位权限
     * 需要的权限：位置
     *
     * @param context
     * @return
     */
    public static boolean hasLocationPermission(Activity context) {
        //判断是否有权限
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough: a granted fine location gives true whatever the coarse
        // result is, otherwise the coarse result stands. Nothing is requested here.
        hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? true : hasPermission;
        return hasPermission;
    }

    /**
     * 检测照相权限
     *
     * @param context
     * @return
     */
    public static boolean hasCameraPermission(Activity context) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            ActivityCompat.requestPermissions(context, new String[]{
                    Manifest.permission.CAMERA
            }, 1202);
        }

        return hasPermission;
    }

    /**
     * 检查单个权限
     *
     * @param context
     * @param permission
     * @param message
     * @return
     */
    public static int checkPermission(final Activity context, final String permission, final String message) {
        // Below Android 6.0 permissions are granted at install time, so the method skips the check
        // and returns PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有权限
            int hasPermission = ContextCompat.checkSelfPermission(context, permission);
            if (hasPermission == PackageManager.PERMISSION_DENIED) {
                // When the platform says no rationale is needed, a tip dialog showing message is
                // opened and its OK button launches this app's details page in system settings;
                // otherwise the single permission is requested again with code 1202.
                boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
                if (!rationale) {
                    //如果用户勾选过不再询问，则引导到设置页
                    DialogUtil.showTipDlg(context, message, new OnDialogListener() {
                        @Override
                        public void onOkClick(View view) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onCancelClick(View view) {

                        }
                    });
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{
                            permission
                    }, 1202);
                }
            }
            // Returns the state seen before any prompt, PERMISSION_GRANTED or PERMISSION_DENIED,
            // never the outcome of the dialog.
            return hasPermission;
        }

        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查系列权限
     *
     * @param context
     * @param permissions 权限列表
     * @param message     提示信息
     * @param now         是否现在检测
     * @param intervalKey 检测的间隔时间key
     * @return
     */
    public static int checkPermissions(final Activity context, final String[] permissions, final String message, final boolean now, final String intervalKey) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有权限
            int hasPermission = PackageManager.PERMISSION_GRANTED;
            boolean refuseOnce = false;
            // Stops at the first denied permission, so later entries are not examined;
            // hasPermission then holds DENIED with refuseOnce set (send the user to settings) or
            // the local marker 1 (request again). An empty array leaves it GRANTED.
            for (String permission : permissions) {
                hasPermission = ContextCompat.checkSelfPermission(context, permission);
                if (hasPermission == PackageManager.PERMISSION_DENIED) {
                    boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
                    if (!rationale) {
                        //如果用户勾选过不再询问，则引导到设置页
                        refuseOnce = true;
                        break;
                    }
                    hasPermission = 1; //被拒绝过一次，弹窗申请
                    break;
                }
            }

            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_GRANTED;
            }

            // With now false, prompts are limited to one every two days for each intervalKey.
            // Example: the last prompt was stored at time T; a call at T plus one day finds a gap
            // under 172,800,000 ms and returns -3 with no dialog, while a call at T plus three
            // days stores the new time and prompts. The 0 default lets the first call through.
            if (!now) {
                //非现在检测
                Long lastTime = PreferencesH5Util.readLong(context, intervalKey, 0l);
                Long currentTime = System.currentTimeMillis();
                if (currentTime - lastTime < DateUtils.DAY_IN_MILLIS * 2) {
                    return -3;
                }

                // The time is saved before the prompt appears, so the two-day window starts even
                // if the user dismisses the dialog.
                PreferencesH5Util.saveLong(context, intervalKey, currentTime);
            }

            // Requests the whole array with code 1203, including entries that are already granted,
            // and reports -1 while the answer is pending.
            if (hasPermission == 1) {
                //完整申请
                ActivityCompat.requestPermissions(context, permissions, 1203);
                return -1;
            }

            if (refuseOnce) {
                DialogUtil.showTipDlg(context, message, new OnDialogListener() {
                    @Override
                    public void onOkClick(View view) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onCancelClick(View view) {

                    }
                });
                return -1;
            }
        }

        // Reached only below Android 6.0, since on 6.0 and later every outcome returns earlier.
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查相机权限
     *
     * @param context
     * @param message
     * @return
     */
    public static int checkCameraPermission(final Activity context, final String message) {
        return checkPermission(context, Manifest.permission.CAMERA, message);
    }

    /**
     * 检查读取存储的权限
     *
     * @param context
     * @param message
     * @return
     */
    public static int checkStoragePermission(final Activity context, final String message) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE, message);
    }

    /**
     * 定位权限检测
     *
     * @param context      activity
     * @param message      提示信息
     * @param now          是否现在检测
     * @return
     */
    public static int checkLocationPermission(final Activity context, final String message, final boolean now) {
        // Fine location is listed first, so when it is denied the coarse entry is never examined;
        // prompts are throttled under the key location_check_permission.
        return checkPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, message, now, "location_check_permission");
    }

    /**
     * 定位权限检测
     *
     * @param context
     * @param message
     * @return
     */
    public static int checkLocationPermission(final Activity context, final String message) {
        // Defaults to the throttled mode, at most one prompt every two days.
        return checkLocationPermission(context, message, false);
    }

    /**
     * 请求读外存权限
     *
     * @param context
     * @return
     */
    public static boolean hasStorgePermission(Activity context) {
        // Requests with code 1203, the same code checkPermissions uses for its full request.
        boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            ActivityCompat.requestPermissions(context, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 1203);
        }

        return hasPermission;
    }
}
