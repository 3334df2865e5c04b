/*
 * Turns a list of EasyPhotoComment objects into list rows. Each row shows an avatar, a name, a
 * time, an optional one-character tag and the comment text. A null list gives zero rows. There is
 * no view holder, so every getView call looks up the child views again.
 */
package com.belsalin.community.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsalin.community.model.EasyPhotoComment;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.vallevel.life.R;

import java.util.List;

public class EasyPhotoDetailCommentAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<EasyPhotoComment> commentList;
	private final Context context;

	public EasyPhotoDetailCommentAdapter(Context context,
			List<EasyPhotoComment> commentList) {
		this.context = context;
		// The list is stored, not copied, so getCount and getView see later changes the caller
		// makes to it.
		this.commentList = commentList;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked to read from it.
		return commentList != null ? commentList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so it gets no layout params from inflation.
			// The next line sets WRAP_CONTENT in both directions so the list view has params to
			// measure with.
			convertView = inflater.inflate(
					R.layout.item_list_easy_photo_detail_comment, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		// The tag is overwritten with the current position on every bind, including when a view is
		// reused.
		convertView.setTag(position);
		EasyPhotoComment item = commentList.get(position);
		// 取控件对象
		final TextView tvName = (TextView) convertView
				.findViewById(R.id.item_photo_comment_tv_name), tvTime = (TextView) convertView
				.findViewById(R.id.item_photo_comment_tv_time), tvTag = (TextView) convertView
				.findViewById(R.id.item_photo_comment_tv_usertag), tvContent = (TextView) convertView
				.findViewById(R.id.item_photo_comment_tv_content);
		final CircleImageView civHeadPic = (CircleImageView) convertView
				.findViewById(R.id.item_photo_comment_iv_userpic);

		Utils.setUserAvatar(civHeadPic, item.getHeadPic());
		tvName.setText(item.getUname());
		tvTime.setText(item.getCreateTime());
		// isEmpty rejects both null and "", and subSequence(0, 1) would fail on either. Only the
		// first character is shown, so "abc" becomes "a".
		if (!TextUtils.isEmpty(item.getSName())) {
			tvTag.setVisibility(View.VISIBLE);
			tvTag.setText(item.getSName().subSequence(0, 1));
		} else {
			// GONE also clears a tag left over from the comment this recycled view showed before.
			tvTag.setVisibility(View.GONE);
		}
		tvContent.setText(item.getContent());
		return convertView;
	}

}
