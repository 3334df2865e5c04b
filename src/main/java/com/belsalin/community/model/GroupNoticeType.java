package com.belsalin.community.model;

/**
 * Notice kinds 1 to 5. Each Javadoc gives the message text, some followed by groupname.
 */
public interface GroupNoticeType {
	/**
	 * "加入了群聊"
	 */
	public static final int JION = 1;
	/**
	 * "被踢出了群聊" +groupname
	 */
	public static final int KICK = 2;
	/**
	 * "离开群聊" +groupname
	 */
	public static final int MEMVER_LEFT = 3;
	/**
	 * "申请加入群" +groupname
	 */
	public static final int APPLY_JION = 4;

	/**
	 * "申请创建群" +groupname
	 */
	public static final int APPLY_GROUP = 5;

}
