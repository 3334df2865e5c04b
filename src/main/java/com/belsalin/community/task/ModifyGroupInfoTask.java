/*
 * Changes one property of a group on the server through a multipart post, with a progress dialog
 * shown for the duration. Each call either sends paramKey with value as a text field or uploads
 * file. onPostExecute closes the dialog, shows a success or failure toast, and notifies the
 * optional listener.
 */
package com.belsalin.community.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.belsalin.community.BrcApplication;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CustomProgressDialog;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModifyGroupInfoTask extends AsyncTask<String, Integer, Boolean> {

	private HttpListener listener;
	private String value, file;
	private String paramKey;
	private Context context = null;
	private int groupId;
	private CustomProgressDialog pd = null;

	/**
	 * Without a listener the task only shows toasts; the null checks in onPostExecute cover this
	 * constructor.
	 */
	public ModifyGroupInfoTask(Context context, int groupId,
			String paramKey, String value, String file) {
		this.context = context;
		this.paramKey = paramKey;
		this.value = value;
		this.file = file;
		this.groupId = groupId;
	}

	public ModifyGroupInfoTask(HttpListener listener, Context context,
			int groupId, String paramKey, String value, String file) {
		this.listener = listener;
		this.context = context;
		this.paramKey = paramKey;
		this.value = value;
		this.file = file;
		this.groupId = groupId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(context);
		}
		pd.show();
	}

	@Override
	protected Boolean doInBackground(String... arg0) {

		HashMap<String, String> uploadParam = Utils.emptyHashMap();
		uploadParam.put("uid", BrcApplication.userInfo.getUid());
		uploadParam.put("gid", String.valueOf(groupId));
		List<String> fileList = new ArrayList<String>();
		// When file is null or empty, paramKey=value is sent with an empty file list. Otherwise
		// only the file is sent, and paramKey and value are left out.
		if (TextUtils.isEmpty(file)) {
			uploadParam.put(paramKey, value);
		} else {
			fileList.add(file);
		}
		// The multipart call is used in both cases, so a text-only change still goes through
		// doPostMultiFile.
		String responseStr = HttpConnaction.doPostMultiFile(
				"http://api.community.example/api/setgroupinfo", fileList, uploadParam);
		if (!TextUtils.isEmpty(responseStr)) {
			// Success requires a non-empty reply with status 100.
			if (ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (pd != null) {
			pd.cancel();
		}

		if (result) {
			Toast.makeText(context, R.string.success,
					Toast.LENGTH_LONG).show();

			if (listener != null) {
				listener.success();
			}
		} else {
			Toast.makeText(context, R.string.failure,
					Toast.LENGTH_LONG).show();

			if (listener != null) {
				listener.fail();
			}
		}
		super.onPostExecute(result);
	}

	public interface HttpListener {

		public void fail();

		public void success();
	}
}
