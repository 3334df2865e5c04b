/*
 * Checks phone and password, calls the login API and, when the reply status is "1", saves the user
 * profile locally before moving on. updateLocalDataByUser is public and static; login() calls it
 * after adding the entered phone and password to the reply. It accepts both a wrapped {data:{...}}
 * reply and a flat one, writes the token and listed user keys to SpUtil, sets static fields on
 * AppContext and AppStart, stores door data, and installs token and userId as common OkHttp
 * headers. isToMain decides whether success opens the main tab screen or returns RESULT_OK to the
 * caller.
 */
package com.renvelor.brc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belsalin.community.BrcApplication;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.model.HttpHeaders;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号和密码
 */
public class LoginActivity extends BaseActivity {

	/** 登录返回中保存到本地的用户信息 */
	private static final String[] USER_KEYS = { "contactId", "userType", "projectId", "projectName",
			"resourceId", "resourceName", "tenancyId", "balanceId", "userId", "loginName", "nichen",
			"sHeadImg", "IsBus", "isQy", "comPic" };

	private EditText loginPhone;
	private EditText loginPwd;
	/** 登录后是否进入主界面；否则返回 RESULT_OK */
	private boolean isToMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Defaults to true, so a plain launch lands on the main screen; a caller passes false to
		// get a result back instead.
		isToMain = getIntent().getBooleanExtra("isToMain", true);

		loginPhone = (EditText) findViewById(R.id.login_phone);
		loginPwd = (EditText) findViewById(R.id.login_pwd);
		// Prefills the phone last saved by updateLocalDataByUser under loginPhone.
		loginPhone.setText(new SpUtil(this).getStringValue("loginPhone"));

		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.login_regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip(RegistActivity.class);
			}
		});
		findViewById(R.id.login_forget_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RegistActivity.class);
				// Opens the registration screen again, distinguished from plain registration by
				// the requestType extra 33.
				intent.putExtra("requestType", 33);
				startActivity(intent);
			}
		});
	}

	private void login() {
		// The phone is trimmed but the password is taken as typed, so spaces in a password are
		// kept.
		final String phone = loginPhone.getText().toString().trim();
		final String pwd = loginPwd.getText().toString();
		if (StringUtils.isEmpty(phone)) {
			toast(getString(R.string.please_edit_phone));
			loginPhone.requestFocus();
			return;
		}
		if (StringUtils.isEmpty(pwd)) {
			toast(getString(R.string.please_input_pwd));
			loginPwd.requestFocus();
			return;
		}
		// Returns before any request when networkFilter rejects; the spinner is not shown yet, so
		// nothing needs hiding.
		if (!AppUtils.networkFilter(this))
			return;
		showLoading();
		ApiClient.getInstance().login(this, phone, pwd, new OkHttpJsonCallback() {

			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
				// Hidden first so the spinner is cleared on every outcome path below.
				hideLoading();
				// A non-200 code or a null body counts as a network error, while a 200 with
				// another status shows the server message or a default text.
				if (response.code() == 200 && object != null) {
					if ("1".equals(object.optString("status"))) {
						try {
							// updateLocalDataByUser looks for these keys to save phone and
							// password; a JSONException only skips them and login still continues.
							object.put("phoneNum", phone);
							object.put("pwd", pwd);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						updateLocalDataByUser(getApplicationContext(), object);
						if (isToMain) {
							Intent intent = new Intent(activity, MainTabActivity.class);
							// CLEAR_TOP removes activities above an existing MainTabActivity, so
							// back does not return to this screen.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							setResult(RESULT_OK);
						}
						finish();
					} else {
						String msg = object.optString("message");
						toast(StringUtils.isEmpty(msg) ? getString(R.string.login_error_try_again) : msg);
					}
				} else {
					toast(getString(R.string.network_error));
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				hideLoading();
				toast(getString(R.string.network_error));
			}
		});
	}

	/**
	 * 保存登录返回的用户信息。两种返回：{status:"1", data:{token, contactId, ...门禁列表}} 和
	 * {r:"0", T:token, contactId, ...}；调用前放入 phoneNum、pwd。
	 */
	public static void updateLocalDataByUser(Context context, JSONObject json) {
		// Wrapped replies keep user fields under data and flat replies at the top level; user
		// points at whichever applies, while phoneNum, pwd and T are always read from the outer
		// object.
		JSONObject data = json.optJSONObject("data");
		JSONObject user = data != null ? data : json;
		SpUtil sp = new SpUtil(context);

		// Prefers user.token and falls back to the outer T; if both are missing the stored token
		// is left unchanged. Example: {r:"0", T:"abc"} has no data, so user is json, token is
		// absent and T gives "abc".
		String token = user.optString("token", json.optString("T"));
		if (!StringUtils.isEmpty(token)) {
			sp.setValue("token", token);
			AppContext.sToken = token;
		}
		for (String key : USER_KEYS) {
			// Keys that are missing or JSON null are skipped, so values saved earlier survive a
			// reply that omits them.
			if (user.has(key) && !user.isNull(key))
				sp.setValue(key, user.optString(key));
		}
		if (json.has("phoneNum")) {
			sp.setValue("loginPhone", json.optString("phoneNum"));
			AppStart.login_phone = json.optString("phoneNum");
		}
		if (json.has("pwd"))
			sp.setValue("loginPass", json.optString("pwd"));
		// Read back from prefs, so contactId reflects either this reply or a value stored before.
		AppStart.contactId = sp.getStringValue("contactId");

		// 门禁数据
		if (data != null) {
			// Only the wrapped reply carries door data; the whole data object is stored as one
			// JSON string, and commit writes it synchronously.
			SharedPreferences.Editor editor = context.getSharedPreferences("DoorConfig", Context.MODE_PRIVATE).edit();
			editor.putString("DoorData", data.toString());
			editor.commit();
		}

		// Built after the preference writes above, so the header values are read once the new
		// token and user id are stored; every later OkHttpUtils request carries them.
		HttpHeaders headers = new HttpHeaders();
		headers.put("token", InitUtil.getTokenString(context));
		headers.put("userId", InitUtil.getUserId(context));
		OkHttpUtils.getInstance().addCommonHeaders(headers);

		// Skipped when AppContext has no instance yet.
		if (AppContext.getInstance() != null)
			BrcApplication.setUserInfo(AppContext.getInstance());
	}
}
