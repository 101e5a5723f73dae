package com.mivitra.charge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.mivitra.charge.tools.wx.WeiXinAPIHelper;
import com.mivitra.charge.utils.Locater;
import com.mivitra.charge.utils.PreferencesUtil;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import wendu.dsbridge.DWebView;

/**
 * MainActivity as the app opens it once the user has agreed, and its bridge called as the H5 page calls it.
 */
final class Page {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    private final Object bridge;
    private String callback;
    private int calls;

    private Page(ActivityController<MainActivity> controller) {
        this.controller = controller;
        activity = controller.get();
        webView = systemWebView(activity);
        bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
    }

    /**
     * The X5 web view has no X5 core here and shows its page in a system WebView.
     */
    static WebView systemWebView(Activity activity) {
        return (WebView) ((DWebView) activity.findViewById(R.id.wv_page)).getView();
    }

    /**
     * Robolectric makes a new Application for each test, while the app's singletons keep the one they first
     * met, as a phone's single process would: they are pointed at this test's.
     */
    static Page open() {
        Application app = RuntimeEnvironment.getApplication();
        PreferencesUtil.saveBoolean(app, "hasAgreePrivacy", true);
        ChargeApp.getInstance().initSdks();
        ReflectionHelpers.setStaticField(WeiXinAPIHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ReflectionHelpers.setField(ReflectionHelpers.getField(Locater.getInstance(), "mLocationClient"), "context", app);
        return new Page(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * A call that answers at once: the data of the answer.
     */
    Object call(String method, Object arg) throws Exception {
        return new JSONObject(send(method, arg, null)).opt("data");
    }

    /**
     * A call that answers through a callback: what the page's callback got, or null while it has not been called.
     */
    String callAsync(String method, Object arg) throws Exception {
        callback = "dscb" + calls++;
        send(method, arg, callback);
        return answer();
    }

    String answer() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        if (js == null || !js.startsWith(callback + "(")) {
            return null;
        }
        return (String) new JSONTokener(js.substring(callback.length() + 1, js.length() - 1)).nextValue();
    }

    /**
     * The message of an answer made of a JsMsgBean, with "failed: " before it when its code says so.
     */
    String message() throws Exception {
        String answer = answer();
        if (answer == null) {
            return null;
        }
        JSONObject json = new JSONObject(answer);
        return ("failed".equals(json.getString("code")) ? "failed: " : "") + json.getString("message");
    }

    private String send(String method, Object arg, String callback) throws Exception {
        JSONObject args = new JSONObject().put("data", arg);
        if (callback != null) {
            args.put("_dscbstub", callback);
        }
        return ReflectionHelpers.callInstanceMethod(bridge, "call",
                ReflectionHelpers.ClassParameter.from(String.class, method),
                ReflectionHelpers.ClassParameter.from(String.class, args.toString()));
    }
}
