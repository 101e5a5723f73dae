package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.mivitra.charge.activities.H5WebPageActivity;
import com.mivitra.charge.activities.PrivacyActivity;
import com.mivitra.charge.utils.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Covers screens around the bridge. The privacy screen's agree and disagree paths are tested,
 * along with its agreement link opening H5WebPageActivity. A return deep link is routed into the
 * local H5 page, and the back key goes back in history or exits on a second press within two
 * seconds. Links to other apps are handed to the system, and H5WebPageActivity's title, history,
 * close button and file chooser are checked. Only the back-key, link and web-page tests go through
 * Page.open; the others build their activities directly. The file chooser depends on
 * ShadowFileChooserParams, enabled on that one test.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Agreement flags are read from and saved to this test's Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new privacy screen through the full setup sequence each time.
     */
    private PrivacyActivity privacy() {
        return Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    @Test
    public void agreeingOpensTheShellAndStartsTheSdks() throws Exception {
        // The location SDK's agreed flag is reset first, so the agree step has to take effect
        // again in this test.
        ReflectionHelpers.setStaticField(AMapLocationClient.class, "privacyAgreed", false);
        PrivacyActivity privacy = privacy();
        // The welcome title is set on the first text view.
        assertEquals("欢迎来到示例出行!", ((TextView) privacy.findViewById(R.id.text_name1)).getText().toString());
        // Agreeing saves the flag, starts MainActivity and finishes the privacy screen.
        privacy.findViewById(R.id.text_agree_with).performClick();
        assertTrue(PreferencesUtil.readBoolean(app, "hasAgreePrivacy", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
        // A location client is built last; the test passes only if its constructor returns without
        // throwing once the user has agreed.
        new AMapLocationClient(app);
    }

    @Test
    public void disagreeingAsksToConfirmThenExits() {
        PrivacyActivity privacy = privacy();
        // The confirmation panel is hidden until the user disagrees.
        View panel = privacy.findViewById(R.id.relative_balance);
        assertEquals(View.GONE, panel.getVisibility());
        privacy.findViewById(R.id.text_agree_with_no).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("拒绝协议将无法使用示例出行APP!", ((TextView) privacy.findViewById(R.id.dialog_des)).getText().toString());
        // This button hides the panel again, leaving the screen open.
        privacy.findViewById(R.id.text_no_balance).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        privacy.findViewById(R.id.text_agree_with_no).performClick();
        // Confirming the refusal finishes the screen, and the agreement flag stays unset.
        privacy.findViewById(R.id.btn_ok).performClick();
        assertTrue(privacy.isFinishing());
        assertFalse(PreferencesUtil.readBoolean(app, "hasAgreePrivacy", false));
    }

    @Test
    public void privacyLinkOpensTheAgreementPage() {
        // The link starts H5WebPageActivity, which is built from that started intent.
        privacy().findViewById(R.id.user_privacy).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        H5WebPageActivity web = Robolectric.buildActivity(H5WebPageActivity.class, intent).setup().get();
        assertEquals("用户隐私协议", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
        // The agreement page is loaded from the remote address given in the intent.
        assertEquals("https://charge.example/uniapp-img/agreement/agreement-user.html",
                shadowOf((WebView) web.findViewById(R.id.wv_page)).getLastLoadedUrl());
        // The close button stays hidden when the intent does not ask for it.
        assertEquals(View.GONE, web.findViewById(R.id.iv_close_page).getVisibility());
    }

    @Test
    public void returnLinkOpensItsRouteInTheLocalPage() {
        // The agreement is saved up front, as Page.open does.
        PreferencesUtil.saveBoolean(app, "hasAgreePrivacy", true);
        // A link whose fragment is "/pay/resultbackfromalipay" loads the local index page at route
        // "#/pay/result".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("chgapp://app#/pay/resultbackfromalipay"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("file:///android_asset/H5/index.html#/pay/result", lastLoadedUrl(main));

        // A fragment of "/pay/result" alone is not treated as a return route: the plain index page
        // is loaded, and the URL is compared exactly as the app builds it.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("chgapp://app#/pay/result"));
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("file:////android_asset/H5/index.html", lastLoadedUrl(main));
    }

    /**
     * MainActivity's DWebView shows its page through a system WebView, so the loaded URL is read
     * from that view's shadow.
     */
    private static String lastLoadedUrl(Activity activity) {
        return shadowOf(Page.systemWebView(activity)).getLastLoadedUrl();
    }

    @Test
    public void backKeyGoesBackThenExitsOnASecondPressWithinTwoSeconds() {
        Page page = Page.open();
        WebView web = page.webView;
        // With history available, back only goes back once and shows no toast.
        shadowOf(web).setCanGoBack(true);
        pressBack(page.activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(web).setCanGoBack(false);
        // Five seconds pass so that the earlier press cannot count toward the two-second window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        pressBack(page.activity);
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        // At 2.5 s the window has passed, so the press shows the toast again instead of exiting;
        // reset clears the old toast so the new one is seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        ShadowToast.reset();
        pressBack(page.activity);
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());
        // 1.5 s after the last toast is within two seconds, so this press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        pressBack(page.activity);
        assertTrue(page.activity.isFinishing());
    }

    /**
     * Opens the web view's file chooser with params whose createIntent returns the picker. It
     * checks that the activity started that picker for a result, and replies OK with the picked
     * intent or CANCELED with none. It returns what the chooser callback received.
     */
    private static Uri[] chooseFile(Activity web, WebView webView, Intent picked) {
        // Starting with an empty array makes a callback that got null distinguishable from one
        // that never ran.
        Uri[][] chosen = {{}};
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> chosen[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"*/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return picker; }
                });
        assertEquals(picker, shadowOf(web).getNextStartedActivityForResult().intent);
        // The activity passes this result to the chooser callback through
        // FileChooserParams.parseResult, which ShadowFileChooserParams supplies.
        shadowOf(web).receiveResult(picker, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        return chosen[0];
    }

    private static void pressBack(Activity activity) {
        // onKeyDown is called directly with a down event, so no key dispatch through the window is
        // needed.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pagesHandOtherAppsLinksToTheSystem() {
        Page page = Page.open();
        // Each scheme that is not web (chat, payment, phone, mail and a further app scheme) must
        // be overridden and sent out as ACTION_VIEW with the same link.
        for (String link : new String[]{"weixin://dl/business", "alipays://platformapi/startapp", "tel:10086", "mailto:help@charge.example", "baiduboxapp://x"}) {
            assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link, intent.getDataString());
        }
        // An https link stays in the WebView: it is not overridden and nothing is started.
        assertFalse(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://charge.example/"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Robolectric has no WebView provider to read a file chooser's result: this reads it as the platform does.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * RESULT_OK with data gives a one-element array of data.getData(); a cancel, or OK without
         * data, gives null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * The shadow is needed here because chooseFile relies on parseResult.
     */
    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void webPageShowsTitleHistoryCloseAndFileChooser() throws Exception {
        Page page = Page.open();
        // loadWebPage answers at once and starts H5WebPageActivity with the title, the URL and
        // showClose "1".
        page.call("loadWebPage", new JSONObject().put("title", "充电站").put("url", "https://charge.example/a").put("showClose", "1"));
        H5WebPageActivity web = Robolectric.buildActivity(H5WebPageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView webView = web.findViewById(R.id.wv_page);
        assertEquals("充电站", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
        assertEquals("https://charge.example/a", shadowOf(webView).getLastLoadedUrl());
        // The web page screen hands mail links to the system too.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@charge.example"));
        assertEquals("mailto:help@charge.example", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(webView).setCanGoBack(true);
        // The top back button goes back in history while there is some, and finishes the screen
        // once there is none.
        web.findViewById(R.id.top_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        web.findViewById(R.id.top_back).performClick();
        assertTrue(web.isFinishing());

        Uri file = Uri.parse("content://media/external/images/1");
        // An OK result passes the picked Uri to the page as a one-element array.
        assertEquals(file, chooseFile(web, webView, new Intent().setData(file))[0]);
        // A cancelled pick passes null rather than an empty array.
        assertNull(chooseFile(web, webView, null));

        // The previous instance has finished, so a new one is built from the same intent to check
        // the close button.
        web = Robolectric.buildActivity(H5WebPageActivity.class, web.getIntent()).setup().get();
        // showClose "1" makes the close button visible, and clicking it finishes the screen.
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_close_page).getVisibility());
        web.findViewById(R.id.iv_close_page).performClick();
        assertTrue(web.isFinishing());
    }
}
