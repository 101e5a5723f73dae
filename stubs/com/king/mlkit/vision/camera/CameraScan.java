/*
 * Stand-in for the scanning library's CameraScan (com.king.mlkit.vision.camera), which no registry here serves;
 * a camera is a device. Once started, each frame that comes in through onFrame is shown in the preview and,
 * while analysis is on, goes through the analyzer; what it finds goes to the OnScanResultCallback.
 */
package com.king.mlkit.vision.camera;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.config.ResolutionCameraConfig;

public class CameraScan<T> {
    private final PreviewView previewView;
    private Analyzer<T> analyzer;
    private OnScanResultCallback<T> callback;
    private ResolutionCameraConfig cameraConfig;
    private boolean playBeep;
    private boolean analyzeImage = true;
    private boolean torchEnabled;
    private boolean started;

    public interface OnScanResultCallback<T> {
        void onScanResultCallback(AnalyzeResult<T> result);
    }

    public CameraScan(PreviewView previewView) {
        this.previewView = previewView;
    }

    public CameraScan<T> setAnalyzer(Analyzer<T> analyzer) {
        this.analyzer = analyzer;
        return this;
    }

    public CameraScan<T> setOnScanResultCallback(OnScanResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public CameraScan<T> setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CameraScan<T> setCameraConfig(ResolutionCameraConfig cameraConfig) {
        this.cameraConfig = cameraConfig;
        return this;
    }

    public CameraScan<T> setAnalyzeImage(boolean analyzeImage) {
        this.analyzeImage = analyzeImage;
        return this;
    }

    public void enableTorch(boolean enable) {
        torchEnabled = enable && hasFlashUnit();
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    public boolean hasFlashUnit() {
        return previewView.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void startCamera() {
        started = true;
    }

    public void release() {
        started = false;
        torchEnabled = false;
    }

    /**
     * Where a camera's frames come in. Nothing happens before startCamera or after release.
     */
    public void onFrame(Bitmap frame) {
        if (!started) {
            return;
        }
        previewView.setFrame(frame);
        if (analyzeImage && analyzer != null) {
            AnalyzeResult<T> result = analyzer.analyze(frame);
            if (result != null && callback != null) {
                callback.onScanResultCallback(result);
            }
        }
    }
}
