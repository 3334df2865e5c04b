/*
 * Feeds an expandable list in which each top-level comment is a group and that comment's child
 * list supplies its replies. The group count and group lookup allow a null comment list, and the
 * child lookups treat a null child list as zero children. Group rows cache their views in a
 * ViewHolder, while child rows look their views up on every bind. addCommentItem appends to the
 * shared list and addCommentItemToFirst prepends to it. Neither method calls notifyDataSetChanged,
 * so the list redraws only when a caller does.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvelor.brc.bean.CommentInfo;
import com.vallevel.life.R;

import java.util.ArrayList;

public class RepairsCommentsExpanAdapter extends BaseExpandableListAdapter
{
	private Context context;
	/**
	 * This is the caller's list, so changes made on either side show up in the groups. It may be
	 * null.
	 */
	private ArrayList<CommentInfo> comments;
	protected View lv_footer;

	public RepairsCommentsExpanAdapter(Context context, ArrayList<CommentInfo> comments)
	{
		this.context = context;
		this.comments = comments;

		this.lv_footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Returns null when the group has no child list. An out-of-range childPosition still
		// throws from get.
		return (comments.get(groupPosition).getChildList() == null) ? null : comments.get(groupPosition)
				.getChildList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_comment, null);
		}
		CommentInfo comment = (CommentInfo) getChild(groupPosition, childPosition);
		// comment is null only when the group's child list is null, and then the row keeps
		// whatever text the recycled view held.
		if (comment != null)
		{
			TextView userName = (TextView) convertView.findViewById(R.id.item_comment_username);
			TextView addTime = (TextView) convertView.findViewById(R.id.item_comment_addtime);
			TextView content = (TextView) convertView.findViewById(R.id.item_comment_content);
			TextView view = (TextView) convertView.findViewById(R.id.item_comment_atuser);

			userName.setText(comment.getUserName());
			addTime.setText(comment.getCreateDate());
			content.setText(comment.getContent());

		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A null child list counts as zero children, so the list never calls getChild for that
		// group.
		return (comments.get(groupPosition).getChildList() == null) ? 0 : comments.get(groupPosition)
				.getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return (comments == null) ? null : comments.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return (comments == null) ? 0 : comments.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup group)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder.userName = (TextView) convertView.findViewById(R.id.item_comment_username);
			holder.addTime = (TextView) convertView.findViewById(R.id.item_comment_addtime);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.comment_num = (LinearLayout) convertView.findViewById(R.id.comment_num);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// No null check is needed here, because getGroup returns null only when comments is null,
		// and getGroupCount is then 0, so no group view is requested.
		CommentInfo groupComment = (CommentInfo) getGroup(groupPosition);
		holder.userName.setText(groupComment.getUserName());
		holder.addTime.setText(groupComment.getCreateDate());
		holder.content.setText(groupComment.getContent());
		return convertView;
	}

	private class ViewHolder
	{
		TextView userName;
		TextView addTime;
		TextView content;
		RatingBar ratingBar;
		LinearLayout comment_num;
		TextView num;
	}

	@Override
	public boolean hasStableIds()
	{
		// Positions shift when addCommentItemToFirst inserts at index 0, so ids cannot be stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public void addCommentItem(CommentInfo info)
	{
		// Unlike addCommentItemToFirst, this method does not create the list when it is null.
		comments.add(info);
	}

	public void addCommentItemToFirst(CommentInfo info)
	{
		try
		{

			// A newly created list is no longer the caller's list, so later changes stay inside
			// the adapter.
			if (comments == null)
				comments = new ArrayList<CommentInfo>();
			// Both branches leave the new comment at index 0.
			if (comments.size() == 0)
				comments.add(info);
			else
				comments.add(0, info);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
