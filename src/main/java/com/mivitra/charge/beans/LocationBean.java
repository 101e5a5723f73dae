/*
 * Carries a located position back to the page. Latitude and longitude are strings with both
 * getters and setters. The address parts (address, province, city, district and area code) have
 * setters only, so they are filled in and never read back through this class.
 */
package com.mivitra.charge.beans;

/**
 * The position the page gets from getLocation, beside the inherited code and message.
 */
public class LocationBean extends JsMsgBean {
    /**
     * Both coordinates are held as text, so the page receives whatever string form the caller set.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String province;
    private String city;
    private String district;
    private String adCode;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }
}
