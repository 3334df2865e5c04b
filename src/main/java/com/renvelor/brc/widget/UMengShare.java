/*
 * Sets the share text for a news item on a UMeng social controller. Showing the share panel is
 * left to the caller.
 */
package com.renvelor.brc.widget;

import android.app.Activity;

import com.renvelor.brc.bean.News;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享：把资讯的标题和链接设为分享内容，由调用方 openShare 弹出分享面板
 */
public class UMengShare {

	/** 新页面开始时清掉上一次的分享内容 */
	public static void initShare(UMSocialService controller) {
		controller.setShareContent("");
	}

	public static void showShare(UMSocialService controller, News news, Activity activity) {
		if (news == null) {
			return;
		}
		// A missing link becomes empty, so the text does not end in the word null.
		String url = news.getUrl() == null ? "" : news.getUrl();
		// Title and link are joined by one space.
		controller.setShareContent(news.getTitle() + " " + url);
	}
}
