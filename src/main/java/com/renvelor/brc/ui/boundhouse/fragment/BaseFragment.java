/*
 * Fragment base whose state page widgets are looked up lazily. onCreateView inflates the subclass
 * layout, resets common_page_state to null so a recreated view gets fresh widgets, then calls
 * initContentView and initData in that order. Each show or hide method first calls initErrorPage,
 * which makes the whole state page visible, and then hides the parts that case does not use. The
 * retry button calls reLoading.
 */
package com.renvelor.brc.ui.boundhouse.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevel.life.R;

/**
 * Fragment 基类：onCreateView 里加载 getContentView() 布局，依次调用 initContentView 和 initData；
 * 状态页(加载中、网络错误、加载失败、无数据)与 BaseActivity 相同，用布局里 include 的 common_page_state。
 */
public abstract class BaseFragment extends Fragment {

	public RelativeLayout common_page_state;
	public LinearLayout common_loading, common_loading_error;
	public Button reLoading;
	public ImageView loading_error_iv, loading_animation;
	public TextView loading_error_tip;
	public TextView reLoading_hit;
	/**
	 * Re-read from loading_animation by both showLoadingPage and hideLoadingPage, so it only keeps
	 * the last drawable used.
	 */
	public AnimationDrawable animationDrawable;

	/**
	 * Root view from onCreateView; initErrorPage searches it, so the state page methods work only
	 * after onCreateView has run.
	 */
	private View contentView;

	public abstract int getContentView();

	public abstract void initContentView(View view);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(getContentView(), container, false);
		// Clearing the cached state page makes initErrorPage look up widgets in this new view
		// instead of one left from an earlier onCreateView.
		common_page_state = null;
		initContentView(contentView);
		initData();
		return contentView;
	}

	/**
	 * 子类加载数据，界面已建好后调用
	 */
	public void initData() {

	}

	/**
	 * 点击重试时调用
	 */
	public void reLoading() {

	}

	public void showNetErrorPage() {
		initErrorPage();
		// Keeps the error block with image, tip and retry button, hiding only the spinner.
		common_loading.setVisibility(View.GONE);
		loading_error_iv.setBackgroundResource(R.drawable.tag_nonetwork);
		loading_error_tip.setText("网络好像出问题了！");
	}

	public void showCodeErrorPage() {
		initErrorPage();
		common_loading.setVisibility(View.GONE);
		loading_error_iv.setBackgroundResource(R.drawable.tag_fail);
		loading_error_tip.setText("加载失败，请点击重试！");
	}

	/**
	 * Hides the tip and retry button, so only the empty image and the reLoading_hit text remain;
	 * returns the state page root.
	 */
	public View showBlankPagePage() {
		initErrorPage();
		common_loading.setVisibility(View.GONE);
		loading_error_tip.setVisibility(View.GONE);
		reLoading.setVisibility(View.GONE);
		loading_error_iv.setBackgroundResource(R.drawable.empty_tips);
		reLoading_hit.setText("暂无数据哦！");
		return common_page_state;
	}

	public void showLoadingPage() {
		initErrorPage();
		common_loading_error.setVisibility(View.GONE);
		// 开始播放动画
		animationDrawable = (AnimationDrawable) loading_animation.getDrawable();
		animationDrawable.start();
	}

	public void hideLoadingPage() {
		// Called first so the widgets are looked up; it makes the page visible for a moment before
		// the whole container is hidden.
		initErrorPage();
		common_page_state.setVisibility(View.GONE);
		// 关闭动画
		animationDrawable = (AnimationDrawable) loading_animation.getDrawable();
		animationDrawable.stop();
	}

	/**
	 * 第一次调用时从布局中取出状态页的各控件，每次都把它们全部设为可见，由各 show 方法再隐藏不需要的部分
	 */
	public void initErrorPage() {
		// Lookup happens once per view, and the retry listener is attached here, so reLoading can
		// fire only after some state page method has run.
		if (common_page_state == null) {
			common_page_state = (RelativeLayout) contentView.findViewById(R.id.common_page_state);
			common_loading_error = (LinearLayout) common_page_state.findViewById(R.id.common_loading_error);
			loading_error_iv = (ImageView) common_page_state.findViewById(R.id.loading_error_iv);
			loading_error_tip = (TextView) common_page_state.findViewById(R.id.loading_error_tip);
			reLoading_hit = (TextView) common_page_state.findViewById(R.id.reLoading_hit);
			reLoading = (Button) common_page_state.findViewById(R.id.reLoading);
			reLoading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reLoading();
				}
			});
			common_loading = (LinearLayout) common_page_state.findViewById(R.id.common_loading);
			loading_animation = (ImageView) common_page_state.findViewById(R.id.loading_animation);
		}
		// Everything is reset to visible, so each show method must hide what it does not need
		// after this call.
		common_page_state.setVisibility(View.VISIBLE);
		common_loading_error.setVisibility(View.VISIBLE);
		loading_error_iv.setVisibility(View.VISIBLE);
		loading_error_tip.setVisibility(View.VISIBLE);
		reLoading_hit.setVisibility(View.VISIBLE);
		reLoading.setVisibility(View.VISIBLE);
		common_loading.setVisibility(View.VISIBLE);
		loading_animation.setVisibility(View.VISIBLE);
	}
}
