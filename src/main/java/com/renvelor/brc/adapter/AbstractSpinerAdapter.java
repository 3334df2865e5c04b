/*
 * Base adapter for dropdown lists whose rows are plain text. Subclasses fill items. Each row is
 * the platform simple_list_item_1 layout, whose root is a TextView, and it shows String.valueOf of
 * the item, so the item's toString, or "null" for a null element.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉弹窗列表的适配器基类：每行显示条目的文字
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * Starts empty and is never null, so getCount is 0 before a subclass adds anything.
	 */
	protected List<T> items = new ArrayList<T>();

	public AbstractSpinerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the row keeps the list's layout
			// parameters. Recycled rows are reused as they are.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(String.valueOf(getItem(position)));
		return convertView;
	}
}
