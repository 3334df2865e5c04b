/*
 * Pages through ad banners. Each page is inflated, its image is loaded through PhotoLoadUtil and
 * its title is set from the ad info. Tapping an image whose ad has a link calls openUrl, which
 * records a click count, checks the URL, and then acts on the link type. Type "1" does nothing,
 * type "2" opens the lottery list, and any other type asks for confirmation before it opens the
 * browser. openUrlNoAlert checks the URL the same way but opens it with no dialog.
 */
package com.renvelor.brc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.ui.category.LotteryListActivity;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片适配器
 */
public class UrlImagePagerAdapter extends ImagePagerAdapter {

	public UrlImagePagerAdapter(Context context, ArrayList<Ad> imageIdList) {
		super(context, imageIdList);
	}

	/**
	 * 判断是否为有效的URL地址
	 * 
	 * @param str
	 *            URL地址
	 */
	private boolean IsURL(String str) {
		String strPattern = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(str);
		return m.matches();

	}

	/**
	 * 打开URL地址，不再提示
	 * 
	 * @param title
	 *            标题
	 * @param url
	 *            URL地址
	 */
	protected void openUrlNoAlert(String title, String url) {
		// 判断是否为有效的URL地址
		if (!this.IsURL(url)) {
			// An invalid address shows a toast and opens nothing.
			Toast.makeText(context, "地址不合法", Toast.LENGTH_SHORT).show();
		} else {
			// The address opens in whatever app handles ACTION_VIEW, with no confirmation step.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
	}

	/**
	 * The click is counted before the URL check, so invalid links are counted too. The URL is
	 * checked even for types "1" and "2", so an invalid link also blocks the lottery list.
	 */
	@Override
	protected void openUrl(String title, final String url, String type) {

		// 点击统计
		ApiClient.getInstance().submitCountData("1", "16", null);
		// 判断是否为有效的URL地址
		if (!this.IsURL(url)) {
			Toast.makeText(context, "地址不合法", Toast.LENGTH_SHORT).show();
		} else {
			// Type "1" passes the URL check but takes no further action.
			if ("1".equals(type)) {
				// type "1": no action
			} else if ("2".equals(type)) {
				// 打开彩票列表
				Intent intent = new Intent(context, LotteryListActivity.class);
				context.startActivity(intent);

			} else {
				// 打开系统访问连接时，给出提示
				new AlertDialog.Builder(context)
						.setTitle(R.string.dialog_title_open_url)
						.setMessage(R.string.dialog_message_open_url)
						.setCancelable(true)
						.setPositiveButton(R.string.dialog_agree_open_url,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// url is final so that this listener can capture it, and
										// the browser opens only after the user agrees.
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(url));
										context.startActivity(intent);
									}
								})
						.setNegativeButton(R.string.dialog_disagree_open_url,
								null).show();
			}
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View ad_layout = LayoutInflater.from(context).inflate(
				R.layout.advertisement_layout, container, false);
		assert ad_layout != null;
		// position indexes flashList, which comes from the base adapter.
		final Ad ad = flashList.get(position);
		ImageView ad_image = (ImageView) ad_layout
				.findViewById(R.id.ads_imageview);
		ad_image.setScaleType(ImageView.ScaleType.FIT_XY);
		// Taps on an ad with an empty link URL are ignored.
		ad_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!StringUtils.isEmpty(ad.getPic_link_url())) {
					openUrl(ad.getTitle(), ad.getPic_link_url(),
							ad.getPic_link_url_type());
				}
			}
		});
		TextView ad_title = (TextView) ad_layout
				.findViewById(R.id.ads_title_name);
		TextView ad_number = (TextView) ad_layout
				.findViewById(R.id.ads_number);
		// The number label is hidden on every page.
		ad_number.setVisibility(View.INVISIBLE);
		if (!StringUtils.isEmpty(ad.getPicUrl())) {
			// 读取图片
			PhotoLoadUtil.loadImageView(ad.getPicUrl(), ad_image);
		}
		ad_title.setText(ad.getInfo());
		// A PagerAdapter must add the page to the container itself, and the returned view is the
		// object the pager keeps for this position.
		container.addView(ad_layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return ad_layout;
	}
}
