/*
 * Tracks open activities in a static stack and closes them on request. Screens register themselves
 * with addActivity. finishActivity removes and finishes one screen, and finishAllActivity finishes
 * every tracked screen and empties the stack. Logout only closes the screens, while exit also
 * kills the process.
 */
package com.renvelor.brc;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	/**
	 * Static, so every caller shares the one stack, whichever AppManager reference it holds.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		// A null activity is ignored. finish() is skipped if the activity is already finishing, so
		// it is not called twice.
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Loops over a copy so the stack can change during the loop, for example through
		// finishActivity, without a ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 退出登录：关闭所有界面，进程保留
	 */
	public void AppLogout(Context context) {
		finishAllActivity();
	}

	/**
	 * 退出应用程序
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		// Killed only after the screens have been asked to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
