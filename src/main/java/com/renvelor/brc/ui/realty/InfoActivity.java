/*
 * Shows an intro text, such as a property or project description, with its title from key "1" and
 * its body from key "0" rendered through Html.fromHtml. Plain text passes through unchanged, and a
 * missing body shows as empty.
 */
package com.renvelor.brc.ui.realty;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

/**
 * 楼盘简介、项目简介、交通配套等介绍文字："0" 为内容(文字或 HTML)，"1" 为标题
 */
public class InfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realty_info_activity);
		// The body is read first so it can be null-checked; Html.fromHtml would not accept a null
		// string.
		String text = (String) getVo("0");
		((TextView) findViewById(R.id.info_title)).setText((String) getVo("1"));
		((TextView) findViewById(R.id.info_content)).setText(text == null ? "" : Html.fromHtml(text));
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
