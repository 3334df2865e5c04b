/*
 * Lists the staff handling steps of a repair request. Each row shows the time, the staff name and
 * the handling text. The layout passed at construction must contain the track_time, track_staff
 * and track_content TextViews.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.NewRepairTrackRecord;
import com.vallevel.life.R;

import java.util.List;

public class NewRepairsTrackRecordListAdapter extends SimpleAdapter<NewRepairTrackRecord> {

	public NewRepairsTrackRecordListAdapter(List<NewRepairTrackRecord> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = makeView();
		}
		// Views are looked up on each call rather than cached, and all three are rewritten so
		// recycled rows stay correct.
		NewRepairTrackRecord item = getItem(position);
		((TextView) convertView.findViewById(R.id.track_time)).setText(item.getTime());
		((TextView) convertView.findViewById(R.id.track_staff)).setText(item.getStaffName());
		((TextView) convertView.findViewById(R.id.track_content)).setText(item.getContent());
		return convertView;
	}
}
