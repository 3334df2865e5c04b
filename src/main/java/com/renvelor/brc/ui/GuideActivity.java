/*
 * Runs a five-page welcome guide of full-screen images with a row of radio points that follows the
 * current page. It also clears the local cache on a background thread each time the screen is
 * created. onCreate builds the list of drawable ids and hands it to the inner pager adapter, which
 * makes one ImageView per page. Only the last page gets a click handler. That handler stores the
 * current versionCode under "apk_version", empties the database folder, opens MainTabActivity and
 * finishes this activity.
 */
package com.renvelor.brc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.FileOperator;
import com.renvelor.brc.util.InitUtil;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	
	GuideImagesPagerAdapter imagesPagerAdapter;
	private RadioGroup guide_points;
	
	private ViewPager viewPager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guide_activity);
		guide_points = (RadioGroup) this.findViewById(R.id.guide_points);
		viewPager = (ViewPager) this.findViewById(R.id.guide_viewpager);
		// The order of these ids is the page order, and it must match the five point ids chosen in
		// onPageSelected. A sixth image would fall into the default case and leave its point
		// unchecked.
		ArrayList<Integer> listIds = new ArrayList<Integer>();
		listIds.add(R.drawable.flash01);
		listIds.add(R.drawable.flash02);
		listIds.add(R.drawable.flash03);
		listIds.add(R.drawable.flash04);
		listIds.add(R.drawable.flash05);
		imagesPagerAdapter = new GuideImagesPagerAdapter(listIds, this);
		viewPager.setAdapter(imagesPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The id stays 0 for any position above 4, so the check is skipped and the
				// previously checked point stays on.
				int id = 0;
				switch (position) {
				case 0:
					id = R.id.point_one;
					break;
				case 1:
					id = R.id.point_two;
					break;
				case 2:
					id = R.id.point_three;
					break;
				case 3:
					id = R.id.point_four;
					break;
				case 4:
					id = R.id.point_five;
					break;

				default:
					break;
				}
				if(id != 0) {
					guide_points.check(id);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Clearing the cache runs off the UI thread so that onCreate is not held up. Nothing waits
		// for it to finish before the user can leave the guide.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppUtils.clearLocalCache(GuideActivity.this);
			}
		}).start();
	}
	
	// 欢迎图片适配器
	class GuideImagesPagerAdapter extends PagerAdapter {
		
		private Context context;
		private ArrayList<Integer> imageViews;

		
		public GuideImagesPagerAdapter(ArrayList<Integer> imageViews, Context context) {
			this.imageViews = imageViews;
			this.context = context;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The last page is derived from the list length, so with five ids it is position 4.
			// Adding or removing images moves the exit handler with them.
			final int last = getCount() - 1;
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(imageViews.get(position));
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			if(position == last) {
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving the version code before deleting the database folder and leaving
						// means the guide's exit always records the installed versionCode.
						SpUtil sp = new SpUtil(activity);
						sp.setValue("apk_version", AppUtils.getPackageInfo(activity).versionCode);
						FileOperator.deleteFilesByDirectory(InitUtil.getDbFolderPath(activity));
						Intent it = new Intent(GuideActivity.this, MainTabActivity.class);
						startActivity(it);
						GuideActivity.this.finish();
					}

				});
			}
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because each page object is its own view.
			return view.equals(object);
		}
		
	}
}
