/*
 * Lists CommentGood records as comment-entry rows. Each row has the good's icon, name and price, a
 * rating bar, a text box, a camera icon, a submit button and a horizontal strip of attached
 * images. Clicks are not handled here; each one is passed to the CommentCallback with the row
 * position, and the host screen decides what follows. Each bind builds a fresh CommentImageAdapter
 * over that good's imgUrls to fill the strip.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.bean.CommentGood;
import com.renvelor.brc.util.UtilsEhecd;
import com.renvelor.brc.widget.HorizontialListView;
import com.vallevel.life.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private CommentCallback callback;
	private List<CommentGood> list;
	/**
	 * Holds only the image adapter made by the latest setView call. Each row's strip keeps its own
	 * adapter through setAdapter, so this field always points at the adapter of the last bound
	 * row.
	 */
	private CommentImageAdapter adapter;

	public CommentListAdapter(Context context, List<CommentGood> list,
			CommentCallback callback) {
		this.context = context;
		this.list = list;
		this.callback = callback;
	}

	public interface CommentCallback {
		/**
		 * 点击了增加照片图片回调
		 * 
		 * @param position
		 */
		void onCamera(int position);

		/**
		 * 点击提交评论按钮回调
		 * 
		 * @param position
		 */
		void btnOnClick(int position);

		/**
		 * 点击钻取图片子条目回调,
		 */
		void hlvItemClickLister(int position);

	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final so the anonymous listeners can capture it. The listeners are set again on
	 * every bind, which replaces those a recycled view kept from its previous position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_commentlist, null);
			holder = new ViewHolder();
			holder.ivGoodIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_icon);
			holder.tvGoodName = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_goodname);
			holder.tvGoodPrice = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_goodprice);
			holder.rbGoodCode = (RatingBar) convertView
					.findViewById(R.id.rb_item_commentlist_code);
			holder.etCommentDetails = (EditText) convertView
					.findViewById(R.id.et_item_commentlist_details);
			holder.ivCamera = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_camera);
			holder.btnSubmit = (Button) convertView
					.findViewById(R.id.btn_item_commentlist_submit);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_item_commentlist);
			holder.hlv = (HorizontialListView) convertView.findViewById(R.id.hlv_item_commentlist);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 点击照相机
		holder.ivCamera.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callback.onCamera(position);
			}
		});

		// 点击提交
		holder.btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				callback.btnOnClick(position);
			}
		});

		// 钻取图片
		holder.hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The index of the tapped image, pos, is not passed on; the callback gets only the
				// row position.
				callback.hlvItemClickLister(position);
			}
		});

		// 设置数据
		setView(list.get(position), holder);

		return convertView;
	}

	/**
	 * Binds one CommentGood to a row. It sets the image strip and the name, shows the price after
	 * a currency sign once it has gone through UtilsEhecd.setTwocount, and gives the icon path to
	 * PhotoLoadUtil. The rating bar and text box are not set here.
	 */
	private void setView(CommentGood good, ViewHolder holder) {

		// 设置数据
		adapter = new CommentImageAdapter(context, good.imgUrls);
		holder.hlv.setAdapter(adapter);

		holder.tvGoodName.setText(good.sGoodsName);
		holder.tvGoodPrice.setText("￥"+UtilsEhecd.setTwocount(good.iSinglePrice));
		PhotoLoadUtil.loadImageView(good.sPicPath, holder.ivGoodIcon);
		
		// imgUrls must be non-null. The image row is made visible when there are images and
		// hidden otherwise.
		if (good.imgUrls.size() > 0) {
			holder.ll.setVisibility(View.VISIBLE);
			// The new adapter was set just above, so this call only tells the strip to redraw from
			// imgUrls.
			adapter.notifyDataSetChanged();
		} else {
			holder.ll.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		ImageView ivGoodIcon;
		TextView tvGoodName;
		TextView tvGoodPrice;
		RatingBar rbGoodCode;
		EditText etCommentDetails;
		ImageView ivCamera;
		Button btnSubmit;
		HorizontialListView hlv;
		LinearLayout ll;
	}

}
