/*
 * Stand-in for the scanning library's ResolutionCameraConfig (com.king.mlkit.vision.camera.config), which no
 * registry here serves: the camera's resolution settings. With no camera to set, it keeps only the context.
 */
package com.king.mlkit.vision.camera.config;

import android.content.Context;

public class ResolutionCameraConfig {
    private final Context context;

    public ResolutionCameraConfig(Context context) {
        this.context = context;
    }
}
