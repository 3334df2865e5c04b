/*
 * Shows the party screen. Its header back closes the screen and its control opens
 * PublishPartyActivity. Below it are pager pages of PartyFragment: the first lists all parties,
 * and every other page lists the user's enrollments. The tab row's children carry their index as a
 * tag, so tapping one moves the pager, and page changes mark the selected tab.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsalin.community.activity.fragment.PartyFragment;
import com.belsalin.community.model.Party;
import com.vallevel.life.R;

/**
 * 同乐活动: "全部活动"和"我的报名"两页(PartyFragment), 右上角发布活动
 */
public class PartyActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private LinearLayout tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_community);
		findViewById(R.id.head_view_back).setOnClickListener(this);
		findViewById(R.id.header_view_menu).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.head_view_title)).setText(R.string.community_party);
		TextView tvControl = (TextView) findViewById(R.id.head_view_control);
		tvControl.setText(R.string.community_party_publish);
		tvControl.setOnClickListener(this);

		tabs = (LinearLayout) findViewById(R.id.party_tabs);
		viewPager = (ViewPager) findViewById(R.id.party_pager);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setTag(i);
			tabs.getChildAt(i).setOnClickListener(this);
		}
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 lists all parties and any other position gets the enroll list, so any
				// further tabs in the layout would repeat it.
				return PartyFragment.newInstance(position == 0 ? Party.Type.ALL : Party.Type.ENROLL);
			}

			@Override
			public int getCount() {
				return tabs.getChildCount();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The first selection is set by hand because onPageSelected does not fire for the first
		// page.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_view_back:
			onBackPressed();
			break;
		case R.id.head_view_control:
			startActivity(new Intent(this, PublishPartyActivity.class));
			break;
		// Every other clicked view is a tab, and its tag is the page index.
		default:
			viewPager.setCurrentItem((Integer) v.getTag());
			break;
		}
	}
}
