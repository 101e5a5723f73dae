/*
 * Stand-in for the scanning library's Analyzer (com.king.mlkit.vision.camera.analyze), which no registry here
 * serves: looks at one camera frame and gives a result, or null when it found nothing.
 */
package com.king.mlkit.vision.camera.analyze;

import android.graphics.Bitmap;

import com.king.mlkit.vision.camera.AnalyzeResult;

public interface Analyzer<T> {
    AnalyzeResult<T> analyze(Bitmap frame);
}
