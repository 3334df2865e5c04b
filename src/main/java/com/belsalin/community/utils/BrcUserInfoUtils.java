/*
 * Fetches users' avatar and step records from a remote JSON endpoint. The batch method fills a
 * JSON template with the caller's ids and posts it through HttpConnaction. It then reads the reply
 * with org.json and maps the row array to BrcUserInfo objects with fastjson.
 */
package com.belsalin.community.utils;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.LogUtil;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.net.HttpConnaction;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户头像和步数信息查询
 */
public class BrcUserInfoUtils {
	private static final String URL_USER_INFO = "http://api.userinfo.example/app/getUserHeadAndStep.json";
	private static final String URL_USER_INFOS = "http://openapi.userinfo.example:8392/app/getUserHeadAndStepS.json";
	/**
	 * userIds is pasted verbatim between the quotes, so callers must pass text that needs no JSON
	 * escaping.
	 */
	private static final String PARAM_USER_INFOS = "{\"IDs\":\"%s\"}";
	private static final String PARAM_USER_INFO = "{\"contactId\":\"%s\"}";
	public static BrcUserInfo getBrcUserInfo(String userId) {
		HttpConnaction.doPostJsonStr(URL_USER_INFO, String.format(PARAM_USER_INFO, userId));
	
		return null;
	}
	public static List<BrcUserInfo> getBrcUserInfos(String userIds) {
		String jsonStr = HttpConnaction.doPostJsonStr(URL_USER_INFOS, String.format(PARAM_USER_INFOS, userIds));
		try{
			// Expects a "datas" object holding a boolean "success" and a "rows" array. Unparsable
			// text or a missing key throws, which is logged and ends in null.
			JSONObject json_datas = new JSONObject(jsonStr).getJSONObject("datas");
			if(json_datas != null && json_datas.getBoolean("success"))
			{
				// rows is re-serialised to a string so fastjson can bind it to BrcUserInfo;
				// success false falls through to null.
				return JSON.parseArray(json_datas.getJSONArray("rows").toString(),BrcUserInfo.class);
			}
		}
		catch(Exception e)
		{
			LogUtil.log.e("接口返回数据解析出错");
		}
		
		return null;
	}
}
