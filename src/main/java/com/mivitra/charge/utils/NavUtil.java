/*
 * Starts turn-by-turn navigation to a destination in an installed map app chosen by the type key
 * "gd" or "bd". startNavigate checks the coordinates and location permission, gets the current
 * position from Locater, and builds an app link; for "bd", both points are first converted with
 * convertGD2BD. Bad destinations and every attempted app launch are reported through the single
 * static onNavResult callback. getInstalledMaps scans installed packages for the same two keys the
 * picker dialog uses.
 */
package com.mivitra.charge.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mivitra.charge.activities.H5Activity;
import com.mivitra.charge.beans.BDLocationBean;
import com.mivitra.charge.beans.LocationBean;
import com.mivitra.charge.permission.PermissionsHelper;
import com.mivitra.charge.permission.PermissionsRequestListener;

import java.util.ArrayList;
import java.util.List;

public class NavUtil {

    /**
     * One shared callback for all navigation results; a null value silences them.
     */
    public static OnNavResult onNavResult;

    public static void startNavigate(final H5Activity activity, final String type, final double dLng, final double dLat) {
        // Zero or negative longitude or latitude is rejected, so only points with both values
        // positive go ahead.
        if (dLng <= 0 || dLat <= 0) {
            if (onNavResult != null) {
                onNavResult.onResult(false, "终点经纬度错误");
            }

            return;
        }

        // With permission granted, the current position is fetched before the app is launched.
        if (PermissionsHelper.getInstance().hasLocationPermission(activity)) {
            doNavigate(type, activity, dLng, dLat);
        } else {
            PermissionsHelper.getInstance().requestLocationPermission(activity, new PermissionsRequestListener() {
                @Override
                public void onGot() {
                    doNavigate(type, activity, dLng, dLat);
                }

                @Override
                public void onGotFailed(String deniedPermissionsMessage) {
                    // With permission denied the origin is 0,0; neither link format places the
                    // origin in the link, so the app opens with the destination only.
                    double nowLng = 0;
                    double nowLat = 0;
                    if ("gd".equals(type)) {
                        openGaoDeMap(activity, nowLat, nowLng, dLat, dLng, "终点");
                    } else if ("bd".equals(type)) {
                        BDLocationBean nowBdLocation = convertGD2BD(nowLat, nowLng);
                        BDLocationBean bdLocation = convertGD2BD(dLat, dLng);
                        openBaiduMap(activity, nowBdLocation.getLat(), nowBdLocation.getLng(), "", bdLocation.getLat(), bdLocation.getLng(),"终点");
                    }
                }
            });
        }
    }

    /**
     * A location failure ends here silently, and a type other than "gd" or "bd" opens nothing;
     * neither case calls onNavResult.
     */
    private static void doNavigate(final String type, final Context context, final double dLng, final double dLat) {
        NavUtil.getLocation(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                double nowLat = TypeConvert.toDouble(locationBean.getLatitude());
                double nowLng = TypeConvert.toDouble(locationBean.getLongitude());
                if ("gd".equals(type)) {
                    openGaoDeMap(context, nowLat, nowLng, dLat, dLng, "终点");
                } else if ("bd".equals(type)) {
                    BDLocationBean nowBdLocation = convertGD2BD(nowLat, nowLng);
                    BDLocationBean bdLocation = convertGD2BD(dLat, dLng);
                    openBaiduMap(context, nowBdLocation.getLat(), nowBdLocation.getLng(), "", bdLocation.getLat(), bdLocation.getLng(),"终点");
                }
            }
            @Override
            public void onLocationFailed(String errorMsg) {
            }
        });
    }

    /**
     * Replaces Locater's listener, so an earlier caller waiting on a result no longer receives it;
     * stopLocate is called only after a success.
     */
    public static void getLocation(final OnLocationListener listener) {
        Locater.getInstance().setLocationListener(new OnLocationListener() {
            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                Locater.getInstance().stopLocate();
                listener.onLocationSuccess(locationBean);
            }

            @Override
            public void onLocationFailed(String errorMsg) {
                listener.onLocationFailed(errorMsg);
            }
        });
        Locater.getInstance().startLocate();
    }

    public static ArrayList<String> getInstalledMaps(Context context) {
        ArrayList<String> maps = new ArrayList<>();
        //由manager负责管理另一个应用程序的package
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (packages != null) {
            // Stops once two keys are found; their order follows the package list, and a list with
            // neither package yields an empty result.
            for (int i = 0; i < packages.size() && maps.size() < 2; i++) {
                String packageName = packages.get(i).packageName;
                if ("com.autonavi.minimap".equals(packageName)) {
                    maps.add("gd");
                }
                if ("com.baidu.BaiduMap".equals(packageName)) {
                    maps.add("bd");
                }
            }
        }

        return maps;
    }

    public static void openBaiduMap(Context context, double oLat, double oLng, String oName,
                                    double dLat, double dLng, String dName) {
        try {
            // parseUri builds the intent from the package and scheme in the link; any exception
            // from parsing or from a missing app reports the not-installed message.
            Intent intent = Intent.parseUri(getBaiduMapUri(String.valueOf(oLat), String.valueOf(oLng), oName,
                    String.valueOf(dLat), String.valueOf(dLng), dName, "", ""), 0);
            context.startActivity(intent); //启动调用
            // Success means only that startActivity returned.
            if (onNavResult != null) {
                onNavResult.onResult(true, "nav success");
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (onNavResult != null) {
                onNavResult.onResult(false, "未安装百度地图");
            }
        }
    }

    //百度导航
    public static String getBaiduMapUri(String oLat, String oLng, String oName, String dLat, String dLng, String dName, String region, String src) {
        // The link carries only the destination: %1$s,%2$s are dLat,dLng and %3$s is dName; empty
        // region and src give "&region=&src=".
        return String.format("intent://map/direction?" +
                "destination=latlng:%1$s,%2$s|name:%3$s" +        // 终点
                "&mode=driving" +                // 导航路线方式
                "&region=%4$s" +
                "&src=%5$s" +
                "#Intent;" +
                "scheme=bdapp;" +
                "package=com.baidu.BaiduMap;" +
                "end", dLat, dLng, dName, region, src);
    }

    public static void openGaoDeMap(Context context, double nowLat, double nowLng, double dLat, double dLng, String dName) {
        try {
            String gdMapUri = getGdMapUri("APP", String.valueOf(nowLat), String.valueOf(nowLng), "我的位置",
                    String.valueOf(dLat), String.valueOf(dLng), dName);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(gdMapUri));
            // Limiting the intent to the package makes startActivity throw when the app is absent,
            // and the catch reports that.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent); //启动调用
            if (onNavResult != null) {
                onNavResult.onResult(true, "nav success");
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (onNavResult != null) {
                onNavResult.onResult(false, "未安装高德地图");
            }
        }
    }

    //高德导航
    public static String getGdMapUri(String sourceApplication, String sLat, String sLon, String sName, String dLat, String dLon, String dName) {
        return String.format("androidamap://navi?" +
                "sourceApplication=%1$s&" +
                "poiname=%2$s&" +
                "lat=%3$s&" +
                "lon=%4$s&" +
                "dev=0", sourceApplication, dName, dLat, dLon);
    }


    /*
     * 计算百度的经纬度
     * @params  经纬度
     * @return  BDLocationBean
     */
    public static BDLocationBean convertGD2BD(double lat, double lng) {
        // Shifts a GCJ-02 coordinate to BD-09; for 0,0, z stays 0 and theta is 0.000003, giving
        // lat 0.006 and lng 0.0065.
        double X_Pi = Math.PI * 3000.0 / 180.0;
        double x = lng, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_Pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_Pi);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new BDLocationBean(bd_lat, bd_lng);
    }

    /**
     * Receives true with "nav success" after a launch, or false with a reason otherwise.
     */
    public interface OnNavResult {
        void onResult(boolean isSuccess, String msg);
    }
}
