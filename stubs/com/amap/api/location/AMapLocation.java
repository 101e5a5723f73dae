/*
 * Stand-in for the AMap location SDK's result (com.amap.api.location), which no registry here serves.
 * Error code 0 is a position; 12 is a missing location permission; 13 is no position to be had.
 */
package com.amap.api.location;

public class AMapLocation {
    int errorCode;
    String errorInfo = "success";
    double latitude;
    double longitude;
    String address = "";
    String province = "";
    String city = "";
    String district = "";
    String adCode = "";

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }
}
