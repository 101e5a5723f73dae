/*
 * Base for QR-scanning screens built on WeChatCameraScanActivity. The framework's layout, preview
 * and UI hooks map to abstract methods, and the camera starts only when the subclass reports
 * camera permission. A live scan stops further analysis and passes the decoded strings to
 * onScanResult, with the scaled centre of each code when more than one is found. A picked image is
 * decoded on a single background thread, and a listener gets the result on the main thread.
 */
package com.mivitra.charge.activities;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.mlkit.vision.camera.config.ResolutionCameraConfig;
import com.king.wechat.qrcode.WeChatQRCodeDetector;
import com.king.wechat.qrcode.scanning.WeChatCameraScanActivity;
import com.king.wechat.qrcode.scanning.analyze.WeChatScanningAnalyzer;
import com.dorviro.qrcoder.PointUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.core.Mat;

@SuppressWarnings("ALL")
public abstract class BaseScanActivity extends WeChatCameraScanActivity {

    /**
     * Set in initUI to this activity.
     */
    protected AppCompatActivity self;

    /**
     * One worker thread, so image decodes run one at a time in the order they are requested.
     */
    private final ExecutorService threadPool = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so listener results arrive on the UI thread.
     */
    private final Handler handlerQrParser = new Handler(Looper.getMainLooper());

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

        self = this;
        initViews();
    }

    @Override
    public void initCameraScan() {
        super.initCameraScan();
        // Turns on the beep on success and applies the resolution-based camera config.
        getCameraScan().setPlayBeep(true).setCameraConfig(new ResolutionCameraConfig(this));
    }

    @Override
    public void startCamera() {
        // Without permission the camera is not started, and nothing in this class tries again.
        if (hasCameraPermission()) {
            super.startCamera();
        }
    }

    @Override
    public void onScanResultCallback(@NonNull AnalyzeResult<List<String>> result) {
        // Analysis stops before the result is handled, and nothing in this class turns it back on,
        // so later frames are not analysed.
        getCameraScan().setAnalyzeImage(false);

        List<String> results = result.getResult();
        // 成功分析到结果后，比如弹出提示框等操作，弹出之前请先停止分析图像
        if (result instanceof WeChatScanningAnalyzer.QRCodeAnalyzeResult) {
            // AnalyzeResult都有一个原始分析的图像的bitmap(比如检测二维码，即指定范围Bitmap，到时候可以将该Bitmap绘制到View中)
            // 多个二维码时，计算每个二维码4个定位点的中心点
            if (results != null && results.size() > 1) {
                // With several codes, the current preview frame is shown as a still image in the
                // subclass's result view, if it has one.
                if (ivResult() != null)
                    ivResult().setImageBitmap(previewView.getBitmap());

                List<Point> resultPoints = new ArrayList<>();
                List<Mat> points = ((WeChatScanningAnalyzer.QRCodeAnalyzeResult) result).getPoints();
                if (points != null && !points.isEmpty()) {
                    for (Mat mat : points) {
                        // Each Mat holds four corner rows, with x in column 0 and y in column 1.
                        // The centre is their integer mean: corners (10,20), (50,20), (50,60),
                        // (10,60) give (30,40), which is then mapped from the result bitmap size
                        // to the target view size.
                        Point p1 = new Point((int) mat.get(0, 0)[0], (int) mat.get(0, 1)[0]);
                        Point p2 = new Point((int) mat.get(1, 0)[0], (int) mat.get(1, 1)[0]);
                        Point p3 = new Point((int) mat.get(2, 0)[0], (int) mat.get(2, 1)[0]);
                        Point p4 = new Point((int) mat.get(3, 0)[0], (int) mat.get(3, 1)[0]);

                        int centerX = (p1.x + p2.x + p3.x + p4.x) / 4;
                        int centerY = (p1.y + p2.y + p3.y + p4.y) / 4;
                        // 将图像坐标缩放到目标视图坐标
                        resultPoints.add(PointUtils.transform(
                                centerX,
                                centerY,
                                result.getBitmap().getWidth(),
                                result.getBitmap().getHeight(),
                                resultTargetViewWidth(),
                                resultTargetViewHeight()
                        ));
                    }
                }
                // The points list is empty when the analyzer returns no corners. A single code
                // gets null points, and zero results or another result type give no callback.
                onScanResult(result.getResult(), resultPoints);
            } else if (results != null && results.size() == 1) {
                onScanResult(result.getResult(), null);
            }
        }
    }

    protected abstract boolean hasCameraPermission();

    protected abstract int layoutId();

    protected abstract int previewViewId();

    protected abstract ImageView ivResult();

    protected abstract int resultTargetViewWidth();

    protected abstract int resultTargetViewHeight();

    protected abstract void initViews();

    protected abstract void onScanResult(List<String> results, List<Point> points);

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

    /**
     * Reports whether the camera has a flash unit.
     */
    protected boolean isLightSupported() {
        return getCameraScan().hasFlashUnit();
    }

    /**
     * onParsing runs at once on the calling thread, and the decode is then queued on the worker.
     * An IOException leaves the result list null. The points passed to onResult are always null.
     */
    protected final void parserQrCodeFromImage(Uri imgUri, ImgQrCoderParserListener listener) {

        final List<Point> resultPoints = null;
        if (listener != null)
            listener.onParsing();

        // 解析二维码图片比较耗时，放在后台线程执行，结果回到主线程
        threadPool.execute(() -> {
            List<String> dataList = null;
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
                dataList = WeChatQRCodeDetector.detectAndDecode(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            final List<String> finalDataList = dataList;
            // Hands the decoded list back to the main thread; the listener is checked again here.
            handlerQrParser.post(() -> {
                if (listener != null)
                    listener.onResult(finalDataList, resultPoints);
            });
        });
    }

    /**
     * The callback contract: onParsing once before the decode, then onResult once, on the main
     * thread.
     */
    protected interface ImgQrCoderParserListener {

        void onParsing();

        void onResult(List<String> results, List<Point> points);
    }

}
