/*
 * Shows one route plan: the title comes from an int read with getVo("0"), and the steps come from
 * a string list read with getVo("1"), one row per step through an ArrayAdapter.
 */
package com.renvelor.brc.ui.realty;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.ui.BaseActivity;
import com.vallevel.life.R;

import java.util.ArrayList;

public class LinesDetailActivity extends BaseActivity {
	private TextView lineTitle;
	private View returnBtn;
	private ListView lineList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realty_location_lines_detail);
		
		initViews();

		// Any failure while reading the values, including unboxing a null type, is caught and
		// printed, which leaves the list without an adapter.
		try {
			int type = (Integer) getVo("0");
			detailPlanTitle(type);
			ArrayList<String> listStep = (ArrayList<String>) getVo("1");

			
			lineList.setAdapter(new ArrayAdapter<String>(this,R.layout.realty_location_lines_item,listStep));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		lineTitle = (TextView) findViewById(R.id.line_title);
		returnBtn = findViewById(R.id.return_btn);
		lineList = (ListView) findViewById(R.id.lines_list);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void detailPlanTitle(int type) {
		// 0, 1 and 2 pick the three plan titles; any other value leaves the title as the layout
		// sets it.
		switch (type) {
		case 0:
			lineTitle.setText(getString(R.string.str_jiachefangan));
			break;
		case 1:
			lineTitle.setText(getString(R.string.str_buxingfangan));
			break;
		case 2:
			lineTitle.setText(getString(R.string.str_gongjiaofangan));
			break;
		}
	}

}
