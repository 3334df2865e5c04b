// Stand-in for the repackaged PullToRefresh library: a LinearLayout holding a refreshable view and a status line.
package com.threelib.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_UP_TO_REFRESH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The status line's texts, as getLoadingLayoutProxy() hands them out. */
	public class LoadingLayoutProxy {
		/**
		 * The label is kept, but only the refreshing text is ever visible, because the line is
		 * gone when not refreshing; the library shows this label under the pull text in its
		 * header.
		 */
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			showStatus();
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
			showStatus();
		}
	}

	private final T refreshableView;
	private final FrameLayout frame;
	private final TextView status;
	private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
	private Mode mode = Mode.PULL_FROM_START;
	private boolean enabled = true, refreshing, ready;
	private CharSequence lastUpdated, refreshingLabel = "...";
	private OnRefreshListener<T> refreshListener;
	private OnLastItemVisibleListener lastItemListener;
	private AbsListView.OnScrollListener scrollListener;
	private float downY;
	private boolean lastSeen; // the last item is in view: a scroll that stops there asks for more

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		status = new TextView(context);
		status.setVisibility(GONE);
		frame = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		frame.addView(refreshableView, new FrameLayout.LayoutParams(-1, -1));
		super.addView(status, -1, new LayoutParams(-1, -2));
		super.addView(frame, -1, new LayoutParams(-1, -1));
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int state) {
					if (state == SCROLL_STATE_IDLE && lastSeen && lastItemListener != null)
						lastItemListener.onLastItemVisible();
					if (scrollListener != null) scrollListener.onScrollStateChanged(view, state);
				}

				public void onScroll(AbsListView view, int first, int visible, int total) {
					lastSeen = total > 0 && first + visible >= total;
					if (scrollListener != null) scrollListener.onScroll(view, first, visible, total);
				}
			});
		}
		ready = true;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children written inside this view in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// The library throws when the refreshable view is no ViewGroup; here such a view, or an
		// AdapterView, puts the child into this layout instead, and the index is dropped.
		if (ready && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView))
			((ViewGroup) refreshableView).addView(child, params);
		else
			super.addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		removeViewInLayout(status);
		super.addView(status, mode == Mode.PULL_UP_TO_REFRESH ? -1 : 0, new LayoutParams(-1, -2));
	}

	public void setPullToRefreshEnabled(boolean enable) {
		enabled = enable;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return proxy;
	}

	/**
	 * Both flags are ignored and the one status line answers, unlike the library, which gives a
	 * proxy over the chosen header and footer layouts.
	 */
	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return proxy;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing() {
		setRefreshing(true);
	}

	/** Shows the refreshing line and calls the refresh listener (after the current message when doScroll). */
	public void setRefreshing(boolean doScroll) {
		if (refreshing) return;
		refreshing = true;
		showStatus();
		if (doScroll) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callRefreshListener();
				}
			});
		} else {
			callRefreshListener();
		}
	}

	private void callRefreshListener() {
		if (refreshListener != null) refreshListener.onRefresh(this);
	}

	public void onRefreshComplete() {
		refreshing = false;
		showStatus();
	}

	private void showStatus() {
		status.setText(refreshing ? refreshingLabel : lastUpdated);
		status.setVisibility(refreshing ? VISIBLE : GONE);
	}

	// list pass-throughs
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((AdapterView<?>) refreshableView).setOnItemClickListener(listener);
	}

	/** Puts the empty view over the list, as the list's empty view. */
	public void setEmptyView(View emptyView) {
		if (emptyView != null && emptyView.getParent() != frame) {
			if (emptyView.getParent() instanceof ViewGroup) ((ViewGroup) emptyView.getParent()).removeView(emptyView);
			frame.addView(emptyView, new FrameLayout.LayoutParams(-1, -1));
		}
		((AdapterView<?>) refreshableView).setEmptyView(emptyView);
	}

	// pull gesture: a drag from the edge named by the mode, longer than a tenth of the height, refreshes
	private boolean readyForPull() {
		if (!enabled || refreshing) return false;
		boolean fromEnd = mode == Mode.PULL_UP_TO_REFRESH;
		if (refreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) refreshableView;
			int n = list.getChildCount();
			if (n == 0) return true;
			if (fromEnd) return list.getLastVisiblePosition() >= list.getCount() - 1
					&& list.getChildAt(n - 1).getBottom() <= list.getHeight();
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
		}
		return refreshableView.canScrollVertically(fromEnd ? 1 : -1) == false;
	}

	private float pulled(MotionEvent ev) {
		float dy = ev.getY() - downY;
		return mode == Mode.PULL_UP_TO_REFRESH ? -dy : dy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) downY = ev.getY();
		return ev.getAction() == MotionEvent.ACTION_MOVE && readyForPull()
				&& pulled(ev) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Nothing follows the finger during the drag, unlike the library's sliding header; only
		// the distance at release decides whether to refresh.
		if (ev.getAction() == MotionEvent.ACTION_UP && readyForPull() && pulled(ev) > getHeight() / 10f) {
			setRefreshing(false);
		}
		return ev.getAction() != MotionEvent.ACTION_DOWN || readyForPull();
	}
}
