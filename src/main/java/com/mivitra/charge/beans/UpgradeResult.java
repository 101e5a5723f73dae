/*
 * Reply bean that adds a single upgrade result string.
 */
package com.mivitra.charge.beans;

public class UpgradeResult extends JsMsgBean {
    private String result;

    public UpgradeResult(String result) {
        this.result = result;
    }
}
