/*
 * Horizontal row made of a content area as wide as the screen, followed by an action holder
 * inflated from a layout; swiping left scrolls the row to reveal the holder. onInterceptTouchEvent
 * takes over a gesture once it moves over 20 px horizontally. onTouchEvent then follows the
 * finger, clamps the scroll to the holder's width and snaps open or shut on release. A listener is
 * told when sliding starts and when the row ends open or closed.
 */
package com.belsalin.community.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallevel.life.R;

/**
 * 可左滑露出"删除"和"设为/取消管理员"按钮的列表行
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	private LinearLayout viewContent;
	private View holder;
	private TextView tvGroupManage;
	private OnSlideListener onSlideListener;
	/**
	 * When false, touches go to the default LinearLayout handling and the row cannot be opened.
	 */
	private boolean slider = true;
	private float lastX;
	private float downX;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		viewContent = new LinearLayout(context);
		// Screen width makes the content fill the row, so the holder starts off-screen to the
		// right.
		addView(viewContent, new LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
				LayoutParams.WRAP_CONTENT));
		holder = LayoutInflater.from(context).inflate(R.layout.slide_view_holder_community, this, false);
		addView(holder);
		tvGroupManage = (TextView) holder.findViewById(R.id.slide_set_group_manager);
	}

	public void setContentView(View view) {
		viewContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener listener) {
		onSlideListener = listener;
	}

	public void setSilder(boolean slider) {
		this.slider = slider;
		// Closing on disable keeps a row from staying open with no swipe left to shut it.
		if (!slider) {
			shrink();
		}
	}

	public void setGroupManageOperaVisible(int visibility) {
		tvGroupManage.setVisibility(visibility);
	}

	public void setGroupManageOperaText(int resId) {
		tvGroupManage.setText(resId);
	}

	public void shrink() {
		// Notifies only when the row was actually open, so an already-closed row gives no
		// callback.
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
		}
	}

	private void notifySlide(int status) {
		if (onSlideListener != null) {
			onSlideListener.onSlide(this, status);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The 20 px threshold counts from the down point in either direction, so small jitters
		// still reach the children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && slider
				&& Math.abs(ev.getX() - downX) > 20) {
			// Stops the parent list from taking over the rest of the horizontal swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slider) {
			return super.onTouchEvent(ev);
		}
		// The maximum scroll is the holder's width, exactly enough to show it fully.
		int max = holder.getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// Returning true on down is needed to receive the following move and up events.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left increases scrollX: lastX going from 200 to 180 adds 20.
			int x = (int) (getScrollX() + lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(max, x)), 0);
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open past half: with a 160 px holder, scrollX 81 opens and 80 closes.
			if (getScrollX() > max / 2) {
				scrollTo(max, 0);
				notifySlide(OnSlideListener.SLIDE_STATUS_ON);
			} else {
				scrollTo(0, 0);
				notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
