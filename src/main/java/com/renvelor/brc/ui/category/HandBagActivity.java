/*
 * Form that collects name, phone, area, budget and property name plus two radio choices, and
 * submits them through the API client. The radio listeners keep sex and style as code strings, and
 * the click handler routes the back and confirm buttons. submitData checks the text fields in a
 * fixed order, sends a request only when all are filled, and closes the screen after a successful
 * reply.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

import org.json.JSONObject;

public class HandBagActivity extends BaseActivity implements View.OnClickListener {

	private EditText gather_name, gather_phone, gather_area, gather_budget,
			gather_house_name;
	private Button surebtn;
	private ImageView return_btn;
	private RadioGroup sexGroup, styleGroup;
	/**
	 * Code strings sent with the form: sex is "0" or "1", style "0" to "4"; both stay "0" until a
	 * radio button changes them.
	 */
	private String sex = "0", style = "0";
	String userBuyId = null, billCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gather_info);
		initViews();
	}

	private void initViews() {

		// Reset here so the form starts from the default codes every time the views are set up.
		sex = "0";
		style = "0";
		surebtn = (Button) findViewById(R.id.sure);
		gather_name = (EditText) findViewById(R.id.gather_name);
		gather_phone = (EditText) findViewById(R.id.gather_phone);
		gather_area = (EditText) findViewById(R.id.gather_area);
		gather_budget = (EditText) findViewById(R.id.gather_budget);
		gather_house_name = (EditText) findViewById(R.id.gather_house_name);
		sexGroup = (RadioGroup) findViewById(R.id.gather_radioGroup);
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// gather_man gives "0", gather_lady "1", and any other id falls back to "0".
				if (checkedId == R.id.gather_man) {
					sex = "0";
				} else if (checkedId == R.id.gather_lady) {
					sex = "1";
				} else {
					sex = "0";
				}
			}
		});

		styleGroup = (RadioGroup) findViewById(R.id.gather_radioGroup_style);
		styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each style button to its code in order, e.g. gather_style_dizhonghai gives
				// "2"; an unknown id falls back to "0".
				if (checkedId == R.id.gather_style_jianyue) {
					style = "0";
				} else if (checkedId == R.id.gather_lady_jianou) {
					style = "1";
				} else if (checkedId == R.id.gather_style_dizhonghai) {
					style = "2";
				} else if (checkedId == R.id.gather_lady_meishitianyuan) {
					style = "3";
				} else if (checkedId == R.id.gather_style_xiandai) {
					style = "4";
				} else {
					style = "0";
				}
			}
		});


		return_btn = (ImageView) findViewById(R.id.return_btn);
		// The activity itself is the click listener, and onClick tells the two buttons apart by
		// view id.
		return_btn.setOnClickListener(this);
		surebtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			onBackPressed();
			break;
		case R.id.sure:
			submitData();
			break;
		default:
			break;
		}

	}

	private void submitData() {
		// Fields are checked in order and only the first empty one is reported: with name filled
		// and phone empty, only the phone toast appears and nothing is sent; text of only spaces
		// passes, since only "" is rejected.
		String gather_name_data = gather_name.getText().toString();
		if (gather_name_data.equals("")) {
			toast("名字为空");
			return;
		}
		String gather_phone_data = gather_phone.getText().toString();
		if (gather_phone_data.equals("")) {
			toast("电话号码为空");
			return;
		}
		String gather_area_data = gather_area.getText().toString();
		if (gather_area_data.equals("")) {
			toast("面积为空");
			return;
		}
		String gather_budget_data = gather_budget.getText().toString();
		if (gather_budget_data.equals("")) {
			toast("装修预算为空");
			return;
		}
		String gather_house_name_data = gather_house_name.getText().toString();
		if (gather_house_name_data.equals("")) {
			toast("楼盘名称为空");
			return;
		}

		ApiClient.getInstance().submitHandBagsData(this, gather_name_data, gather_phone_data,
				gather_area_data, gather_budget_data, gather_house_name_data, sex, style,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
										 AjaxStatus status) {
						// Only HTTP 200 with r equal to 0 toasts success and closes the form; a
						// 200 reply with any other r shows nothing, and other status codes show
						// the network error text.
						if (200 == status.getCode()) {
							// optInt defaults to 1, so a reply without r is treated as not
							// successful.
							if (object.optInt("r", 1) == 0) {
								toast("提交成功");
								finish();
							}
						} else {
							toast(getString(R.string.network_error));
						}
					}
				});
	}

}
