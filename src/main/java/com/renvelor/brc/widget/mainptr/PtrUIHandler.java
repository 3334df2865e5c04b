/*
 * Callbacks that keep a header's look in step with the pull offset and with the start and end of a
 * refresh.
 */
package com.renvelor.brc.widget.mainptr;

/**
 * 下拉刷新头部的界面回调
 */
public interface PtrUIHandler {

	/**
	 * Called on every offset change, including animated ones, with the offset in pixels.
	 */
	void onUIPositionChange(PtrFrameLayout frame, int offset);

	void onUIRefreshBegin(PtrFrameLayout frame);

	void onUIRefreshComplete(PtrFrameLayout frame);
}
