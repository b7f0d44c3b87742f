// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase: a
// vertical LinearLayout around a list view made from the same XML attributes. Dragging down while the
// list is at its top (or up while at its end) by more than the threshold and letting go starts a
// refresh, as the mode allows: a label shows and the listener is called (OnRefreshListener.onRefresh,
// or OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh) until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Unlike the library, the header and footer are plain text labels with no animated loading layout.
 * Mode has no DISABLED value, and there is no setRefreshing() to start a refresh from code.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

		boolean fromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean fromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private final T mRefreshableView;
	private final TextView mStartLabel, mEndLabel;
	private final int mSlop;
	private final float mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mScrollingWhileRefreshing = true;
	private Mode mRefreshing, mPulling;
	private boolean mAtStart, mAtEnd;
	private float mDownY;
	private CharSequence mLastUpdated;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = 60 * getResources().getDisplayMetrics().density;
		mStartLabel = label(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view must not share the outer id (or visibility) taken from the same attributes.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mEndLabel = label(context);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private TextView label(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, mSlop, 0, mSlop);
		label.setVisibility(View.GONE);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return label;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshing = enabled;
	}

	/**
	 * The proxy offers only setLastUpdatedLabel, where the library's ILoadingLayout also sets the
	 * pull, refreshing and release labels and the loading images.
	 */
	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdated = label;
				showLabels();
			}
		};
	}

	public void onRefreshComplete() {
		mRefreshing = null;
		showLabels();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPulling = null;
				mAtStart = mRefreshing == null && mMode.fromStart() && isAtStart();
				mAtEnd = mRefreshing == null && mMode.fromEnd() && isAtEnd();
				break;
			case MotionEvent.ACTION_MOVE:
				// The direction is decided once, when the finger first passes the touch slop.
				if (mPulling == null && Math.abs(dy) > mSlop) {
					mPulling = dy > 0 && mAtStart ? Mode.PULL_FROM_START : dy < 0 && mAtEnd ? Mode.PULL_FROM_END : null;
					mAtStart = mAtEnd = false;
					showLabels();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mPulling != null && (mPulling == Mode.PULL_FROM_START ? dy : -dy) > mThreshold) {
					refresh(mPulling);
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				mPulling = null;
				showLabels();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPulling != null || mRefreshing != null && !mScrollingWhileRefreshing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	private void refresh(Mode from) {
		mRefreshing = from;
		showLabels();
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null && from == Mode.PULL_FROM_START) {
			mListener2.onPullDownToRefresh(this);
		} else if (mListener2 != null) {
			mListener2.onPullUpToRefresh(this);
		}
	}

	private void showLabels() {
		Mode shown = mRefreshing != null ? mRefreshing : mPulling;
		String text = shown == Mode.PULL_FROM_START ? (mRefreshing != null ? "正在刷新…" : "下拉刷新")
				: (mRefreshing != null ? "正在加载…" : "上拉加载更多");
		TextView label = shown == Mode.PULL_FROM_START ? mStartLabel : mEndLabel;
		label.setText(mLastUpdated == null ? text : text + "\n最后更新：" + mLastUpdated);
		mStartLabel.setVisibility(shown == Mode.PULL_FROM_START ? View.VISIBLE : View.GONE);
		mEndLabel.setVisibility(shown == Mode.PULL_FROM_END ? View.VISIBLE : View.GONE);
	}

	private boolean isAtStart() {
		T v = mRefreshableView;
		return v.getChildCount() == 0
				|| v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
	}

	private boolean isAtEnd() {
		T v = mRefreshableView;
		return v.getChildCount() == 0 || v.getLastVisiblePosition() == v.getCount() - 1
				&& v.getChildAt(v.getChildCount() - 1).getBottom() <= v.getHeight() - v.getPaddingBottom();
	}
}
