/*
 * Stand-in for the WeChatQRCode scanning analyzer (com.king.wechat.qrcode.scanning.analyze), which no registry
 * here serves: decodes a frame with WeChatQRCodeDetector, keeping each code's corners when asked to.
 */
package com.king.wechat.qrcode.scanning.analyze;

import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.AnalyzeResult;
import com.king.mlkit.vision.camera.analyze.Analyzer;
import com.king.wechat.qrcode.WeChatQRCodeDetector;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.List;

public class WeChatScanningAnalyzer implements Analyzer<List<String>> {
    private final boolean isOutputVertices;

    public WeChatScanningAnalyzer(boolean isOutputVertices) {
        this.isOutputVertices = isOutputVertices;
    }

    @Override
    public AnalyzeResult<List<String>> analyze(Bitmap frame) {
        List<Mat> points = isOutputVertices ? new ArrayList<>() : null;
        List<String> result = WeChatQRCodeDetector.detectAndDecode(frame, points);
        return result.isEmpty() ? null : new QRCodeAnalyzeResult<>(frame, result, points);
    }

    public static class QRCodeAnalyzeResult<T> extends AnalyzeResult<T> {
        private final List<Mat> points;

        public QRCodeAnalyzeResult(Bitmap bitmap, T result, List<Mat> points) {
            super(bitmap, result);
            this.points = points;
        }

        public List<Mat> getPoints() {
            return points;
        }
    }
}
