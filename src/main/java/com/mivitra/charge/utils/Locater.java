/*
 * Wraps one AMap location client for the whole app, built lazily through a holder class the first
 * time getInstance runs. Results go to a single listener slot: failures carry a reason string, and
 * successes are copied into a LocationBean. If creating the client throws, it stays null, and
 * start, stop and timeout changes do nothing.
 */
package com.mivitra.charge.utils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.mivitra.charge.ChargeApp;
import com.mivitra.charge.beans.LocationBean;

public class Locater {

    private AMapLocationClient mLocationClient;
    private OnLocationListener mLocationListener;
    /**
     * Network timeout in milliseconds, passed to the client options.
     */
    private int mTimeout = 2000;

    public static Locater getInstance() {
        return LocaterInstance.INSTANCE;
    }

    private static class LocaterInstance {
        private static final Locater INSTANCE = new Locater();
    }

    private Locater() {
        try {
            mLocationClient = new AMapLocationClient(ChargeApp.getInstance().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mLocationClient != null) {
            setOption();
            mLocationClient.setLocationListener((aMapLocation) -> {
                // A result that arrives while no listener is set is dropped.
                if (aMapLocation != null && mLocationListener != null) {
                    int errorCode = aMapLocation.getErrorCode();
                    // Error 12 is reported as the fixed string "no-permission"; any other error
                    // (7 is a key error) passes on the SDK's own message.
                    if (errorCode == 12) {
                        // 缺少权限
                        mLocationListener.onLocationFailed("no-permission");
                        return;
                    } else if (errorCode != 0) {
                        // key 错误(7)及其他错误
                        mLocationListener.onLocationFailed(aMapLocation.getErrorInfo());
                        return;
                    }
                    LocationBean locationBean = new LocationBean();
                    // Coordinates become strings by concatenation, e.g. 30.5 becomes "30.5".
                    locationBean.setLatitude(aMapLocation.getLatitude() + "");
                    locationBean.setLongitude(aMapLocation.getLongitude() + "");
                    locationBean.setAddress(aMapLocation.getAddress());
                    locationBean.setProvince(aMapLocation.getProvince());
                    locationBean.setCity(aMapLocation.getCity());
                    locationBean.setDistrict(aMapLocation.getDistrict());
                    locationBean.setAdCode(aMapLocation.getAdCode());

                    mLocationListener.onLocationSuccess(locationBean);
                }
            });
        }
    }

    public void startLocate() {
        if (mLocationClient != null) {
            // Stopping first lets a repeated call restart a request already in progress.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    /**
     * Builds fresh options on each call, so only the current mTimeout, the address lookup and the
     * battery-saving mode apply.
     */
    private void setOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setNeedAddress(true);
        option.setHttpTimeOut(mTimeout); // 设置网络超时时间  超时直接回调错误
        mLocationClient.setLocationOption(option);
    }

    public void stopLocate() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * Replaces any earlier listener; only the latest one receives results.
     */
    public void setLocationListener(OnLocationListener locationListener) {
        this.mLocationListener = locationListener;
    }

    public void setTimeout(int timeout) {
        // Takes seconds and stores milliseconds: 0 gives the 2000 default and 5 gives 5000; the
        // options are rebuilt at once so the next request uses the new value.
        this.mTimeout = timeout == 0 ? 2 * 1000 : timeout * 1000;
        if (mLocationClient != null) {
            setOption();
        }
    }
}
