/*
 * Holds process-wide login state and a scratch map for passing objects between screens. The
 * constructor builds the map, fills the static userInfo from stored preferences and sets up the
 * image loader. setUserInfo can be run again to refresh userInfo. isLoginBrcServer reads userInfo,
 * so userInfo must be filled first.
 */
package com.belsalin.community;

import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.belsalin.community.model.UserInfo;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.util.SpUtil;

import java.util.Map;

/**
 * <application 初始化工作>
 */
public class BrcApplication {
	
    public static AVIMClient imClient;
	public static UserInfo userInfo;
	/** 是否发送完/发送拍照*/
	public static boolean isSendEasyPhoto = true;

	/**
	 * 临时数据存放Map
	 */
	private Map<String, Object> intentMap;

	public BrcApplication(AppContext app ){
		intentMap = Utils.<String, Object>emptyHashMap();
		setUserInfo(app);
		PhotoLoadUtil.initImageLoader(app);
	}

	/** 设置用户信息 */
	public static void setUserInfo(AppContext app) {

		SpUtil spUtil = new SpUtil(app);
		String phonenum = spUtil.getStringValue("loginPhone");
        String contactId = spUtil.getStringValue("contactId");
		Log.e("contactId", "AppConfig.contactId:"+contactId);
        String nichen = spUtil.getStringValue("nichen");
        String projectName = spUtil.getStringValue("projectName");
		String sHeadImg = spUtil.getStringValue("sHeadImg");

		// An existing UserInfo is updated in place, so code holding the same object sees the new
		// values.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		// Project and region are always set to the fixed value 1024.
		userInfo.setProject(1024);
		userInfo.setRegion(1024);
		userInfo.setTelephone(phonenum);
		// An empty stored contactId leaves any previous uid untouched.
		if (!contactId.equals(""))
			userInfo.setUid(contactId);

		//昵称为空时显示中间打码的电话号码
		if (TextUtils.isEmpty(nichen) && !TextUtils.isEmpty(phonenum)) {
			// Keeps the first three characters and everything from index 7, so 13812345678 becomes
			// 138****5678.
			nichen = phonenum.substring(0, 3)
					+ "****"
					+ phonenum.substring(7, phonenum.length());
			userInfo.setUname(nichen);
		} else {
			userInfo.setUname(nichen);
		}

		userInfo.setProjectname(projectName);
		userInfo.setHeadPic(sHeadImg);
	}

    // 获取数据
    public  Map<String, Object> getIntentMap() {
            // Returns the field itself, so changes made by callers show up in later
            // getIntentObject calls.
            return intentMap;
    }
    // 放入数据
    public  void setIntentMap(Map<String, Object> intentMap) {
            this.intentMap = intentMap;
    }
    public Object getIntentObject(String key){
    	return intentMap.get(key);
    }
    public void setIntentObject(String key, Object intentObject){
    	 this.intentMap.put(key, intentObject);
    }
    public void clearIntentMap(){
    	intentMap.clear();
    }
	/**
	 * 用户名为空时返回 true，即未登录账户中心
	 * @return
	 */
	public static boolean isLoginBrcServer(){
		return TextUtils.isEmpty(userInfo.getUname());
	}
}
