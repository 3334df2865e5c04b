/*
 * Lists lottery win records with creation time, activity name, award name and redemption status.
 * Rows are recycled through a ViewHolder tag, and the status code is turned into a label on every
 * bind.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.LetteryRecord;
import com.vallevel.life.R;

import java.util.List;

/** 中奖记录 */
public class LotteryRecordAdapter extends SimpleAdapter<LetteryRecord> {

    /**
     * Keeps the activity passed to the constructor as a Context.
     */
    Context mContext;

    public LotteryRecordAdapter(List<LetteryRecord> data, Activity activity, int i) {
	super(data, activity, i);
	mContext = activity;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
	ViewHolder viewHolder = null;
	if (view == null) {
	    viewHolder = new ViewHolder();
	    view = makeView();
	    viewHolder.createTime = (TextView) view.findViewById(R.id.createTime);
	    viewHolder.activityName = (TextView) view.findViewById(R.id.activityName);
	    viewHolder.awardName = (TextView) view.findViewById(R.id.awardName);
	    viewHolder.status = (TextView) view.findViewById(R.id.status);
	    view.setTag(viewHolder);
	} else {
	    viewHolder = (ViewHolder) view.getTag();
	}
	viewHolder.createTime.setText(getItem(i).getCreateTime());
	viewHolder.activityName.setText(getItem(i).getActivityName());
	viewHolder.awardName.setText(getItem(i).getAwardName());
	String status = getItem(i).getStatus();
	// Only "1" reads as redeemed. "0", null and any other value read as not redeemed, and the
	// constant-first equals calls work even when status is null.
	if ("1".equals(status)) {
	    viewHolder.status.setText("已兑奖");
	} else if ("0".equals(status)) {
	    viewHolder.status.setText("未兑奖");
	} else {
	    viewHolder.status.setText("未兑奖");
	}
	return view;
    }

    static class ViewHolder {
	TextView createTime;
	TextView activityName;
	TextView awardName;
	TextView status;
    }
}
