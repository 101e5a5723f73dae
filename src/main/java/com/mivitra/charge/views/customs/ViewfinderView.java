/*
 * Custom view drawn entirely in onDraw from its current size, so the square stays centred at any
 * layout size. The paints are built once in the constructor and reused on every draw.
 */
package com.mivitra.charge.views.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivitra.charge.R;

/**
 * Drawn over the camera preview: dims everything but a centred square, and frames that square, where the
 * code is to be held.
 */
public class ViewfinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(context.getResources().getColor(R.color.scan_mask));
        framePaint.setColor(context.getResources().getColor(R.color.scan_frame));
        framePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 4 dp converted to pixels, so the frame looks equally thick at any
        // screen density.
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The square's side is two thirds of the shorter side. On a 1080 x 1920 view it is 720,
        // with left 180 and top 600.
        int size = Math.min(width, height) * 2 / 3;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        // Four mask bands (top, left, right and bottom) cover everything except the square, so the
        // square itself stays undimmed.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top, left, top + size, maskPaint);
        canvas.drawRect(left + size, top, width, top + size, maskPaint);
        canvas.drawRect(0, top + size, width, height, maskPaint);
        canvas.drawRect(left, top, left + size, top + size, framePaint);
    }
}
