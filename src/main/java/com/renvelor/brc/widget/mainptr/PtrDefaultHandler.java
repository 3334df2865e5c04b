/*
 * Helper for PtrHandler implementations: a pull may start only when a content view exists and
 * cannot scroll further up, so a null content view never allows one.
 */
package com.renvelor.brc.widget.mainptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

	/**
	 * 内容已滚到顶部时才可以下拉
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return content != null && !content.canScrollVertically(-1);
	}
}
