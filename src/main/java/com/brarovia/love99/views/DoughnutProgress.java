/*
 * An indeterminate spinner: each draw paints a white 270° arc, turns its start angle and schedules
 * the next frame.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brarovia.love99.Utils.ImageUtils;

/**
 * Indeterminate progress: a ring arc that turns while the view is shown.
 */
public class DoughnutProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mAngle;

    public DoughnutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ImageUtils.dip2px(context, 4));
        mPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so the oval is inset by half the stroke to keep
        // the ring inside the view.
        float half = mPaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, mAngle, 270, false, mPaint);
        // Advancing 6° per frame takes 60 frames per full turn. At 16 ms per frame that is about
        // 0.96 s.
        mAngle = (mAngle + 6) % 360;
        // Each draw schedules the next one, so the animation keeps going as long as the view keeps
        // being drawn.
        postInvalidateDelayed(16);
    }
}
