/*
 * Drives an expandable list of comments. Each group is a top-level Comment, and its children are
 * the Comment objects in that comment's child list. Group rows show user, time, text, a reply
 * count and a star rating. Child rows show user, time, text and the user being replied to. New
 * comments can be appended or put first, but nothing here calls notifyDataSetChanged, so the view
 * refreshes only when a caller does that after adding.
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

import com.renvelor.brc.bean.Comment;
import com.renvelor.brc.util.Utils;
import com.vallevel.life.R;

import java.util.ArrayList;

public class CommentsExpanAdapter extends BaseExpandableListAdapter{

	private Context context;
	private ArrayList<Comment> comments;
	protected View lv_footer;

	public CommentsExpanAdapter(Context context, ArrayList<Comment> c){
		this.context = context;
		this.comments = c;
		lv_footer = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A group whose child list is null has no children, and getChildrenCount returns 0 for it.
		// This null branch is reached only if a view asks for a child anyway.
		return comments.get(groupPosition).getChildList() == null ? null : comments.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Child rows keep no holder, so the four TextViews are looked up on every bind. When
		// getChild returns null, the recycled view is returned still showing its old text.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_comment, null);
		}
		
		Comment c = (Comment) getChild(groupPosition, childPosition);
		if(c != null){
			TextView userName = (TextView)convertView.findViewById(R.id.item_comment_username);
			TextView addTime = (TextView)convertView.findViewById(R.id.item_comment_addtime);
			TextView content = (TextView)convertView.findViewById(R.id.item_comment_content);
			TextView atuser = (TextView)convertView.findViewById(R.id.item_comment_atuser);
			userName.setText(c.getUser());
			addTime.setText(c.getTime());
			content.setText(c.getComment());
			atuser.setText(c.getReplyUser());
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return comments.get(groupPosition).getChildList() == null ? 0 : comments.get(groupPosition).getChildList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return comments == null ?  null : comments.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return comments == null ?  0 : comments.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			 View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder.userName = (TextView) convertView.findViewById(R.id.item_comment_username);
			holder.addTime = (TextView) convertView.findViewById(R.id.item_comment_addtime);
			holder.content = (TextView) convertView.findViewById(R.id.item_comment_content);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			holder.comment_num = (LinearLayout) convertView.findViewById(R.id.comment_num);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment c = (Comment) getGroup(groupPosition);
		holder.userName.setText(c.getUser());
		holder.addTime.setText(c.getTime());
		holder.content.setText(c.getComment());
		
		//设置个数，当等于0的时候，设置不可见
		if(!Utils.isEmpty(c.getHasChildren()) && !"0".equals(c.getHasChildren())){
			holder.comment_num.setVisibility(View.VISIBLE);
			holder.num.setText(c.getHasChildren());
		}else {
			holder.comment_num.setVisibility(View.GONE);
			holder.num.setText("0");
		}
		//评论星星设置
		if("1".equals(c.getIsJudgement()) && Float.valueOf(c.getStar())>0){
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.ratingBar.setRating(Float.valueOf(c.getStar()));
		}else{
			holder.ratingBar.setVisibility(View.GONE);
		}
		
		return convertView;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	//增加评论项
	public void addCommentItem(Comment c){
		// Appends at the end. comments must be non-null here, whereas addCommentItemToFirst
		// creates the list when it is null.
		this.comments.add(c);
	}
	
	//增加评论项到list最前端
	public void addCommentItemToFirst(Comment c){
		try {
			// An empty list takes a plain add, and any other list inserts at index 0. A null list
			// is replaced by a new one first.
			if(comments == null)
				comments = new ArrayList<Comment>();
			if(comments.size() == 0){
				this.comments.add(c);
			}else {
				this.comments.add(0,c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	private class ViewHolder{
		TextView userName;
		TextView addTime;
		TextView content;
		LinearLayout comment_num;
		TextView num;
		RatingBar ratingBar;
	}
}
