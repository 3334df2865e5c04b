/*
 * Lists party themes as one TextView row per entry showing its type name, and a null array counts
 * as empty. Positions are array indices rather than SparseArray keys, so getItemId returns the
 * index and not the theme key.
 */
package com.belsalin.community.activity.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsalin.community.model.PartyTheme;
import com.vallevel.life.R;

/**
 * 活动主题选择列表, 第 i 行为 valueAt(i)
 */
public class PartyThemeListAdpater extends BaseAdapter {
	private final SparseArray<PartyTheme> themeArray;
	private final LayoutInflater inflater;

	public PartyThemeListAdpater(Context context, SparseArray<PartyTheme> themeArray) {
		this.themeArray = themeArray;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return themeArray == null ? 0 : themeArray.size();
	}

	@Override
	public PartyTheme getItem(int position) {
		return themeArray.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, and the inflated layout's root is cast straight to TextView.
			convertView = inflater.inflate(R.layout.item_party_theme_community, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getTypename());
		return convertView;
	}
}
