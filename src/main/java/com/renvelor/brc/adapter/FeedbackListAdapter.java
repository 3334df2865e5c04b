/*
 * Shows Feedback entries in a list with time, content, project and a colored status label. getView
 * reuses recycled rows through a ViewHolder tag and hands each item to updateUI, which fills the
 * four TextViews.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.Feedback;
import com.vallevel.life.R;

import java.util.List;

public class FeedbackListAdapter extends SimpleAdapter<Feedback> {
	Activity mActivity;

	public FeedbackListAdapter(List<Feedback> data, Activity activity, int i) {
		super(data, activity, i);
		this.mActivity = activity;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = makeView();
			viewHolder.time = (TextView) view.findViewById(R.id.time);
			viewHolder.content = (TextView) view.findViewById(R.id.content);
			viewHolder.project = (TextView) view.findViewById(R.id.project);
			viewHolder.status = (TextView) view.findViewById(R.id.status);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// updateUI is public and takes the holder, so a caller can refresh one row without going
		// through getView.
		updateUI(viewHolder, getItem(i));
		return view;
	}

	static class ViewHolder {
		TextView time;
		TextView content;
		TextView project;
		TextView status;
	}

	/**
	 * Because rows are recycled, both text and color are set on every branch so no stale state
	 * carries over from a previous item.
	 */
	public void updateUI(ViewHolder viewHolder, Feedback feedback) {
		viewHolder.time.setText(feedback.getTime());
		viewHolder.content.setText(feedback.getContent());
		viewHolder.project.setText(feedback.getProject());

		String status = feedback.getStatus();
		// Only status "2" is shown as done in green; "1" and every other value show the
		// in-progress label in red.
		if (status.equals("1")) {
			viewHolder.status.setText("处理中");
			viewHolder.status.setTextColor(Color.RED);
		} else if (status.equals("2")) {
			viewHolder.status.setText("完成");
			viewHolder.status.setTextColor(Color.GREEN);
		} else {
			viewHolder.status.setText("处理中");
			viewHolder.status.setTextColor(Color.RED);
		}
	}
}
