/*
 * Shows the tracking steps of a work order as a vertical timeline, with one row per
 * WorkOrderTrackingBean in list order. The first row is drawn as the current step, with its upper
 * connector hidden, an accent title color and the highlighted icon set. Later rows are drawn in
 * grey. The icon depends on who made the step, and the message line is hidden when the comment is
 * empty.
 */
package com.renvelor.brc.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.brc.bean.WorkOrderTrackingBean;
import com.vallevel.life.R;

import java.util.ArrayList;

public class ProcessAdapter extends BaseAdapter {
     /**
      * May be null, in which case getCount reports zero rows.
      */
     private ArrayList<WorkOrderTrackingBean> list;
     public ProcessAdapter(ArrayList<WorkOrderTrackingBean> list) {
          this.list = list;
     }
     @Override
     public int getCount() {
          return list != null ? list.size() : 0;
     }

     @Override
     public WorkOrderTrackingBean getItem(int position) {
          return list != null ? list.get(position) : null;
     }

     @Override
     public long getItemId(int position) {
          // Positions serve as ids, so an id follows the slot rather than the item.
          return position;
     }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
          if (convertView == null) {
               // Rows are inflated from a fixed layout, and the holder is stored as the tag so the
               // lookup below works for new and recycled rows alike.
               convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaints_praise_progess, null);

               ViewHolder holder = new ViewHolder();
               holder.up_line = convertView.findViewById(R.id.up_line);
               holder.progress_iv = ((ImageView) convertView.findViewById(R.id.progress_iv));
               holder.title = ((TextView) convertView.findViewById(R.id.title));
               holder.time = ((TextView) convertView.findViewById(R.id.time));
               holder.message = ((TextView) convertView.findViewById(R.id.message));
               convertView.setTag(holder);
          }

          ViewHolder holder = (ViewHolder) convertView.getTag();
          WorkOrderTrackingBean mStoreMessageBean = getItem(position);

          // Row 0 is the top of the timeline, so nothing is drawn above it. For example, a first
          // step with isCustomer "1" gets byts_ico_yz1 and coloured text, while the same step at
          // position 2 gets byts_ico_yz and grey text.
          if (position == 0) {
               holder.up_line.setVisibility(View.INVISIBLE);
               holder.title.setTextColor(Color.parseColor("#2BB2C1"));
               holder.time.setTextColor(Color.parseColor("#333333"));
               holder.message.setTextColor(Color.parseColor("#333333"));

               //0:客服 1：业主 2：系统
               if ("0".equals(mStoreMessageBean.isCustomer)) {
                    holder.progress_iv.setImageResource(R.drawable.byts_ico_kf1);
               } else if ("1".equals(mStoreMessageBean.isCustomer)) {
                    holder.progress_iv.setImageResource(R.drawable.byts_ico_yz1);
               } else if ("2".equals(mStoreMessageBean.isCustomer)) {
                    holder.progress_iv.setImageResource(R.drawable.byts_ico_xt1);
               }
          } else {
               holder.up_line.setVisibility(View.VISIBLE);
               holder.title.setTextColor(Color.parseColor("#999999"));
               holder.time.setTextColor(Color.parseColor("#999999"));
               holder.message.setTextColor(Color.parseColor("#999999"));
               // An isCustomer value outside "0" to "2" sets no icon, so a recycled row keeps the
               // icon it already showed.
               if ("0".equals(mStoreMessageBean.isCustomer)) {
                    holder.progress_iv.setImageResource(R.drawable.byts_ico_kf);
               } else if ("1".equals(mStoreMessageBean.isCustomer)) {
                    holder.progress_iv.setImageResource(R.drawable.byts_ico_yz);
               } else if ("2".equals(mStoreMessageBean.isCustomer)) {
                    holder.progress_iv.setImageResource(R.drawable.byts_ico_xt);
               }
          }

          holder.title.setText(mStoreMessageBean.title);
          holder.time.setText(mStoreMessageBean.createTime);

           /*
           * 判断评论是否为空
           * */
          if ("".equals(mStoreMessageBean.commentContent)) {
               holder.message.setVisibility(View.GONE);
          } else {
               // Visibility is restored here because a recycled row may have been hidden by an
               // earlier empty comment.
               holder.message.setVisibility(View.VISIBLE);
               holder.message.setText(mStoreMessageBean.commentContent);
          }

          return convertView;
     }

     public static class ViewHolder {
          public TextView time;
          public TextView message;
          public TextView title;
          public ImageView progress_iv;
          public View up_line;

     }

}
