/*
 * Receives a scan outcome: the result text with whether it is a URL, or a failure reason.
 */
package com.mivitra.charge.tools.scan;

public interface ScanResultListener {
    void onScanSuccess(String result, boolean isUrl);

    void onScanFailed(String reason);
}
