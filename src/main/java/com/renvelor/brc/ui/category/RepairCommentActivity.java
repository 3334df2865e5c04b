/*
 * Shows one repair request with its attached photos and a paged comment thread, and posts new
 * comments with an optional star rating. onCreate reads the News and Repair passed in, wires the
 * listeners, then requests page one of the comments and the photo list. loadCommentList and
 * dataCallBack share lastPage, isLoading and isMoreData to page through results. commitComment
 * puts a locally built comment at the top once the server accepts it, and the rating row is
 * offered only for a repair whose status is "2" and that is not yet judged "1".
 */
package com.renvelor.brc.ui.category;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.adapter.CommentsExpanAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Comment;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Repair;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairCommentActivity extends ListViewRefreshActivity {
	/**
	 * Supplies the id and class name used both to query comments and to submit them; submitting
	 * only runs when it is non-null.
	 */
	private News news;
	Repair repair;
	/**
	 * Content type passed with every comment query.
	 */
	private static final int CONTENT_TYPE = 9;

	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.tutou_title)
	private TextView title;
	@ViewInject(R.id.layout_news_detail_submit)
	private Button submit;
	@ViewInject(R.id.layout_news_detail_input)
	private EditText input;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	@ViewInject(R.id.comment_list)
	private PullToRefreshExpandableListView listView;
	@ViewInject(R.id.comment_tips)
	private TextView tips;

	/**
	 * True once a later page came back empty, meaning the last page was reached; it blocks further
	 * paging until a refresh resets it.
	 */
	private boolean isMoreData = false;
	/**
	 * Set while a comment query is in flight and cleared in dataCallBack, so scrolling to the
	 * bottom cannot start overlapping page loads.
	 */
	private boolean isLoading = false;
	/**
	 * The page most recently requested; dataCallBack reads it to decide between replacing the list
	 * and appending to it.
	 */
	private int lastPage = 1;

	private String userName;
	Comment curComment = null;

	private ArrayList<Comment> commentList;
	private ExpandableListView commentListView;
	CommentsExpanAdapter expanAdapter;

	@ViewInject(R.id.item_name)
	private TextView itemName;
	@ViewInject(R.id.item_content)
	private TextView itemContent;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.image)
	private TextView image;
	@ViewInject(R.id.project)
	private TextView project;
	@ViewInject(R.id.layout_images)
	private LinearLayout imagesLayout;
	/**
	 * Filled by commitComment just before submitting; star is reused for the comment added
	 * locally.
	 */
	String star,isJudgement;
	@ViewInject(R.id.rating_container)
	private LinearLayout rating_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_repair_comment);
		ViewUtils.inject(this);
		title.setText(getString(R.string.str_baoxiuxiangqing));

		news = (News) getVo("0");
		repair = (Repair) getVo("1");
		// The labels and repair fields are set only when a repair was passed in.
		if(repair != null){
			itemName.setText(R.string.str_baoxiuxiangmu);
			itemContent.setText(R.string.str_baoxiuneirong);

			content.setText(repair.getContent());
			project.setText(repair.getProject());
			// Status "2" with no judgement "1" yet shows the rating row; commitComment later
			// checks whether this row is shown to decide whether a rating is sent.
			if("2".equals(repair.getStatus())&& !"1".equals(repair.getIsJudged())){
				rating_container.setVisibility(View.VISIBLE);
			}else{
				rating_container.setVisibility(View.GONE);
			}
		}
		// The saved login name becomes the author of comments added locally after a successful
		// submit.
		userName = new SpUtil(activity).getStringValue("loginName");
		commentListView = listView.getRefreshableView();
		commentListView.setGroupIndicator(null);
		// lv_footer hosts the loading and no-more views that loadCommentList and dataCallBack
		// toggle.
		commentListView.addFooterView(lv_footer);
		initListener();
		// The request is sent before commentList and the adapter below exist; its reply is handled
		// after onCreate returns, by which time dataCallBack can fill commentList and notify the
		// adapter.
		loadCommentList(0);

		getAnnexList(repair);

		if (commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		expanAdapter = new CommentsExpanAdapter(this, commentList);
		commentListView.setAdapter(expanAdapter);

	}
	/**
	 * Requests the photo list for the repair id under the "appRepireService" key and adds one
	 * 48dp-square thumbnail per entry in "al" to imagesLayout, in array order.
	 */
	private void getAnnexList(Repair comlaint) {
		ApiClient.getInstance().loadPic(activity, comlaint.getId(),
				"appRepireService", new SimpleCallback() {

					@Override
					public void doExtra(JSONObject obj) {
						JSONArray array = obj.optJSONArray("al");
						if (null != array) {
							ViewGroup.LayoutParams layoutParams;
							// Converts 48dp to pixels: at density 2.0 each thumbnail is 96 by 96
							// pixels.
							float density=getResources().getDisplayMetrics().density;
							layoutParams=new ViewGroup.LayoutParams((int)(density*48),(int)(density*48));
							for (int i = 0; i < array.length(); i++) {
								String url;
								try {
									url = ((JSONObject) array.get(i)).optString("u");
									
									View view = LayoutInflater.from(RepairCommentActivity.this).inflate( R.layout.image_view, null);
									ImageView imageView = (ImageView) view.findViewById( R.id.image_item);
									
									imagesLayout.addView(imageView, layoutParams);
									PhotoLoadUtil.loadImageView(url, imageView);
									 
									// Tapping a thumbnail opens the enlarged view from the bitmap
									// currently shown in it.
									imageView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ImageUtils.getBigPhoto(RepairCommentActivity.this,((BitmapDrawable)imageView.getDrawable()).getBitmap());
										}
									});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	private void initListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Stamps the pull-to-refresh header with the current date and time before
				// reloading page one.
				String label = DateUtils.formatDateTime(
						RepairCommentActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				loadCommentList(0);
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Reaching the list bottom asks for the next page; loadCommentList ignores this
				// while a load runs or after the last page.
				loadCommentList(1);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = input.getText().toString();
				// Blank input only shows a prompt, and nothing is sent.
				if (StringUtils.isEmpty(content)) {
					toast(getString(R.string.str_shurupinglun));
				} else {
					if (news != null) {
						commitComment(news, content);
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 加载新闻评论列表。。。。
	 *
	 * @param what
	 */
	public void loadCommentList(int what) {
		// 0 restarts from page one and any other value asks for the next page. Example: after
		// pages 1 and 2 have loaded, lastPage is 2 and a bottom scroll requests page 3, while a
		// pull-to-refresh sets it back to 1 and clears isMoreData.
		if (what == 0) {
			lastPage = 1;
			isMoreData = false;
		} else {
			if (isMoreData || isLoading)
				return;
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			lastPage++;
		}
		// Cleared in dataCallBack.callback when the reply comes back.
		isLoading = true;
		ApiClient.getInstance().queryCommentList(activity, CONTENT_TYPE,
				Long.parseLong(news.getId()), lastPage, news.getClassName(),dataCallBack);
	}

	
	private AjaxCallback<JSONObject> dataCallBack = new SimpleCallback() {
		
		@Override
		public void callback(String url, JSONObject object, AjaxStatus status) {
			// Cleared here, before SimpleCallback's own handling runs, so the flag is reset on
			// every reply whatever that handling then does.
			isLoading = false;
			super.callback(url, object, status);
		}

		@Override
		public void doExtra(JSONObject obj) {
			listView.onRefreshComplete();
			loadMore.setVisibility(View.GONE);
			// Comments sit under data.list in the reply.
			JSONArray list = obj.optJSONObject("data").optJSONArray("list");
			// lastPage still holds the page that was requested, since loadCommentList updates it
			// before sending.
			if (lastPage == 1) {// 第一页请求
				// An empty first page leaves the comments already shown in place.
				if (list == null || list.length() == 0) {

				} else {
					// A non-empty first page replaces the whole list, so a refresh drops comments
					// that were appended from later pages.
					commentList.clear();
					for (int i = 0; i < list.length(); i++) {
						commentList.add(Comment.parse(list.optJSONObject(i)));
					}
					if (expanAdapter == null) {
						expanAdapter = new CommentsExpanAdapter(RepairCommentActivity.this, commentList);
						commentListView.setAdapter(expanAdapter);
					} else {
						expanAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// An empty later page marks the end: the footer shows the no-more text, and
				// isMoreData stops further page requests until a refresh.
				if (list == null || list.length() == 0) {
					tv_foot_more.setText(getString(R.string.str_wugengduopinglun));
					get_more_layout.setVisibility(View.VISIBLE);
					isMoreData = true;
				} else {
					for (int i = 0; i < list.length(); i++) {
						expanAdapter.addCommentItem(Comment.parse(list
								.optJSONObject(i)));
					}
					expanAdapter.notifyDataSetChanged();
					get_more_layout.setVisibility(View.GONE);
					isMoreData = false;
				}
			}
			// Attaches the tips view as the list's empty view after each reply.
			listView.setEmptyView(tips);
			
		}
	};

	/**
	 * 提交评论内容
	 *
	 * @param news
	 * @param content
	 */
	private void commitComment(final News news, final String content) {
		// Keeps the whole-star part of the rating as text: 3.5 becomes "3.5" and then "3", and 4.0
		// becomes "4".
		star = (ratingBar.getRating()+"").split("\\.")[0];
		// A rating is sent only for status "2" with the rating row shown; there, a star of "0"
		// leaves isJudgement at its current value and any other star sets it to "1". Every other
		// case sends star "0" and isJudgement "0".
		if("2".equals(repair.getStatus())){
			if(rating_container.isShown()){
				if("0".equals(star))
					;
				else
					isJudgement = "1";
			}else{
				star = "0";
				isJudgement = "0";
			}
		}else{
			star = "0";
			isJudgement = "0";
		}
		activity.showLoading();
		// Stays disabled until the reply arrives, so one tap sends one comment.
		submit.setClickable(false);
		ApiClient.getInstance().submitComment(this,
				Integer.parseInt(news.getId()),
				null, null, news.getClassName(), content,isJudgement,star,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						hideLoading();
						submit.setClickable(true);
						// On HTTP 200, r 0 means accepted and r 1 carries a message in m to show;
						// for any r the rating bar then goes back to 0. Other HTTP codes only show
						// the network error.
						if (200 == status.getCode()) {
							if (object.optInt("r") == 0) {
								input.setText("");
								input.setHint(getString(R.string.str_shurupinglun));
								toast(getString(R.string.str_pinglunchenggong));
								// The accepted comment is built locally from the input, the
								// current time, the star that was sent and the saved login name,
								// and is put at the top without reloading.
								Comment ob = new Comment();
								ob.setComment(content);
								ob.setTime(Utils.formatTime(System.currentTimeMillis()));
								ob.setStar(star);
								ob.setUser(userName);
								expanAdapter.addCommentItemToFirst(ob);
								expanAdapter.notifyDataSetChanged();
							} else if(object.optInt("r") == 1){
								toast(object.optString("m"));
							}
							ratingBar.setRating(0);
						} else {
							toast(getString(R.string.network_error));
						}
					}
				});
	}
}
