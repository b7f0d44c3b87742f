/*
 * Forwards each click on the span to the listener given at construction, and draws the linked text
 * without an underline.
 */
package com.brarovia.love99.Utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span that hands the click to a View.OnClickListener.
 */
public class Clickable extends ClickableSpan {
    private final View.OnClickListener mListener;

    public Clickable(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mListener.onClick(v);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The parent call applies the link colour and turns the underline on, so the underline
        // must be switched off after it; the colour stays.
        ds.setUnderlineText(false);
    }
}
