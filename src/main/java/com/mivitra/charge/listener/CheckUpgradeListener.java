package com.mivitra.charge.listener;

import com.mivitra.charge.beans.UpgradeResult;

/**
 * Receives the answer to the page's checkUpgrade.
 */
public interface CheckUpgradeListener {
    void onCheckUpgrade(UpgradeResult result);
}
