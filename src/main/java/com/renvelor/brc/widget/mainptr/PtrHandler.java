/*
 * Callbacks the content owner gives PtrFrameLayout: whether a pull may start, and what to do when
 * a refresh begins.
 */
package com.renvelor.brc.widget.mainptr;

import android.view.View;

/**
 * 下拉刷新的业务回调：是否可以下拉、开始刷新
 */
public interface PtrHandler {

	/**
	 * Asked on each move until a pull starts. Returning false keeps the gesture with the content.
	 */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
