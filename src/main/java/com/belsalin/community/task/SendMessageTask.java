/*
 * Sends a push request to a group with the current user's id, name and telephone. execute must
 * receive the group id and then the content as its first two arguments.
 */
package com.belsalin.community.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belsalin.community.BrcApplication;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.Utils;

import java.util.HashMap;

public class SendMessageTask extends AsyncTask<String, Integer, Boolean> {
	@Override
	protected Boolean doInBackground(String... arg0) {
		HashMap<String, Object> uploadParam = Utils.emptyHashMap();
		uploadParam.put("uid", BrcApplication.userInfo.getUid());
		uploadParam.put("uname", BrcApplication.userInfo.getUname());
		uploadParam.put("telephone", BrcApplication.userInfo.getTelephone());
		uploadParam.put("groupid", arg0[0]);
		uploadParam.put("content", arg0[1]);
		

		String responseStr = HttpConnaction.doGet("http://api.community.example/api/teambypush",
				uploadParam);

		// Returns true only for a non-empty reply with status 100; no onPostExecute is defined, so
		// the result is not acted on here.
		if (!TextUtils.isEmpty(responseStr)) {
			if (ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				return true;
			}
		}

		return false;
	}

}
