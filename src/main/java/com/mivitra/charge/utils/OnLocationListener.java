/*
 * Callback pair that delivers either a located LocationBean or a failure message.
 */
package com.mivitra.charge.utils;

import com.mivitra.charge.beans.LocationBean;

public interface OnLocationListener {
    public void onLocationSuccess(LocationBean location);
    public void onLocationFailed(String msg);
}
