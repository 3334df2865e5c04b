/*
 * Lists complaint records with a three-step progress display of start, handling and finish icons,
 * a reply box and a rate button. The Complaint status picks what is shown. With "1", the reply box
 * appears and other drawables replace the icons. With "2", other drawables also replace the icons
 * and the appraise area appears. Any other value puts back the icons the layout was inflated with.
 * Tapping the rate button wraps the complaint id in a News and opens RatingBarActivity for a
 * result through skip.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.bean.Complaint;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.category.RatingBarActivity;
import com.renvelor.brc.widget.FastBitmapDrawable;
import com.vallevel.life.R;

import java.io.Serializable;
import java.util.List;

public class ComplaintListAdapter extends SimpleAdapter<Complaint> {

	Activity mActivity;
	public ComplaintListAdapter(List<Complaint> data, Activity activity,
			int layoutId) {
		super(data, activity, layoutId);
		mActivity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.cell_id = (TextView) convertView.findViewById(R.id.cell_id);
			holder.groupon_title = (TextView) convertView.findViewById(R.id.groupon_title);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.status_start = (TextView) convertView.findViewById(R.id.status_start);
			holder.status_handle = (TextView) convertView.findViewById(R.id.status_handle);
			holder.status_finish = (TextView) convertView.findViewById(R.id.status_finish);
			// The layout's own icons are saved once per row view, before any status changes them,
			// so the last branch below can put them back when a recycled row shows a complaint
			// with another status.
			holder.start_icons = holder.status_start.getCompoundDrawables();
			holder.handle_icons = holder.status_handle.getCompoundDrawables();
			holder.finish_icons = holder.status_finish.getCompoundDrawables();
			holder.status_appraise = (TextView) convertView.findViewById(R.id.status_appraise);
			holder.leave_message = (LinearLayout) convertView.findViewById(R.id.leave_message);
			holder.appraise = (RelativeLayout) convertView.findViewById(R.id.appraise);
			holder.btn_appraise = (Button) convertView.findViewById(R.id.btn_appraise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.time.setText(getItem(position).getTime());
		holder.groupon_title.setText(getItem(position).getContent());
		holder.cell_id.setText(getItem(position).getProject());
		// getStatus must be non-null. Only "1" and "2" set the reply box and icons. Any other
		// status hides the reply box and restores the layout's own icons.
		if(getItem(position).getStatus().equals("1")){
			holder.leave_message.setVisibility(View.VISIBLE);
			// getReplyContent must be non-null. An empty reply falls back to a fixed default text.
			if(!getItem(position).getReplyContent().equals("")){
				holder.message.setText(getItem(position).getReplyContent());
			}else{
				holder.message.setText("你好，你反映的问题正在处理，感谢支持！");
			}
			
			Resources res = mActivity.getResources();
			// These bitmaps are decoded from resources on every bind of a status "1" row and
			// wrapped in FastBitmapDrawable. Passing the drawable as the second argument of
			// setCompoundDrawablesWithIntrinsicBounds places it above the text.
			Bitmap tousuBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_tousu_2);
			Bitmap jiedanBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_jiedan_2);
			holder.status_start.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(tousuBitmap), null, null);
			holder.status_handle.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(jiedanBitmap), null, null);
			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_wancheng);
			holder.status_finish.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap), null, null);
		}else if(getItem(position).getStatus().equals("2")){
			holder.leave_message.setVisibility(View.GONE);
			
			Resources res = mActivity.getResources();
			Bitmap tousuBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_tousu_2);
			Bitmap jiedanBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_jiedan_2);
			holder.status_start.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(tousuBitmap), null, null);
			holder.status_handle.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(jiedanBitmap), null, null);
			// Status "2" differs from "1" only in this finish drawable and in hiding the reply
			// box.
			Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.ic_wancheng_2);
			holder.status_finish.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap), null, null);
		}else{
			holder.leave_message.setVisibility(View.GONE);
			// Indices 0 to 3 are left, top, right and bottom, the same order getCompoundDrawables
			// used when they were saved.
			holder.status_start.setCompoundDrawables(holder.start_icons[0], holder.start_icons[1], holder.start_icons[2], holder.start_icons[3]);
			holder.status_handle.setCompoundDrawables(holder.handle_icons[0], holder.handle_icons[1], holder.handle_icons[2], holder.handle_icons[3]);
			holder.status_finish.setCompoundDrawables(holder.finish_icons[0], holder.finish_icons[1], holder.finish_icons[2], holder.finish_icons[3]);
		}
		
		if(getItem(position).getStatus().equals("2")){
			holder.appraise.setVisibility(View.VISIBLE);
			// A new listener is made on each bind, so the position it captures matches the row's
			// current item.
			holder.btn_appraise.setOnClickListener(new clickListener(position));
		}else{
			holder.appraise.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	/**
	 * Each extra goes into a Bundle keyed by its index as a string, "0", "1" and so on; for
	 * example, skip(cls, news) stores news under "0". The activity starts with request code 1, so
	 * its result comes back to mActivity's onActivityResult.
	 */
	public void skip(Class<? extends Activity> cls, Serializable... str) {

		Intent intent = new Intent(mActivity, cls);
		Bundle bundle = new Bundle();
		for (int i = 0; i < str.length; i++) {
			Serializable serializableStr = str[i];
			bundle.putSerializable(i + "", serializableStr);
		}
		intent.putExtras(bundle);
		mActivity.startActivityForResult(intent,1);
	}
	
	static class ViewHolder {
		TextView time;
		TextView cell_id;
		TextView groupon_title;
		TextView message;
		TextView status_start;
		TextView status_handle;
		TextView status_finish;
		TextView status_appraise;
		LinearLayout leave_message;
		RelativeLayout appraise;
		Button btn_appraise;
		Drawable[] start_icons;
		Drawable[] handle_icons;
		Drawable[] finish_icons;
	}
	
	/**
	 * Keeps the row position, so onClick reads the complaint at that position at the moment of the
	 * click and passes its id on.
	 */
	class clickListener implements View.OnClickListener {

		public int position;

		public clickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			News news = new News();
			news.setId(ComplaintListAdapter.this.getItem(position).getId());
			news.setClassName("Complaint");
			ComplaintListAdapter.this.skip(RatingBarActivity.class, news);
		}
	}

}
