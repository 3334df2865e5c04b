/*
 * Shows a customer's message and sends a typed reply to it. onCreate reads the Customer passed in
 * and shows its name and content, and the submit button posts the reply under the customer's
 * contact id.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Customer;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 回复消息
 */
public class ReplyMessageActivity extends BaseActivity {

	@ViewInject(R.id.btn_submit)
	private Button btnSubmit;
	@ViewInject(R.id.et_content)
	private EditText etContent;
	@ViewInject(R.id.title_tv)
	private TextView titleTv;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.return_btn)
	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_message_activity);
		ViewUtils.inject(this);
		Customer customer = (Customer) getVo("0");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleTv.setText(customer.getName());
		content.setText(customer.getContent());
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String _content = etContent.getText().toString();
				// Blank input only shows a prompt, and nothing is sent.
				if (StringUtils.isEmpty(_content)) {
					toast(getString(R.string.str_shuruhuifuneirong));
				} else {
					showLoading();
					// The contact id is sent as its decimal string.
					ApiClient.getInstance().replyUserMessage(ReplyMessageActivity.this, String.valueOf(customer.getContactId()), _content,
							new AjaxCallback<JSONObject>() {
								@Override
								public void callback(String url, JSONObject json,
										AjaxStatus status) {
									// Only HTTP 200 is examined: r "0" confirms and clears the
									// input, and any other r shows the server message m. Other
									// codes show nothing, and hideLoading runs in every case.
									if(200 == status.getCode()){
										String r = json.optString("r");
										if("0".equals(r)){
											toast(getString(R.string.str_huifuchenggong));
											etContent.setText("");
										}else{
											toast(json.optString("m"));
										}
									}
									hideLoading();
								}
							});
				}
			}
		});
	}
}
