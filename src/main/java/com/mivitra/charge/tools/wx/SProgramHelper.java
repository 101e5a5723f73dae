/*
 * Sends WeChat mini-program requests through the IWXAPI held by WeiXinAPIHelper, either opening
 * the order-detail page or sharing a mini-program card to a chat. Both paths map the version
 * string the same way: "develop" picks the test build, "preview" the preview build, and anything
 * else, null included, the release build. Each entry point stores its listener on the singleton
 * for the getters to hand back.
 */
package com.mivitra.charge.tools.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;

public class SProgramHelper {
    private SPListener listener;
    private SPShareListener shareListener;
    /**
     * Created eagerly when the class loads; the constructor is private, so this stays the only
     * instance unless the public field is reassigned.
     */
    public static SProgramHelper instance = new SProgramHelper();
    public static SProgramHelper getInstance() {
        return instance;
    }
    private SProgramHelper() {
    }

    /**
     * Returns true once the launch request has been passed to sendReq; it does not report whether
     * WeChat actually opened the page.
     */
    public boolean startSProgram(SPListener listener, String userName, String params, String appVersion) {
        this.listener = listener;
        try {
            doStartWxSmallProgram(userName, params, appVersion);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }
    public SPListener getListener() {
        return listener;
    }
    private void doStartWxSmallProgram(String userName, String params, String appVersion) throws UnsupportedEncodingException {
        // params is appended unencoded, e.g. "orderId=5" gives
        // pages/orderDetail/orderDetail?orderId=5; empty params leave a trailing question mark.
        String path = "pages/orderDetail/orderDetail?" + params;
        // 默认正式版，可选正式版、测试版、体验版
        IWXAPI api = WeiXinAPIHelper.getInstance().getApi();
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 拉起的小程序的原始 ID
        req.userName = userName;
        // 拉起小程序的类型
        if ("develop".equals(appVersion)) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        } else if ("preview".equals(appVersion)) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        req.path = path;
        // 发送拉起小程序消息
        api.sendReq(req);
    }

    /**
     * Blocks the calling thread, since doShareMini downloads the cover before anything is sent.
     */
    public void doStartWxSmallProgramShare(Context context,
                                                  SPShareListener shareListener, String userName, String cover, String url,
                                                  String path, String title, String desc, String appVersion) {
        this.shareListener = shareListener;
        int miniType;// 默认正式版，可选正式版、测试版、体验版
        if ("develop".equals(appVersion)) {
            miniType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
        } else if ("preview".equals(appVersion)) {
            miniType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            miniType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        }
        boolean shared = WeiXinAPIHelper.getInstance().doShareMini(context, cover, url, userName, path, title, desc, miniType);
        // Reported right after doShareMini returns: false when the cover could not be fetched or
        // WeChat did not take the request.
        if (shareListener != null) {
            shareListener.onShare(shared);
        }

    }
    public SPShareListener getShareListener() {
        return shareListener;
    }

    public interface SPListener {
        void onResult(String result);
    }
    public interface SPShareListener {
        void onShare(boolean success);
    }
}
