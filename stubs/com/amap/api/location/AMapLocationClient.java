/*
 * Stand-in for the AMap location SDK's client (com.amap.api.location), which no registry here serves;
 * AMap's positioning server is not to be had. As the SDK requires, it can be built only once the user agreed
 * to the privacy policy (updatePrivacyAgree). startLocation answers on the main thread with the phone's last known
 * position from Android's LocationManager, and its address from Android's Geocoder when the option asks for one.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static boolean privacyAgreed;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    /**
     * The SDK's privacy text is part of the app's own privacy screen; the stand-in has nothing to show.
     */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public AMapLocationClient(Context context) throws Exception {
        if (!privacyAgreed) {
            throw new Exception("updatePrivacyAgree(context, true) must come first");
        }
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    private void locate() {
        AMapLocation result = new AMapLocation();
        Location last = null;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result.errorCode = 12;
            result.errorInfo = "缺少定位权限";
        } else {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
            if (last == null) {
                result.errorCode = 13;
                result.errorInfo = "定位失败，没有可用的位置";
            }
        }
        if (last != null) {
            result.latitude = last.getLatitude();
            result.longitude = last.getLongitude();
            if (option.isNeedAddress() && Geocoder.isPresent()) {
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        result.address = address.getAddressLine(0);
                        result.province = address.getAdminArea();
                        result.city = address.getLocality();
                        result.district = address.getSubLocality();
                    }
                } catch (IOException e) {
                    result.errorInfo = "地址解析失败";
                }
            }
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }
}
