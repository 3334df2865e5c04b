/*
 * Hosts the neighbours tab. The layout's row of tab views sets the pager's page count, and the
 * ViewPager of child fragments keeps all of its pages alive through the offscreen limit. A notice
 * entry appears only on page 1 and shows the unread group notice count from GroupTempPreferences.
 * Tab taps and swipes both arrive at selectTab through the page-change listener. onCreate also
 * creates and opens the shared IM client for the current user, which ChatActivity and the notice
 * count rely on later.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.fragment.LinliActivityFragment;
import com.belsalin.community.activity.fragment.LinliCircleFragment;
import com.belsalin.community.activity.fragment.LinliSquareFragment;
import com.belsalin.community.activity.fragment.LinlicollectedFragment;
import com.belsalin.community.activity.fragment.MainFragment;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.utils.Utils;
import com.vallevel.life.R;

/**
 * 邻里(主页第二个标签): 广场、邻里圈、活动、收藏、更多(社区首页, 由此进同乐活动), 标签条在上, 下面左右滑动切换;
 * 在邻里圈页时标签条下是圈子通知的入口
 */
public class NeighboursFragment extends Fragment implements View.OnClickListener {

	private ViewPager viewPager;
	private LinearLayout tabs;
	/** 邻里圈页上方的圈子通知入口, 显示未读通知数(回到本页或换到邻里圈页时重读) */
	private TextView notice;

	/**
	 * 进入邻里时用户信息已由 MainTabActivity 更新: 按当前用户取聊天账号并登录, 启动消息服务在后台收消息
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, because showNoticeNum reads the client id from this
		// client.
		BrcApplication.imClient = AVIMClient.getInstance(Utils.getAvosUserId());
		// The open result is not acted on; the callback is empty.
		BrcApplication.imClient.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVIMException e) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_neighbours_community, container, false);
		tabs = (LinearLayout) rootView.findViewById(R.id.neighbours_tabs);
		viewPager = (ViewPager) rootView.findViewById(R.id.neighbours_pager);
		notice = (TextView) rootView.findViewById(R.id.neighbours_notice);
		notice.setOnClickListener(this);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Each tab's index is stored as its tag and read back in onClick to pick the page.
			tabs.getChildAt(i).setTag(i);
			tabs.getChildAt(i).setOnClickListener(this);
		}
		// Keeps every page's fragment loaded, so switching tabs doesn't recreate them.
		viewPager.setOffscreenPageLimit(tabs.getChildCount());
		viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Positions 0, 1, 2 and 4 have fixed fragments, and 3 or any other index falls to
				// the collected list; with five tabs, page 3 is collections and page 4 is the
				// community home.
				switch (position) {
				case 0:
					return new LinliSquareFragment();
				case 1:
					return new LinliCircleFragment();
				case 2:
					return new LinliActivityFragment();
				case 4:
					return new MainFragment();
				default:
					return new LinlicollectedFragment();
				}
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
		// Marks the first tab and sets the notice visibility by hand, since no page-change
		// callback fires for the starting page.
		selectTab(0);
		return rootView;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == position);
		}
		notice.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		showNoticeNum();
	}

	private void showNoticeNum() {
		notice.setText(getString(R.string.community_group_notice_num,
				new GroupTempPreferences(getActivity(), BrcApplication.imClient.getClientId()).getNoticeNum()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rereads the count on return, for example after the notice screen has been opened.
		showNoticeNum();
	}

	@Override
	public void onClick(View v) {
		if (v == notice) {
			startActivity(new Intent(getActivity(), GroupNoticeActivity.class));
			return;
		}
		// Any other clicked view is a tab whose tag holds its index; setCurrentItem then fires
		// onPageSelected, which updates the tab states.
		viewPager.setCurrentItem((Integer) v.getTag());
	}
}
