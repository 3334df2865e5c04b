/*
 * Generic base for list adapters backed by a List and an Activity. Subclasses implement getView
 * and call makeView to inflate the layout given at construction. The add and remove helpers change
 * the list and then call notifyDataSetChanged so the list view redraws.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据和所在 Activity，makeView() 按构造时给的布局生成一行
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

	protected List<T> data;
	protected Activity activity;
	private int layoutId;

	public SimpleAdapter(List<T> data, Activity activity, int layoutId) {
		// A null list becomes a new empty one. Otherwise the caller's list is shared, so changes
		// made through these methods show up in it too.
		this.data = data == null ? new ArrayList<T>() : data;
		this.activity = activity;
		this.layoutId = layoutId;
	}

	protected View makeView() {
		// Inflated with no parent, so the layout_ attributes on the layout's root are not applied.
		return LayoutInflater.from(activity).inflate(layoutId, null);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItems(List<T> items) {
		if (items != null) {
			data.addAll(items);
		}
		// Notifies even when items is null, which just redraws the current rows.
		notifyDataSetChanged();
	}

	public void addItem(T item) {
		data.add(item);
		notifyDataSetChanged();
	}

	/**
	 * 插到倒数第 fromEnd 个位置，0 即追加到末尾(加载更多时逐条追加)
	 */
	public void addItem(T item, int fromEnd) {
		// The index counts back from the end. With 5 items, fromEnd 0 inserts at index 5 (appends)
		// and fromEnd 1 inserts at index 4, before the last item. A fromEnd larger than the size
		// throws IndexOutOfBoundsException.
		data.add(data.size() - fromEnd, item);
		notifyDataSetChanged();
	}

	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}
}
