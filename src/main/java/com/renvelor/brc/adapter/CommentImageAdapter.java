package com.renvelor.brc.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.vallevel.life.R;

import java.io.File;
import java.util.List;

/**
 * Thumbnails for one comment. Each string is either a remote URL or a local file path.
 */
public class CommentImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> strUrls;

	public CommentImageAdapter(Context context, List<String> strUrls) {
		this.context = context;
		this.strUrls = strUrls;
	}

	public int getCount() {
		// A null list counts as empty.
		return strUrls != null ? strUrls.size() : 0;
	}

	public Object getItem(int position) {
		return strUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_comment_image, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView
					.findViewById(R.id.iv_item_comment_image);
			convertView.setTag(holder);
		}

		// 加载图片
		if(strUrls.get(position).contains("http://") || strUrls.get(position).contains("https://")){
			PhotoLoadUtil.loadImageView(strUrls.get(position), holder.iv);
		}else{
			holder.iv.setImageURI(Uri.fromFile(new File(strUrls.get(position))));
		}
		

		return convertView;
	}

	class ViewHolder {
		ImageView iv;
	}
}
