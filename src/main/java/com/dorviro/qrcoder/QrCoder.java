/*
 * Starts loading OpenCV asynchronously, then initializes the WeChat QR detector with the given
 * context.
 */
package com.dorviro.qrcoder;

import android.content.Context;

import com.king.wechat.qrcode.WeChatQRCodeDetector;

import org.opencv.OpenCV;

public class QrCoder {
    public static void init(Context context) {
        OpenCV.initAsync(context);
        WeChatQRCodeDetector.init(context);
    }
}
