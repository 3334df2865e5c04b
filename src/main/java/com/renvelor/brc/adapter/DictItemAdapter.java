/*
 * Lists dictionary models in a popup. Each row is the platform simple_list_item_1 TextView showing
 * the model's name.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvelor.brc.bean.Model;

import java.util.ArrayList;

/**
 * 字典项弹窗列表：每行显示字典项名称
 */
public class DictItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Model> models;

	public DictItemAdapter(Context context, ArrayList<Model> models) {
		this.context = context;
		// A null list becomes an empty one, giving 0 rows. Otherwise the caller's list is kept as
		// it is, so the caller's later changes show once notifyDataSetChanged is called.
		this.models = models == null ? new ArrayList<Model>() : models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Model getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getModelName());
		return convertView;
	}
}
