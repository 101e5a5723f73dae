/*
 * Exercises the chat and payment apps' bridge calls: web page and mini-program sharing,
 * mini-program launch, the payment app's mini-program link, answers when either app is missing,
 * opening the chat app, and phone calls gated by permission. Before each test, a Page is opened
 * and a local HTTP server on a free loopback port serves a 40x40 red PNG as the remote thumbnail;
 * it is stopped after. The chat app is made to appear installed by installing its package with the
 * SDK's own certificate and registering WeChatProvider under the authority the SDK queries. What
 * the app sends is read back from the started intent, rebuilt as a SendMessageToWX.Req, or from
 * the arguments the provider recorded.
 */
package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import cn.com.selnovo.chgapp.wxapi.WXEntryActivity;

/**
 * Native graphics lets the thumbnail PNG be encoded and the sent JPEG thumbnail be decoded to
 * check its colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Page page;
    private HttpServer server;
    /**
     * Holds the URL with the real port, which is only known once the server has started.
     */
    private String thumbUrl;

    @Before
    public void setUp() throws Exception {
        page = Page.open();
        // A solid red thumbnail makes the downloaded image recognisable by colour, against the
        // blue app logo.
        Bitmap thumb = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, bound to loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            // The response length is the exact PNG size, so the body is sent with a fixed length
            // and then closed.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        thumbUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png";
    }

    @After
    public void tearDown() {
        // Stops at once, with no grace delay, freeing the port for the next test.
        server.stop(0);
    }

    /**
     * WeChat's provider, through which the SDK asks WeChat to launch a mini program.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; it keeps the selection
         * arguments of the last launch query, which tests read at indexes 1 to 3.
         */
        static String[] launched;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the launch path is recorded; any other query leaves the field as it was.
            if (uri.getPath().equals("/launchWXMiniprogram")) {
                launched = selectionArgs;
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Installs a package with a single signature and an application info carrying one int
     * meta-data entry; installWeChat uses it for the chat app, and the Alipay test uses it
     * directly.
     */
    private void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * WeChat as the SDK knows it: its signing certificate (which the SDK holds) and a recent open SDK version.
     */
    private void installWeChat() {
        // The certificate is read by reflection from the SDK's own class, so the installed package
        // matches whatever signature the SDK checks against.
        String certificate = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        install("com.tencent.mm", new Signature(certificate));
        // Registers the provider under the authority through which the launch request arrives.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /**
     * What the app asked WeChat for, waiting for a download on another thread to end first.
     */
    private Intent sentToWeChat() throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, allow for the thumbnail download on
        // another thread.
        for (int i = 0; i < 500; i++) {
            // Idling first runs anything the download posted back to the main thread, including
            // the start of the chat app's activity.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                // Whatever is started must target the chat app's package.
                assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
                return intent;
            }
            Thread.sleep(10);
        }
        // On timeout null is returned, and callers then fail on it.
        return null;
    }

    private SendMessageToWX.Req sentMessage() throws Exception {
        // The request is rebuilt from the started intent's extras, so its scene, message and media
        // object can be checked.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sentToWeChat().getExtras());
        return req;
    }

    /**
     * The thumbnail's colour, red for the downloaded one and blue for the app logo; JPEG may shift it a little.
     */
    private static String thumbColor(SendMessageToWX.Req req) {
        // Pixel (1,1) is enough because each thumbnail here is one solid colour.
        int color = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getPixel(1, 1);
        // The thresholds allow for JPEG shifts: for example, red 250 with blue 5 counts as "red",
        // and anything between the limits is "other".
        return Color.red(color) > 200 && Color.blue(color) < 50 ? "red" : Color.blue(color) > 200 && Color.red(color) < 50 ? "blue" : "other";
    }

    /**
     * Sends a share call with the given thumbnail URL, idles so the popup is shown, and returns
     * the latest popup; an empty URL makes the app use its logo.
     */
    private PopupWindow sharePopup(String thumb) throws Exception {
        page.callAsync("share", new JSONObject().put("shareUrl", "https://charge.example/s/1")
                .put("shareTitle", "充电站").put("shareContent", "快来充电").put("thumbUrl", thumb));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void sharesAWebPageToAChatOrTheTimeline() throws Exception {
        installWeChat();
        // The thumbnail is downloaded from the local server.
        PopupWindow popup = sharePopup(thumbUrl);
        popup.getContentView().findViewById(R.id.tv_share_wx_friend).performClick();
        // The page is answered with the success text on the click, and the popup is dismissed.
        assertEquals("分享成功", page.message());
        assertFalse(popup.isShowing());
        SendMessageToWX.Req req = sentMessage();
        // The chat option sends to a single chat session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("充电站", req.message.title);
        assertEquals("快来充电", req.message.description);
        assertEquals("https://charge.example/s/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("red", thumbColor(req));

        // The second option sends to the timeline, and with no thumbnail URL the blue logo is
        // used.
        sharePopup("").getContentView().findViewById(R.id.tv_share_wx_group).performClick();
        req = sentMessage();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("blue", thumbColor(req));

        popup = sharePopup("");
        // Cancel closes the popup without sending anything to the chat app.
        popup.getContentView().findViewById(R.id.cancle_share_btn).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchesAMiniProgramAndHandsItsAnswerToThePage() throws Exception {
        installWeChat();
        // The "develop" env reaches the provider as "1", and the path is put after the app's own
        // order detail page.
        page.callAsync("navigateToMiniProgram", new JSONObject().put("appId", "gh_123").put("path", "id=5").put("env", "develop"));
        assertEquals("gh_123", WeChatProvider.launched[1]);
        assertEquals("pages/orderDetail/orderDetail?id=5", WeChatProvider.launched[2]);
        assertEquals("1", WeChatProvider.launched[3]);

        // The chat app's reply arrives through WXEntryActivity; its extMsg is handed to the page
        // as the message.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = 0;
        resp.extMsg = "paid";
        entry.onResp(resp);
        assertEquals("paid", page.message());
        // The entry activity finishes only after a short delay, so the clock is moved 20 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void sharesAMiniProgramCard() throws Exception {
        installWeChat();
        // The "preview" env sets the card's mini program type to preview.
        page.callAsync("shareMiniProgram", new JSONObject().put("appletId", "gh_123").put("thumbUrl", thumbUrl)
                .put("url", "https://charge.example/").put("path", "pages/index").put("title", "充电")
                .put("content", "扫码充电").put("env", "preview"));
        assertEquals("分享成功", page.message());
        SendMessageToWX.Req req = sentMessage();
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        // Only the start of the user name and path is checked.
        assertTrue(card.userName, card.userName.startsWith("gh_123"));
        assertTrue(card.path, card.path.startsWith("pages/index"));
        assertEquals(WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW, card.miniprogramType);
        assertEquals("充电", req.message.title);
        assertEquals("red", thumbColor(req));

        // With the server stopped, the thumbnail download fails and the share is answered with the
        // failure text.
        server.stop(0);
        page.callAsync("shareMiniProgram", new JSONObject().put("appletId", "gh_123").put("thumbUrl", thumbUrl));
        assertEquals("failed: 分享失败", page.message());
    }

    @Test
    public void opensAnAlipayMiniProgramAndAnswersWhenTheUserComesBack() throws Exception {
        // The payment app only needs to be present; its signature "00" is not checked here.
        install("com.eg.android.AlipayGphone", new Signature("00"));
        page.callAsync("navigateToAlipayMiniProgram", new JSONObject().put("appId", "2021").put("page", "pages/pay").put("query", "order=7"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertEquals("alipays", uri.getScheme());
        assertEquals("2021", uri.getQueryParameter("appId"));
        // The link carries a return scheme pointing back at the app's own mine page.
        assertEquals("chgapp://#/pages/mine/mine/", uri.getQueryParameter("thirdPartSchema"));
        // The query is wrapped as "payinfo=" with its "=" URL-encoded as "%3D".
        assertEquals("payinfo=order%3D7", uri.getQueryParameter("query"));
        // No answer is given while the payment app is open.
        assertNull(page.answer());
        // Pausing and resuming MainActivity is read as the user returning, which answers the
        // pending callback.
        page.controller.pause().resume();
        assertEquals("用户返回", page.message());
    }

    @Test
    public void answersWhenWeChatOrAlipayIsMissing() throws Exception {
        // No app is installed in this test, so each call answers with the matching install prompt
        // as a failure.
        page.callAsync("navigateToMiniProgram", new JSONObject().put("appId", "gh_123"));
        assertEquals("failed: 请下载并安装微信客户端", page.message());
        page.callAsync("shareMiniProgram", new JSONObject().put("appletId", "gh_123"));
        assertEquals("failed: 请下载并安装微信客户端", page.message());
        page.callAsync("navigateToAlipayMiniProgram", new JSONObject().put("appId", "2021"));
        assertEquals("failed: 请下载并安装支付宝客户端", page.message());
        // The share popup's chat option also fails, since the chat app is absent.
        sharePopup("").getContentView().findViewById(R.id.tv_share_wx_friend).performClick();
        assertEquals("failed: 分享失败", page.message());
        // openWeChat answers at once, and starts nothing when the app is missing.
        page.call("openWeChat", "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void opensWeChat() throws Exception {
        installWeChat();
        // A launcher activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for the chat app.
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        page.call("openWeChat", "");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void callsAfterThePhonePermissionIsGiven() throws Exception {
        // Without the phone permission, a call request asks for CALL_PHONE; an activity is
        // started, but it is not a call.
        page.call("callTel", "10086");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());

        // Once the permission is granted, the same call starts ACTION_CALL on a "tel:" Uri of the
        // given number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.call("callTel", "10086");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }
}
