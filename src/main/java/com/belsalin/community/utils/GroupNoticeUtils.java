/*
 * Turns a GroupNotice into display text by choosing a Constants template from its numeric type and
 * inserting the conversation name.
 */
package com.belsalin.community.utils;

import com.belsalin.community.model.GroupNotice;

/**
 * 圈子通知文案工具类
 */
public class GroupNoticeUtils {


	/**
	 * 根据通知类型生成通知文案
	 * @param group 圈子通知
	 * @return 通知文案
	 */
	public static String getNoticeStr(GroupNotice group) {
		// Any type outside 1 to 5 keeps this fallback text ("no idea what this is") instead of
		// failing; a null group throws.
		String result = "不知道是什么东西";
		switch (group.getType()) {
		case 1://加入圈子
			result = String.format(Constants.GROUP_NOTICE_JION,
					group.getConverstationName());
			break;
		case 2://踢出圈子
			result = String.format(Constants.GROUP_NOTICE_KICK,
					group.getConverstationName());
			
			break;
		case 3://退出群
			result = String.format(Constants.GROUP_NOTICE_LEFT,
					group.getConverstationName());
			
			break;
		case 4://申请加入圈子
			result = String.format(Constants.GROUP_NOTICE_APPLY,
					group.getConverstationName());
			
			break;
		case 5://审核通过加入圈子
			result = String.format(Constants.GROUP_NOTICE_ADUDIT,
					group.getConverstationName());
			
			break;
		}
		return result;
	}
}
