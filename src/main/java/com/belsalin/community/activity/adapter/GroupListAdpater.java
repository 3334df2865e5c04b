package com.belsalin.community.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsalin.community.model.Group;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.vallevel.life.R;

import java.util.List;

/**
 * Adapter for a list that mixes section header rows (type not 0) with group rows (type 0). Header
 * rows use their own layout and cannot be clicked.
 */
public class GroupListAdpater extends BaseAdapter {

    private final List<Group> groupList;
    private final Context context;
    private final LayoutInflater inflater;
    private final String clientId;

    public GroupListAdpater(Context context, List<Group> groupList, String clientId) {
        this.groupList = groupList;
        this.context = context;
        this.clientId = clientId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns false because header rows are disabled, so ListView checks isEnabled for each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only group rows (type 0) respond to clicks. Header rows stay inert.
     */
    @Override
    public boolean isEnabled(int position) {
        return groupList.get(position).getType() == 0;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return groupList != null ? groupList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        Group group = groupList.get(position);
        // Recycled views are told apart by their root class. The header layout is reused only if
        // it is a LinearLayout and the group layout only if it is a RelativeLayout. Anything else
        // is inflated anew.
        if (group.getType() != 0) {
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                convertView = inflater.inflate(R.layout.item_lili_type, null);
            }
            TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
            // Type 1 gets the joined-circles heading. Every other non-zero type gets the
            // may-be-interested heading.
            if (group.getType() == 1)
                tvType.setText("加入的圈子");
            else
                tvType.setText("可能感兴趣的圈子");
        } else {
            if (convertView == null || !(convertView instanceof RelativeLayout)) {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.item_list_group, null);
                holder.civHeadPic = (CircleImageView) convertView
                        .findViewById(R.id.item_group_iv_head_pic);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.item_group_tv_name);
                holder.tvlastMsg = (TextView) convertView
                        .findViewById(R.id.item_group_tv_describe);
                holder.tvAuditing = (TextView) convertView
                        .findViewById(R.id.item_group_tv_auditing);
                holder.tvJoin = (TextView) convertView
                        .findViewById(R.id.item_group_tv_join);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.item_group_tv_time);
                holder.tvUnreadNum = (TextView) convertView
                        .findViewById(R.id.item_group_tv_unread_num);
                holder.tvMemNum = (TextView) convertView
                        .findViewById(R.id.item_group_tv_memnum);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

        }
        if (group.getType() == 0) {
            PhotoLoadUtil.loadImageView(Utils.getFirstUrl(group.getGrouppic()),
                    holder.civHeadPic);
            holder.tvName.setText(group.getGroupname());
            // The optional fields are hidden first because the row may be recycled from another
            // group. The branches below show only what their state needs.
            holder.tvUnreadNum.setVisibility(View.GONE);
            holder.tvTime.setVisibility(View.GONE);
            holder.tvMemNum.setVisibility(View.GONE);
            holder.tvlastMsg.setText(group.getGroupdescribe());
            // Status 0 shows the auditing label and status 2 shows the audit-fail text. Status 1
            // branches on the user's membership status.
            switch (group.getStatus()) {
                case 0:
                    holder.tvAuditing.setVisibility(View.VISIBLE);
                    holder.tvJoin.setVisibility(View.GONE);
                    holder.tvTime.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.tvAuditing.setVisibility(View.GONE);
                    switch (group.getMemstatus()) {
                        // Memstatus -1 shows the member count and a join label, e.g. memnum 25
                        // gives "25人".
                        case -1:
                            holder.tvMemNum.setVisibility(View.VISIBLE);
                            holder.tvMemNum.setText(group.getMemnum() + "人");
                            holder.tvJoin.setVisibility(View.VISIBLE);
                            holder.tvJoin.setText("加入");
                            break;
                        // Memstatus 0 reuses the join label to show "审核中" (under review).
                        case 0:
                            holder.tvJoin.setVisibility(View.VISIBLE);
                            holder.tvJoin.setText("审核中");
                            break;
                        // Memstatus 1 shows the unread count only when it is non-zero, plus the
                        // last message time. The last message replaces the description only when
                        // it is non-empty.
                        case 1:
                            if (group.getUnreadNum() != 0) {
                                holder.tvUnreadNum.setVisibility(View.VISIBLE);
                                holder.tvUnreadNum.setText(String
                                        .valueOf(group.getUnreadNum()));
                            }
                            holder.tvJoin.setVisibility(View.GONE);
                            holder.tvTime.setVisibility(View.VISIBLE);
                            holder.tvTime.setText(DateUtil.formatDate(group
                                    .getLastmsgtime()));
                            if (!TextUtils.isEmpty(group.getLastmsg())) {
                                holder.tvlastMsg.setText(group.getLastmsg());
                            }
                            break;
                    }
                    break;
                case 2: // 审核失败
                    holder.tvAuditing.setVisibility(View.VISIBLE);
                    holder.tvJoin.setVisibility(View.GONE);
                    holder.tvTime.setVisibility(View.GONE);
                    holder.tvAuditing.setText(R.string.audit_fail);
                    break;
            }
        }
        return convertView;
    }

    class Holder {
        public CircleImageView civHeadPic;
        public TextView tvType;
        public TextView tvName;
        public TextView tvAuditing;
        public TextView tvJoin;
        public TextView tvlastMsg;
        public TextView tvUnreadNum;
        public TextView tvTime;
        public TextView tvMemNum;
    }

}
