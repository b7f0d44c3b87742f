/*
 * ViewDragHelper moves the front child horizontally between 0 and minus the back view's width. The
 * callbacks clamp it to that range, and dispatchState turns each new left edge into CLOSED, OPEN
 * or DRAGGING and reports the changes. On release, open() or close(true) starts a settle that
 * computeScroll drives frame by frame, and each step comes back through onViewPositionChanged.
 * mState is the only record of whether the row is open, and onLayout uses it to keep an open row
 * open across relayouts.
 */
package com.brarovia.love99.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.brarovia.love99.R;

/**
 * A list row that swipes left to reveal what lies behind it. Of its two children, the one holding
 * item_delete is the back view, kept at the right edge; the other is the front content that slides
 * over it. State changes reach the listener only from the drag/settle callbacks or a later post,
 * never from inside close(), so a listener may loop over rows calling close().
 */
public class SwipeLayout extends FrameLayout {
    /**
     * DRAGGING covers every position strictly between fully closed and fully open, whether a
     * finger or a settle put it there.
     */
    private static final int CLOSED = 0, OPEN = 1, DRAGGING = 2;
    private final ViewDragHelper mHelper;
    private OnDragStateChangeListener mListener;
    private View mBack;
    private View mFront;
    /**
     * The state last reported. dispatchState compares the new state with it to find transitions.
     */
    private int mState = CLOSED;

    public interface OnDragStateChangeListener {
        void onStartOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onDragging();

        void onClose(SwipeLayout layout);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the front can be grabbed; the back view never moves.
                return child == mFront;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the front between fully open and closed. With a 160px back, a left of -200
                // becomes -160 and a left of 30 becomes 0.
                return Math.max(-range(), Math.min(0, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchState(left);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens and any rightward fling closes. With no horizontal
                // speed the row opens past halfway: with a 160px back, a left of -90 opens (below
                // -80) and -70 closes.
                if (xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -range() / 2))
                    open();
                else
                    close(true);
            }
        });
    }

    public void setOnDragStateChangeListener(OnDragStateChangeListener listener) {
        mListener = listener;
    }

    // Slides the front back; onClose follows when it is back in place.
    public void close(boolean smooth) {
        if (smooth) {
            // smoothSlideViewTo returns false when the front is already at 0, so nothing is
            // invalidated and no callback fires.
            if (mHelper.smoothSlideViewTo(mFront, 0, 0))
                ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // Jumps straight to 0, for example shifting by +160 from a left of -160.
            mFront.offsetLeftAndRight(-mFront.getLeft());
            // The offset bypasses the drag helper, so onViewPositionChanged does not fire. This
            // posted call is what sets mState to CLOSED and reports onClose.
            post(new Runnable() {
                @Override
                public void run() {
                    dispatchState(0);
                }
            });
        }
    }

    private void open() {
        if (mHelper.smoothSlideViewTo(mFront, -range(), 0))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    private void dispatchState(int left) {
        // With a 160px range, a left of 0 is CLOSED, -160 is OPEN and -40 is DRAGGING. When the
        // back width is 0, a left of 0 matches CLOSED first.
        int state = left == 0 ? CLOSED : left == -range() ? OPEN : DRAGGING;
        if (mListener != null) {
            // Fires on every position report, including the one that ends a move, and before the
            // transition callbacks.
            mListener.onDragging();
            // Start callbacks come before end callbacks, so a jump straight from closed to open
            // reports onStartOpen and then onOpen.
            if (mState == CLOSED && state != CLOSED)
                mListener.onStartOpen(this);
            if (mState == OPEN && state != OPEN)
                mListener.onStartClose(this);
            if (state == CLOSED && mState != CLOSED)
                mListener.onClose(this);
            if (state == OPEN && mState != OPEN)
                mListener.onOpen(this);
        }
        // Updated only after the callbacks, so each check above compares with the state before
        // this move.
        mState = state;
    }

    private int range() {
        // Read fresh each time from the back view's laid-out width, which is 0 before the first
        // layout.
        return mBack.getWidth();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects exactly two children. Child 0 is the back if it holds item_delete; otherwise
        // child 1 is taken as the back without checking it.
        mBack = getChildAt(0).findViewById(R.id.item_delete) != null ? getChildAt(0) : getChildAt(1);
        mFront = mBack == getChildAt(0) ? getChildAt(1) : getChildAt(0);
        // Puts the front last, so it draws above the back and is the first child a touch is
        // offered to.
        bringChildToFront(mFront);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Overrides FrameLayout's placement and pins the back view to the right edge at the top.
        mBack.layout(getWidth() - mBack.getWidth(), 0, getWidth(), mBack.getHeight());
        // super.onLayout puts the front back at its layout position. Without reapplying the
        // offset, an open row would look closed after a relayout while mState still says OPEN.
        if (mState == OPEN)
            mFront.offsetLeftAndRight(-range());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mHelper.processTouchEvent(event);
        // Once a drag is under way, the parent, such as a list, stops intercepting so its vertical
        // scrolling cannot take over the swipe.
        if (mHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING)
            getParent().requestDisallowInterceptTouchEvent(true);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle one step; each step reaches dispatchState. Invalidation stops when
        // the front comes to rest.
        if (mHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
