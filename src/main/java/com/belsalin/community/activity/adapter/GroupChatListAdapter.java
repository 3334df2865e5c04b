/*
 * Shows a list of AVIMMessage objects as chat bubbles. Each row holds a left and a right bubble
 * with an avatar. Messages whose sender equals Utils.getAvosUserId() go right and all others go
 * left, and the unused side is hidden. The time is formatted as "MM.dd HH:mm" from the timestamp
 * divided by 1000. There is no view holder: shared fields are overwritten with the current row's
 * views on every call.
 */
package com.belsalin.community.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.Utils;
import com.vallevel.life.R;

import java.util.List;

public class GroupChatListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * These fields are reassigned in every getView and describe only the row being bound.
	 */
	private TextView tvMessage = null, tvTime = null;
	private ImageView ivHeadPic = null;
	private List<AVIMMessage> messages;

	public GroupChatListAdapter(Context context, List<AVIMMessage> messsages) {
		this.messages = messsages;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView never reads from it.
		return messages != null ? messages.size() : 0;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_chat, null);
		}
		AVIMMessage message = messages.get(position);
		tvTime = (TextView) convertView.findViewById(R.id.chat_item_time);
		// getFrom() must be non-null, because equals is called on it. Any sender other than the
		// current user is drawn on the left.
		if (message.getFrom().equals(Utils.getAvosUserId())) {
			// Hiding the other side leaves exactly one bubble and one avatar visible per row.
			convertView.findViewById(R.id.chat_item_left_message).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.chat_item_left_head).setVisibility(
					View.GONE);

			tvMessage = (TextView) convertView
					.findViewById(R.id.chat_item_right_message);
			ivHeadPic = (ImageView) convertView
					.findViewById(R.id.chat_item_right_head);
		} else {
			convertView.findViewById(R.id.chat_item_right_message).setVisibility(
					View.GONE);
			convertView.findViewById(R.id.chat_item_right_head).setVisibility(
					View.GONE);
			tvMessage = (TextView) convertView
					.findViewById(R.id.chat_item_left_message);
			ivHeadPic = (ImageView) convertView
					.findViewById(R.id.chat_item_left_head);
		}
		// The chosen side is shown again because a recycled row may have hidden it while showing a
		// message from the other sender.
		ivHeadPic.setVisibility(View.VISIBLE);
		tvMessage.setVisibility(View.VISIBLE);
		try {
			// Any exception from formatting leaves the time blank instead of failing the row.
			String timeStr = DateUtil.formatDate(message.getTimestamp()/1000,"MM.dd HH:mm");
			tvTime.setText(timeStr);
		} catch (Exception e) {
			tvTime.setText("");
		}
		// Empty or null content clears whatever text the reused bubble last held.
		if(!TextUtils.isEmpty(message.getContent()))
			tvMessage.setText(message.getContent());
		else
			tvMessage.setText("");
		return convertView;
	}
}
