/*
 * Edits the nickname and address of the user whose id arrives under key "0". onCreate fetches the
 * current profile and fills the head image and both fields. save() checks the nickname, posts ID,
 * sNickName and sAddress, and on success returns RESULT_OK and closes. A loading indicator covers
 * each request and is hidden in every callback path.
 */
package com.renvelor.brc.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：修改昵称和地址，保存后返回 RESULT_OK
 */
public class MemberSettingActivity extends BaseActivity {
	private ImageView member_head;
	private EditText member_nickname;
	private EditText member_address;
	/**
	 * The id is used both to fetch the profile and as the "ID" field of the update, so both
	 * requests refer to the same user.
	 */
	private String contactId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_setting);
		contactId = (String) getVo("0");
		member_head = (ImageView) findViewById(R.id.member_head);
		member_nickname = (EditText) findViewById(R.id.member_nickname);
		member_address = (EditText) findViewById(R.id.member_address);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.member_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		// The loading indicator stays up until one of the two callbacks below hides it.
		showLoading();
		ApiClient.getInstance().getUserInfo(this, contactId, new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
				hideLoading();
				// The fields are filled only when "success" is true; other responses leave them
				// empty and show nothing.
				if (object != null && object.optBoolean("success")) {
					try {
						// "Item" is read as a string and parsed again, which works whether the
						// server sends it as a nested object or as a JSON-encoded string; missing
						// keys become empty text.
						JSONObject item = new JSONObject(object.getString("Item"));
						PhotoLoadUtil.loadImageView(item.optString("sHeadImg"), member_head, R.drawable.my_head);
						member_nickname.setText(item.optString("sNickName"));
						member_address.setText(item.optString("sAddress"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				hideLoading();
				toast("获取用户信息失败");
			}
		});
	}

	private void save() {
		// Nickname and address are trimmed, so a nickname of only spaces counts as empty and is
		// refused.
		String nickname = member_nickname.getText().toString().trim();
		if (StringUtils.isEmpty(nickname)) {
			toast("请输入昵称");
			member_nickname.requestFocus();
			return;
		}
		// A JSONException while building the body is only logged, and the request still goes out
		// with whatever fields were set.
		JSONObject input = new JSONObject();
		try {
			input.put("ID", contactId);
			input.put("sNickName", nickname);
			input.put("sAddress", member_address.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showLoading();
		ApiClient.getInstance().updateUserInfo(this, input, new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
				hideLoading();
				if (object != null && object.optBoolean("success")) {
					toast("保存成功");
					setResult(RESULT_OK);
					finish();
				} else {
					// On failure the server's "message" is shown, falling back to "保存失败" when the
					// body is null or has no message.
					toast(object == null ? "保存失败" : object.optString("message", "保存失败"));
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				hideLoading();
				toast(getString(R.string.network_error));
			}
		});
	}
}
