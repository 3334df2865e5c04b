/*
 * Pull-to-refresh container holding a header view and one content view, both shifted down by the
 * shared mOffset. Touch handling goes through onInterceptTouchEvent, then onTouchEvent, then
 * onRelease. Release either starts a refresh at header height or springs back to 0.
 * refreshComplete springs back and notifies the UI handlers. Set the header and the PtrHandler
 * before any pull, because checkStartPull refuses to start without a handler.
 */
package com.renvelor.brc.widget.mainptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器：头部在内容上方，内容滚到顶部后向下拉动，松手时超过头部高度就开始刷新
 * (PtrHandler.onRefreshBegin)，refreshComplete() 结束刷新并收回头部。
 */
public class PtrFrameLayout extends FrameLayout {

	/**
	 * Finger travel is divided by this, so a 17px drag moves the content 10px.
	 */
	private static final float RESISTANCE = 1.7f;

	private View mHeaderView;
	private PtrHandler mPtrHandler;
	private List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
	/**
	 * Current downward shift in pixels. It is never below 0 and is reapplied after each layout.
	 */
	private int mOffset;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownX, mDownY, mLastY;
	private int mTouchSlop;
	private ValueAnimator mAnimator;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHeaderView(View header) {
		if (mHeaderView != null) {
			// Replacing a header removes the old one so only one header child exists.
			removeView(mHeaderView);
		}
		mHeaderView = header;
		addView(header);
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		mUIHandlers.add(handler);
	}

	public void setPtrHandler(PtrHandler handler) {
		mPtrHandler = handler;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void refreshComplete() {
		// Returns early when no refresh is running, so extra calls do not notify the UI handlers
		// again.
		if (!mRefreshing) {
			return;
		}
		mRefreshing = false;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIRefreshComplete(this);
		}
		animateTo(0);
	}

	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			// The first child that is not the header is taken as the content. Any further children
			// are never moved.
			if (getChildAt(i) != mHeaderView) {
				return getChildAt(i);
			}
		}
		return null;
	}

	private int getHeaderHeight() {
		return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Moves the header so its bottom edge sits at mOffset, right above the content. With a
			// 140px header and offset 60, its top lands at -80, and at offset 0 it is fully
			// hidden.
			mHeaderView.offsetTopAndBottom(mOffset - mHeaderView.getTop() - getHeaderHeight());
		}
		View content = getContentView();
		if (content != null) {
			// super.onLayout resets child positions, so the current pull offset has to be applied
			// again.
			content.offsetTopAndBottom(mOffset);
		}
	}

	private void moveTo(int offset) {
		// Views move by the difference from the last offset. A zero delta returns early, which
		// means no redraw and no handler callbacks.
		int delta = offset - mOffset;
		if (delta == 0) {
			return;
		}
		mOffset = offset;
		if (mHeaderView != null) {
			mHeaderView.offsetTopAndBottom(delta);
		}
		View content = getContentView();
		if (content != null) {
			content.offsetTopAndBottom(delta);
		}
		invalidate();
		// UI handlers hear about each new offset, whether it comes from a finger or from an
		// animation.
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIPositionChange(this, mOffset);
		}
	}

	private void animateTo(int target) {
		// A running animation is cancelled so two animators never fight over the offset.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Animates from the current offset to the target over 250ms, stepping through moveTo.
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** 子类可在横向滑动等情况下禁止开始下拉 */
	protected boolean canStartPull() {
		return true;
	}

	private boolean checkStartPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		float dx = ev.getX() - mDownX;
		// A pull starts only when all of these hold: no refresh running, a handler set, a downward
		// move past the touch slop, more vertical than horizontal, the subclass allows it, and the
		// handler agrees. With slop 16, dy 20 and dx 5 passes, while dy 20 and dx 25 fails.
		return !mRefreshing && mPtrHandler != null && dy > mTouchSlop && dy > Math.abs(dx) && canStartPull()
				&& mPtrHandler.checkCanDoRefresh(this, getContentView(), mHeaderView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true the child gets a cancel, and later moves arrive in
			// onTouchEvent.
			if (!mPulling && checkStartPull(ev)) {
				mPulling = true;
				// Starting from the current Y keeps the slop distance from being added to the
				// offset.
				mLastY = ev.getY();
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Claiming the down event keeps later events coming when no child handled the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				if (!checkStartPull(ev)) {
					return true;
				}
				mPulling = true;
				// Same start-up as in onInterceptTouchEvent, for gestures that reached here
				// without a child taking the touch.
				mLastY = ev.getY();
			}
			// Travel since the last move is damped and truncated. At offset 30, a 34px move adds
			// 20, giving 50.
			int offset = mOffset + (int) ((ev.getY() - mLastY) / RESISTANCE);
			mLastY = ev.getY();
			// Clamped at 0 so pushing up cannot lift the content above its resting place.
			moveTo(Math.max(0, offset));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				onRelease();
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}

	private void onRelease() {
		int headerHeight = getHeaderHeight();
		// Releasing at or past the header height starts a refresh. A header of height 0, or no
		// header at all, never refreshes. With a 140px header, release at 150 settles at 140 and
		// refreshes, while release at 100 springs back to 0.
		if (headerHeight > 0 && mOffset >= headerHeight) {
			// Set before the callbacks so isRefreshing already reports true inside them.
			mRefreshing = true;
			animateTo(headerHeight);
			for (PtrUIHandler h : mUIHandlers) {
				h.onUIRefreshBegin(this);
			}
			// Only reached after a pull that checkStartPull allowed, which required a handler at
			// that time.
			mPtrHandler.onRefreshBegin(this);
		} else {
			animateTo(0);
		}
	}
}
