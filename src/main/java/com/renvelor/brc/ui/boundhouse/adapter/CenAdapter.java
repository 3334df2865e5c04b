/*
 * Floor grid adapter that adds nothing to LeftSelectAdapter, so its selection and highlight
 * colours are the same.
 */
package com.renvelor.brc.ui.boundhouse.adapter;

import android.content.Context;

import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;

import java.util.ArrayList;

/**
 * 楼层网格：选中楼层高亮，与左侧单元列表相同
 */
public class CenAdapter extends LeftSelectAdapter {

	public CenAdapter(Context context, ArrayList<BuildingBean> items) {
		super(context, items);
	}
}
