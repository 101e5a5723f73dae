/*
 * Wraps the WeChat SDK for sharing web pages and mini-program cards. One lazily built instance
 * holds a single IWXAPI, created and registered under APP_ID on first use by getApi or isUseAble
 * and dropped by closeAPI. Web-page shares may fetch a thumbnail asynchronously over HTTP and fall
 * back to the app logo, while mini-program shares download the cover synchronously and send its
 * raw bytes. Requests go to a chat unless doRealShare is asked for the timeline.
 */
package com.mivitra.charge.tools.wx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.mivitra.charge.ChargeApp;
import com.mivitra.charge.R;
import com.mivitra.charge.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeiXinAPIHelper {
    private static WeiXinAPIHelper sInstance;
    private static String API_KEY = "";
    /**
     * Static readers see an empty APP_ID until getInstance first runs the constructor.
     */
    public static String APP_ID = "";
    private IWXAPI mApi = null;
    private Context mContext = null;

    private WeiXinAPIHelper() {
        APP_ID = "YOUR_WX_APP_ID";
        mContext = ChargeApp.getInstance();
    }

    /**
     * Creates the helper on the first call and returns the same one afterwards.
     */
    public static WeiXinAPIHelper getInstance() {
        if (sInstance == null) {
            sInstance = new WeiXinAPIHelper();
        }
        return sInstance;
    }

    public static void setApiKey(String apiKey) {
        API_KEY = apiKey;
    }

    /**
     * Creates and registers the API once; later calls return the cached object until closeAPI
     * clears it, after which the next call creates and registers a new one.
     */
    public IWXAPI getApi() {
        if (mApi == null) {
            mApi = WXAPIFactory
                    .createWXAPI(mContext, APP_ID);
            if (mApi != null) {
                mApi.registerApp(APP_ID);
            }
        }
        return mApi;
    }


    /**
     * Toasts and returns false when no API exists or WeChat is not installed; any exception during
     * the check is printed and the method falls through to true.
     */
    public boolean isUseAble() {
        try {
            checkAPI();
            if (mApi == null) {
                Toast.makeText(mContext, "调用微信失败", Toast.LENGTH_LONG).show();
                return false;
            } else if (!mApi.isWXAppInstalled()) {
                Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void checkAPI() {
        if (mApi == null) {
            mApi = WXAPIFactory
                    .createWXAPI(mContext, APP_ID);
            mApi.registerApp(APP_ID);
        }
    }

    /**
     * Unregisters the app and clears the cache; mApi must be non-null when this is called.
     */
    public void closeAPI() {
        mApi.unregisterApp();
        mApi = null;
    }

    public Context getContext() {
        return mContext;
    }

    //分享到微信
    public void doShare(final Context context,
                        final String url, final String title, final String text, final int scene, String imgUrl) {
        // Any imgUrl starting with "http", https included, is fetched; an empty value or another
        // scheme such as a file path shares at once with the logo.
        if (Utils.isStringEmpty(imgUrl) || !imgUrl.startsWith("http")) {
            doRealShare(context, url, title, text, scene, null);
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request
                .Builder()
                .url(imgUrl)
                .build();
        final Call call = client.newCall(request);
        // The image is fetched asynchronously: a network failure or a non-2xx response falls back
        // to the logo.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                doRealShare(context, url, title, text, scene, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // decodeStream yields null for a body that is not an image, and doRealShare
                    // then uses the logo; the share runs on OkHttp's callback thread, not the
                    // caller's.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    doRealShare(context, url, title, text, scene, bitmap);
                } else {
                    doRealShare(context, url, title, text, scene, null);
                }
                // Closed only after the bitmap has been decoded and the share request sent.
                response.close();
            }
        });

    }

    /**
     * mApi is read directly, so getApi or isUseAble must have created it beforehand and closeAPI
     * must not have cleared it since.
     */
    public void doRealShare(Context context, final String url, final String title, final String text, final int scene, Bitmap bitmap) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpageObject);
        message.title = title;
        message.description = text;
        if (bitmap == null) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
            message.setThumbImage(logoBitmap);
        } else {
            message.setThumbImage(bitmap);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millisecond count serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Scene 0 sends to a chat and 1 to the timeline; any other value leaves scene unset on the
        // request.
        if (scene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (scene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        mApi.sendReq(req);
    }

    /**
     * Returns the result of sendReq, or false when the cover download throws IOException; cover
     * must parse as an http or https URL, since Request.Builder rejects others with an exception
     * that is not caught here.
     */
    public boolean doShareMini(Context context, String cover, String url, String userName, String path,
                            String title, String desc, int miniType) {
        WXMiniProgramObject miniProObj = new WXMiniProgramObject();
        miniProObj.webpageUrl = url;
        miniProObj.miniprogramType = miniType;
        miniProObj.userName = userName;
        miniProObj.path = path;

        WXMediaMessage msg = new WXMediaMessage(miniProObj);
        msg.title = title;
        msg.description = desc;
        //创建缩略图
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(cover).build();
        try {
            // Blocking download, so this must not run on the main thread; a failed download sends
            // nothing and returns false.
            Response response = client.newCall(request).execute();
            // The body bytes go in unscaled as the thumbnail.
            msg.thumbData = response.body().bytes();

            SendMessageToWX.Req wxMediaReq = new SendMessageToWX.Req();
            wxMediaReq.transaction = buildTransaction("miniProgram");
            wxMediaReq.message = msg;
            //目前只支持会话
            wxMediaReq.scene = SendMessageToWX.Req.WXSceneSession;
            return getApi().sendReq(wxMediaReq);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Builds the same card as doShareMini but from an already decoded bitmap, using the logo when
     * it is null, and sets no transaction id.
     */
    private boolean doRealShare2Sp(Context context, String url, String userName, String path, String title, String desc, int miniprogramType, Bitmap bitmap) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url;// 兼容低版本的网页链接
        miniProgramObj.userName = userName;// 小程序原始id
        miniProgramObj.path = path;// 小程序页面路径
        miniProgramObj.miniprogramType = miniprogramType;// 小程序版本
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;// 小程序消息title
        msg.description = desc;// 小程序消息desc
        if (bitmap == null) {
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo);
            msg.setThumbImage(logoBitmap);
        } else {
            msg.setThumbImage(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        return getApi().sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond count to type, or uses the count alone when type is
        // null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
