/*
 * Bottom popup for writing a comment with an optional star rating. The caller supplies one click
 * listener for both the submit and cancel buttons. It reads the typed text and the rating back
 * through the two getters. Touching above the panel closes it, and every dismissal first hides the
 * soft keyboard.
 */
package com.renvelor.brc.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.renvelor.brc.bean.News;
import com.vallevel.life.R;

/**
 * 弹出输入评价（评论）的弹出框
 */
public class PricePopupWindow extends PopupWindow {

	private View mMenuView;
	private EditText contentEdit;
	private Button submitBtn;
	private Button cancelBtn;
	private RatingBar ratingBar;
	/**
	 * Kept to look up the input method service when dismissing.
	 */
	private Context context;

	public PricePopupWindow(Activity context, View.OnClickListener itemsOnClick,
			News news) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.price_popup_window, null);
		submitBtn = (Button) mMenuView.findViewById(R.id.layout_news_detail_submit);
		cancelBtn = (Button) mMenuView.findViewById(R.id.btn_cancel);
		contentEdit = (EditText) mMenuView
				.findViewById(R.id.layout_news_detail_input);
		ratingBar=(RatingBar) mMenuView.findViewById(R.id.ratingBar);
		
		final LinearLayout rating_container=(LinearLayout) mMenuView.findViewById(R.id.rating_container);
		// The class name is compared with equals on the literal side, so a null class name leaves
		// the rating visible.
		if("Article".equals(news.getClassName())||"Seller".equals(news.getClassName()))
			rating_container.setVisibility(View.GONE);//文章和商家不显示评分
		
		// 设置按钮监听
		submitBtn.setOnClickListener(itemsOnClick);
		// Both buttons share itemsOnClick, so the listener must tell them apart by view id.
		cancelBtn.setOnClickListener(itemsOnClick);

		// 设置PricePopupWindow的View
		this.setContentView(mMenuView);
		// 设置PricePopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PricePopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PricePopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置PricePopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置PricePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This is the panel's top edge in the content view's coordinates; a touch released
				// above it falls on the dimmed area.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including the down
				// event needed to receive the later up.
				return true;
			}
		});

	}

	public EditText getContentEdit() {
		return contentEdit;
	}

	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before super.dismiss(), using the edit field's window token while
		// that window still exists.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		super.dismiss();
	}

	public RatingBar getRatingBar() {
		return ratingBar;
	}
	

}
