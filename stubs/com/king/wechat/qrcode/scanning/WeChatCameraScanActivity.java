/*
 * Stand-in for the WeChatQRCode scanning screen (com.king.wechat.qrcode.scanning), which no registry here serves;
 * a camera is a device. onCreate shows getLayoutId(); initUI finds the preview, sets up the CameraScan with the
 * analyzer and this screen as its callback, then starts the camera. Frames come in through getCameraScan().onFrame.
 */
package com.king.wechat.qrcode.scanning;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.king.mlkit.vision.camera.CameraScan;
import com.king.mlkit.vision.camera.PreviewView;
import com.king.mlkit.vision.camera.analyze.Analyzer;

import java.util.List;

public abstract class WeChatCameraScanActivity extends AppCompatActivity
        implements CameraScan.OnScanResultCallback<List<String>> {
    protected PreviewView previewView;
    private CameraScan<List<String>> cameraScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initUI();
    }

    public abstract int getLayoutId();

    public abstract int getPreviewViewId();

    public abstract Analyzer<List<String>> createAnalyzer();

    public void initUI() {
        previewView = findViewById(getPreviewViewId());
        initCameraScan();
        startCamera();
    }

    public void initCameraScan() {
        cameraScan = new CameraScan<List<String>>(previewView)
                .setAnalyzer(createAnalyzer())
                .setOnScanResultCallback(this);
    }

    public void startCamera() {
        cameraScan.startCamera();
    }

    public CameraScan<List<String>> getCameraScan() {
        return cameraScan;
    }

    @Override
    protected void onDestroy() {
        cameraScan.release();
        super.onDestroy();
    }
}
