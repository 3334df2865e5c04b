/*
 * Binds repair records to simple rows showing project, content and time, reusing rows through a
 * ViewHolder tag. skip opens a target activity with a plain startActivity, so no result is
 * returned to the caller.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.NewRepair;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.category.RatingBarActivity;
import com.vallevel.life.R;

import java.io.Serializable;
import java.util.List;

public class NewRepairsRecordListAdapter extends SimpleAdapter<NewRepair> {
	Context mContext;

	public NewRepairsRecordListAdapter(List<NewRepair> data, Activity context, int layoutResId) {
		super(data, context, layoutResId);
		mContext=context;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {
		ViewHolder holder;
		// On first use a row finds its three text views and keeps them in its tag, and later binds
		// read them back instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.content=(TextView) convertView.findViewById(R.id.content);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.project=(TextView) convertView.findViewById(R.id.project);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.project.setText(getItem(position).getProject());
		holder.content.setText(getItem(position).getContent());
		holder.time.setText(getItem(position).getTime());
		return convertView;
	}
	
	static class ViewHolder {
		TextView content;
		TextView time;
		TextView project;
	}
	
	/**
	 * Stores only the position and reads the item when clicked, so the record used is whatever
	 * sits at that position at click time.
	 */
	class clickListener implements View.OnClickListener{
        public int position;
        public clickListener(int p){
        	position=p;
        }
        @Override
        public void onClick(View v) {
        	News news = new News();
			news.setId(getItem(position).getId());
			news.setClassName("Repire");
			skip(RatingBarActivity.class, news);
        }
	}
	
	/**
	 * Uses the same index-keyed Bundle ("0", "1", ...) as the other repair list. The context is an
	 * Activity, so startActivity needs no new-task flag.
	 */
	public void skip(Class<? extends Activity> activity, Serializable... data) {
		Intent intent = new Intent(mContext, activity);
		Bundle b = new Bundle();
		for (int i = 0; i < data.length; i++) {
			Serializable s = data[i];
			b.putSerializable("" + i, s);
		}
		intent.putExtras(b);
		mContext.startActivity(intent);
	}

}
