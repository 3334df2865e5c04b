/*
 * Builds a themed dialog that shows an adapter's items in a list, with an optional title. The
 * Builder takes the adapter at construction and can swap it, add an item click listener or set a
 * title. create inflates the layout, adds it as content and binds these settings to the list view.
 */
package com.belsalin.community.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.life.R;

public class ListDialog extends Dialog {
	
	public ListDialog(Context context) {
		super(context);
	}

	public ListDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ListDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private final Context context;
		private BaseAdapter adapter;
		private AdapterView.OnItemClickListener itemClickListener;
		private String title=null;
		
		public Builder(Context context,BaseAdapter adapter) {
			this.context = context;
			this.adapter=adapter;
		}
		
		public BaseAdapter getAdapter() {
			return adapter;
		}
		
		/**
		 * Replaces the adapter passed to the constructor; the last one set before create is the
		 * one shown.
		 */
		public Builder BaseAdapter(BaseAdapter adapter) {
			this.adapter=adapter;
			return this;
		}
		
		public Builder onItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
			this.itemClickListener=itemClickListener;
			return this;
		}
		
		public Builder title(String title){
			this.title=title;
			return this;
		}

		@SuppressLint("InflateParams")
		public ListDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ListDialog dialog = new ListDialog(context,
					R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_list, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A null title leaves the layout's own title text unchanged.
			if(title!=null){
				((TextView)layout.findViewById(R.id.dialog_list_title)).setText(title);
			}
			ListView listview=(ListView)layout.findViewById(R.id.dialog_tag_lv);
			listview.setAdapter(adapter);
			// Passed even when null, so without onItemClickListener the list has no click handler.
			// Item clicks do not dismiss the dialog here.
			listview.setOnItemClickListener(itemClickListener);
			return dialog;
		}
		
	}
}
