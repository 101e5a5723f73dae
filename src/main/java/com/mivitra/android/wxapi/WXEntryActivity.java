/*
 * Handles WeChat SDK callbacks. Each delivered intent, first or new, is passed to the IWXAPI held
 * by WeiXinAPIHelper, which calls onReq or onResp here. onResp picks a handler by response type:
 * auth and mini program responses close through finishLater, a 20 ms delayed message to mHandler,
 * while open-business-view and all other responses call finish() directly. Only a successful mini
 * program launch reaches SProgramHelper's listener, with the response's extMsg.
 */
package com.mivitra.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivitra.charge.R;
import com.mivitra.charge.tools.wx.SProgramHelper;
import com.mivitra.charge.tools.wx.WeiXinAPIHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;
    /**
     * Bound to the looper of the thread that creates the activity; finish() runs only for message
     * what 0, which finishLater sends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==0){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_entry);

        if (WeiXinAPIHelper.getInstance() != null) {
            mApi = WeiXinAPIHelper.getInstance().getApi();
        }

        if (mApi != null) {
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent reflects the latest delivery before it is
        // handled.
        setIntent(intent);

        if (WeiXinAPIHelper.getInstance() != null) {
            mApi = WeiXinAPIHelper.getInstance().getApi();
        }

        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Only reads the type; incoming requests cause no action and leave the activity open.
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // Unlisted types, not only shares, go to onShareResponse and finish immediately; a mini
        // program response must be a WXLaunchMiniProgram.Resp for the cast below.
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            onAuthResponse(resp);
        } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            onSmallProgramBack(resp);
        } else if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            onOpenSpResult(resp);
        } else {
            onShareResponse(resp);
        }
    }

    private void onOpenSpResult(BaseResp resp) {
        finish();
    }

    private void onShareResponse(BaseResp resp) {
        finish();
    }

    private void onAuthResponse(BaseResp resp) {
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp != null) {
            finishLater();
        }
    }

    private void onSmallProgramBack(BaseResp resp){
        WXLaunchMiniProgram.Resp launchMiniProgramResp=(WXLaunchMiniProgram.Resp)resp;
        // Denied, cancelled and any other error codes skip the listener; every code still ends in
        // finishLater below.
        switch(launchMiniProgramResp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            case BaseResp.ErrCode.ERR_OK:
                onResultFromSmallProgram(launchMiniProgramResp.extMsg);
                break;
            default:
                break;
        }
        finishLater();
    }

    private void onResultFromSmallProgram(String extMsg){
        // Assumes SProgramHelper.getInstance() is non-null; the listener runs on this callback's
        // thread before the close is scheduled.
        if(SProgramHelper.getInstance().getListener()!=null){
            SProgramHelper.getInstance().getListener().onResult(extMsg);
        }
    }

    private void finishLater() {
        // The new Handler posts on the current thread; after 20 ms it forwards message 0 so
        // mHandler finishes the activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 20);
    }
}
