/*
 * Spinner view that draws a gray 270-degree arc and turns it 10 degrees per frame while started.
 * start shows the view and triggers a draw, and each onDraw schedules the next one about 16 ms
 * later until stop clears the flag.
 */
package com.norbelia.sina.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int angle;
    private boolean started;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp in pixels, for example 9 px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public void start() {
        started = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        started = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!started) {
            return;
        }
        // Insetting the oval by the stroke width keeps the round-capped stroke inside the view's
        // bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        // The angle wraps at 360, so 350 becomes 0 and the start angle stays between 0 and 350 in
        // steps of 10.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
