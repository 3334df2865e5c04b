/*
 * Wraps AQuery JSON requests so subclasses only implement doExtra for the responses they handle.
 * callback sorts each reply: a non-200 status shows an error toast, an r of "1" shows the server
 * message, and an r of "2" triggers a silent re-login with saved credentials. When the re-login
 * succeeds, the new token is written into this request's URL or JSON body. The same request is
 * then sent again through mHandler, and retryNum limits this to one re-login per async call.
 */
package com.renvelor.brc.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AQuery AjaxCallback 的简化版，减少了类型转换转换。
 */
public abstract class SimpleCallback extends AjaxCallback<JSONObject> {

	public static final String LOG_TAG = "SimpleCallback";

	private static final int REQUEST_NETWORK = 1;

	private ProgressDialog progress;

	private AQuery aquery;

	/** 重试次数，当该参数大于 0 时 开始重试 */
	private int retryNum = 2;

	/**
	 * 具体业务方法, 注意：需要判断返回的响应码，是否正确
	 * 
	 * @param jo
	 */
	public abstract void doExtra(JSONObject jo);

	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {
		// Decrementing first bounds the re-logins. After async sets 2, the first "2" reply leaves
		// 1 and logs in; the repeated request's "2" reply leaves 0 and shows program_error
		// instead.
		retryNum--;

		if (status.getCode() == 200) {
			if ("2".equals(object.optString("r"))) {

				SpUtil sp = new SpUtil(applicationContext);
				String name = sp.getStringValue("loginPhone");
				String pwd = sp.getStringValue("loginPass");
				String userType = sp.getStringValue("userType");
				String isBus = sp.getStringValue("IsBus");

				// 如果是商家账号，那么不重新登录
				if ("4".equals(userType) && "1".equals(isBus))
					return;
				if (retryNum > 0)
					login(name, pwd);
				else
					Toast.makeText(applicationContext, R.string.program_error,
							Toast.LENGTH_LONG).show();
			} else {

				// 在用户登陆时，提示错误，即可
				if ("1".equals(object.optString("r"))) {
					Toast.makeText(applicationContext, object.optString("m"),
							Toast.LENGTH_LONG).show();
					if ("https://api.example/api/customer/userLogin"
							.equals(url)) {
						gotoLoginPage();
						return;
					}
				}

				// doExtra also runs for an r of "1" on any URL but the login one, and for any
				// other r besides "2".
				doExtra(object);
			}
		} else {
			String error = status.getMessage();
			if (error.equals("network error"))
				Toast.makeText(applicationContext, R.string.network_error,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(applicationContext, error, Toast.LENGTH_LONG)
						.show();
			Log.e(LOG_TAG, status.getMessage());
		}
	}

	@Override
	public void async(Context context) {
		super.async(context);
		retryNum = 2; // 如果相在需要现在重试 次数 ，需要在 async 后面进行重新设定
	}

	/* 重新登录 */
	private void login(String name, String pwd) {
		Log.e(LOG_TAG, "login ...");
		aquery = new AQuery(applicationContext);
		JSONObject input = new JSONObject();
		try {
			input.put("l", name);
			input.put("p", pwd);
			input.putOpt("a", "Android-示例应用-20151105-2.4");

			progress = new ProgressDialog(applicationContext);
			progress.setMessage("Loading data...");

			// The progress dialog is attached to the login request only, through the returned
			// AQuery.
			aquery = (AQuery) aquery.progress(progress);
			aquery.post(
					"https://api.example/api/customer/userLogin",
					input, String.class, new AjaxCallback<String>() {

						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							if (status.getCode() == 200) {
								try {
									JSONObject json = new JSONObject(object);
									if ("0".equals(json.optString("r"))) {
										// 更换token
										fixRequestParam(json.optString("T"));
										// The saved phone and password are added to the login
										// reply before it updates the local user data.
										json.put("phoneNum", name);
										json.put("pwd", pwd);
										LoginActivity.updateLocalDataByUser(
												applicationContext, json);
										// The message is queued, so the repeat runs on the
										// handler's thread after this callback returns.
										mHandler.sendEmptyMessage(REQUEST_NETWORK);
									} else {

										Toast.makeText(applicationContext,
												R.string.goto_login,
												Toast.LENGTH_LONG).show();
										gotoLoginPage();
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

							} else {
								Log.e("SimpleCallback", status
										.getMessage());
							}
						}
					});
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SimpleCallback.REQUEST_NETWORK) {
				// async resets retryNum to 2, so the count is saved and restored to keep the
				// repeat from earning another re-login.
				int num = retryNum;
				async(applicationContext);
				retryNum = num;
			}
		};
	};

	/* 重新设置请求的参数值 (T , token) */
	private void fixRequestParam(String token) {
		// With a URL of "a?token=old&x=1", url_a is "a?token=", the tail keeps "&x=1", and the
		// result is "a?token=NEW&x=1". With no later "&", everything after "token=" is replaced.
		String url = getUrl();
		int index = url.indexOf("token=");
		if (index >= 0) {
			index = index + "token=".length();
			String url_a = url.substring(0, index);
			String url_b = url.substring(index);
			int _index = url_b.indexOf("&");
			if (_index == -1) {
				url = url_a + token; // token= 后面没有其他参数
			} else {
				url_b = url_b.substring(_index);
				url = url_a + token + url_b;
			}
			url(url);
		} else {
			// With no token in the URL, the body stored under "%entity" is read as one line of
			// JSON and its T field is replaced; a body without T is left as is.
			StringEntity stringEntity = (StringEntity) getParam("%entity");
			try {
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(stringEntity.getContent(),
								"UTF-8"));
				String entity = bufferedReader.readLine();
				bufferedReader.close();
				JSONObject jo = new JSONObject(entity);
				if (!jo.has("T"))
					return;

				try {
					jo.put("T", token);
					param("%entity", new StringEntity(jo.toString(), "UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void gotoLoginPage() {
		// FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the application
		// context rather than from an activity.
		Intent intent = new Intent(applicationContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		applicationContext.startActivity(intent);
	}
}
