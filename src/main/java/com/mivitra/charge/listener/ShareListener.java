package com.mivitra.charge.listener;

/**
 * Outcome of a WeChat share started from the share popup.
 */
public interface ShareListener {
    void onShareSuccess();

    void onShareFailed(String errMsg);
}
