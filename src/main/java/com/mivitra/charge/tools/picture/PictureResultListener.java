package com.mivitra.charge.tools.picture;

/**
 * The chosen picture, scaled and compressed, or why it could not be read.
 */
public interface PictureResultListener {
    void onLoadPicSuccess(String localPicPath, String picBase64);

    void onLoadPicFailed(String errMsg);
}
