/*
 * Footer for a paged list that switches between four states: tap to load more, loading, load
 * failed with tap to retry, and no more data. The state is held in loadingState and shown through
 * a spinning icon and a hint text. A tap in one of the tappable states switches to loading and
 * calls the registered LoadMoreListener. The caller must then end the cycle with loadingComplete,
 * loadingError or noMoreData. The footer starts hidden, so its owner has to make it visible.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallevel.life.R;

public class CommonFooterView extends FrameLayout {

	public static final int CLICK_LOADMORE = 0;
	public static final int LOADING = 1;
	public static final int NOMOERDATA = 2;
	public static final int LOAD_ERROE_CLICK = 3;
	
	
	private Context context;
	private View footerView;
	private ImageView loading_im;
	private TextView loading_hit;
	private RotateAnimation mAnim;
	private LoadMoreListener listener;
	
	/**
	 * Starts at CLICK_LOADMORE, so the first tap triggers a load even before any state method has
	 * run.
	 */
	private int loadingState = 0;

	public CommonFooterView(Context context) {
		super(context);
		init(context);
	}

	public CommonFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		footerView = LayoutInflater.from(context).inflate(R.layout.common_footer_view_layout, null);
		loading_im = (ImageView) footerView.findViewById(R.id.loading_im);
		loading_im.setVisibility(View.GONE);
		loading_hit = (TextView) footerView.findViewById(R.id.loading_hit);
		initAnim();
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the two tappable states react, and a tap with no listener registered does
				// nothing. Moving to LOADING before calling the listener means further taps are
				// ignored until a result method changes the state.
				if(listener != null && (loadingState == CLICK_LOADMORE || loadingState == LOAD_ERROE_CLICK)){
					loadingState = LOADING;
					loading_im.setVisibility(View.VISIBLE);
					loading_im.startAnimation(mAnim);
					loading_hit.setVisibility(View.VISIBLE);
					loading_hit.setText("正在加载中...");
					listener.loading();
				}
			}
		});
		addView(footerView);
		this.setVisibility(View.GONE);
	}
	
	private void initAnim() {
		// The icon turns once around its centre each second, at constant speed, and repeats until
		// cancelled.
		mAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(1000);
		mAnim.setRepeatCount(Animation.INFINITE);
		mAnim.setRepeatMode(Animation.RESTART);
		LinearInterpolator lir = new LinearInterpolator();
		mAnim.setInterpolator(lir);
		mAnim.setStartTime(Animation.START_ON_FIRST_FRAME);
	}
	
	public void loadingComplete() {
		loadingState = CLICK_LOADMORE;
		mAnim.cancel();
		loading_im.clearAnimation();
		loading_im.setVisibility(View.INVISIBLE);
		loading_hit.setVisibility(View.VISIBLE);
		loading_hit.setText("点击加载更多");
	}
	
	public void loadingError() {
		loadingState = LOAD_ERROE_CLICK;
		mAnim.cancel();
		loading_im.clearAnimation();
		loading_im.setVisibility(View.INVISIBLE);
		loading_hit.setVisibility(View.VISIBLE);
		loading_hit.setText("加载失败！点击重新加载");
	}
	
	/**
	 * This state ignores taps; only a later loadingComplete, reset or loadingError makes loading
	 * possible again.
	 */
	public void noMoreData(){
		loadingState = NOMOERDATA;
		loading_im.clearAnimation();
		loading_im.setVisibility(View.INVISIBLE);
		loading_hit.setVisibility(View.VISIBLE);
		loading_hit.setText("无更多数据");
	}
	
	/**
	 * Has the same effect as loadingComplete: the footer returns to the tap-to-load state.
	 */
	public void reset() {
		loadingComplete();
	}

	public interface LoadMoreListener {
		void loading();
	}
	
	public void setOnLoadMoreListener(LoadMoreListener listener) {
		this.listener = listener;
	}

}
