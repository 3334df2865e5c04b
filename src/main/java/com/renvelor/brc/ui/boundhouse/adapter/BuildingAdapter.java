/*
 * ListView adapter over BuildingBean rows that labels each row with a fixed prefix followed by the
 * bean's building name.
 */
package com.renvelor.brc.ui.boundhouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * 物业/楼栋/房间列表：每行显示 前缀 + 名称
 */
public class BuildingAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BuildingBean> items;
	/**
	 * Prepended verbatim to every name; a null prefix shows the text null before each one.
	 */
	private String prefix;

	public BuildingAdapter(Context context, ArrayList<BuildingBean> items, String prefix) {
		this.context = context;
		this.items = items;
		this.prefix = prefix;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem still needs a non-null list for any position it
		// is asked for.
		return items == null ? 0 : items.size();
	}

	@Override
	public BuildingBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and the text is reset on every bind so no stale label remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.slidebar_text_item_layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(prefix + getItem(position).getBuildName());
		return convertView;
	}
}
