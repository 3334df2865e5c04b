/*
 * First-level list of a filter popup. Each row shows a label, an optional left icon, and a
 * highlight when its index equals selectedPosition. The layout passed in must contain a
 * popmenu_item_text TextView.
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
 * 筛选弹窗的一级列表：选中行用主题色显示；icons 可为 null(不显示图标)
 */
public class PopMenuAdapter extends BaseAdapter {

	private Context context;
	private int layoutId;
	private String[] items;
	private int[] icons;
	/**
	 * -1 means nothing is selected, so every row starts in the normal colours.
	 */
	private int selectedPosition = -1;

	public PopMenuAdapter(Context context, int layoutId, String[] items, int[] icons) {
		this.context = context;
		this.layoutId = layoutId;
		// A null label array becomes empty, giving 0 rows. icons is kept as given and may be null
		// or shorter than items.
		this.items = items == null ? new String[0] : items;
		this.icons = icons;
	}

	/**
	 * Only stores the index. Rows change colour the next time getView runs, for example after
	 * notifyDataSetChanged.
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
		TextView text = (TextView) convertView.findViewById(R.id.popmenu_item_text);
		text.setText(items[position]);
		// Icons are matched to labels by index. With 5 labels and 3 icons, rows 3 and 4 get no
		// icon set here.
		if (icons != null && position < icons.length) {
			text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		}
		// Text colour and background are both set on every call, so a recycled row drops the
		// highlight of the position it showed before.
		boolean selected = position == selectedPosition;
		text.setTextColor(selected ? Color.rgb(43, 178, 193) : Color.rgb(51, 51, 51));
		convertView.setBackgroundColor(selected ? Color.rgb(240, 240, 240) : Color.WHITE);
		return convertView;
	}
}
