/*
 * Shows a trade screen with a return button and four buttons (buy, sell, wanted, let). Every
 * button only finishes the activity, and a back press does the same. displayMessageInfo keeps one
 * Toast that is created on first use and shown again on later calls.
 */
package com.renvelor.brc.ui.realty;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

public class HouseTradeActivity extends BaseActivity {

	private View returnBtn;
	
	private TextView btnBuy;
	private TextView btnSell;
	private TextView btnWanted;
    private TextView btnLet;
    
    private TextView title;
    
    private int mState = 0;
	
	private int DoorType=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_trade);
		// Views here are found by hand with findViewById, with no ViewUtils injection.
		returnBtn = findViewById(R.id.return_btn);
		returnBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
        btnBuy = (TextView) findViewById(R.id.btn_buy);
        btnSell = (TextView) findViewById(R.id.btn_sell);
        btnWanted = (TextView) findViewById(R.id.btn_wanted);
        btnLet = (TextView) findViewById(R.id.btn_let);
		btnBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		btnSell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		// 点击求购事件监听器
		btnWanted.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		// 点击出租事件监听器
		btnLet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	
	Toast warning = null;
	/**
	 * The Toast is built on the first call with that message and then reused. Later calls show it
	 * again without changing its text.
	 */
	void displayMessageInfo(String message)
	{
		if (warning == null)
			warning = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		warning.show();
	}
	
	@Override
	public void onBackPressed()
	{
		// Finishes directly instead of calling super.onBackPressed.
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
