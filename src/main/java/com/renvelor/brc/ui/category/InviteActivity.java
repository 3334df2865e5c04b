/*
 * Screen that takes a name and a sex choice, sends them through getInviterData, and on success
 * opens InviteTCodeActivity with the picture URL from the reply. The click listeners and the
 * response callback are field initializers wired up in initViews. The loading indicator is shown
 * before the request and hidden in both the response and the error callback.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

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

public class InviteActivity extends BaseActivity {

	private View return_btn;
	private Button btn_send;
	private EditText et_name;
	private RadioGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_activity);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews() {
		this.return_btn = findViewById(R.id.return_btn);
		this.btn_send = (Button)findViewById(R.id.btn_send);
		this.et_name = (EditText)findViewById(R.id.et_name);
		this.group = (RadioGroup)findViewById(R.id.radioGroup);
		this.return_btn.setOnClickListener(returnLis);
		this.btn_send.setOnClickListener(sendLis);
	}
	
	View.OnClickListener returnLis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener sendLis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String name = et_name.getText().toString();
			// rb_m gives "1", rb_w gives "0", and no selection also gives "1".
			int id = group.getCheckedRadioButtonId();
			String sex;
			if(id == R.id.rb_m){
				sex = "1";
			} else if(id == R.id.rb_w) {
				sex = "0";
			} else {
				sex = "1";
			}
			
			// An empty name only shows a toast; no request is sent and no loading indicator
			// appears.
			if(StringUtils.isEmpty(name)) {
				toast("输入姓名");
			} else {
				activity.showLoading();
				ApiClient.getInstance().getInviterData(InviteActivity.this, name, sex, inviteCallback);
			}
		}
	};
	
	OkHttpJsonCallback inviteCallback = new OkHttpJsonCallback() {
		
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject response, Request request,
				Response response1) {
			activity.hideLoading();
			
			// Both status 200 and a parsed body are needed; otherwise the HTTP status message is
			// shown as a toast.
			if(response1.code() == 200 && response != null){
				try {
					// getInt throws JSONException when r is missing, which is caught and logged
					// with no message to the user.
					int r = response.getInt("r");
					String msg = response.optString("msg");
					if(r == 0) {
						// With r equal to 0 the URL under data is passed to the next screen; any
						// other r shows the reply's msg.
						String picUrl = response.optJSONObject("data").optString("url");
						activity.skip(InviteTCodeActivity.class, picUrl);
					} else {
						toast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				toast(response1.message());
			}
		}
		
		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception exception) {
			// Transport or parse failures end here: the indicator is hidden and a generic retry
			// message is shown.
			activity.hideLoading();
			toast("网络错误，稍后重试!");
		}
	};
}
