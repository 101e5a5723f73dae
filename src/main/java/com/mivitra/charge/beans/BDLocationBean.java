/*
 * Immutable latitude and longitude pair, fixed in the constructor and read back only through the
 * two getters.
 */
package com.mivitra.charge.beans;

/**
 * A position in Baidu's coordinates.
 */
public class BDLocationBean {
    private final double lat;
    private final double lng;

    public BDLocationBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
