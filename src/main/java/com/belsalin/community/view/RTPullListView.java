/*
 * ListView with a pull-to-refresh header added as its first, non-selectable row. While the list is
 * at the top, finger movement pushes the header down by half the travel. Past the header's height
 * the state becomes release, and lifting then starts a refresh and calls the listener. The caller
 * must call onRefreshComplete when loading ends, since the header stays shown and further pulls
 * are ignored until then.
 */
package com.belsalin.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.life.R;

/**
 * 下拉刷新列表: 第一行是刷新提示头, 所以适配器位置 = 列表位置 - 1
 */
public class RTPullListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Header states; only RELEASE at finger-up triggers a refresh, and REFRESHING blocks new
	 * pulls.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private TextView header;
	private int headerHeight;
	private int state = STATE_DONE;
	/**
	 * -1 means no pull is being tracked.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		// 50 dp converted to pixels.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header.setHeight(headerHeight);
		header.setText(R.string.community_pull_to_refresh);
		addHeaderView(header, null, false);
		// Top padding of minus the height hides the header above the list.
		setHeaderTop(-headerHeight);
	}

	private void setHeaderTop(int top) {
		header.setPadding(0, top, 0, 0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only if the list is already scrolled to the top.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A scroll that reaches the top mid-gesture starts tracking from that point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != STATE_REFRESHING) {
				// Halved for resistance: with a 50 px header, a 120 px drag gives offset 60, so
				// the state becomes release.
				int offset = (int) ((ev.getY() - startY) / 2);
				if (offset > 0) {
					setHeaderTop(offset - headerHeight);
					state = offset >= headerHeight ? STATE_RELEASE : STATE_PULL;
					header.setText(state == STATE_RELEASE ? R.string.community_release_to_refresh
							: R.string.community_pull_to_refresh);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == STATE_RELEASE) {
				clickToRefresh();
			} else if (state == STATE_PULL) {
				state = STATE_DONE;
				setHeaderTop(-headerHeight);
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	/** 显示刷新头并通知刷新 */
	public void clickToRefresh() {
		state = STATE_REFRESHING;
		setHeaderTop(0);
		header.setText(R.string.community_refreshing);
		// Scrolls to the header row so the refreshing text is visible.
		setSelection(0);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		state = STATE_DONE;
		header.setText(R.string.community_pull_to_refresh);
		setHeaderTop(-headerHeight);
	}
}
