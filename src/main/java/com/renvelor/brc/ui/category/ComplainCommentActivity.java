/*
 * Shows one complaint in detail, loads its attached images and pages its comments into a
 * pull-to-refresh expandable list, with a box for posting a new comment. onCreate reads a News
 * under key "0" and a Complaint under key "1", sets the progress icons from the complaint's
 * status, wires the listeners and then sends the first comment-page and image requests. The
 * Complaint's id is read without a null check in both requests, so the screen needs one under key
 * "1". Refresh and scroll loads share dataCallBack and the paging fields lastPage, isMoreData and
 * isLoadingMore. A posted comment is added to the top of the adapter on success instead of
 * reloading the list.
 */
package com.renvelor.brc.ui.category;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.CommentsExpanAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Comment;
import com.renvelor.brc.bean.Complaint;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.ListViewRefreshActivity;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.FastBitmapDrawable;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okhttputils.OkHttpUtils;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The footer views (lv_footer, get_more_layout, loadMore, tv_foot_more) and the activity field
 * used here come from ListViewRefreshActivity.
 */
public class ComplainCommentActivity extends ListViewRefreshActivity  {
	@ViewInject(R.id.send)
	private TextView submit;
	@ViewInject(R.id.layout_news_detail_input)
	private EditText input;
	@ViewInject(R.id.tutou_title)
	private TextView title;
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.comment_tips)
	private TextView tips;
	@ViewInject(R.id.status_start)
	private TextView status_start;
	@ViewInject(R.id.status_handle)
	private TextView status_handle;
	@ViewInject(R.id.status_finish)
	private TextView status_finish;
	@ViewInject(R.id.status_appraise)
	private TextView status_appraise;
	@ViewInject(R.id.type)
	private TextView type;
	@ViewInject(R.id.project)
	private TextView project;
	@ViewInject(R.id.content)
	private TextView content;
	@ViewInject(R.id.type_container)
	private LinearLayout type_container;
	@ViewInject(R.id.image)
	private TextView image;
	@ViewInject(R.id.item_name)
	private TextView itemName;
	@ViewInject(R.id.item_content)
	private TextView itemContent;
	@ViewInject(R.id.layout_images)
	private LinearLayout imagesLayout;
	@ViewInject(R.id.rating_container)
	private LinearLayout rating_container;
	@ViewInject(R.id.comment_list)  
	private PullToRefreshExpandableListView listView;
	private ExpandableListView comment_list_view;
	/**
	 * The adapter is built over this same list, so dataCallBack clears and refills it in place for
	 * page 1 and the adapter sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<Comment> commentList;
	CommentsExpanAdapter expanAdapter;
	String isJudgement;
	/**
	 * True after a later page came back empty; loadCommentList then drops scroll loads until a
	 * refresh resets it.
	 */
	private boolean isMoreData = false;
	/**
	 * Set before a scroll-load request and cleared in both callbacks, so repeated last-item events
	 * while one request is pending are ignored.
	 */
	private boolean isLoadingMore = false;
	@ViewInject(R.id.ratingBar)
	private RatingBar ratingBar;
	String star ;
	private News news;
	Complaint comlaint;
	/**
	 * Page number most recently requested; it is raised before a scroll request and lowered again
	 * if that request fails.
	 */
	private int lastPage = 1;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_complaint_comment);
		ViewUtils.inject(this);

		this.title.setText(this.getString(R.string.str_tousuxiangqing));
		news = (News) getVo("0");
		comlaint = (Complaint) getVo("1");  
		if(comlaint != null){
			itemName.setText(R.string.str_tousuxiangmu);
			itemContent.setText(R.string.str_tousuneirong);
			type.setText(comlaint.getType());
			type_container.setVisibility(View.VISIBLE);
			content.setText(comlaint.getContent());
			project.setText(comlaint.getProject());
			// Each higher status lights one more step: "1" lights the first two icons, "2" three
			// and "3" all four. Any other value leaves the layout's default icons.
			if(comlaint.getStatus().equals("1")) {
				Resources res=getResources();
				Bitmap bitmap=BitmapFactory.decodeResource(res, R.drawable.ic_tousu_2);
				Bitmap bitmap2=BitmapFactory.decodeResource(res, R.drawable.ic_jiedan_2);
				this.status_start.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap), null, null);
				this.status_handle.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap2), null, null);
			}  else if(comlaint.getStatus().equals("2")) {
				Resources res=getResources();
				Bitmap bitmap=BitmapFactory.decodeResource(res, R.drawable.ic_tousu_2);
				Bitmap bitmap2=BitmapFactory.decodeResource(res, R.drawable.ic_jiedan_2);
				this.status_start.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap), null, null);
				this.status_handle.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap2), null, null);
				Bitmap bitmap3=BitmapFactory.decodeResource(res, R.drawable.ic_wancheng_2);
				this.status_finish.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap3), null, null);
			} else if(comlaint.getStatus().equals("3")) {
				Resources res=getResources();
				Bitmap bitmap=BitmapFactory.decodeResource(res, R.drawable.ic_tousu_2);
				Bitmap bitmap2=BitmapFactory.decodeResource(res, R.drawable.ic_jiedan_2);
				this.status_start.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap), null, null);
				this.status_handle.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap2), null, null);
				Bitmap bitmap3=BitmapFactory.decodeResource(res, R.drawable.ic_wancheng_2);
				this.status_finish.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap3), null, null);
				Bitmap bitmap4=BitmapFactory.decodeResource(res, R.drawable.ic_pingjia_2);
				this.status_appraise.setCompoundDrawablesWithIntrinsicBounds(null, new FastBitmapDrawable(bitmap4), null, null);
			}
		}
		// 获取用户信息
		userName = new SpUtil(activity).getStringValue("loginName");

		comment_list_view = listView.getRefreshableView();
		comment_list_view.setGroupIndicator(null);

		// The footer is added before setAdapter below, which older Android versions require for
		// list footers.
		comment_list_view.addFooterView(lv_footer);
		initListener();
		// dataCallBack uses commentList and expanAdapter, which are created a few lines below,
		// after this request has been sent.
		loadCommentList(0);
		getAnnexList(comlaint);

		if (commentList == null) 
			commentList = new ArrayList<>();

		expanAdapter = new CommentsExpanAdapter(this, commentList); 
		comment_list_view.setAdapter(expanAdapter);
	}


	/**
	 * Fetches the complaint's image keys from data.result and adds one 48dp-square ImageView per
	 * key to imagesLayout. At a density of 2.0 each image is 96 by 96 pixels. Tapping an image
	 * opens a large view of the bitmap it currently shows.
	 */
	private void getAnnexList(Complaint comlaint) {
		ApiClient.getInstance().loadComlaintPic(this.activity, comlaint.getId(),"appComplaintService", new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject obj, Request request, Response response) {

				int code = response.code();
				if (code == 200 && obj != null) {
					JSONArray result = obj.optJSONObject("data").optJSONArray("result");
					if(result != null) {
						float density = getResources().getDisplayMetrics().density;
						ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams((int)(48*density), (int)(48*density));
						for(int i =0; i < result.length(); i++){
							try {
								String key = (String) result.get(i);
								LayoutInflater mInflater = LayoutInflater.from(ComplainCommentActivity.this);
								View  view = mInflater.inflate(R.layout.image_view, null);
								final ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
								imagesLayout.addView(imageView, lp);
								((AQuery) AppContext.aq.id(imageView)).image(key.toString());

								imageView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ImageUtils.getBigPhoto(ComplainCommentActivity.this, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				Toast.makeText(ComplainCommentActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
			}

		});
	}


	/**
	 * Pull-to-refresh reloads page 1, reaching the last row asks for the next page, send posts the
	 * typed text and back closes the screen.
	 */
	private void initListener() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				String label = DateUtils.formatDateTime(ComplainCommentActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); 
				// Update the LastUpdatedLabel   
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);   
				loadCommentList(0); 
			}  });

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
			@Override   
			public void onLastItemVisible() {   
				loadCommentList(1); 
			} 
		});  
		this.submit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				String content = input.getText().toString();
				if (StringUtils.isEmpty(content)) {
					toast(ComplainCommentActivity.this.getString(R.string.str_shuruliuyan));
				} else if (news != null) {
					/**
					 * 发留言
					 */
					commitComment(news, content);
				}
			}
		});
		this.back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Type 0 restarts at page 1. Any other value requests lastPage + 1, for example 1 to 2. Once a
	 * later page has come back empty, isMoreData stays true until the next refresh and further
	 * scroll loads are dropped.
	 */
	public void loadCommentList(int type) {
		if (type == 0) {
			lastPage = 1;
			isMoreData = false;
		} else {
			if (isMoreData || isLoadingMore) {
				return;
			}
			// The footer shows the loading text while the request runs.
			isLoadingMore = true;
			get_more_layout.setVisibility(View.VISIBLE);
			loadMore.setVisibility(View.VISIBLE);
			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
			lastPage = lastPage + 1;
		}
		// Refresh and scroll loads share one callback, which tells them apart by lastPage rather
		// than by type.
		ApiClient.getInstance().queryCommentList1(activity, String.valueOf(lastPage), comlaint.getId(), dataCallBack); 
	}

	/**
	 * Turns submit off until either callback runs so the same text cannot be posted twice. On
	 * status 1 it clears the box and puts a local Comment, built from the text, the current time
	 * and the stored login name, at the top of the list.
	 */
	private void commitComment(News news, String content) {

		activity.showLoading();
		submit.setClickable(false);

		ApiClient.getInstance().submitComplainComment(this, news.getId(), content,"1",null,null,null,
				new OkHttpJsonCallback() {
			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject obj, Request request, Response response) {
				hideLoading();
				submit.setClickable(true);
				int code = response.code();
				if (code == 200 && obj != null) {
					if (obj.optInt("status") == 1) { 
						input.setText("");
						input.setHint(getString(R.string.str_shuruliuyan));
						toast(getString(R.string.str_liuyanchenggong));
						Comment ob=new Comment();
						ob.setComment(content);
						ob.setTime(Utils.formatTime(System.currentTimeMillis()));
						ob.setUser(userName);

						expanAdapter.addCommentItemToFirst(ob);
						expanAdapter.notifyDataSetChanged();
					}else if(obj.optInt("status") ==0) {
						String result = obj.optString("message");
						toast(result);
					}
					// The rating is reset on every 200 response, whatever the status value.
					ratingBar.setRating(0);
				}else {
					toast(getString(R.string.network_error));
				}
			}
			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				hideLoading();
				submit.setClickable(true);
				Toast.makeText(ComplainCommentActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
			}
		});
	}





	/**
	 * Handles every comment-page response. On failure it restores lastPage for a scroll load. On
	 * success page 1 replaces the list, an empty later page marks the end, and any other page is
	 * appended.
	 */
	private OkHttpJsonCallback dataCallBack = new OkHttpJsonCallback(){
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject obj, Request request, Response response) {
			listView.onRefreshComplete();
			loadMore.setVisibility(View.GONE);
			JSONObject data = obj == null ? null : obj.optJSONObject("data");
			if (response.code() != 200 || data == null) {
				// Undoes the increment, so a failed request for page 2 sets lastPage back to 1 and
				// the next scroll asks for page 2 again.
				if (isLoadingMore && lastPage > 1) {
					lastPage = lastPage - 1;
				}
				isLoadingMore = false;
				toast(getString(R.string.network_error));
				return;
			}
			isLoadingMore = false;
			JSONArray array = data.optJSONArray("result");
			if (lastPage == 1) {
				// An empty first page leaves the rows already shown in place.
				if (array == null || array.length() == 0) {
				} else {
					commentList.clear();
					for (int i = 0; i < array.length(); i++) 
						commentList.add(Comment.parse(array.optJSONObject(i))); 


					// Builds the adapter if none exists yet; otherwise the refilled list is
					// redrawn.
					if(expanAdapter == null){
						expanAdapter = new CommentsExpanAdapter(ComplainCommentActivity.this,commentList);
						comment_list_view.setAdapter(expanAdapter);
					}else{ 
						expanAdapter.notifyDataSetChanged();
					} 
				}
			} else if (array == null || array.length() == 0) {

				// lastPage stays on the empty page. For example, if page 3 is empty, lastPage
				// stays 3 and isMoreData stays true until a refresh resets both.
				tv_foot_more.setText(getString(R.string.str_wugengduoliuyan));
				get_more_layout.setVisibility(View.VISIBLE);
				isMoreData = true;
			} else {
				for (int i = 0; i < array.length(); i++) {
					expanAdapter.addCommentItem(Comment.parse(array.optJSONObject(i))); 
				}
				expanAdapter.notifyDataSetChanged();
				get_more_layout.setVisibility(View.GONE);
				isMoreData = false;
			}  
			// The tips view is set as the empty view after every successful response.
			listView.setEmptyView(tips);
		}

		@Override
		public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
			if (isLoadingMore && lastPage > 1) {
				lastPage = lastPage - 1;
			}
			isLoadingMore = false;
			listView.onRefreshComplete();
			loadMore.setVisibility(View.GONE);
			Toast.makeText(ComplainCommentActivity.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels OkHttpUtils requests tagged with this activity so their callbacks do not run
		// against a finished screen.
		OkHttpUtils.getInstance().cancelTag(this);   
	}




	String fileContent = null; 
	Comment curComment = null;



}
