/*
 * Building the dialog shows it right away: a list whose rows the caller fills through
 * setConvertView, one image and one text per row. A tap reports the position and item through
 * OnSelectItemClickListener, then closes the dialog.
 */
package com.renvelor.brc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 单选列表框：创建即弹出，每行一个图标和文字(由调用方填写)，点一行回调后关闭
 */
public class SelectItemBoxDialog<T> {

	public interface SelectItemInterface<T> {
		void OnSelectItemClickListener(int position, T item);

		void setConvertView(TextView holder_tv, ImageView holder_iv, T item);
	}

	public SelectItemBoxDialog(final Context context, final List<T> items, final SelectItemInterface<T> callback) {
		// Converts 12dp to pixels, used for row padding and the text's left gap. At density 2 this
		// gives 24px.
		final int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		ListView listView = new ListView(context);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// A null list shows an empty dialog instead of throwing.
				return items == null ? 0 : items.size();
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
				// A fresh row is built on every call and convertView is ignored, so the callback
				// always fills new views.
				LinearLayout row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(padding, padding, padding, padding);
				ImageView iv = new ImageView(context);
				TextView tv = new TextView(context);
				tv.setPadding(padding, 0, 0, 0);
				row.addView(iv);
				row.addView(tv);
				// The caller decides what each row shows. This class only supplies the views.
				callback.setConvertView(tv, iv, getItem(position));
				return row;
			}
		});
		// The dialog is created before the click listener is set so the listener can capture it
		// and dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(listView).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before dismiss, so it still sees the dialog as showing.
				callback.OnSelectItemClickListener(position, items.get(position));
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
