/*
 * Maps a point on a source image to the matching point in a view of another size, following
 * ImageView CENTER_INSIDE or CENTER_CROP scaling. Every overload ends in the int version, and
 * those without the flag default to crop. Each call logs both sizes.
 */
package com.dorviro.qrcoder;

import android.graphics.Point;

import com.king.mlkit.vision.camera.util.LogUtils;

import java.util.Locale;

public final class PointUtils {

    private PointUtils() {
        throw new AssertionError();
    }

    public static Point transform(Point sourcePoint, int originalWidth,
                                  int originalHeight, int targetWidth, int targetHeight) {
        return transform(sourcePoint, originalWidth, originalHeight, targetWidth, targetHeight, false);
    }

    public static Point transform(Point sourcePoint, int originalWidth,
                                  int originalHeight, int targetWidth, int targetHeight, boolean centerInside) {
        return transform(sourcePoint.x, sourcePoint.y, originalWidth, originalHeight, targetWidth, targetHeight, centerInside);
    }

    public static Point transform(int sourceX, int sourceY, int originalWidth,
                                  int originalHeight, int targetWidth, int targetHeight) {
        return transform(sourceX, sourceY, originalWidth, originalHeight, targetWidth, targetHeight, false);
    }

    /**
     * 把原图上的某一点(sourceX, sourceY)转换成view上的对应点
     * <p>
     * 原图尺寸为(originalWidth/Height)，view尺寸为(targetWidth/Height)
     *
     * @param centerInside centerInside是true, centerCrop是false
     */
    public static Point transform(int sourceX, int sourceY, int originalWidth,
                                  int originalHeight, int targetWidth, int targetHeight, boolean centerInside) {
        LogUtils.d(String.format(Locale.getDefault(), "transform: %d,%d | %d,%d", originalWidth, originalHeight, targetWidth, targetHeight));

        // Float division, so a zero original size gives Infinity or NaN instead of throwing.
        float widthScale = targetWidth * 1.f / originalWidth;
        float heightScale = targetHeight * 1.f / originalHeight;

        // 返回转换后result to view
        Point point = new Point();
        //将view和bitmap中心点重合
        if (centerInside) {
            // ImageView.ScaleType#CENTER_INSIDE
            float minScale = Math.min(widthScale, heightScale);
            // Example, image 1000x500 in a 500x500 view: minScale is 0.5, dx is 0 and dy is
            // (500-250)/2 = 125, so (200,100) maps to (100,175).
            float dx = Math.abs(originalWidth * minScale - targetWidth) / 2;
            float dy = Math.abs(originalHeight * minScale - targetHeight) / 2;
            point.x = (int) (sourceX * minScale + dx);
            point.y = (int) (sourceY * minScale + dy);
        } else {
            // ImageView.ScaleType#CENTER_CROP
            float maxScale = Math.max(widthScale, heightScale);
            // Same sizes with cropping: maxScale is 1, dx is (1000-500)/2 = 250 and dy is 0, so
            // (200,100) maps to (-50,100). Points cut off by the crop come out negative or past
            // the view size, and the int cast truncates toward zero.
            float dx = Math.abs(originalWidth * maxScale - targetWidth) / 2;
            float dy = Math.abs(originalHeight * maxScale - targetHeight) / 2;
            point.x = (int) (sourceX * maxScale - dx);
            point.y = (int) (sourceY * maxScale - dy);
        }
        return point;
    }
}
