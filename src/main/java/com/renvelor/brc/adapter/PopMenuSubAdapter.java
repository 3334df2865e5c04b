/*
 * Second-level list of a filter popup. It shows one group, items[column], from a two-dimensional
 * array of labels, and colours the row at selectedPosition. The layout passed in must contain a
 * popmenu_sub_item_text TextView.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallevel.life.R;

/**
 * 筛选弹窗的二级列表：显示 items[column] 这一组，选中行用主题色显示
 */
public class PopMenuSubAdapter extends BaseAdapter {

	private Context context;
	private int layoutId;
	private String[] items;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;

	public PopMenuSubAdapter(Context context, int layoutId, String[][] items, int column) {
		this.context = context;
		this.layoutId = layoutId;
		// A null array, a column past the end, or a null group all give an empty list. For
		// example, with {{"a","b"},{"c"}}, column 1 shows one row "c" and column 2 shows none.
		this.items = items != null && column < items.length && items[column] != null ? items[column]
				: new String[0];
	}

	/**
	 * Stores the index only; the colour changes when the rows are drawn again.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.popmenu_sub_item_text);
		text.setText(items[position]);
		// The colour is set on every call, so a reused row does not keep the highlight of another
		// position.
		text.setTextColor(position == selectedPosition ? Color.rgb(43, 178, 193) : Color.rgb(51, 51, 51));
		return convertView;
	}
}
