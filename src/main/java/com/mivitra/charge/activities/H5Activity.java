/*
 * Hosts one web page in a DWebView and links it to native features: the page gets ChargeJsApi as
 * its bridge object, and the public methods setupPicture, share, checkUpgrade and setImmersive
 * serve as entry points for camera or album pictures, a share popup, the app version and
 * status-bar padding. Subclasses supply only the start address through url(), which initData
 * loads. Picture results arrive in activityResult, are prepared by PictureHelper and come back on
 * picHandler to the listener stored by setupPicture. Share requests pass through hShare to the
 * popup, and the result goes to the stored ShareListener. The back key walks the web history first
 * and exits only on a second press within two seconds.
 */
package com.mivitra.charge.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mivitra.charge.ChargeJsApi;
import com.mivitra.charge.R;
import com.mivitra.charge.beans.UpgradeResult;
import com.mivitra.charge.listener.CheckUpgradeListener;
import com.mivitra.charge.listener.ShareListener;
import com.mivitra.charge.permission.PermissionsHelper;
import com.mivitra.charge.tools.picture.PictureHelper;
import com.mivitra.charge.tools.picture.PictureResultListener;
import com.mivitra.charge.tools.picture.PictureTools;
import com.mivitra.charge.tools.wx.WeiXinAPIHelper;
import com.mivitra.charge.utils.AndroidBug5497Workaround;
import com.mivitra.charge.utils.Utils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public abstract class H5Activity extends BaseActivity implements
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Carries the four share arguments in one object, so they can travel from share() to hShare as
     * a Message's obj.
     */
    private class ShareInfo {
        public String title;
        public String content;
        public String url;
        public String thumbUrl;

        public ShareInfo(String title, String content, String url,String thumbUrl) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumbUrl = thumbUrl;
        }
    }

    /**
     * Found in initViews; every load, history check and bridge call goes through this view.
     */
    protected DWebView webView;
    protected ConstraintLayout clyRoot;
    protected View mViewShare;
    private CheckUpgradeListener checkUpgradeListener;
    //双击退出应用的计时值
    private long exitTime = 0;
    /**
     * Set by setupPicture and read by picHandler; a later setupPicture replaces an earlier
     * listener, so only the latest caller hears a result.
     */
    private PictureResultListener mPictureResultListener;

    /**
     * Passed to PictureHelper.getSuitableBitmap in activityResult: what 0 hands over the
     * compressed path and the base64 data, what 1 reports a failure, and any other value is
     * ignored, as is every message while no listener is set.
     */
    private Handler picHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (mPictureResultListener != null) {
                        // The path and the base64 data are read from PictureHelper's static
                        // getters at delivery time, not from the message.
                        mPictureResultListener.onLoadPicSuccess(PictureHelper.getsCompressPicturePath(), PictureHelper.getCurrentImageBase64Data());
                    }
                    break;
                case 1:
                    if (mPictureResultListener != null) {
                        mPictureResultListener.onLoadPicFailed("图片信息错误");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PopupWindow mPopShare;
    /**
     * share() posts a ShareInfo here, so the popup is built on the looper of the thread that
     * created the activity, whichever thread called share().
     */
    private Handler hShare = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ShareInfo info = (ShareInfo) msg.obj;
            // A message without a ShareInfo is dropped and no popup appears.
            if (info != null) {
                popShareWindow(mViewShare, info.url, info.title, info.content, info.thumbUrl);
            }
        }
    };

    private ShareListener shareListener;
    private boolean isSharing = false;

    @Override
    protected void initVariables() {

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // initWebViews and adjustUI below rely on these three lookups in activity_h5 having run
        // first.
        webView = findViewById(R.id.wv_page);
        mViewShare = findViewById(R.id.view_share);
        clyRoot = findViewById(R.id.cly_root);
        initWebViews();
        adjustUI();
        AndroidBug5497Workaround.assistActivity(this);

    }

    /**
     * Configures the view before any page loads: file and content access, the ChargeJsApi bridge
     * object passed with a null namespace, no cache, third-party cookies, and the chrome and view
     * clients.
     */
    private void initWebViews(){
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        //addJavascriptObject
        webView.addJavascriptObject(new ChargeJsApi(this), null);
        // LOAD_NO_CACHE makes each load fetch from the network, so a reload never serves a stale
        // copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        //调试状态
        DWebView.setWebContentsDebuggingEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("console msg ", "console msg "+consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("UMHybrid", "shouldOverrideUrlLoading url:" + view.getUrl());
                // Progress runs from 0 to 100; only a finished load triggers the call into the
                // page's canH5GoBack handler.
                if (newProgress == 100) {
                    view.getTitle();
                    webView.callHandler("canH5GoBack", new Object[]{}, new OnReturnValue<Boolean>() {
                        @Override
                        public void onValue(Boolean retValue) {

                        }
                    });
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load of any page whose certificate check fails, instead of
                // proceeding.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);
            }

            // URLs with the listed app schemes go to the system as ACTION_VIEW so an installed app
            // opens them, and true keeps the web view from loading them; any other URL gets the
            // default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("loadUrl", url);
                try {
                    if (url.startsWith("weixin://")//微信协议
                            || url.startsWith("alipays://")//支付宝协议
                            || url.startsWith("mailto:")
                            || url.startsWith("tel://")//拨号
                            || url.startsWith("tel:")//拨号
                            || url.startsWith("baiduboxapp://")//百度APP
                    ) {
                        //调用系统组件
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        H5Activity.this.startActivity(intent);
                        return true;
                    }

                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP,会导致crash)
                    // When starting the activity throws, false leaves the URL to the web view
                    // itself.
                    return false;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void setImmersive(boolean immersive) {
        // Posted to the UI thread, since view padding must be changed there; immersive puts the
        // content at the very top with zero padding, and otherwise the root is pushed down by the
        // status bar height.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int top = immersive ? 0 : Utils.getStatusBarHeight(H5Activity.this);
                clyRoot.setPadding(0,
                        top,
                        0,
                        0);
            }
        });
    }

    @Override
    protected void initData() {
        loadPage(true);
    }

    /**
     * Loads the subclass's address; with LOAD_NO_CACHE each call fetches it again.
     */
    public void loadPage(boolean isLocal) {
        webView.loadUrl(url());
    }

    protected abstract String url();


    /**
     * Reloads by loading the current address again; when the view has no URL yet, for example
     * before the first load, nothing happens.
     */
    public void reloadPage() {
        String curPage = webView.getUrl();
        if (!Utils.isStringEmpty(curPage)) {
            webView.loadUrl(curPage);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (canGoBack()) {
                    onGoBack();
                    return true;
                }
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Utils.showToast(getApplicationContext(), "再按一次退出APP");
                    exitTime = System.currentTimeMillis();
                } else {
                    exitApp();
                }
                return true;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private boolean canGoBack() {
        // Logs the answer with the current URL, then answers from the web view's own history.
        Log.d("canGoBack", webView.canGoBack() + " " + webView.getUrl());
        return webView.canGoBack();
    }

    private void onGoBack() {
        webView.goBack();
    }

    /**
     * The app has no upgrade source of its own: it answers at once with the installed version name,
     * for the page to compare with what it knows.
     */
    public void checkUpgrade(CheckUpgradeListener listener) {
        checkUpgradeListener = listener;
        // The listener is stored in checkUpgradeListener and is called synchronously, before this
        // method returns.
        checkUpgradeListener.onCheckUpgrade(new UpgradeResult(Utils.getVersionName(this)));
    }

    //权限

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the platform result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, H5Activity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (PermissionsHelper.getInstance().getListener() != null) {
            PermissionsHelper.getInstance().getListener().onGot();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        List<String> needPermissions = new ArrayList<String>();
        if (requestCode == PermissionsHelper.REQ_LOCATION) {
            needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            needPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            boolean permanentlyDenied = EasyPermissions.somePermissionPermanentlyDenied(this, needPermissions);
            if (permanentlyDenied) {
                PermissionsHelper.getInstance().getListener().onGotFailed("no-tip-again");
            }else{
                if (PermissionsHelper.getInstance().getListener() != null) {
                    PermissionsHelper.getInstance().getListener().onGotFailed("no-permission");
                }
            }
        } else if (requestCode == PermissionsHelper.REQ_CAMERA) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        }
        else if(requestCode == PermissionsHelper.REQ_CAMERA_STORAGE){
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        }
        else if( requestCode == PermissionsHelper.REQ_STORAGE) {
            PermissionsHelper.getInstance().getListener().onGotFailed("");
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }

    /**
     * Stores the listener for picHandler, then starts the capture: the source "camera" opens the
     * camera, and any other value, null included, opens the album.
     */
    public void setupPicture(String source, PictureResultListener listener) {
       mPictureResultListener = listener;
       if ("camera".equals(source)) {
           PictureTools.openCameraIntent(this);
        } else {
           PictureTools.openAlbumIntent(this);
        }
    }

    @Override
    protected void activityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = "";
            switch (requestCode) {
                case 112: //相册
                    Uri uri = data != null ? data.getData() : null;
                    imagePath = PictureHelper.getAbsolutePath(H5Activity.this, uri);
                    // A null or empty path skips processing, and picHandler then gets no message.
                    if (imagePath != null && !imagePath.equals("")) {
                        PictureHelper.getSuitableBitmap(this, picHandler, imagePath, 0, 100, 480, 600);
                    }
                    break;
                case 111: //拍照
                    // When the result has no Intent or no data, the camera image is taken from the
                    // path PictureTools keeps.
                    Uri u = data != null && data.getData() != null ? data.getData() : Uri.fromFile(PictureTools.getCurrentImagePath());
                    imagePath = PictureHelper.getAbsolutePath(H5Activity.this, u);
                    if (imagePath != null && !imagePath.equals("")) {
                        PictureHelper.getSuitableBitmap(H5Activity.this, picHandler, imagePath, 0, 100, 480, 600);
                    }
                    break;
            }
        }
    }

    /**
     * Stores the listener and queues the request on hShare rather than showing the popup directly;
     * ShareInfo takes the title first, so the url moves to third place in the constructor call.
     */
    public void share(String url, final String title, final String content, final String thumbUrl, final ShareListener listener) {
        shareListener = listener;
        hShare.sendMessage(hShare.obtainMessage(0, new ShareInfo(title, content, url, thumbUrl)));
    }

    /**
     * Builds a new popup on each call, replacing mPopShare, with two share rows and a cancel
     * button. While it shows, the window is dimmed to alpha 0.4, and the dismiss listener sets it
     * back to 1.0, whichever button closes it.
     */
    private void popShareWindow(View view, final String url, final String title, final String content, final String thumbUrl) {
        final View popView = LayoutInflater.from(this).inflate(R.layout.layout_pop_share, null);
        mPopShare = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RelativeLayout tvShareWeChatFriend = popView.findViewById(R.id.tv_share_wx_friend);
        RelativeLayout tvShareWeChatGroup = popView.findViewById(R.id.tv_share_wx_group);
        Button btCancelShare = popView.findViewById(R.id.cancle_share_btn);
        tvShareWeChatFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share type 0 goes with the friend row and 1 with the group row; the result of
                // doWXShare is reported before the popup closes.
                reportShare(doWXShare(0, url, title, content, thumbUrl));
                isSharing = true;
                mPopShare.dismiss();
            }
        });
        tvShareWeChatGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportShare(doWXShare(1, url, title, content, thumbUrl));
                isSharing = true;
                mPopShare.dismiss();
            }
        });
        btCancelShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopShare.dismiss();
            }
        });

        mPopShare.setAnimationStyle(R.style.PopupWindow_Animation_Bottom);
        mPopShare.setTouchable(true);
        mPopShare.setOutsideTouchable(false);
        mPopShare.setFocusable(true);
        mPopShare.setBackgroundDrawable(new BitmapDrawable());
        mPopShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
                mPopShare.dismiss();
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        // The anchor view comes from hShare, which always passes mViewShare; the popup sits at the
        // bottom, centred horizontally.
        mPopShare.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopShare.update();
    }

    /**
     * true calls onShareSuccess and false calls onShareFailed with a fixed message, and with no
     * listener the result is dropped. Success here means only that the request was handed to
     * WeiXinAPIHelper.doShare, not that the share finished.
     */
    private void reportShare(boolean shared) {
        if (shareListener != null) {
            if (shared) {
                shareListener.onShareSuccess();
            } else {
                shareListener.onShareFailed("分享失败");
            }
        }
    }

    /**
     * Does nothing and returns false when WeiXinAPIHelper has no instance or reports it is not usable.
     */
    private boolean doWXShare(int shareType, String url, String title, String content, String thumbUrl) {
        WeiXinAPIHelper weChatAPIHelper = WeiXinAPIHelper.getInstance();
        if (weChatAPIHelper != null && weChatAPIHelper.isUseAble()) {
            // shareType is passed straight through as 0 or 1 from the popup rows; returning true
            // means only that doShare was called.
            weChatAPIHelper.doShare(this, url, title, content, shareType,thumbUrl);
            return true;
        }
        return false;
    }

    private void adjustUI() {

    }
}
