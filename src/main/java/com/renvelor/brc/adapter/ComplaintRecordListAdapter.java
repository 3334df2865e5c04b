/*
 * Lists complaint records as plain text rows of project, content and time, reusing row views
 * through a ViewHolder in the row tag. It also has a skip helper and a click listener that open
 * RatingBarActivity with a News holding the complaint id. That activity is started with
 * startActivity, so no result comes back.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.Complaint;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.category.RatingBarActivity;
import com.vallevel.life.R;

import java.io.Serializable;
import java.util.List;

public class ComplaintRecordListAdapter extends SimpleAdapter<Complaint> {

	Context mContext;
	public ComplaintRecordListAdapter(List<Complaint> data, Activity activity,
			int layoutId) {
		super(data, activity, layoutId);
		mContext = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.project = (TextView) convertView.findViewById(R.id.project);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.project.setText(getItem(position).getProject());
		holder.content.setText(getItem(position).getContent());
		holder.time.setText(getItem(position).getTime());
		
		return convertView;
	}

	/**
	 * Extras go into a Bundle keyed by index, "0" for the first, "1" for the next, so a single
	 * News lands under "0". mContext is the Activity given to the constructor, so starting an
	 * activity from it needs no new-task flag.
	 */
	public void skip(Class<? extends Activity> cls, Serializable... str) {

		Intent intent = new Intent(mContext, cls);
		Bundle bundle = new Bundle();
		for (int i = 0; i < str.length; i++) {
			Serializable serializableStr = str[i];
			bundle.putSerializable(i + "", serializableStr);
		}
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	static class ViewHolder {
		TextView project;
		TextView time;
		TextView content;
	}
	
	/**
	 * The position is fixed when the listener is built, and onClick reads the complaint at that
	 * position when it is tapped.
	 */
	class clickListener implements View.OnClickListener {

		public int position;

		public clickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			News news = new News();
			news.setId(ComplaintRecordListAdapter.this.getItem(position).getId());
			news.setClassName("Complaint");
			ComplaintRecordListAdapter.this.skip(RatingBarActivity.class, news);
		}
	}

}
