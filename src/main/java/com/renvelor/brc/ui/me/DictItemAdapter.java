/*
 * Adapts a list of Project items to a plain single-line list view that shows each project's name.
 * It reuses recycled rows, and item ids are simply list positions.
 */
package com.renvelor.brc.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 项目选择列表（意见反馈）
 */
class DictItemAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Project> projects;

	/**
	 * The adapter keeps the caller's list rather than a copy, so changes to it show up after
	 * notifyDataSetChanged.
	 */
	public DictItemAdapter(Context context, ArrayList<Project> projects) {
		this.context = context;
		this.projects = projects;
	}

	@Override
	public int getCount() {
		return projects.size();
	}

	@Override
	public Project getItem(int position) {
		return projects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id; it has no link to any project identifier.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when available; a new simple_list_item_1 row is inflated only
		// when there is none.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getProjectName());
		return convertView;
	}
}
