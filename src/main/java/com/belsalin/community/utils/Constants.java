/*
 * Holds app-wide constants: storage folder names, share identifiers, broadcast action strings,
 * group-notice text templates, and two mutable refresh flags that screens share as static state.
 */
package com.belsalin.community.utils;

import java.io.File;

/**
 * 应用常量
 * 
 */
public class Constants {
	public static final String AVOS_KEY = "YOUR_AVOS_APP_KEY";
	public static final String AVOS_SCRECT = "YOUR_AVOS_APP_SECRET";
	public static final String APP_NAME = "community";
	
	public static final String INTENT_MESSAGE_BROASTCAST = "com.brccommunity.group.broadcast.avimmessage";
	public static final String INTENT_MESSAGE_NOTICEFACTION = "com.brccommunity.group.broadcast.notification";
	/**
	 * Unlike the other members these flags are mutable static state, so one class can set them and
	 * another read them later; nothing here resets them.
	 */
	public static boolean LinliSquareFragment_REFRESH = false;
	public static boolean LinliCircleFragment_REFRESH = false;
	
	/**
	 * Each template has a single %s that GroupNoticeUtils fills with the group's conversation name
	 * via String.format.
	 */
	public static final String GROUP_NOTICE_JION = "加入圈子\"%s\"";
	public static final String GROUP_NOTICE_KICK = "已将您移出圈子\"%s\"";
	public static final String GROUP_NOTICE_LEFT = "已退出圈子\"%s\"";
	public static final String GROUP_NOTICE_APPLY = "申请加入圈子\"%s\"";
	public static final String GROUP_NOTICE_ADUDIT = "你申请的圈子\"%s\"已通过审核";
	
	/**
	 * The private constructor prevents instances; the class only holds static members.
	 */
	private Constants() {
	}

	public static final class file {
		/**
		 * These paths are relative; StorageUtil prefixes them with the external storage root, so
		 * DIR_IMAGE resolves to <root>/community/images.
		 */
		public final static String DIR_ROOT = APP_NAME;
		public final static String DIR_IMAGE = DIR_ROOT + File.separator
				+ "images";
		public final static String DIR_FILE = DIR_ROOT + File.separator
				+ "file";
		public final static String DIR_CACHE = DIR_ROOT + File.separator
				+ "cache";
	}
	
	public static final class share
	{
		public static final class qq
		{
			public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
		}
		public static final class wx
		{
			public static final String WX_APP_ID = "YOUR_WX_APP_ID";

		}
		public static final class weibo
		{
			public static final String WEBKEY = "YOUR_WEIBO_APP_KEY";
			public static final String REDIRECT_URL = "http://www.sina.com";
			public static final String SCOPE = 
					"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";
		}
	}
}
