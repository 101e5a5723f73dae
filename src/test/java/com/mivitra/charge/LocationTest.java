/*
 * Robolectric tests of the page's location, permission and navigation calls. ShadowGeocoder
 * replaces the geocoder, and setUp gives the GPS provider a known last position, so getLocation
 * has fixed answers. Permission dialogs are driven by hand: clickTip presses a button on the
 * latest tip dialog. answerSystemDialog plays the system's answer back through the activity, whose
 * result reaches the listener PermissionsHelper keeps. Outcomes are read through page.message()
 * and page.answer().
 */
package com.mivitra.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.mivitra.charge.beans.BDLocationBean;
import com.mivitra.charge.permission.PermissionsHelper;
import com.mivitra.charge.utils.NavUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.ShadowGeocoder.class)
public class LocationTest {
    /**
     * Both location permissions, matching what LocationPermissionChecker asks for in a single
     * request.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();
    private Page page;

    /**
     * The phone's geocoder: where the test's position is.
     */
    @Implements(Geocoder.class)
    public static class ShadowGeocoder {
        /**
         * Returns one address for any coordinates, with the address line, province, city and
         * district set, so each field of the answer can be checked.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "湖北省武汉市洪山区珞喻路1号");
            address.setAdminArea("湖北省");
            address.setLocality("武汉市");
            address.setSubLocality("洪山区");
            return Collections.singletonList(address);
        }

        /**
         * Reports the geocoder as available on this device.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }
    }

    @Before
    public void setUp() {
        // A GPS fix at 30.5, 114.3 with a non-zero time. The provider is enabled and the fix is
        // set as the last known location before the page opens.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.3);
        here.setTime(1);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        page = Page.open();
    }

    private void answerSystemDialog(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        if (grant) {
            // Granting in the app before the callback means later permission checks also see the
            // grant, as they would after a real dialog.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The activity's result callback is called directly with the last request's code and
        // permissions, all granted or all denied.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void clickTip(int button, String tip) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the tip text before pressing, so the test fails if a different dialog is on top.
        assertEquals(tip, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(button).performClick();
    }

    @Test
    public void givesThePositionWithItsAddress() throws Exception {
        // With the permission already granted there is no tip and no system request, and the
        // position comes back as the async answer.
        shadowOf(app).grantPermissions(LOCATION);
        JSONObject location = new JSONObject(page.callAsync("getLocation", ""));
        assertEquals("success", location.getString("code"));
        assertEquals("30.5", location.getString("latitude"));
        assertEquals("114.3", location.getString("longitude"));
        assertEquals("湖北省武汉市洪山区珞喻路1号", location.getString("address"));
        assertEquals("湖北省", location.getString("province"));
        assertEquals("武汉市", location.getString("city"));
        assertEquals("洪山区", location.getString("district"));
    }

    @Test
    public void reportsAPositionThatCannotBeHad() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known fix, the code answers "failed" instead of a position.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertEquals("failed", new JSONObject(page.callAsync("getLocation", "")).getString("code"));
    }

    @Test
    public void asksWithATipFirstThenAtMostEveryTwoDays() throws Exception {
        // On the first call the tip shows because it has never been shown, and OK starts a system
        // request with REQ_LOCATION.
        page.callAsync("getLocation", "");
        clickTip(R.id.btn_tip_dialog_ok, "为了推荐您身边的电站，需要获取您的定位权限");
        assertEquals(PermissionsHelper.REQ_LOCATION, shadowOf(page.activity).getLastRequestedPermission().requestCode);
        // Denying in the system dialog yields "failed: no-tip-again".
        answerSystemDialog(false);
        assertEquals("failed: no-tip-again", page.message());

        // A second call right away finds the tip already shown and the last request less than two
        // days old, so the answer is no-permission.
        page.callAsync("getLocation", "");
        assertEquals("failed: no-permission", page.message());
        // Advancing the clock two days meets canRequestPermission's wait of DAY_IN_MILLIS * 2. The
        // third call therefore asks the system again, and granting yields the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        page.callAsync("getLocation", "");
        answerSystemDialog(true);
        assertEquals("30.5", new JSONObject(page.answer()).getString("latitude"));
    }

    @Test
    public void cancellingTheTipAnswersNoPermission() throws Exception {
        page.callAsync("getLocation", "");
        // Cancel on the tip answers no-permission and never reaches the system request, so no
        // request is recorded.
        clickTip(R.id.cancelBtn, "为了推荐您身边的电站，需要获取您的定位权限");
        assertEquals("failed: no-permission", page.message());
        assertNull(shadowOf(page.activity).getLastRequestedPermission());
    }

    @Test
    public void checksTheLocationPermissionOnceADay() throws Exception {
        // hasLocationPermission answers "1" or "0" as a string.
        assertEquals("0", page.call("hasLocationPermission", ""));
        // checkLocationPermission goes to the system request with no tip, which is why
        // answerSystemDialog follows without a clickTip.
        page.callAsync("checkLocationPermission", "");
        answerSystemDialog(true);
        assertEquals("has-location-permission", page.message());
        assertEquals("1", page.call("hasLocationPermission", ""));

        // After the permission is taken away, another check answers no-tip-again without a new
        // system request. The last recorded request is still the same object as before.
        shadowOf(app).denyPermissions(LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        page.callAsync("checkLocationPermission", "");
        assertEquals("failed: no-tip-again", page.message());
        assertSame(asked, shadowOf(page.activity).getLastRequestedPermission());
    }

    @Test
    public void listsTheInstalledMapApps() throws Exception {
        // With no map app installed the navs array is empty; installing the two map packages gives
        // two entries.
        assertEquals("[]", new JSONObject(page.callAsync("getNavTypes", "")).getJSONArray("navs").toString());
        for (String map : new String[]{"com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = map;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertEquals(2, new JSONObject(page.callAsync("getNavTypes", "")).getJSONArray("navs").length());
    }

    @Test
    public void navigatesWithGaodeOrBaidu() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // Type gd starts that map app's package with the destination's lat and lon passed through
        // as given.
        page.callAsync("navigator", new JSONObject().put("type", "gd").put("lat", "30.5").put("lng", "114.3").toString());
        assertEquals("nav success", page.message());
        Intent gaode = shadowOf(app).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertEquals("androidamap://navi?sourceApplication=APP&poiname=终点&lat=30.5&lon=114.3&dev=0", gaode.getDataString());

        page.callAsync("navigator", new JSONObject().put("type", "bd").put("lat", "30.5").put("lng", "114.3").toString());
        assertEquals("nav success", page.message());
        Intent baidu = shadowOf(app).getNextStartedActivity();
        // Type bd first converts the point with NavUtil.convertGD2BD, so the expected Uri carries
        // the converted coordinates.
        BDLocationBean converted = NavUtil.convertGD2BD(30.5, 114.3);
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp://map/direction?destination=latlng:" + converted.getLat() + "," + converted.getLng()
                + "|name:终点&mode=driving&region=&src=", baidu.getDataString());
    }

    @Test
    public void refusesBadDestinations() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // A latitude of 0 is rejected as a bad destination, and an empty argument is rejected as a
        // bad parameter. Neither case starts an activity.
        page.callAsync("navigator", new JSONObject().put("type", "gd").put("lat", "0").put("lng", "114.3").toString());
        assertEquals("failed: 终点经纬度错误", page.message());
        page.callAsync("navigator", "");
        assertEquals("failed: 参数错误", page.message());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
