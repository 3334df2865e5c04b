/*
 * Renders EasyPhoto posts with the same row binding as the feed adapter, but builds on
 * SimpleAdapter, which receives the list, the Activity and a layout id. getView inflates
 * view_easy_photo itself and caches lookups in an EasyPhotoViewHolder kept in the row's tag. This
 * adapter differs from the feed adapter in three ways. The time is built from getUptime() through
 * DateUtil. Taps are not filtered for fast repeats. The PhotoTag table is fixed when the adapter
 * is constructed.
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
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.belsalin.community.activity.EasyPhotoDetailActivity;
import com.belsalin.community.model.EasyPhoto;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.vallevel.life.R;

import java.util.List;

public class EasyPhotocollectListAdpater extends SimpleAdapter<EasyPhoto>{
	private final LayoutInflater inflater;
	private final List<EasyPhoto> photoList;
	private final Context context;
	private boolean isReload = false;
	/**
	 * The table is final with no setter, so labels always come from the table given at
	 * construction. It must be non-null, because get is called on it for every row.
	 */
	private final SparseArray<PhotoTag> tagArray;
	/**
	 * The holder is shared across calls and reassigned at the start of each getView, so it is
	 * valid only within one bind.
	 */
	EasyPhotoViewHolder photoholder;

	/**
	 * The parameter is typed Activity, so the cast in the click listener always holds.
	 */
	public EasyPhotocollectListAdpater(Activity context, List<EasyPhoto> photoList, SparseArray<PhotoTag> Array,int layoutId) {
		super(photoList, context, layoutId);
		// The same list goes to SimpleAdapter and is also kept here. getView reads rows from this
		// field.
		this.photoList = photoList;
		this.tagArray=Array;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and caches its child views. A recycled row takes them back
		// from its tag.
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
			convertView.setTag(photoholder);
		} else {
			photoholder = (EasyPhotoViewHolder) convertView.getTag();
		}
		// The post is final so the click listener captures the post bound to this row.
		final EasyPhoto photo = photoList.get(position);
		// With 1, 2, or 3 or more URLs, that many slots are filled; extra URLs are ignored.
		// INVISIBLE keeps the empty slots' space, while the null branch collapses them with GONE.
		// A string that yields no URLs collapses the slots with GONE, as the null branch does.
		if (photo.getSmallpic() != null) {
			if (Utils.getUrls(photo.getSmallpic()).length == 1) {
				// Filled slots use FIT_XY, so thumbnails are stretched to each slot's bounds.
				photoholder.item_easy_photo_img1
						.setScaleType(ScaleType.FIT_XY);
				PhotoLoadUtil.loadImageView(
						Utils.getFirstUrl(photo.getSmallpic()),
						photoholder.item_easy_photo_img1);
				photoholder.item_easy_photo_img1.setVisibility(View.VISIBLE);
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
			} else {
				photoholder.item_easy_photo_img1.setVisibility(View.GONE);
				photoholder.item_easy_photo_img2.setVisibility(View.GONE);
				photoholder.item_easy_photo_img3.setVisibility(View.GONE);
			}

		} else {
			// A null string removes all three slots. Every path sets all three, so a recycled row
			// never keeps old images.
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
		// The count gets a fixed suffix, so 3 renders as "3评论".
		photoholder.item_easy_photo_comment_num.setText(String
				.valueOf(photo.getCnmu()) + "评论");
		// The time comes from getUptime() divided by 1000 and formatted by DateUtil, rather than
		// from getCreateTime as in the feed adapter.
		photoholder.item_easy_photo_uptime.setText(DateUtil.formatDate(photo
				.getUptime() / 1000));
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
		// A rid missing from the table returns null, and that case hides the label.
		PhotoTag photoTag = tagArray.get(photo.getRid());
		if (photoTag!=null) {
			photoholder.item_easy_photo_share.setText(photoTag.getTypename());
			photoholder.item_easy_photo_share.setVisibility(View.VISIBLE);
		}else{
			photoholder.item_easy_photo_share.setVisibility(View.GONE);
		}
		// Each bind replaces the listener. Every tap starts the detail screen, since there is no
		// fast-repeat check here.
		convertView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, EasyPhotoDetailActivity.class);
					// The post is handed over through AppContext under "easy_photo" before the
					// activity starts.
					AppContext.getInstance().setIntentObject("easy_photo",photo);
					((Activity)context).startActivity(intent);
				
			}});
		return convertView;
	}
	/**
	 * Holds one row's child views so they are looked up once per inflated row.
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
