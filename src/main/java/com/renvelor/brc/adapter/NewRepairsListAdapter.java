/*
 * Binds repair records to list rows that show time, content, project and a four-step progress
 * strip. Each row switches between a reply panel and a rating button according to the record's
 * status. getView reuses rows through ViewHolder tags and passes each item and its status to
 * updateUI, which does all the binding. A status of "4" shows the rating panel, whose button opens
 * RatingBarActivity for a result through skip.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvelor.brc.bean.NewRepair;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.category.RatingBarActivity;
import com.renvelor.brc.widget.FastBitmapDrawable;
import com.vallevel.life.R;

import java.io.Serializable;
import java.util.List;

public class NewRepairsListAdapter extends SimpleAdapter<NewRepair> {

	/**
	 * Used both to load the step drawables in updateUI and to start RatingBarActivity in skip.
	 * startActivityForResult needs an Activity, so a plain Context would not do here.
	 */
	Activity mActivity;
	
	public NewRepairsListAdapter(List<NewRepair> data, Activity context, int layoutResId) {
		super(data, context, layoutResId);
		mActivity=context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row looks up its child views once and stores them in its tag, and a recycled row
		// reuses that holder. Every field that updateUI writes must therefore be written on each
		// bind, or the row keeps the previous item's value.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.cell_id=(TextView) convertView.findViewById(R.id.cell_id);
			holder.groupon_title=(TextView) convertView.findViewById(R.id.groupon_title);
			holder.message=(TextView) convertView.findViewById(R.id.message);
			holder.status_start=(TextView) convertView.findViewById(R.id.status_start);
			holder.status_receive=(TextView) convertView.findViewById(R.id.status_receive);
			holder.status_handle=(TextView) convertView.findViewById(R.id.status_handle);
			holder.status_finish=(TextView) convertView.findViewById(R.id.status_finish);
			holder.status_appraise=(TextView) convertView.findViewById(R.id.status_appraise);
			holder.leave_message=(LinearLayout) convertView.findViewById(R.id.leave_message);
			holder.appraise=(RelativeLayout) convertView.findViewById(R.id.appraise);
			holder.btn_appraise=(Button) convertView.findViewById(R.id.btn_appraise);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The status is passed on its own so updateUI can branch on it, and it must be non-null
		// because updateUI calls equals on it.
		updateUI(holder,getItem(position),getItem(position).getStatus());
		return convertView;
	}
	/**
	 * The status s decides both which panel is visible and which step icons are highlighted.
	 */
	public void updateUI(ViewHolder holder,NewRepair news,String s){
		holder.time.setText(news.getTime());
		holder.groupon_title.setText(news.getContent());
		holder.cell_id.setText(news.getProject());
		// Any status other than "4" shows the reply panel with the record's deal text, or a fixed
		// default message when that text is empty.
		if(!s.equals("4")){
			holder.leave_message.setVisibility(View.VISIBLE);
			holder.appraise.setVisibility(View.GONE);
			if(!news.getDealText().equals("")){
				holder.message.setText(news.getDealText());
			}else{
				holder.message.setText("你好，你反映的问题正在处理，感谢支持！");
			}
		}else{
			holder.leave_message.setVisibility(View.GONE);
			holder.appraise.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind, so a recycled button always refers to the
			// record now shown.
			holder.btn_appraise.setOnClickListener(new clickListener(news));
		}
		// Each higher status lights one more step, and the "_2" icon variant marks a reached step.
		// For example, status "2" gives ic_sq_2 and ic_jd_2 with plain ic_wx and ic_wc, and "4"
		// uses the "_2" variant for all four. For a status outside "1" to "4" no background is
		// set, so a recycled row keeps the icons it already had.
		if(s.equals("1")){
			Resources res = mActivity.getResources(); 
			Bitmap bmp_sq=BitmapFactory.decodeResource(res, R.drawable.ic_sq_2);
			Bitmap bmp_jd=BitmapFactory.decodeResource(res, R.drawable.ic_jd);
			Bitmap bmp_wx=BitmapFactory.decodeResource(res, R.drawable.ic_wx);
			Bitmap bmp_wc=BitmapFactory.decodeResource(res, R.drawable.ic_wc);
			holder.status_start.setBackgroundDrawable(new FastBitmapDrawable(bmp_sq));
			holder.status_receive.setBackgroundDrawable(new FastBitmapDrawable(bmp_jd));
			holder.status_handle.setBackgroundDrawable(new FastBitmapDrawable(bmp_wx));
			holder.status_finish.setBackgroundDrawable(new FastBitmapDrawable(bmp_wc));
		}else if(s.equals("2")){
			Resources res = mActivity.getResources(); 
			Bitmap bmp_sq=BitmapFactory.decodeResource(res, R.drawable.ic_sq_2);
			Bitmap bmp_jd=BitmapFactory.decodeResource(res, R.drawable.ic_jd_2);
			Bitmap bmp_wx=BitmapFactory.decodeResource(res, R.drawable.ic_wx);
			Bitmap bmp_wc=BitmapFactory.decodeResource(res, R.drawable.ic_wc);
			holder.status_start.setBackgroundDrawable(new FastBitmapDrawable(bmp_sq));
			holder.status_receive.setBackgroundDrawable(new FastBitmapDrawable(bmp_jd));
			holder.status_handle.setBackgroundDrawable(new FastBitmapDrawable(bmp_wx));
			holder.status_finish.setBackgroundDrawable(new FastBitmapDrawable(bmp_wc));
		}else if(s.equals("3")){
			Resources res = mActivity.getResources(); 
			Bitmap bmp_sq=BitmapFactory.decodeResource(res, R.drawable.ic_sq_2);
			Bitmap bmp_jd=BitmapFactory.decodeResource(res, R.drawable.ic_jd_2);
			Bitmap bmp_wx=BitmapFactory.decodeResource(res, R.drawable.ic_wx_2);
			Bitmap bmp_wc=BitmapFactory.decodeResource(res, R.drawable.ic_wc);
			holder.status_start.setBackgroundDrawable(new FastBitmapDrawable(bmp_sq));
			holder.status_receive.setBackgroundDrawable(new FastBitmapDrawable(bmp_jd));
			holder.status_handle.setBackgroundDrawable(new FastBitmapDrawable(bmp_wx));
			holder.status_finish.setBackgroundDrawable(new FastBitmapDrawable(bmp_wc));
		}else if(s.equals("4")){
			Resources res = mActivity.getResources(); 
			Bitmap bmp_sq=BitmapFactory.decodeResource(res, R.drawable.ic_sq_2);
			Bitmap bmp_jd=BitmapFactory.decodeResource(res, R.drawable.ic_jd_2);
			Bitmap bmp_wx=BitmapFactory.decodeResource(res, R.drawable.ic_wx_2);
			Bitmap bmp_wc=BitmapFactory.decodeResource(res, R.drawable.ic_wc_2);
			holder.status_start.setBackgroundDrawable(new FastBitmapDrawable(bmp_sq));
			holder.status_receive.setBackgroundDrawable(new FastBitmapDrawable(bmp_jd));
			holder.status_handle.setBackgroundDrawable(new FastBitmapDrawable(bmp_wx));
			holder.status_finish.setBackgroundDrawable(new FastBitmapDrawable(bmp_wc));
		}
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a row is first created.
	 */
	static class ViewHolder {
		TextView time;
		TextView cell_id;
		TextView groupon_title;
		TextView message;
		TextView status_start;
		TextView status_receive;
		TextView status_handle;
		TextView status_finish;
		TextView status_appraise;
		LinearLayout leave_message;
		RelativeLayout appraise;
		Button btn_appraise;
	}
	
	/**
	 * Keeps the record it was made for. On click it sends a News with that record's id and the
	 * class name "Repire" to RatingBarActivity.
	 */
	class clickListener implements View.OnClickListener{
        public NewRepair item;
        public clickListener(NewRepair it){
        	item=it;
        }
        @Override
        public void onClick(View v) {
        	News news = new News();
			news.setId(item.getId());
			news.setClassName("Repire");
			skip(RatingBarActivity.class, news);
        }
	}
	
	/**
	 * Puts each argument into a Bundle under its index as a string key ("0", "1", ...), so the
	 * receiver must read them by those keys. The activity is started with request code 1, so its
	 * result comes back to mActivity's onActivityResult.
	 */
	public void skip(Class<? extends Activity> activity, Serializable... data) {
		Intent intent = new Intent(mActivity, activity);
		Bundle b = new Bundle();
		for (int i = 0; i < data.length; i++) {
			Serializable s = data[i];
			b.putSerializable("" + i, s);
		}
		intent.putExtras(b);
		mActivity.startActivityForResult(intent, 1);
	}
}
