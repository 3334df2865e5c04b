/*
 * Edits one text field of a group: it takes title, key, value and groupId extras, pre-fills the
 * editor and sends the text when the end control is tapped. The key "username" goes through
 * ModifyUserNameTask, and any other key is sent by ModifyGroupInfoTask as the field name. On
 * success the text is returned as the "value" extra for the caller to apply.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.task.ModifyGroupInfoTask;
import com.belsalin.community.utils.Utils;
import com.vallevel.life.R;

import java.util.HashMap;

public class GroupEditActivity extends BaseActivity implements View.OnClickListener {
	private EditText etValue;

	private String key = null;
	private String value = null;
	private String title = null;
	private String groupId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_edit);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		key = intent.getStringExtra("key");
		title = intent.getStringExtra("title");
		value = intent.getStringExtra("value");
		groupId = intent.getStringExtra("groupId");

		tvBack.setVisibility(View.VISIBLE);
		tvControl.setVisibility(View.VISIBLE);
		tvControl.setText(R.string.end);
		tvTitle.setText(title);
		tvControl.setOnClickListener(this);
		initView();
	}

	@Override
	protected void initView() {
		etValue = (EditText) findViewById(R.id.group_edit_et_value);
		if (!TextUtils.isEmpty(value)) {
			etValue.setText(value);
			// The cursor is placed after the pre-filled text.
			etValue.setSelection(value.length());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tvControl.getId()) {
			// Overwrites value, which both success paths return, so the result carries exactly the
			// text that was sent.
			value = etValue.getEditableText().toString();
			// If the text, key or groupId is empty, only a toast is shown and nothing is sent.
			if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)
					&& !TextUtils.isEmpty(groupId)) {
				if (key.equals("username")) {
					new ModifyUserNameTask().execute(groupId, value);
				} else {
					// groupId must be a decimal integer string, or Integer.valueOf throws;
					// GroupDetailActivity passes String.valueOf of an int.
					new ModifyGroupInfoTask(listener, this,
							Integer.valueOf(groupId), key, value, null)
							.execute();
				}
			} else {
				showToast("请填写内容");
			}
		}
	}

	private ModifyGroupInfoTask.HttpListener listener = new ModifyGroupInfoTask.HttpListener() {
		@Override
		public void success() {
			Intent intent = new Intent();
			intent.putExtra("value", value);
			setResult(RESULT_OK, intent);
			GroupEditActivity.this.finish();
		}
		@Override
		public void fail() {
			setResult(RESULT_CANCELED);
		}
	};
	
	class ModifyUserNameTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("gid", params[0]);
			uploadParam.put("groupname", params[1]);
			String responseStr = HttpConnaction.doPost(
					"http://act.community.example/api/setgroupname", uploadParam);
			if (!TextUtils.isEmpty(responseStr)
					&& ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				Intent intent = new Intent();
				intent.putExtra("value", value);
				setResult(RESULT_OK, intent);
				showToast(R.string.success);
				GroupEditActivity.this.finish();
			} else {
				showToast(R.string.failure);
			}
			super.onPostExecute(result);
		}

	}
}
