/*
 * Shows a grid of sub-menu entries taken from getVo("0") and opens a screen chosen by the tapped
 * entry's module and type values. The adapter built in initViews both draws the entries and
 * returns the tapped one. skipActivity then turns that entry into an Intent.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.renvelor.brc.adapter.GridViewButtonAdapter;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * 途投模块二级界面
 */
public class TuTouIndexActivity extends BaseActivity {

	private View btnBack;
	// 横纵轴二级项menu
	private GridView homeGridview;
	// 当前选中该模块的二级vos
	private ArrayList<HomeInfo> subs;

	GridViewButtonAdapter gbadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutou_index_activity);
		// 接收传入的二级列表
		subs = (ArrayList) getVo("0");
		initViews();
	}

	private void initViews() {
		btnBack = findViewById(R.id.return_btn);
		homeGridview = (GridView) findViewById(R.id.home_gridview);
		// The grid display and the tap lookup both read subs through this adapter.
		gbadapter = new GridViewButtonAdapter(this, subs,
				R.layout.homepage_button_item, 0);
		homeGridview.setAdapter(gbadapter);

		// 栅格listener
		homeGridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HomeInfo curInfo = gbadapter.getItem(position);
				skipActivity(curInfo);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// MenuGridView 响应 根据HomeInfo module To跳转到不同的activity
	private void skipActivity(HomeInfo curInfo) {
		// Both values must be numeric strings or parseInt throws. Only module 5 with type 0, 4 or
		// 3 opens a screen, and every other pair does nothing. For example, module "5" with type
		// "3" opens EmptyWebView with the entry's name as title and its url.
		int module = Integer.parseInt(curInfo.getModule());
		int types = Integer.parseInt(curInfo.getTypes());

		switch (module) {
		case 5:
			switch (types) {
			case 0:
				// Type 0 opens the record list, which reads the token from preferences itself, so
				// no extras are passed.
				Intent intent = new Intent(this, TuTouActivity.class);
				startActivity(intent);
				break;
			case 4:
				Intent diangramIntent = new Intent(this,
						TutouChartSearchActivity.class);
				startActivity(diangramIntent);
				break;
			case 3:
				Intent modelIntent = new Intent(this, EmptyWebView.class);
				modelIntent.putExtra("title", curInfo.getName());
				modelIntent.putExtra("url", curInfo.getUrl());
				startActivity(modelIntent);
				break;
			}
			break;
		}
	}
}
