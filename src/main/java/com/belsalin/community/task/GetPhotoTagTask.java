/*
 * Fetches the photo tag list from the matebylist endpoint and saves it to PhotoTagPreference as a
 * SparseArray keyed by tag id. doInBackground parses the reply into photoTagTemp. The array is
 * built and saved on the main thread only when the reply had status 100.
 */
package com.belsalin.community.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PhotoTagPreference;
import com.belsalin.community.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class GetPhotoTagTask extends AsyncTask<String, Integer, Boolean> {

	private List<PhotoTag> photoTagTemp = Utils.emptyArrayList();
	private Context context;

	public GetPhotoTagTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		HashMap<String, Object> uploadParam = Utils.emptyHashMap();
		uploadParam.put("uid", BrcApplication.userInfo.getUid());

		String responseStr = HttpConnaction.doGet(
				"http://api.community.example/api/matebylist", uploadParam);
		if (!TextUtils.isEmpty(responseStr)) {
			if (ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
				// Cleared before filling so only the latest response is saved.
				photoTagTemp.clear();
				photoTagTemp.addAll(JSON.parseArray(dataStr, PhotoTag.class));
				
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			SparseArray<PhotoTag> photoTagArray = new SparseArray<PhotoTag>();
			for (PhotoTag tag : photoTagTemp) {
				// A later tag with an id already seen replaces the earlier one in the array; for
				// example, ids 4 and 4 keep the second tag.
				photoTagArray.put(tag.getId(), tag);
			}
			new PhotoTagPreference(context).savePhotoTag(photoTagArray);
		}
		super.onPostExecute(result);
	}

}
