/*
 * Exposes native Android features to JavaScript running in the H5Activity's page through dsbridge.
 * Each @JavascriptInterface method receives the page's argument as an Object and, where it uses
 * it, reads it with toString(); JSON-shaped arguments have single fields pulled out by
 * getValueFromJsonStr. Methods taking a CompletionHandler are asynchronous: they start a
 * permission prompt, location fix, scan, image pick, share or external app, and the listener set
 * up for that step later calls handler.complete with a Gson-serialized bean. Errors and plain
 * acknowledgements go through returnErrMsg and returnOkMsg. Scan and map navigation hand their
 * listener over through static fields, so the listener must be assigned before the screen or
 * navigation is launched.
 */
package com.mivitra.charge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.mivitra.charge.activities.H5Activity;
import com.mivitra.charge.activities.H5WebPageActivity;
import com.mivitra.charge.activities.ScanActivity;
import com.mivitra.charge.beans.JsMsgBean;
import com.mivitra.charge.beans.LocationBean;
import com.mivitra.charge.beans.NavTypesBean;
import com.mivitra.charge.beans.PicBase64DataBean;
import com.mivitra.charge.beans.ScanResult;
import com.mivitra.charge.beans.UpgradeResult;
import com.mivitra.charge.listener.CheckUpgradeListener;
import com.mivitra.charge.listener.ShareListener;
import com.mivitra.charge.permission.CameraPermissionChecker;
import com.mivitra.charge.permission.LocationPermissionChecker;
import com.mivitra.charge.permission.PermissionChecker;
import com.mivitra.charge.permission.PermissionsHelper;
import com.mivitra.charge.permission.PermissionsRequestListener;
import com.mivitra.charge.permission.StoragePermissionChecker;
import com.mivitra.charge.tools.picture.PictureResultListener;
import com.mivitra.charge.tools.scan.ScanResultListener;
import com.mivitra.charge.tools.wx.SProgramHelper;
import com.mivitra.charge.utils.Locater;
import com.mivitra.charge.utils.NavUtil;
import com.mivitra.charge.utils.OnLocationListener;
import com.mivitra.charge.utils.PreferencesH5Util;
import com.mivitra.charge.utils.TypeConvert;
import com.mivitra.charge.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * Bound to one H5Activity, which hosts the page and does the visible work (progress, status bar,
 * picture setup, sharing, page jumps); the bridge methods turn the page's string arguments into
 * calls on it.
 */
public class ChargeJsApi {
    /**
     * Used as the Context for permission checks and preferences, as the launcher for intents, and
     * compared by identity in the lifecycle callback of navigateToAlipayMiniProgram.
     */
    private final H5Activity activity;

    public ChargeJsApi(H5Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置状态栏文字
     */
    @JavascriptInterface
    public void setStatusBarTxtColor(Object jsonData) {
        // The argument is compared literally: only the text dark selects dark status-bar text, and
        // any other value selects light.
        String colorTag = jsonData.toString();
        activity.setStatusDark("dark".equals(colorTag));
    }

    @JavascriptInterface
    public void checkUpgrade(Object jsonData, final CompletionHandler handler) {
        // The argument is ignored. The UpgradeResult is serialized as-is and not wrapped in a
        // JsMsgBean, so the page reads the result's own fields rather than a code and message.
        activity.checkUpgrade(new CheckUpgradeListener() {
            @Override
            public void onCheckUpgrade(UpgradeResult result) {
                Gson gson = new Gson();
                String jsonStr = gson.toJson(result);
                handler.complete(jsonStr);
            }
        });
    }

    @JavascriptInterface
    public void showProgress(Object jsonData) {
        String strBool = jsonData.toString();
        // Only the exact text 1 shows the progress, with an empty message; any other value, such
        // as 0 or true, hides it.
        if ("1".equals(strBool)) {
            activity.showProgress("", false);
        } else {
            activity.hideProgress();
        }
    }

    @JavascriptInterface
    public void setImmersive(Object jsonData) {
        String strBool = jsonData.toString();
        // Same rule as showProgress: only 1 enables immersive mode, anything else disables it.
        activity.setImmersive("1".equals(strBool));
    }

    /**
     * Three paths lead to a reply: with permission already granted it locates at once; on the
     * first check LocationPermissionChecker shows an explanatory dialog before asking; on later
     * checks it asks only if the checker still allows a request, otherwise it replies
     * no-permission immediately.
     */
    @JavascriptInterface
    public void getLocation(Object jsonData, final CompletionHandler handler) {
        boolean hasLocationPer = PermissionsHelper.getInstance().hasLocationPermission(activity);
        if (hasLocationPer) {
            doGetLocation(handler);
            return;
        }

        // request location permission
        if (LocationPermissionChecker.getInstance().isFirstTimeCheck(activity)) {
            // The dialog's listener drives the rest: a grant starts locating, and a refusal
            // forwards the checker's own message to the page.
            LocationPermissionChecker.getInstance().showPermissionTipDlg(activity, "为了推荐您身边的电站，需要获取您的定位权限", new PermissionChecker.OnPermissionDlgListener() {
                @Override
                public void onGotPermission() {
                    doGetLocation(handler);
                }

                @Override
                public void onPermissionForbidden(String msg) {
                    returnErrMsg(handler, msg);
                }
            });
        } else {
            // This is LocationPermissionChecker's rule, separate from this class's date-based
            // canRequestPermission, which this path does not consult.
            if (LocationPermissionChecker.getInstance().canRequestPermission(activity)) {
                LocationPermissionChecker.getInstance().requestPermission(activity, new PermissionChecker.OnPermissionDlgListener() {
                    @Override
                    public void onGotPermission() {
                        doGetLocation(handler);
                    }

                    @Override
                    public void onPermissionForbidden(String msg) {
                        returnErrMsg(handler, msg);
                    }
                });
            } else {
                returnErrMsg(handler, "no-permission");
            }
        }
    }

    /**
     * The listener is installed on the Locater singleton before startLocate, so a fix that arrives
     * quickly still finds it.
     */
    private void doGetLocation(final CompletionHandler handler) {
        Locater.getInstance().setLocationListener(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean bean) {
                //停止简单定位
                Locater.getInstance().stopLocate();
                Gson gson = new Gson();
                String jsonStr = gson.toJson(bean);
                handler.complete(jsonStr);
            }

            @Override
            public void onLocationFailed(String errMsg) {
                returnErrMsg(handler, errMsg);
            }
        });
        Locater.getInstance().startLocate();
    }

    /**
     * Synchronous: the string goes straight back to the page and no prompt is ever shown.
     */
    @JavascriptInterface
    public String hasLocationPermission(Object jsonData) {
        boolean hasLocationPer = PermissionsHelper.getInstance().hasLocationPermission(activity);
        // return '1' -> has location permission, '0' -> has no location permission
        return hasLocationPer ? "1" : "0";
    }

    /**
     * Unlike getLocation, this path asks through PermissionsHelper and is throttled by the stored
     * request date, not by LocationPermissionChecker.
     */
    @JavascriptInterface
    public void checkLocationPermission(Object jsonData, final CompletionHandler handler) {
        boolean hasLocationPer = PermissionsHelper.getInstance().hasLocationPermission(activity);
        if (hasLocationPer) {
            // has location permission
            returnOkMsg(handler, "has-location-permission");
        } else {
            // The throttle is used up by the check itself: canRequestPermission stores today's
            // date before the system request runs, so even if the user dismisses the request, a
            // second call on the same day answers no-tip-again.
            boolean canReq = canRequestPermission("location");
            if (!canReq) {
                // location permission may only be requested once per day
                returnErrMsg(handler, "no-tip-again");
            } else {
                PermissionsHelper.getInstance().requestLocationPermission(activity, new PermissionsRequestListener() {
                    @Override
                    public void onGot() {
                        returnOkMsg(handler, "has-location-permission");
                    }

                    @Override
                    public void onGotFailed(String errMsg) {
                        returnErrMsg(handler, errMsg);
                    }
                });
            }
        }

    }

    /**
     * Builds one preference key per suffix, for example location gives
     * request_permission_date_location. On first use the stored value is the empty default, which
     * never equals today's date, so the result is true and today is saved; a second call that day
     * finds equal strings and returns false. The day boundary is whatever string
     * Utils.getTodayDate produces, since only plain equality is tested.
     */
    private boolean canRequestPermission(String permissionPostFix) {
        String prefsKey = "request_permission_date_" + permissionPostFix;
        String todayDate = Utils.getTodayDate();
        String lastRequestDate = PreferencesH5Util.readString(activity, prefsKey, "");
        boolean canRequest = !todayDate.equals(lastRequestDate);
        if (canRequest) {
            PreferencesH5Util.saveString(activity, prefsKey, todayDate);
        }
        return canRequest;
    }


    @JavascriptInterface
    public void getNavTypes(Object jsonData, final CompletionHandler handler) {
        // An empty list is still serialized and returned as a normal completion, not as an error.
        ArrayList<String> navTypes = NavUtil.getInstalledMaps(activity.getApplicationContext());
        Gson gson = new Gson();
        String jsonStr = gson.toJson(new NavTypesBean(navTypes));
        handler.complete(jsonStr);
    }

    @JavascriptInterface
    public void navigator(final Object jsonData, final CompletionHandler handler) {
        String navData = jsonData.toString();
        if (Utils.isStringEmpty(navData)) {
            returnErrMsg(handler, "参数错误");
            return;
        }
        final String type = getValueFromJsonStr(navData, "type");
        final double lat = TypeConvert.toDouble(getValueFromJsonStr(navData, "lat"));
        final double lng = TypeConvert.toDouble(getValueFromJsonStr(navData, "lng"));

        // For bd and gd the outcome arrives through the static NavUtil.onNavResult, which must be
        // set before startNavigate and is replaced by any later call. Every other type is reported
        // as successful right after startNavigate returns, with no result callback, and first
        // needs location permission.
        if ("bd".equals(type) || "gd".equals(type)) {
            NavUtil.onNavResult = new NavUtil.OnNavResult() {
                @Override
                public void onResult(boolean success, String msg) {
                    if (success) {
                        returnOkMsg(handler, "nav success");
                    } else {
                        returnErrMsg(handler, msg);
                    }
                }
            };
            // Longitude is passed before latitude here and in both other startNavigate calls,
            // matching the method's parameter order.
            NavUtil.startNavigate(activity, type, lng, lat);
        } else {
            boolean hasLocationPer = PermissionsHelper.getInstance().hasLocationPermission(activity);
            if (!hasLocationPer) {
                // If the request fails, the page gets the helper's error message and no navigation
                // is started.
                PermissionsHelper.getInstance().requestLocationPermission(activity, new PermissionsRequestListener() {
                    @Override
                    public void onGot() {
                        NavUtil.startNavigate(activity, type, lng, lat);
                        returnOkMsg(handler, "nav success");
                    }

                    @Override
                    public void onGotFailed(String errMsg) {
                        returnErrMsg(handler, errMsg);
                    }
                });
            } else {
                NavUtil.startNavigate(activity, type, lng, lat);
                returnOkMsg(handler, "nav success");
            }
        }
    }

    @JavascriptInterface
    public void scanCode(Object jsonData, final CompletionHandler handler) {
        // The argument is ignored; there is no permission step here before opening the scanner.
        doGoToScan(handler);
    }

    private void doGoToScan(final CompletionHandler handler) {
        // The listener goes into a static field because the scan screen is started with a plain
        // explicit Intent carrying no extras; it must be set before startActivity, and a later
        // scan replaces it. The isScanMemberQr flag is dropped, and only the text goes into
        // ScanResult.
        ScanActivity.sScanResultListener = new ScanResultListener() {
            @Override
            public void onScanSuccess(String result, boolean isScanMemberQr) {
                Gson gson = new Gson();
                handler.complete(gson.toJson(new ScanResult(result)));
            }

            @Override
            public void onScanFailed(String errMsg) {
                returnErrMsg(handler, errMsg);
            }
        };
        Intent scanIntent = new Intent();
        scanIntent.setClass(activity, ScanActivity.class);
        activity.startActivity(scanIntent);
    }


    /**
     * Only type camera needs the camera permission; any other type, including a missing one
     * (null), follows the storage-permission path. Both paths use the same three steps as
     * getLocation: already granted, first-time explanatory dialog, or a request only if the
     * checker allows it.
     */
    @JavascriptInterface
    public void chooseImage(final Object jsonStrData, final CompletionHandler handler) {
        String jsonData = jsonStrData.toString();
        final String type = getValueFromJsonStr(jsonData, "type");

        if ("camera".equals(type)) {
            boolean hasCameraPer = PermissionsHelper.getInstance().hasCameraPermission(activity);
            if (hasCameraPer) {
                doChooseImg(type, activity, handler);
            } else {
                if (CameraPermissionChecker.getInstance().isFirstTimeCheck(activity)) {
                    CameraPermissionChecker.getInstance().showPermissionTipDlg(activity, "需要打开相机权限才能使用此功能", new PermissionChecker.OnPermissionDlgListener() {
                        @Override
                        public void onGotPermission() {
                            doChooseImg(type, activity, handler);
                        }

                        @Override
                        public void onPermissionForbidden(String msg) {
                            // A first-time refusal answers with the fixed prompt text, while a
                            // refusal on a later request forwards the checker's message.
                            returnErrMsg(handler, "需要打开相机权限才能使用此功能");
                        }
                    });
                } else {
                    if (CameraPermissionChecker.getInstance().canRequestPermission(activity)) {
                        CameraPermissionChecker.getInstance().requestPermission(activity, new PermissionChecker.OnPermissionDlgListener() {
                            @Override
                            public void onGotPermission() {
                                doChooseImg(type, activity, handler);
                            }

                            @Override
                            public void onPermissionForbidden(String msg) {
                                returnErrMsg(handler, msg);
                            }
                        });
                    } else {
                        returnErrMsg(handler, "no-permission");
                    }
                }
            }
        } else {
            boolean hasStoragePer = PermissionsHelper.getInstance().hasStoragePermission(activity);
            if (hasStoragePer) {
                doChooseImg(type, activity, handler);
            } else {
                if (StoragePermissionChecker.getInstance().isFirstTimeCheck(activity)) {
                    StoragePermissionChecker.getInstance().showPermissionTipDlg(activity, "需要打开访问和文件和相册权限才能使用此功能", new PermissionChecker.OnPermissionDlgListener() {
                        @Override
                        public void onGotPermission() {
                            doChooseImg(type, activity, handler);
                        }

                        @Override
                        public void onPermissionForbidden(String msg) {
                            // As with the camera path, the first-time refusal sends the fixed
                            // prompt text instead of msg.
                            returnErrMsg(handler, "需要打开访问和文件和相册权限才能使用此功能");
                        }
                    });
                } else {
                    if (StoragePermissionChecker.getInstance().canRequestPermission(activity)) {
                        StoragePermissionChecker.getInstance().requestPermission(activity, new PermissionChecker.OnPermissionDlgListener() {
                            @Override
                            public void onGotPermission() {
                                doChooseImg(type, activity, handler);
                            }

                            @Override
                            public void onPermissionForbidden(String msg) {
                                returnErrMsg(handler, msg);
                            }
                        });
                    } else {
                        returnErrMsg(handler, "no-permission");
                    }
                }
            }
        }
    }


    /**
     * The activity parameter hides the field of the same name; every caller passes the field
     * itself. A success returns the base64 data together with the local file path in one
     * PicBase64DataBean.
     */
    private void doChooseImg(String type, H5Activity activity, final CompletionHandler handler) {
        activity.setupPicture(type, new PictureResultListener() {
            @Override
            public void onLoadPicSuccess(String localPicPath, String picBase64) {
                Gson gson = new Gson();
                handler.complete(gson.toJson(new PicBase64DataBean(picBase64, localPicPath)));
            }

            @Override
            public void onLoadPicFailed(String errMsg) {
                returnErrMsg(handler, errMsg);
            }
        });
    }


    /**
     * There is no handler, so the page gets no reply. Without CALL_PHONE only the system request
     * is made, with request code 1204, and no call is placed, so the page has to call again after
     * the grant. With the permission, ACTION_CALL dials the text straight away.
     */
    @JavascriptInterface
    public void callTel(Object phoneNum) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1204);
        } else {
            String phone = phoneNum.toString();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        }
    }



    /**
     * Expects a JSON object containing key. The whole JSON text, not a single field, is stored
     * under that key: {"key":"token","value":"abc"} stores that entire string under token, and
     * getItem("token") returns it. A missing key or unparsable text stores nothing.
     */
    @JavascriptInterface
    public void setItem(Object keyValue) {
        String jsonData = keyValue.toString();
        String key = getValueFromJsonStr(jsonData, "key");

        if (Utils.isStringEmpty(key)) return;

        PreferencesH5Util.saveString(activity, key, Utils.isStringEmpty(jsonData) ? "" : jsonData);
    }

    @JavascriptInterface
    public String getItem(Object key) {
        // Here the argument is the bare key, not JSON as in setItem. An empty key or an unknown
        // key both give the empty string.
        String strKey = key.toString();
        if (Utils.isStringEmpty(strKey)) {
            return "";
        }

        return PreferencesH5Util.readString(activity, strKey, "");
    }

    @JavascriptInterface
    public void clearItem(Object key) {
        // The argument is again the bare key; removal is attempted only when the key exists.
        String strKey = key.toString();
        Context context = activity.getApplicationContext();
        if (PreferencesH5Util.containKey(context, strKey)) {
            PreferencesH5Util.removeByKey(context, strKey);
        }
    }

    @JavascriptInterface
    public void clearAllItems(Object unused) {
        Context context = activity.getApplicationContext();
        PreferencesH5Util.clearAll(context);
    }

    @JavascriptInterface
    public void share(Object jsonData, final CompletionHandler handler) {
        String jsonObjStr = jsonData.toString();
        // Missing fields come back as null from getValueFromJsonStr and are passed to
        // activity.share unchanged.
        String shareUrl = getValueFromJsonStr(jsonObjStr, "shareUrl");
        String shareTitle = getValueFromJsonStr(jsonObjStr, "shareTitle");
        String shareContent = getValueFromJsonStr(jsonObjStr, "shareContent");
        String thumbUrl = getValueFromJsonStr(jsonObjStr, "thumbUrl");

        activity.share(shareUrl, shareTitle, shareContent, thumbUrl, new ShareListener() {
            @Override
            public void onShareSuccess() {
                returnOkMsg(handler, "分享成功");
            }

            @Override
            public void onShareFailed(String errMsg) {
                returnErrMsg(handler, errMsg);
            }
        });

    }

    /**
     * Returns null in three cases: empty input, text that is not a JSON object (the exception is
     * printed and swallowed), or an absent key. getString turns non-string values into text, so
     * {"lat":30.5} gives "30.5". Each call parses the whole text again, so navigator parses its
     * argument three times.
     */
    private String getValueFromJsonStr(String jsonStrData, String key) {
        if (Utils.isStringEmpty(jsonStrData)) {
            return null;
        }

        String value = null;
        if (!Utils.isStringEmpty(jsonStrData)) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(jsonStrData);
                if (jsonObj.has(key)) {
                    value = jsonObj.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    @JavascriptInterface
    public void loadWebPage(Object jsonData) {
        // Missing title or url are put into the extras as null; showClose is true only for the
        // text 1.
        String jsonObjStr = jsonData.toString();
        String title = getValueFromJsonStr(jsonObjStr, "title");
        String pageUrl = getValueFromJsonStr(jsonObjStr, "url");
        String showClose = getValueFromJsonStr(jsonObjStr, "showClose");

        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("url", pageUrl);
        extras.putBoolean("showClose", "1".equals(showClose));

        activity.jumpToPage(H5WebPageActivity.class, extras, false);
    }

    /**
     * The URL is accepted when it is empty, or when it starts with http (which also covers https)
     * and its host equals the host of BuildConfig.BASE_URL, ignoring case. Any other value is
     * dropped without reply and nothing is reloaded. An accepted value is stored app-wide in
     * ChargeApp before loadPage runs, so the reload picks it up.
     */
    @JavascriptInterface
    public void setH5UrlAndLoad(Object jsonData) {
        Log.d("setH5UrlAndLoad", jsonData.toString());
        String h5Url = jsonData.toString();
        // h5Url参数有效性校验: only the app's own host (BuildConfig.BASE_URL) gets the bridge
        if (Utils.isStringEmpty(h5Url) || (!Utils.isStringEmpty(h5Url) && h5Url.startsWith("http")
                && Uri.parse(BuildConfig.BASE_URL).getHost().equalsIgnoreCase(Uri.parse(h5Url).getHost()))) {
            ChargeApp.getInstance().setH5Url(h5Url);

            activity.loadPage(true);
        }
    }


    @JavascriptInterface
    public String testSyn(Object msg) {
        // Synchronous echo with a marker appended; testAsyn is its asynchronous counterpart.
        return msg + "［syn call］";
    }

    @JavascriptInterface
    public String getAppVersion(Object msg) {
        // The argument is ignored; the version name is returned directly as a string.
        return Utils.getVersionName(activity.getApplicationContext());
    }

    @JavascriptInterface
    public void exitApp(Object unused) {
        activity.exitApp();
    }

    @JavascriptInterface
    public String getStatusHeight(Object unused) {
        // 返回当前设备的状态栏高度
        return "" + Utils.px2dip(activity.getApplicationContext(), Utils.getStatusBarHeight(activity.getApplicationContext()));
    }

    @JavascriptInterface
    public Integer getSafeAreaHeight(Object unused) {
        // 安全区域高度固定返回0
        return 0;
    }

    /**
     * Opens the system details screen for this app's own package, where the user can change
     * permissions that the no-permission and no-tip-again replies leave blocked.
     */
    @JavascriptInterface
    public void go2Settings(Object unused) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * The value is chosen in order: Build.SERIAL; if that is empty or unknown, ANDROID_ID
     * (exceptions from this lookup are ignored); if still empty, a random UUID created once and
     * saved under app_device_id, so later calls reuse it as long as that preference remains. Every
     * result has the android- prefix; the UUID case gives android- followed by 36 characters.
     */
    @JavascriptInterface
    public String getDeviceId(Object unused) {
        String deviceId = Build.SERIAL;
        try {
            if (Utils.isStringEmpty(deviceId) || "unknown".equals(deviceId)) {
                deviceId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
        }
        if (Utils.isStringEmpty(deviceId)) {
            Context context = activity.getApplicationContext();
            String keyDevice = "app_device_id";
            deviceId = PreferencesH5Util.readString(context, keyDevice, "");
            if (Utils.isStringEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                PreferencesH5Util.saveString(context, keyDevice, deviceId);
            }

        }
        return "android-" + deviceId;
    }

    @JavascriptInterface
    public void openWeChat(Object unused) {
        // If the WeChat client is not installed, nothing happens and the page gets no reply.
        boolean alreadyInstallWX = Utils.isWxInstalled(activity.getApplicationContext());
        if (alreadyInstallWX) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            activity.startActivity(intent);
        }
    }

    /**
     * Missing fields become empty strings here, not null. An empty argument gets no reply at all;
     * malformed JSON gets the parameter-error text with the exception message appended. The
     * helper's result string is passed back as the success message.
     */
    @JavascriptInterface
    public void navigateToMiniProgram(Object jsonData, final CompletionHandler handler) {
        String jsonStr = jsonData.toString();
        if (!Utils.isStringEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                final String appId = jsonObj.has("appId") ? jsonObj.getString("appId") : "";
                final String path = jsonObj.has("path") ? jsonObj.getString("path") : "";
                final String env = jsonObj.has("env") ? jsonObj.getString("env") : "";

                boolean isWXInstalled = Utils.isWxInstalled(activity.getApplicationContext());
                if (!isWXInstalled) {
                    returnErrMsg(handler, "请下载并安装微信客户端");
                    return;
                }
                SProgramHelper.getInstance().startSProgram(new SProgramHelper.SPListener() {
                    @Override
                    public void onResult(String result) {
                        returnOkMsg(handler, result);
                    }
                }, appId, path, env);
            } catch (JSONException e) {
                e.printStackTrace();
                returnErrMsg(handler, "参数错误:" + e.getMessage());
            }
        }

    }

    @JavascriptInterface
    public void navigateToAlipayMiniProgram(Object jsonData, final CompletionHandler handler) {
        String jsonStr = jsonData.toString();
        // The page field is read into path. As in navigateToMiniProgram, an empty argument gets no
        // reply.
        if (!Utils.isStringEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // 小程序的appId
                String appId = jsonObj.has("appId") ? jsonObj.getString("appId") : "";
                // 要打开的页面
                String path = jsonObj.has("page") ? jsonObj.getString("page") : "";
                String query = jsonObj.has("query") ? jsonObj.getString("query") : "";


                boolean isAliPayInstalled = Utils.isAliPayInstalled(activity.getApplicationContext());
                if (!isAliPayInstalled) {
                    returnErrMsg(handler, "请下载并安装支付宝客户端");
                    return;
                }

                try {
                    // The query is encoded twice: a=1 first becomes a%3D1, then payinfo=a%3D1
                    // becomes payinfo%3Da%253D1. appId and page are inserted without encoding, and
                    // the return scheme is encoded once.
                    query = URLEncoder.encode("payinfo=" + URLEncoder.encode(query, "utf-8"), "utf-8");
                    String requestMiniProgramUrl = "alipays://platformapi/startapp?appId=" + appId +
                            "&page=" + path +
                            "&thirdPartSchema=" + URLEncoder.encode("chgapp://#/pages/mine/mine/", "utf-8") +
                            "&query=" + query;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestMiniProgramUrl));
                    activity.startActivity(intent);

                    // 使用Application.ActivityLifecycleCallbacks 监听用户什么时候点返回回来
                    activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            // The parameter hides the field, hence ChargeJsApi.this; resumes of
                            // any other activity are ignored.
                            if (activity == ChargeJsApi.this.activity) {
                                returnOkMsg(handler, "用户返回");
                                ChargeJsApi.this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                            }
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                            if (activity == ChargeJsApi.this.activity) {
                                ChargeJsApi.this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    returnErrMsg(handler, "解编码错误:" + e.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                returnErrMsg(handler, "参数错误:" + e.getMessage());
            }
        }
    }

    /**
     * Gives every callback an empty body so the anonymous subclass overrides only resume and
     * destroy. It is an inner class, so each instance keeps a reference to its ChargeJsApi.
     */
    public abstract class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Missing fields become empty strings. They are passed to the helper in the order appletId,
     * thumbUrl, url, path, title, content, env, which differs from the order they are read. The
     * boolean result is mapped to a success or failure reply.
     */
    @JavascriptInterface
    public void shareMiniProgram(Object jsonData, final CompletionHandler handler) {
        String jsonStr = jsonData.toString();
        if (!Utils.isStringEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                final String appletId = jsonObj.has("appletId") ? jsonObj.getString("appletId") : "";
                final String thumbUrl = jsonObj.has("thumbUrl") ? jsonObj.getString("thumbUrl") : "";
                final String url = jsonObj.has("url") ? jsonObj.getString("url") : "";
                final String path = jsonObj.has("path") ? jsonObj.getString("path") : "";
                final String env = jsonObj.has("env") ? jsonObj.getString("env") : "";
                final String title = jsonObj.has("title") ? jsonObj.getString("title") : "";
                final String content = jsonObj.has("content") ? jsonObj.getString("content") : "";

                boolean isWXInstalled = Utils.isWxInstalled(activity.getApplicationContext());
                if (!isWXInstalled) {
                    returnErrMsg(handler, "请下载并安装微信客户端");
                    return;
                }

                SProgramHelper.getInstance().doStartWxSmallProgramShare(activity, new SProgramHelper.SPShareListener() {
                    @Override
                    public void onShare(boolean shareOk) {
                        if (shareOk) {
                            returnOkMsg(handler, "分享成功");
                        } else {
                            returnErrMsg(handler, "分享失败");
                        }
                    }
                }, appletId, thumbUrl, url, path, title, content, env);
            } catch (JSONException e) {
                e.printStackTrace();
                returnErrMsg(handler, "参数错误:" + e.getMessage());
            }
        }
    }

    @JavascriptInterface
    public void testAsyn(Object msg, final CompletionHandler handler) {
        // Completes at once with the argument and a marker appended.
        handler.complete(msg + " [ asyn call]");
    }

    /**
     * The serialized bean carries code failed and the message, which lets the page tell errors
     * apart from returnOkMsg replies, since those set only the message.
     */
    private void returnErrMsg(final CompletionHandler handler, String errMsg) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(new JsMsgBean().code("failed").message(errMsg));
        handler.complete(jsonStr);
    }

    /**
     * The code is left at whatever JsMsgBean holds by default.
     */
    private void returnOkMsg(final CompletionHandler handler, String okMsg) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(new JsMsgBean().message(okMsg));
        handler.complete(jsonStr);
    }
}
