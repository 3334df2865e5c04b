/*
 * Renders a feed of EasyPhoto posts. Each row shows the author, avatar, time, an optional tag
 * letter, the content, up to three thumbnails, comment and like counts, and a label. The label is
 * looked up in a SparseArray of PhotoTag keyed by the post's getRid(). Rows reuse inflated views
 * through an EasyPhotoViewHolder kept in the view's tag. Tapping a row stores the post in
 * AppContext under "easy_photo" and starts EasyPhotoDetailActivity, unless Utils.isFastDoubleClick
 * returns true.
 */
package com.belsalin.community.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.belsalin.community.activity.EasyPhotoDetailActivity;
import com.belsalin.community.model.EasyPhoto;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.util.List;

public class EasyPhotoListAdpater extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<EasyPhoto> photoList;
	private final Context context;
	/**
	 * This flag is only read and written through isReload and setReload; nothing else in this
	 * class reads it.
	 */
	private boolean isReload = false;
	/**
	 * get is called on this table for every row, so it must be non-null before the first getView.
	 * A missing key only hides the label.
	 */
	private SparseArray<PhotoTag> tagArray;
	/**
	 * This holder is shared across calls and reassigned at the start of each getView, so it refers
	 * to the current row only within a single bind.
	 */
	EasyPhotoViewHolder photoholder;
	
	public boolean isReload() {
		return isReload;
	}

	public void setReload(boolean isReload) {
		this.isReload = isReload;
	}

	/**
	 * The context is cast to Activity when a row is tapped, so passing any other Context fails at
	 * the first tap.
	 */
	public EasyPhotoListAdpater(Context context,SparseArray<PhotoTag> tag,List<EasyPhoto> photoList) {
		this.tagArray=tag;
		this.photoList = photoList;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Rows already on screen keep their old labels until they are bound again.
	 */
	public void setTagArray(SparseArray<PhotoTag> tag){
		this.tagArray=tag;
	}

	@Override
	public int getCount() {
		// The list must be non-null, because isEmpty is called on it directly. An empty list
		// yields zero rows.
		return photoList.isEmpty() ? 0 : photoList.size();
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
		// A new row inflates the layout and caches all eleven child lookups once. A recycled row
		// recovers them from its tag instead.
		if (convertView == null) {
			photoholder = new EasyPhotoViewHolder();
			convertView = inflater.inflate(R.layout.view_easy_photo, null);
			photoholder.item_easy_photo_username = (TextView) convertView
					.findViewById(R.id.item_easy_photo_username);
			photoholder.item_easy_photo_userheader = (CircleImageView) convertView
					.findViewById(R.id.item_easy_photo_userheader);
			photoholder.item_easy_photo_uptime = (TextView) convertView
					.findViewById(R.id.item_easy_photo_uptime);
			photoholder.item_easy_photo_usertag = (TextView) convertView
					.findViewById(R.id.item_easy_photo_usertag);
			photoholder.item_easy_photo_share = (TextView) convertView
					.findViewById(R.id.item_easy_photo_share);
			photoholder.item_easy_photo_content = (TextView) convertView
					.findViewById(R.id.item_easy_photo_content);
			photoholder.item_easy_photo_comment_num = (TextView) convertView
					.findViewById(R.id.item_easy_photo_comment_num);
			photoholder.item_easy_photo_agree = (TextView) convertView
					.findViewById(R.id.item_easy_photo_agree);

			photoholder.item_easy_photo_img1 = (ImageView) convertView
					.findViewById(R.id.item_easy_photo_img1);
			photoholder.item_easy_photo_img2 = (ImageView) convertView
					.findViewById(R.id.item_easy_photo_img2);
			photoholder.item_easy_photo_img3 = (ImageView) convertView
					.findViewById(R.id.item_easy_photo_img3);
			// The else branch casts the tag back to the holder, which works only for views this
			// adapter inflated.
			convertView.setTag(photoholder);
		} else {
			photoholder = (EasyPhotoViewHolder) convertView.getTag();
		}
		// The post is final so the click listener below captures the post for this row, not a
		// later one.
		final EasyPhoto photo = photoList.get(position);
		// With 1, 2, or 3 or more URLs, that many slots are filled; URLs past the third are not
		// shown. A non-null string that yields no URLs is treated like a null one and collapses
		// the three views.
		if (photo.getSmallpic() != null && Utils.getUrls(photo.getSmallpic()).length > 0) {
			if (Utils.getUrls(photo.getSmallpic()).length == 1) {
				// Every filled slot is set to FIT_XY, so each thumbnail is stretched to the slot's
				// bounds.
				photoholder.item_easy_photo_img1
						.setScaleType(ScaleType.FIT_XY);
				PhotoLoadUtil.loadImageView(
						Utils.getFirstUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img1);
				photoholder.item_easy_photo_img1.setVisibility(View.VISIBLE);
				// INVISIBLE keeps the unused slots' space, so a single image keeps the width of
				// one slot. Every branch sets all three slots, so images from a recycled row never
				// linger.
				photoholder.item_easy_photo_img2.setVisibility(View.INVISIBLE);
				photoholder.item_easy_photo_img3.setVisibility(View.INVISIBLE);
			} else if (Utils.getUrls(photo.getSmallpic()).length == 2) {
				photoholder.item_easy_photo_img1
						.setScaleType(ScaleType.FIT_XY);
				photoholder.item_easy_photo_img2
						.setScaleType(ScaleType.FIT_XY);
				PhotoLoadUtil.loadImageView(
						Utils.getFirstUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img1);
				PhotoLoadUtil.loadImageView(
						Utils.getSecendUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img2);
				photoholder.item_easy_photo_img1.setVisibility(View.VISIBLE);
				photoholder.item_easy_photo_img2.setVisibility(View.VISIBLE);
				photoholder.item_easy_photo_img3.setVisibility(View.INVISIBLE);
			} else if (Utils.getUrls(photo.getSmallpic()).length >= 3) {
				photoholder.item_easy_photo_img1
						.setScaleType(ScaleType.FIT_XY);
				photoholder.item_easy_photo_img2
						.setScaleType(ScaleType.FIT_XY);
				photoholder.item_easy_photo_img3
						.setScaleType(ScaleType.FIT_XY);
				PhotoLoadUtil.loadImageView(
						Utils.getFirstUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img1);
				PhotoLoadUtil.loadImageView(
						Utils.getSecendUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img2);
				PhotoLoadUtil.loadImageView(
						Utils.getThirdUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img3);
				photoholder.item_easy_photo_img1.setVisibility(View.VISIBLE);
				photoholder.item_easy_photo_img2.setVisibility(View.VISIBLE);
				photoholder.item_easy_photo_img3.setVisibility(View.VISIBLE);
			}

		} else {
			// With no pictures, GONE removes all three slots so a text-only post leaves no empty
			// band.
			photoholder.item_easy_photo_img1.setVisibility(View.GONE);
			photoholder.item_easy_photo_img2.setVisibility(View.GONE);
			photoholder.item_easy_photo_img3.setVisibility(View.GONE);
		}
		photoholder.item_easy_photo_username.setText(photo
				.getUname());
		Utils.setUserAvatar(photoholder.item_easy_photo_userheader,
				photo.getHeadPic());
		photoholder.item_easy_photo_content.setText(photo
				.getContent());
		// The count is followed by a fixed suffix, so 5 renders as "5评论".
		photoholder.item_easy_photo_comment_num.setText(String
				.valueOf(photo.getCnmu()) + "评论");
		photoholder.item_easy_photo_uptime.setText(photo
				.getCreateTime());
		// isEmpty guards subSequence(0, 1) against null and "". Only the first character is shown.
		if (!TextUtils.isEmpty(photo.getSName())) {
			photoholder.item_easy_photo_usertag.setVisibility(View.VISIBLE);
			photoholder.item_easy_photo_usertag.setText(photo
					.getSName().subSequence(0, 1));
		} else {
			photoholder.item_easy_photo_usertag.setVisibility(View.GONE);
		}
		photoholder.item_easy_photo_agree
				.setText(String.valueOf(photo.getPraisenum())
						+ "赞");
		// SparseArray.get returns null for an absent key, and that case hides the label.
		PhotoTag photoTag = tagArray.get(photo.getRid());
		if (photoTag!=null) {
			photoholder.item_easy_photo_share.setText(photoTag.getTypename());
			photoholder.item_easy_photo_share.setVisibility(View.VISIBLE);
		}else{
			photoholder.item_easy_photo_share.setVisibility(View.GONE);
		}
		// A new listener is set on each bind and replaces the old one, so a recycled row opens the
		// post it now shows.
		convertView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (! Utils.isFastDoubleClick()) {
					Intent intent=new Intent();
					intent.setClass(context, EasyPhotoDetailActivity.class);
					// The post reaches the detail screen through the AppContext singleton, not the
					// Intent extras. It is stored before startActivity runs.
					AppContext.getInstance().setIntentObject("easy_photo",photo);
					((Activity)context).startActivity(intent);
				}
			}});
		return convertView;
	}

	/**
	 * Caches the child views of one row so that rebinding skips findViewById.
	 */
	class EasyPhotoViewHolder {
		TextView item_easy_photo_username, item_easy_photo_uptime,
				item_easy_photo_usertag, item_easy_photo_share,
				item_easy_photo_content, item_easy_photo_agree,
				item_easy_photo_comment_num;
		CircleImageView item_easy_photo_userheader;
		ImageView item_easy_photo_img1, item_easy_photo_img2,
				item_easy_photo_img3;
	}
}
