/*
 * Stand-in for the scanning library's LogUtils (com.king.mlkit.vision.camera.util), which no registry here serves.
 */
package com.king.mlkit.vision.camera.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d("CameraScan", msg);
    }
}
