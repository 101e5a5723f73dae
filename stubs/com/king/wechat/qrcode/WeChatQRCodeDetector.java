/*
 * Stand-in for the WeChatQRCode detector (com.king.wechat.qrcode), which no registry here serves: it decodes
 * every QR code in a picture with zxing, and gives for each code a Mat of its four corners (x in column 0,
 * y in column 1).
 */
package com.king.wechat.qrcode;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WeChatQRCodeDetector {
    private WeChatQRCodeDetector() {
    }

    /**
     * zxing needs no detection models, so there is nothing to load.
     */
    public static void init(Context context) {
    }

    public static List<String> detectAndDecode(Bitmap bitmap) {
        return detectAndDecode(bitmap, null);
    }

    /**
     * The texts of the codes found, none for a picture without one; their corners go to points when it is not null.
     */
    public static List<String> detectAndDecode(Bitmap bitmap, List<Mat> points) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        List<String> texts = new ArrayList<>();
        try {
            for (Result result : new QRCodeMultiReader().decodeMultiple(image,
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE))) {
                texts.add(result.getText());
                if (points != null) {
                    points.add(corners(result.getResultPoints()));
                }
            }
        } catch (NotFoundException e) {
            // no code in the picture
        }
        return texts;
    }

    /**
     * zxing gives the finder patterns bottom left, top left and top right; the bottom right corner completes them.
     */
    private static Mat corners(ResultPoint[] finders) {
        ResultPoint bottomLeft = finders[0];
        ResultPoint topLeft = finders[1];
        ResultPoint topRight = finders[2];
        float[][] corners = {
                {topLeft.getX(), topLeft.getY()},
                {topRight.getX(), topRight.getY()},
                {topRight.getX() + bottomLeft.getX() - topLeft.getX(), topRight.getY() + bottomLeft.getY() - topLeft.getY()},
                {bottomLeft.getX(), bottomLeft.getY()}};
        Mat mat = new Mat(4, 2);
        for (int row = 0; row < 4; row++) {
            mat.put(row, 0, corners[row][0], corners[row][1]);
        }
        return mat;
    }
}
