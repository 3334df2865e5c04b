/*
 * Full-screen pager of images, opened with a list of image sources and a starting page. init reads
 * the intent extras, builds the pager adapter and sets the current page. The page-change listener
 * keeps the "n/total" label in step as the user swipes. Each page is a zoomable PhotoView made
 * fresh in instantiateItem and removed in destroyItem.
 */
package com.renvelor.brc.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.vallevel.life.R;
import com.threelib.photoview.PhotoView;

import java.util.ArrayList;

/**
 * 图片浏览页面，可左右滑动查看多张图片
 */
public class PictureViewerActivity extends BaseActivity {

	private View return_btn;
	private ViewPagerFixed image_pager;
	private TextView page;

	/**
	 * 1-based page number for display, while the pager counts from 0.
	 */
	private int index = 1;
	private int totlePage;
	private ArrayList<String> images;
	/**
	 * Filled with one screen-sized view per image; the adapter uses only its size for the page
	 * count.
	 */
	private ArrayList<PhotoView> imageViews = new ArrayList<>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_viewer_layout);
		init();
	}

	private void init() {
		return_btn = findViewById(R.id.return_btn);
		image_pager = (ViewPagerFixed) findViewById(R.id.image_pager);
		page = (TextView) findViewById(R.id.page);

		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		image_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Converts the pager's 0-based position to the label's 1-based number, so position
				// 0 shows "1/total".
				index = arg0 + 1;
				page.setText(index + "/" + totlePage);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		Intent intent = getIntent();
		// The "images" extra is required, since its size sets totlePage; "page" is 1-based and
		// defaults to 1.
		images = intent.getStringArrayListExtra("images");
		index = intent.getIntExtra("page", 1);
		totlePage = images.size();

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		param.width = AppUtils.getWidth(activity);
		param.height = AppUtils.getHeight(activity);
		for (int i = 0; i < totlePage; i++) {
			PhotoView imageView = new PhotoView(activity);
			imageView.setLayoutParams(param);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackground(null);
			imageViews.add(imageView);
		}
		adapter = new ImageAdapter();
		image_pager.setAdapter(adapter);
		page.setText(index + "/" + totlePage);
		// Opening with page 3 of 5 shows "3/5" and selects pager item 2.
		image_pager.setCurrentItem(index - 1);
	}

	public class ImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Each page gets a new view sized to the screen and loaded from the image at the same
			// position.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			param.width = AppUtils.getWidth(activity);
			param.height = AppUtils.getHeight(activity);
			PhotoView imageView = new PhotoView(activity);
			imageView.setLayoutParams(param);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackground(null);

			PhotoLoadUtil.loadImageView(images.get(position),imageView,R.drawable.tsby_load_pic);
			container.addView(imageView);
			// Returning the view itself as the page key lets isViewFromObject compare by identity
			// and lets destroyItem remove it directly.
			return imageView;
		}

	}
	
	
}
