// Stand-in for the repackaged ShortcutBadger library: a launcher badge is the host's feature, so no badge is shown.
package com.threelib.shortcutbadger;

import android.content.Context;

public final class ShortcutBadger {

	private ShortcutBadger() {
	}

	/** Answers whether a badge was shown: never here. */
	public static boolean applyCount(Context context, int badgeCount) {
		return false;
	}

	public static boolean removeCount(Context context) {
		return false;
	}
}
