/*
 * Shows an invitation QR code by loading the image URL stored under key "0" into the screen's
 * image view through the shared AppContext.aq loader.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

/**
 * 访客邀请二维码：显示InviteActivity取得的二维码图片（"0" = 图片url）
 */
public class InviteTCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_tcode_activity);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView codeIv = (ImageView) findViewById(R.id.image);
		// The value under "0" must be a String; another type throws ClassCastException here.
		AppContext.aq.id(codeIv).image((String) getVo("0"));
	}
}
