/*
 * Draws the 26 letters in equal-height cells down the view and maps each touch's y position to one
 * of those cells. Every touch event (down, move and up) is consumed, and when a listener is set
 * each one is reported, either with its letter or as out of range. This lets the listener follow
 * the finger and decide for itself what to do when it lifts.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brarovia.love99.Utils.ImageUtils;

/**
 * Vertical A-Z index. Touching a letter reports it with the touch event; a touch that leaves the
 * bar reports onTouchOutOfScreen.
 */
public class SlideBar extends View {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner mListener;

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String letter);

        void onTouchOutOfScreen();
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ImageUtils.dip2px(context, 12));
        mPaint.setColor(0xFF666666);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the height, with its baseline a quarter cell above
        // the slice's bottom. For a height of 520 the cell is 20, so A's baseline is at 15 and B's
        // at 35.
        float cell = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++)
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell / 4, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a height of 520, y = 50 gives 50 / 520 × 26 = 2.5, which floors to 2, "C". A finger
        // dragged above the bar gives a negative index, and one at or below the bottom gives 26 or
        // more.
        int i = (int) Math.floor(event.getY() / getHeight() * LETTERS.length());
        if (mListener == null)
            return true;
        if (i < 0 || i >= LETTERS.length())
            mListener.onTouchOutOfScreen();
        else
            mListener.onTouchLetterChange(event, LETTERS.substring(i, i + 1));
        // Returning true even without a listener keeps the whole gesture coming to this view.
        return true;
    }
}
