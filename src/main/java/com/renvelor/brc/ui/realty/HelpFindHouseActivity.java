/*
 * Offers two choices that both open CommitFindHouseinfoActivity through skip: the rent_house view
 * passes "3" and the buy_house view passes "4", and nothing else happens on this screen.
 */
package com.renvelor.brc.ui.realty;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

public class HelpFindHouseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_find_house);
		initViews();
	}

	private TextView rent_house, buy_house;

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		rent_house = (TextView) findViewById(R.id.rent_house);
		buy_house = (TextView) findViewById(R.id.buy_house);
		rent_house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip(CommitFindHouseinfoActivity.class, "3");
			}
		});
		buy_house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip(CommitFindHouseinfoActivity.class, "4");
			}
		});
	}
}
