package com.mivitra.charge.beans;

/**
 * The text decoded from a scanned code.
 */
public class ScanResult extends JsMsgBean {
    private String result;

    public ScanResult(String result) {
        this.result = result;
    }
}
