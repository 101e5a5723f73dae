/*
 * Stand-in for OpenCV's loader (org.opencv), which no registry here serves. The stand-in detector decodes
 * with zxing, in Java, so there is no native library to load.
 */
package org.opencv;

import android.content.Context;

public final class OpenCV {
    private OpenCV() {
    }

    public static void initAsync(Context context) {
    }
}
