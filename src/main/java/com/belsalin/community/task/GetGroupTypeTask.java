/*
 * Downloads the group type list for the current user and replaces the locally stored GroupType
 * rows with it. The background step parses the reply's data array into groupTypes, deletes every
 * stored GroupType and saves the new list. onPostExecute only logs the outcome.
 */
package com.belsalin.community.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.model.GroupType;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.DbHelper;
import com.belsalin.community.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.HashMap;
import java.util.List;

public class GetGroupTypeTask extends AsyncTask<String, Integer, Boolean> {

	private List<GroupType> groupTypes = Utils.emptyArrayList();
	private Context context = null;

	public GetGroupTypeTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		HashMap<String, Object> uploadParam = Utils.emptyHashMap();
		uploadParam.put("uid", BrcApplication.userInfo.getUid());

		String responseStr = HttpConnaction.doGet(
				"http://api.community.example/api/getgrouptype", uploadParam);
		if (!TextUtils.isEmpty(responseStr)) {
			if (ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
				// Cleared first so the list holds only this response's types.
				groupTypes.clear();
				groupTypes.addAll(JSON.parseArray(dataStr, GroupType.class));
				
				try {
					DbUtils dbUtils = DbHelper.INTANCE.getDbUtil(context);
					// Deleting before saving leaves the table holding exactly the new list. A
					// DbException is only logged, and the task still returns true when the write
					// fails.
					dbUtils.deleteAll(GroupType.class);
					dbUtils.saveAll(groupTypes);
				} catch (DbException e) {
					Log.e("getGroupTypeTask", e.getMessage());
				}finally{
					// Closes the helper whether or not the write succeeded.
					DbHelper.INTANCE.close();
				}
				
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			Log.d("getGroupTypeTask", "success");
		} else {
			Log.d("getGroupTypeTask", "fail");
		}
		super.onPostExecute(result);
	}

}
