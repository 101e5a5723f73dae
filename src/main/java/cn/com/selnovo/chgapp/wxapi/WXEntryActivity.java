/*
 * Receives WeChat SDK callbacks for the app. onCreate and onNewIntent pass the launching intent to
 * the shared IWXAPI from WeiXinAPIHelper, which then calls onReq or onResp on this activity.
 * onResp routes by response type: auth and mini program results close the screen after a short
 * delay through finishLater and mHandler, while the other types call finish() at once. A
 * successful mini program launch hands its extMsg to the listener held by SProgramHelper before
 * the delayed close.
 */
package cn.com.selnovo.chgapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.selnovo.chgapp.R;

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

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI mApi;

    /**
     * Created without a Looper, so it posts to the thread that constructs the activity; only
     * message what 0 is acted on, and it finishes the activity.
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

        // If the helper or its api is missing, no callback arrives and nothing here finishes the
        // activity.
        if (mApi != null) {
            // 如果没回调onResp，八成是这句没有写
            mApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one from the
        // first launch.
        setIntent(intent);

        // The api is looked up again on each new intent, so one that was null at onCreate is used
        // once the helper provides it.
        if (WeiXinAPIHelper.getInstance() != null) {
            mApi = WeiXinAPIHelper.getInstance().getApi();
        }

        if (mApi != null) {
            mApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // The request type is read and dropped; requests are neither handled nor close the
        // activity.
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // A mini program response is cast to WXLaunchMiniProgram.Resp below; any type not listed
        // falls to onShareResponse and closes at once.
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

    // 分享好友结果
    private void onShareResponse(BaseResp resp) {
        finish();
    }

    // 第三方登录授权结果
    private void onAuthResponse(BaseResp resp) {
        // The auth code is not read; the response only triggers the delayed close.
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp != null) {
            // 好了关闭自己。
            finishLater();
        }
    }

    private void onSmallProgramBack(BaseResp resp){
        WXLaunchMiniProgram.Resp launchMiniProgramResp=(WXLaunchMiniProgram.Resp)resp;
        switch(launchMiniProgramResp.errCode){
            // Cancel, denial and any other failure close without notifying the listener; only
            // ERR_OK forwards extMsg.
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

    /**
     * 调用小程序返回值处理
     */
    private void onResultFromSmallProgram(String extMsg){
        if(SProgramHelper.getInstance().getListener()!=null){
            SProgramHelper.getInstance().getListener().onResult(extMsg);
        }
    }

    /**
     * Two-step close: the runnable runs after 20 ms on the calling thread's looper, then sends
     * message 0 to mHandler, whose handleMessage calls finish().
     */
    private void finishLater() {
        // 20毫秒后finish当前页。
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 20);
    }
}
