/*
 * Base activity that inflates a shared "load more" footer for list views and exposes its layout,
 * text and progress bar to subclasses. The fields stay null until super.onCreate has run, so
 * subclasses must call it before attaching the footer to a list.
 */
package com.renvelor.brc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallevel.life.R;

/**
 * Activity基类
 * 提供listview加载更多的footer视图
 */
public class ListViewRefreshActivity extends BaseActivity {

	protected View lv_footer;
	protected TextView tv_foot_more;
	protected ProgressBar loadMore;
	protected LinearLayout get_more_layout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//listview footview
		lv_footer = makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);
	}

}
