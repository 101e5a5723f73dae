/*
 * Stand-in for DSBridge's DWebView (wendu.dsbridge), which no registry here serves: a small working
 * bridge written from its callers, on the X5 WebView. The page calls
 * _dsbridge.call(method, '{"data": arg, "_dscbstub": callbackName}') (assets/H5/index.html holds the page's side).
 * A @JavascriptInterface method taking (Object) answers at once with {"code":0,"data":value}; one taking
 * (Object, CompletionHandler) answers when complete(value) is called, by calling the page's callbackName(value)
 * on the UI thread. An unknown method, or one that fails, answers {"code":-1,"data":reason}.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptObjects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String method, String args) {
                return DWebView.this.call(method, args);
            }
        }, "_dsbridge");
    }

    /**
     * The page calls the object's methods as "namespace.method", or "method" when namespace is null.
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptObjects.put(namespace == null ? "" : namespace, object);
    }

    private String call(String method, String args) {
        int dot = method.lastIndexOf('.');
        Object target = javaScriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        try {
            JSONObject json = new JSONObject(args);
            Object data = json.opt("data");
            String callback = json.optString("_dscbstub");
            for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (!m.getName().equals(name) || !m.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                Object value = null;
                if (m.getParameterTypes().length == 2) {
                    m.invoke(target, data, (CompletionHandler<Object>) retValue -> runOnMain(() ->
                            evaluateJavascript(callback + "(" + toJs(retValue) + ")", null)));
                } else {
                    value = m.invoke(target, data);
                }
                return new JSONObject().put("code", 0).put("data", value == null ? JSONObject.NULL : value).toString();
            }
            return error("no such method: " + method);
        } catch (Exception e) {
            return error(method + ": " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    private static String error(String reason) {
        return "{\"code\":-1,\"data\":" + JSONObject.quote(reason) + "}";
    }

    private static String toJs(Object value) {
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }

    /**
     * Calls the page's function with the arguments as JSON and hands its value to handler.
     */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        String arguments = new JSONArray(Arrays.asList(args)).toString();
        String script = method + "(" + arguments.substring(1, arguments.length() - 1) + ")";
        runOnMain(() -> evaluateJavascript(script, value -> {
            Object result = null;
            try {
                result = value == null ? null : new JSONTokener(value).nextValue();
            } catch (JSONException e) {
                result = value;
            }
            if (handler != null) {
                handler.onValue((T) (result == JSONObject.NULL ? null : result));
            }
        }));
    }

    /**
     * The page's calls arrive off the UI thread, where a WebView may not load.
     */
    @Override
    public void loadUrl(String url) {
        runOnMain(() -> super.loadUrl(url));
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
