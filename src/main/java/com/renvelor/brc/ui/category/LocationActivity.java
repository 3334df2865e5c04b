/*
 * Requests a fix from the Baidu LocationClient, shows longitude and latitude, and enables the
 * confirm button once a fix arrives; confirming returns the coordinates as doubles. The client
 * stops after the first non-null fix and again in onDestroy.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.vallevel.life.R;

/**
 * 定位：取得当前位置，确定后以"lon"、"lat"返回（requestCode 21）
 */
public class LocationActivity extends BaseActivity {
	private LocationClient mLocClient;
	private TextView gpsTv;
	private Button btnOk;
	private BDLocation curLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);
		gpsTv = (TextView) findViewById(R.id.gps);
		btnOk = (Button) findViewById(R.id.btn_location);
		// Disabled until a fix exists, so the confirm handler never reads a null curLocation.
		btnOk.setEnabled(false);
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("lon", curLocation.getLongitude());
				data.putExtra("lat", curLocation.getLatitude());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					toast("定位失败！");
					return;
				}
				curLocation = location;
				gpsTv.setText(location.getLongitude() + "," + location.getLatitude());
				btnOk.setEnabled(true);
				// Stops after one fix, so the coordinates shown no longer change.
				mLocClient.stop();
			}
		});
		// Options are set before start so the first request uses them.
		mLocClient.setLocOption(AppUtils.getLocationOption());
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops here too, for the case where the user leaves before any fix arrives.
		mLocClient.stop();
	}
}
