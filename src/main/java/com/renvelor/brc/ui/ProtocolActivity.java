/*
 * Static user agreement screen that only inflates its layout and closes when the return button is
 * tapped.
 */
package com.renvelor.brc.ui;

import android.os.Bundle;
import android.view.View;

import com.vallevel.life.R;

/**
 * 用户协议
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
