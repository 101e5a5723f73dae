/*
 * Abstract camera activity that scans QR codes live or decodes them from a picture, with
 * subclasses supplying the layout, preview view, views, permission check and result handling. In
 * live scanning the analyzer yields decoded strings, and the first result stops further analysis
 * and goes to onScanResult with null points. For a picture, parserQrCodeFromImage loads and
 * decodes it on one background thread, then hands the result back to the main thread through
 * ImgQrCoderParserListener.
 */
package com.dorviro.qrcoder;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.config.ResolutionCameraConfig;
import com.king.wechat.qrcode.WeChatQRCodeDetector;
import com.king.wechat.qrcode.scanning.WeChatCameraScanActivity;
import com.king.wechat.qrcode.scanning.analyze.WeChatScanningAnalyzer;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseScanActivity extends WeChatCameraScanActivity {

    /**
     * onParsing runs on the calling thread before the decode is queued, and onResult runs later on
     * the main thread. The result list is null when the image could not be loaded, and points are
     * always null here.
     */
    protected interface ImgQrCoderParserListener {
        void onParsing();
        void onResult(List<String> result, List<android.graphics.Point> points);
    }

    protected AppCompatActivity self;
    /**
     * With a single worker, image decodes run one at a time in request order, so a second request
     * waits for the first.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so listener results reach the UI thread.
     */
    private final Handler handlerQrParser = new Handler(Looper.getMainLooper());

    protected abstract int layoutId();
    protected abstract int previewViewId();
    protected abstract int resultTargetViewWidth();
    protected abstract int resultTargetViewHeight();
    protected abstract ImageView ivResult();
    protected abstract boolean hasCameraPermission();

    protected abstract void initViews();
    protected abstract void onScanResult(List<String> result, List<Point> resultPoints);
    @Override
    public int getLayoutId() {
        return layoutId();
    }

    @Override
    public int getPreviewViewId() {
        return previewViewId();
    }

    @Override
    public Analyzer<List<String>> createAnalyzer() {
        return new WeChatScanningAnalyzer(true);
    }

    @Override
    public void initUI() {
        super.initUI();
        // Set after super.initUI and before initViews, so subclass view setup can already use
        // self.
        this.self = this;
        initViews();
    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();
        // Turns on the beep for each detected code and applies a resolution-based camera config
        // before the camera starts.
        getCameraScan().setPlayBeep(true).setCameraConfig(new ResolutionCameraConfig(this));
    }

    @Override
    public void startCamera() {
        // When permission is missing nothing happens and the camera stays off until startCamera is
        // called again with the check passing.
        if (hasCameraPermission()) {
            super.startCamera();
        }
    }

    /**
     * 扫码结果回调，停止继续分析并转交结果
     */
    @Override
    public void onScanResultCallback(AnalyzeResult<List<String>> result) {
        getCameraScan().setAnalyzeImage(false);
        onScanResult(result.getResult(), null);
    }

    @Override
    protected void onDestroy() {
        // The worker thread ends once a decode already queued has run.
        threadPool.shutdown();
        super.onDestroy();
    }

    protected void turnOnLight() {
        getCameraScan().enableTorch(true);
    }

    protected void turnOffLight() {
        getCameraScan().enableTorch(false);
    }

    protected boolean isLightOn() {
        return getCameraScan().isTorchEnabled();
    }

    protected boolean isLightSupported() {
        return getCameraScan().hasFlashUnit();
    }

    protected final void parserQrCodeFromImage(
            Uri uri,
            ImgQrCoderParserListener listener
    ) {

        if (listener != null) {
            listener.onParsing();
        }
        threadPool.execute(() -> {
            List<String> result = null;
            try {
                // An IOException here leaves result null, so the listener gets null rather than an
                // empty list.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                result = WeChatQRCodeDetector.detectAndDecode(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The lambda needs an effectively final copy, since result is reassigned inside the
            // try block.
            final List<String> finalResult = result;
            handlerQrParser.post(() -> {
                if (listener != null) {
                    listener.onResult(finalResult, null);
                }
            });
        });



    }
}
