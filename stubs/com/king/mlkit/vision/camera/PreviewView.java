/*
 * Stand-in for the camera preview of the scanning library (com.king.mlkit.vision.camera), which no registry
 * here serves; a camera is a device. It shows the last frame that came in through CameraScan.
 */
package com.king.mlkit.vision.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PreviewView extends View {
    private Bitmap frame;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFrame(Bitmap frame) {
        this.frame = frame;
        postInvalidate();
    }

    /**
     * The last frame the camera gave, or null before the first.
     */
    public Bitmap getBitmap() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
