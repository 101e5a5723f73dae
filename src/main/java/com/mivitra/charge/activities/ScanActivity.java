/*
 * Runs a QR/barcode scanning screen on top of BaseScanActivity and handles the camera-permission
 * flow around it. The permission check runs in onResume and is guarded by hasCheckPermission. On
 * the first check a tip dialog comes first; later checks either request the permission directly or
 * offer the system settings page. Sending the user to settings resets the guard and sets
 * isGo2Setting, so the next onResume checks again and starts the camera if access was granted. The
 * first decoded string goes to the static sScanResultListener and the screen closes.
 * EasyPermissions denial callbacks are routed by request code to PermissionsHelper's listener or
 * to a settings tip.
 */
package com.mivitra.charge.activities;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.mivitra.charge.R;
import com.mivitra.charge.permission.CameraPermissionChecker;
import com.mivitra.charge.permission.PermissionChecker;
import com.mivitra.charge.permission.PermissionsHelper;
import com.mivitra.charge.tools.scan.ScanResultListener;
import com.mivitra.charge.utils.DialogUtil;
import com.mivitra.charge.utils.OnDialogListener;
import com.mivitra.charge.utils.Utils;
import com.mivitra.charge.views.customs.ViewfinderView;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanActivity extends BaseScanActivity implements EasyPermissions.PermissionCallbacks{

    private static final String TAG = "NewScanActivity";
    private ConstraintLayout clyTopBar;
    private ViewfinderView viewfinderView;
    /**
     * The caller sets this static listener before opening the screen. If it is null, the result is
     * dropped, but the activity still finishes.
     */
    public static ScanResultListener sScanResultListener;
    /**
     * Limits the permission flow in onResume to a single run. go2PermissionDlg clears it so the
     * check repeats when the user returns from settings.
     */
    private boolean hasCheckPermission;
    /**
     * Marks a trip to the settings page, so a later onResume with permission granted starts the
     * camera. It is cleared after each check.
     */
    private boolean isGo2Setting;

    @Override
    protected int layoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected int previewViewId() {
        return R.id.previewView;
    }

    @Override
    protected void initViews() {
        clyTopBar = findViewById(R.id.cly_top_bar);
        viewfinderView = findViewById(R.id.viewfinderView);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The status bar uses dark icons, and the top bar is padded down by the status-bar height
        // so its content sits below it.
        setStatusDark(true);
        adjustUI();
    }

    @Override
    protected boolean hasCameraPermission() {
        return PermissionsHelper.getInstance().hasCameraPermission(this);
    }

    /**
     * Returns false for every permission, overriding the Activity default.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasCheckPermission) {
            hasCheckPermission = true;
            if (!PermissionsHelper.getInstance().hasCameraPermission(this)) {
                // On the first check, an explanatory tip dialog comes before any request. If the
                // user refuses there, only a toast is shown.
                if (CameraPermissionChecker.getInstance().isFirstTimeCheck(this)) {
                    CameraPermissionChecker.getInstance().showPermissionTipDlg(ScanActivity.this, "需要打开相机权限才能使用拍照功能", new PermissionChecker.OnPermissionDlgListener() {
                        @Override
                        public void onGotPermission() {
                            startCamera();

                        }

                        @Override
                        public void onPermissionForbidden(String permission) {
                            Utils.showToast(ScanActivity.this,"需要打开相机权限才能使用扫码功能");
                        }
                    });
                } else {
                    // On later checks the permission is requested directly if the checker allows
                    // it; otherwise the user is pointed to settings.
                    if (CameraPermissionChecker.getInstance().canRequestPermission(this)) {
                        CameraPermissionChecker.getInstance().requestPermission(this, new PermissionChecker.OnPermissionDlgListener() {
                            @Override
                            public void onGotPermission() {
                                startCamera();
                            }

                            @Override
                            public void onPermissionForbidden(String permission) {
                                go2PermissionDlg();
                            }
                        });
                    } else {
                        go2PermissionDlg();
                    }
                }
            } else {
                // With permission already held, the camera is started here only when coming back
                // from the settings page.
                if(isGo2Setting){
                    startCamera();
                }
            }
            // The settings marker is cleared on every pass through the check, whatever its
            // outcome.
            isGo2Setting = false;
        }
    }

    /**
     * OK opens this app's details page in system settings and resets both flags so the next
     * onResume checks again. Cancel closes the scanner.
     */
    private void go2PermissionDlg(){
        DialogUtil.showTipDlg(ScanActivity.this, "需要打开相机权限才能使用扫码功能", new OnDialogListener() {
            @Override
            public void onOkClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                hasCheckPermission = false;
                isGo2Setting = true;
            }

            @Override
            public void onCancelClick(View view) {
                finish();
            }
        });
    }

    private void adjustUI(){
        clyTopBar.setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
    }

    /**
     * Posts the change to the UI thread. Dark icons are applied only where ImmersionBar reports
     * support, while light icons are always applied.
     */
    public void setStatusDark(boolean dark) {
        runOnUiThread(() -> {
            if (dark) {
                if (ImmersionBar.isSupportStatusBarDarkFont()) {
                    ImmersionBar.with(this).statusBarDarkFont(true).init();
                }
            } else {
                ImmersionBar.with(this).statusBarDarkFont(false).init();
            }
        });
    }

    @Override
    protected ImageView ivResult() {
        // No image view is supplied for showing the result.
        return null;
    }

    @Override
    protected int resultTargetViewWidth() {
        // The viewfinder's current size serves as the target area for results.
        return viewfinderView.getWidth();
    }

    @Override
    protected int resultTargetViewHeight() {
        return viewfinderView.getHeight();
    }

    private boolean isShowingScanResult() {
        return false;
    }

    @Override
    protected void onScanResult(List<String> result, List<Point> points) {
        // Results are handled on the UI thread, and only the first string is used. An empty list
        // is ignored, so scanning continues.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!Utils.isListEmpty(result)){
                    handlerResult(result.get(0));
                }
            }
        });

    }

    private void handlerResult(String result){
        if(sScanResultListener != null){
            Log.d(TAG, result);
            // The result is passed with false as the second argument. The activity finishes
            // whether or not a listener was set.
            sScanResultListener.onScanSuccess(result, false);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into the onPermissionsGranted and
        // onPermissionsDenied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Any granted request code is reported to PermissionsHelper's listener as success.
        PermissionsHelper.getInstance().getListener().onGot();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denied camera or storage request is reported as failed with an empty message. A denied
        // camera-plus-storage request shows a settings tip instead, and other request codes are
        // ignored.
        if (requestCode == PermissionsHelper.REQ_CAMERA) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        } else if (requestCode == PermissionsHelper.REQ_CAMERA_STORAGE) {
            askWhenPermissionForbiden("请在\"设置\">\"隐私\">\"权限管理\">\"存储\"中允许\"APP\"使用");
        }else if (requestCode == PermissionsHelper.REQ_STORAGE) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        }
    }

    /**
     * OK opens the app settings page and Cancel does nothing. Unlike go2PermissionDlg, no flags
     * are reset, so returning does not rerun the onResume check.
     */
    private void askWhenPermissionForbiden(String message){
        DialogUtil.showTipDlg(ScanActivity.this, message, new OnDialogListener() {
            @Override
            public void onOkClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }

            @Override
            public void onCancelClick(View view) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Image analysis is switched off before the base class tears down.
        getCameraScan().setAnalyzeImage(false);
        super.onDestroy();
    }

}
