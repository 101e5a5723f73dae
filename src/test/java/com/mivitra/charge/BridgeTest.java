/*
 * Robolectric tests that call the page's bridge methods through Page. They check the effects on
 * preferences, window flags, padding, the web view, dialogs and started activities. A synchronous
 * call's value comes from call, and an async answer comes from callAsync.
 */
package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Page page;

    @Before
    public void setUp() {
        // Opened before each test, so every test starts from a fresh activity and web view.
        page = Page.open();
    }

    @Test
    public void storesItemsForThePage() throws Exception {
        // setItem keeps the whole object under its "key" field, and getItem returns the same JSON
        // text. A cleared or unknown key reads back as an empty string.
        JSONObject item = new JSONObject().put("key", "car").put("plate", "A123");
        page.call("setItem", item);
        page.call("setItem", new JSONObject().put("key", "card"));
        assertEquals(item.toString(), page.call("getItem", "car"));
        page.call("clearItem", "car");
        assertEquals("", page.call("getItem", "car"));
        // clearAllItems also removes "card", an item stored with nothing but its key, which shows
        // it empties every stored key.
        page.call("clearAllItems", "");
        assertEquals("", page.call("getItem", "card"));
    }

    @Test
    public void setItemWithoutKeyStoresNothing() throws Exception {
        // An object with no "key" field must write nothing, so the page's preferences file stays
        // empty.
        page.call("setItem", new JSONObject().put("plate", "A123"));
        assertTrue(RuntimeEnvironment.getApplication()
                .getSharedPreferences("CN_COM_SELNOVO_CHGAPP_H5", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void setsStatusBarAndLayout() throws Exception {
        View decor = page.activity.getWindow().getDecorView();
        // "light" clears the light-status-bar flag and "dark" sets it; only that bit of the system
        // UI flags is compared.
        page.call("setStatusBarTxtColor", "light");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        page.call("setStatusBarTxtColor", "dark");
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        View root = page.activity.findViewById(R.id.cly_root);
        int statusBar = page.activity.getResources().getDimensionPixelSize(
                page.activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // setImmersive "0" pads the root by the status bar height so content sits below the bar.
        // "1" removes the padding so content draws under the bar.
        page.call("setImmersive", "0");
        assertEquals(statusBar, root.getPaddingTop());
        page.call("setImmersive", "1");
        assertEquals(0, root.getPaddingTop());

        float density = page.activity.getResources().getDisplayMetrics().density;
        // getStatusHeight answers in dp as a rounded string; for example, 72 px at density 3 gives
        // "24". getSafeAreaHeight answers the number 0, not a string.
        assertEquals(String.valueOf(Math.round(statusBar / density)), page.call("getStatusHeight", ""));
        assertEquals(0, page.call("getSafeAreaHeight", ""));
    }

    @Test
    public void showsAndHidesTheLoadingDialog() throws Exception {
        // showProgress "1" shows the loading dialog and "0" hides it.
        page.call("showProgress", "1");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.call("showProgress", "0");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadsTheAddressThePageSets() throws Exception {
        // Only an https address on the allowed host is loaded. Another scheme or another host
        // leaves the last loaded address unchanged, and an empty address falls back to the bundled
        // index page in assets.
        page.call("setH5UrlAndLoad", "https://app.example/h5/index.html");
        assertEquals("https://app.example/h5/index.html", shadowOf(page.webView).getLastLoadedUrl());
        page.call("setH5UrlAndLoad", "ftp://app.example/index.html");
        page.call("setH5UrlAndLoad", "https://h5.example/index.html");
        assertEquals("https://app.example/h5/index.html", shadowOf(page.webView).getLastLoadedUrl());
        page.call("setH5UrlAndLoad", "");
        assertEquals("file:////android_asset/H5/index.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void answersAppInfo() throws Exception {
        assertEquals("1.0.3", page.call("getAppVersion", ""));
        // The device id is a fixed prefix followed by at least one more character, and it is the
        // same on every call.
        String deviceId = (String) page.call("getDeviceId", "");
        assertTrue(deviceId, deviceId.startsWith("android-") && deviceId.length() > "android-".length());
        assertEquals(deviceId, page.call("getDeviceId", ""));
        // testSyn and testAsyn echo their argument with a fixed suffix, one returned directly and
        // one through the async answer. checkUpgrade answers the app version in its result field.
        assertEquals("hi［syn call］", page.call("testSyn", "hi"));
        assertEquals("hi [ asyn call]", page.callAsync("testAsyn", "hi"));
        assertEquals("1.0.3", new JSONObject(page.callAsync("checkUpgrade", "")).getString("result"));
    }

    @Test
    public void controlsTheApp() throws Exception {
        // go2Settings opens this app's details screen in system settings, addressed by a package
        // Uri.
        page.call("go2Settings", "");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.com.selnovo.chgapp", settings.getDataString());
        // exitApp finishes the activity.
        page.call("exitApp", "");
        assertTrue(page.activity.isFinishing());
    }
}
