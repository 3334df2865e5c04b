package com.renvelor.brc;

/**
 * 应用配置
 */
public class AppConfig {
	/** 应用类型："1" 为自有品牌，其它为联盟版；也是 tenancyId 的默认值 */
	public static String APP_TYPE = "1";
	/** 调试日志开关 */
	public static boolean isDebug = false;
	/** 会员接口地址，命令名直接拼在后面 */
	public static String LAN_GUANG_URL = "http://openapi.example:8392/members/";
	/** 获取上传地址的接口 */
	public static String GetUploadUrl = LAN_GUANG_URL + "GetUploadUrl";
}
