/*
 * Receives WeChat SDK callbacks by passing each incoming intent to the API held by
 * WeiXinAPIHelper. onResp dispatches on the response type. Auth and mini-program responses close
 * the activity after a 20 ms delay, and all other responses close it at once. A successful
 * mini-program launch first forwards its extMsg to the listener registered in SProgramHelper. When
 * the helper or its API is null, the intent is never handled and the activity stays open.
 */
package com.mivitra.charge.wxapi;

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
     * Created with no looper argument, so it uses the thread that builds the activity, and finish
     * runs there. Only message 0 is acted on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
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
        // Replaces the stored intent, so later getIntent calls return this newer one.
        setIntent(intent);

        if (WeiXinAPIHelper.getInstance() != null) {
            mApi = WeiXinAPIHelper.getInstance().getApi();
        }

        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }


    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are read but ignored, and the activity is not finished for them.
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            onAuthResponse(baseResp);
        } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            onSmallProgramBack(baseResp);
        } else if (type == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            onOpenSpResult(baseResp);
        } else {
            // Any type not matched above, shares included, lands here and finishes immediately.
            onShareResponse(baseResp);
        }
    }

    private void onOpenSpResult(BaseResp baseResp) {
        finish();
    }

    private void onShareResponse(BaseResp baseResp) {
        finish();
    }

    private void onAuthResponse(BaseResp baseResp) {
        SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
        if (authResp != null) {
            finishLater();
        }
    }

    private void onSmallProgramBack(BaseResp baseResp) {
        WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;

        // Only ERR_OK forwards extMsg. Denial, cancel and any other code drop it, but every path
        // still reaches finishLater.
        switch (launchMiniProgramResp.errCode) {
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

    private void onResultFromSmallProgram(String extMsg) {
        // With no listener registered, the mini-program's extMsg is discarded.
        if (SProgramHelper.getInstance().getListener() != null) {
            SProgramHelper.getInstance().getListener().onResult(extMsg);
        }
    }

    private void finishLater() {
        // Waits 20 ms, then sends message 0 so that mHandler calls finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 20);
    }
}
