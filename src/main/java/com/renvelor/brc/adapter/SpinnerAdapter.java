/*
 * Lists houses in a dropdown, showing each Resource's content in the spinner_item_text TextView of
 * the layout given at construction. Recycled rows are reused and their text is overwritten.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.Resource;
import com.vallevel.life.R;

import java.util.List;

/**
 * 下拉选择房屋：每行显示房屋名称(content)
 */
public class SpinnerAdapter extends SimpleAdapter<Resource> {

	public SpinnerAdapter(List<Resource> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = makeView();
		}
		((TextView) convertView.findViewById(R.id.spinner_item_text)).setText(getItem(position).getContent());
		return convertView;
	}
}
