/*
 * Posts a party enroll or cancel request for the current user while a progress dialog is shown.
 * doInBackground sends user fields plus the party id and the operation. On a status-100 reply it
 * stores buttonStatus and buttonMsg from the JSON. onPostExecute closes the dialog, shows a toast,
 * and calls the listener's success with those values, or fail.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollPartyTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * CANCEL and ENROLL are the opera values callers can pass; opera is sent unchanged as the
	 * "type" field.
	 */
	public static final int CANCEL = 0;
	public static final int ENROLL = 1;

	private CustomProgressDialog pd = null;
	private Context context;
	private DoneListener listener;
	private int partyId, opera;
	private int buttonStatus;
	private String buttonMsg;

	public EnrollPartyTask(int partyId, Context context, int opera,
			DoneListener listener) {
		this.partyId = partyId;
		this.context = context;
		this.listener = listener;
		this.opera = opera;
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		HashMap<String, Object> uploadParam = Utils.emptyHashMap();
		uploadParam.put("uid", BrcApplication.userInfo.getUid());
		uploadParam.put("region",
				String.valueOf(BrcApplication.userInfo.getRegion()));
		uploadParam.put("project",
				String.valueOf(BrcApplication.userInfo.getProject()));
		uploadParam.put("projectname", BrcApplication.userInfo.getProjectname());
		uploadParam.put("id", partyId);
		uploadParam.put("type", opera);
		uploadParam.put("uname", BrcApplication.userInfo.getUname());
		uploadParam.put("telephone", BrcApplication.userInfo.getTelephone());

		String responseStr = HttpConnaction.doPost(
				"http://api.community.example/api/applyactivity", uploadParam);
		if (!TextUtils.isEmpty(responseStr)) {
			// Only status 100 counts as success; an empty reply or any other status returns false.
			if (ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				try {
					JSONObject object = new JSONObject(responseStr);
					// These locals shadow the fields, so the setters are what store the values. A
					// missing key throws JSONException and turns the result into failure.
					String buttonMsg = object.getString("buttonMsg");
					int buttonStatus = object.getInt("buttonStatus");
					// Written on the background thread and read in onPostExecute; AsyncTask makes
					// these writes visible to that main-thread callback.
					setButtonStatus(buttonStatus);
					setButtonMsg(buttonMsg);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showDialog();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		cancelDialog();
		if (result) {
			Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT)
					.show();
			// listener is called without a null check, so the constructor must receive a non-null
			// one.
			listener.success(opera, buttonStatus, buttonMsg);
		} else {
			Toast.makeText(context, R.string.failure, Toast.LENGTH_SHORT)
					.show();
			listener.fail();
		}
		super.onPostExecute(result);
	}

	protected void showDialog() {
		if (pd == null) {
			pd = CustomProgressDialog.createDialog(context);
		}
		pd.show();
	}

	protected void cancelDialog() {
		if (pd != null) {
			pd.cancel();
		}
	}

	public int getButtonStatus() {
		return buttonStatus;
	}

	public void setButtonStatus(int buttonStatus) {
		this.buttonStatus = buttonStatus;
	}

	public String getButtonMsg() {
		return buttonMsg;
	}

	public void setButtonMsg(String buttonMsg) {
		this.buttonMsg = buttonMsg;
	}

	public interface DoneListener {
		public void success(int opera, int status, String msg);

		public void fail();
	}
}
