package com.renvelor.brc.ui.boundhouse.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvelor.brc.ui.boundhouse.bean.BuildingBean;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * 楼层网格：选中楼层高亮
 */
public class CenAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BuildingBean> items;
	private int seclection = 0;

	public CenAdapter(Context context, ArrayList<BuildingBean> items) {
		this.context = context;
		this.items = items;
	}

	public int getSeclection() {
		return seclection;
	}

	public void setSeclection(int seclection) {
		this.seclection = seclection;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.slidebar_text_item_layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(getItem(position).getBuildName());
		boolean selected = position == seclection;
		text.setTextColor(selected ? Color.rgb(43, 178, 193) : Color.rgb(51, 51, 51));
		convertView.setBackgroundColor(selected ? Color.WHITE : Color.rgb(240, 240, 240));
		return convertView;
	}
}
