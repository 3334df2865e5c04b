/*
 * Shows a searchable, paged list of notice items filtered by type, with an image carousel above
 * it, and opens a detail screen when an item is tapped. Pull-to-refresh, load-more, search, clear
 * and the type popup each set pageNo and curType, then call queryList. queryList posts a JSON
 * request, and newsCallBack either replaces the list on page 1 or appends the results of later
 * pages. The callback reads pageNo to decide which, so pageNo must not change while a reply is
 * pending. Helpers persist per-item read flags as a serialized NewsInfo list, sort pinned items
 * first and parse date strings.
 */
package com.renvelor.brc.ui.category.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.ImagePagerAdapter;
import com.renvelor.brc.adapter.NewsListAdapter;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.ImagesPagerActivity;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.ui.category.NewsActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.AutoScrollViewPager;
import com.renvelor.brc.widget.CommonLoading;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the list, its footer, the search box and the type popup; all network replies
 * come back through newsCallBack.
 */
public class NewsFragment extends BaseFragment{
	/**
	 * Hosting activity, set in onCreate; the load-more and refresh listeners cast it to
	 * NewsActivity, so this fragment must live inside that activity.
	 */
	private Activity context;
	/** 通知公告类型列表 */
	private ArrayList<News> arrayList = null;
	/**
	 * Pull-to-refresh wrapper; lv is its inner ListView, which holds the footer row.
	 */
	private PullToRefreshListView newsList;
	/** 通知公告adapter */
	private NewsListAdapter newsAdapter = null;
	/*当前第几页*/
	private int pageNo = 1;
	/** A request is out: the callback reads pageNo, so load-more waits for its reply */
	private boolean isLoading = false;
	private String AND = "&page=";
	/* 获取更多模块 */
	private View lv_footer;
	/**
	 * Footer container: shown while a later page loads or when no more items exist, and hidden
	 * after a successful page.
	 */
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	/**
	 * Spinner inside the footer, made visible by load-more and hidden on every reply.
	 */
	private ProgressBar loadMore;
	private CommonLoading loading;
	/** contactId */
	private String contactId;
	// 相关id对应的URL
	private String URL;
	// 通知公告：存储是否已阅读
	private ArrayList<NewsInfo> newsInfoList;
	private View type_btn,returnBtn;//类型按钮
	private TextView tv_qb,tv_xwkb,tv_xjkt,tv_wxts,tv_hdyg,tv_swzl;
	private ImageView im_qb,im_xwkb,im_xjkt,im_wxts,im_hdyg,im_swzl;
	private EditText search_content;
	private ImageView iv_del;
	/**
	 * Type code sent as the "type" parameter: "0" means all, and "1" to "5" match the five
	 * specific rows of the type popup.
	 */
	private String curType="0";//存放当前类型
	private ListView lv; 
	/*首页动态*/
	private AutoScrollViewPager adsNewsVp;
	private ArrayList<Ad> flashes;
	private RelativeLayout news_title;
	
	/**
	 * The url travels in the arguments. Without arguments there is no first query.
	 */
	public static NewsFragment newInstance(String url) {
        // Stores the url under "url"; initContentView reads it back to send the first query.
        NewsFragment newFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        newFragment.setArguments(bundle);
        return newFragment;
    }
	
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // contactId is read once here, so a later change in stored preferences reaches this
        // fragment only when it is recreated.
        context = getActivity();
        contactId = new SpUtil(context).getStringValue("contactId");
    }
	
	@Override
	public int getContentView() {
		return R.layout.news_fragment;
	}

	@Override
	public void initContentView(View contentView) {
		DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        newsList = (PullToRefreshListView)contentView.findViewById(R.id.news_listview);
        lv = newsList.getRefreshableView();
        /* 获取更多模块 */
        lv_footer = context.getLayoutInflater().inflate(R.layout.listview_footer, null);
        get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
        tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);
        // The footer is attached here, before newsCallBack sets the adapter on the first
        // successful reply.
        lv.addFooterView(lv_footer); // 设置列表底部视图        
        Bundle bundle = getArguments();
        // The first query asks for page 1 of every type with an empty title, and a loading dialog
        // covers the screen until the reply arrives.
        if(bundle != null) {
        	URL = bundle.getString("url");
        	showLoading();
	        queryList(URL, "", "0", pageNo);
        }
        type_btn = contentView.findViewById(R.id.type_btn);
        returnBtn = contentView.findViewById(R.id.return_btn);
        search_content = (EditText)contentView.findViewById(R.id.search_content);
        iv_del = (ImageView)contentView.findViewById(R.id.iv_del);
        news_title = (RelativeLayout)contentView.findViewById(R.id.news_title);
        adsNewsVp = (AutoScrollViewPager)contentView.findViewById(R.id.ads_viewpager);
	}
	
	/*****************加载框部分 begin************************************************/
	public void showLoading(){
		// Each call creates a new dialog and keeps only the latest one, so hideLoading can dismiss
		// only that one.
		loading = new CommonLoading(getActivity());
		loading.show();
	}
	
	public void hideLoading(){
		// Checking isShowing makes repeated calls harmless, because the field is cleared after the
		// first dismissal.
		if(loading != null && loading.isShowing()){
			loading.dismiss();
			loading = null;
		}
	}
	/*****************加载框部分 end************************************************/
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		//每一行item的点击事件监听器
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> arg0,View arg1, int position, long arg3) {
            	try{
            		// The adapter from arg0 is the wrapping adapter, which accounts for header and
            		// footer rows, so position can be passed straight in; the footer row has no
            		// item, which the null check below covers.
            		News curNews = (News)arg0.getAdapter().getItem(position);
            		if(curNews != null){
            			// 当前点击Item已阅读
            			if(!"1".equals(curNews.getStatus())){
            				// Marks the item read only in memory and redraws the row so the read
            				// style shows at once.
            				curNews.setStatus("1");
            				newsAdapter.notifyDataSetChanged();
            			}
            			// Type 0 opens the text detail screen and type 1 opens the image pager; a
            			// non-numeric type throws and is swallowed by the catch below.
            			int newsType = Integer.parseInt(curNews.getNewstype());
            			Intent data = null;
            			if(newsType == 0){
            				data = new Intent(context,NewsDetailActivity.class);
            			}else if(1 == newsType){
            				data = new Intent(context,ImagesPagerActivity.class);
            			}
            			// The detail url combines the item id with the user's contactId and is
            			// stored on the item itself, which then travels as a serializable extra.
            			String url = "http://news.example/html/article/getArticleInfo?contentId="+curNews.getId()+"&contactId="+contactId;
            			curNews.setUrl(url);
            			data.putExtra("curNews", (Serializable)curNews);
            			data.putExtra("title", "1");
            			startActivity(data);
            		}
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }  
        });
        
      //设置上拉刷新监听器
        newsList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Paging stops once the footer shows the "no more" text, which is set when a page
				// comes back empty; a page-1 response puts the loading text back, so refresh,
				// search or a type change lets paging start again. Nothing is asked while a
				// reply is pending.
				if(!isLoading && !getString(R.string.str_wugengduozixun).equals(tv_foot_more.getText())){
					get_more_layout.setVisibility(View.VISIBLE);
					tv_foot_more.setText(getString(R.string.str_jiazaizhong));
					loadMore.setVisibility(View.VISIBLE);
					// pageNo is advanced before the request; if the reply fails, the callback
					// steps it back.
					pageNo = pageNo + 1;
					NewsActivity parent = (NewsActivity)context;
					int curId = parent.getCurrentFragmentId();
					String s = parent.getNewsUrl().get(curId);
					// The current search text and type are reused, so later pages keep the same
					// filter as page 1.
					String commentStr = search_content.getEditableText().toString();
					if(!TextUtils.isEmpty(commentStr)){
						queryList(URL, commentStr, curType, pageNo);
					}else{
						queryList(URL, "", curType, pageNo);
					}
				}
			}
		});
        //设置下拉刷新监听器
        newsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Records the refresh time as the pull header's last-updated label.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					 NewsActivity parent = (NewsActivity)context;
					 String s = parent.getNewsUrl().get(parent.getCurrentFragmentId());
 						// Refresh resets to page 1 so the callback replaces the list, while
 						// keeping the current type and search text.
 						pageNo = 1;
						String commentStr = search_content.getEditableText().toString();
						if(!TextUtils.isEmpty(commentStr)){
							queryList(URL, commentStr, curType, pageNo);
						}else{
							queryList(URL, "", curType, pageNo);
						}
			}
		});
       //选择类型按钮监听
        type_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on every click, which re-reads curType to highlight the
				// active row.
				PopupWindow popupWindow = createTypePopupWindow(context);
				popupWindow.showAsDropDown(news_title);
			}
		});
        //点击返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
        //点击删除按钮
        iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the search box also resets the type to all and reloads page 1.
				search_content.setText("");
				//默认全部
		        curType = "0";
		        pageNo = 1;
		        queryList(URL, "", curType, pageNo);
			}
		});
        //搜索内容框搜索按钮监听
        search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; other actions return false and get
				// default handling.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search_content.getWindowToken(), 0);
					String commentStr = search_content.getEditableText().toString();
					if(TextUtils.isEmpty(commentStr)){
						Toast.makeText(context, "搜索内容为空", Toast.LENGTH_SHORT).show();
					}else{
						// A new search always starts from all types and page 1; an empty box only
						// shows a toast and sends nothing.
						curType = "0";
						pageNo = 1;
						queryList(URL, commentStr, curType, pageNo);
					}
					handled = true;
				}
				return handled;
			}
		});
    }
	
	/**设置屏幕透明*/
    private void backgroundAlpha(float bgAlpha){
    	// Dims the activity behind the popup: 0.5 adds the dim flag, and exactly 1 clears it and
    	// restores full opacity.
    	WindowManager.LayoutParams lp = context.getWindow().getAttributes();      
	    lp.alpha = bgAlpha; //0.0-1.0    
	    if (bgAlpha == 1) {
	        context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    } else {
	        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    }
	    context.getWindow().setAttributes(lp);
    }
    
    private PopupWindow createTypePopupWindow(Context context) {
    	final View popupView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_type_popup_window, null);
    	WindowManager systemService  = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	// The popup is focusable, so it takes key and touch input while open.
    	final PopupWindow mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
    	mPopupWindow.setContentView(popupView);  
	    //设置弹框的宽高  
    	mPopupWindow.setWidth(-1);
    	mPopupWindow.setHeight(-2); 
    	// 设置弹框外可点击
    	mPopupWindow.setFocusable(true);
    	// 设置动画效果
    	mPopupWindow.setAnimationStyle(R.style.AnimTop);
    	// A transparent background drawable is set so that touches outside the popup and the back
    	// key dismiss it.
    	ColorDrawable colorDrawable = new ColorDrawable(0);
    	mPopupWindow.setBackgroundDrawable(colorDrawable);
    	// The dim is applied when the popup is built; the dismiss listener below restores it
    	// however the popup closes.
    	backgroundAlpha(0.5f);
    	mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
    	LinearLayout type_qb = (LinearLayout)popupView.findViewById(R.id.type_qb);
    	// These fields are overwritten on each build, so they always refer to the views of the
    	// most recent popup.
    	im_qb = (ImageView)popupView.findViewById(R.id.im_qb);
    	tv_qb = (TextView)popupView.findViewById(R.id.tv_qb);
    	LinearLayout type_xwkb = (LinearLayout)popupView.findViewById(R.id.type_xwkb);
    	im_xwkb = (ImageView)popupView.findViewById(R.id.im_xwkb);
    	tv_xwkb = (TextView)popupView.findViewById(R.id.tv_xwkb);
    	LinearLayout type_xjkt = (LinearLayout)popupView.findViewById(R.id.type_xjkt);
    	im_xjkt = (ImageView)popupView.findViewById(R.id.im_xjkt);
    	tv_xjkt = (TextView)popupView.findViewById(R.id.tv_xjkt);
    	LinearLayout type_wxts = (LinearLayout)popupView.findViewById(R.id.type_wxts);
    	im_wxts = (ImageView)popupView.findViewById(R.id.im_wxts);
    	tv_wxts = (TextView)popupView.findViewById(R.id.tv_wxts);
    	LinearLayout type_hdyg = (LinearLayout)popupView.findViewById(R.id.type_hdyg);
    	im_hdyg = (ImageView)popupView.findViewById(R.id.im_hdyg);
    	tv_hdyg = (TextView)popupView.findViewById(R.id.tv_hdyg);
    	LinearLayout type_swzl = (LinearLayout)popupView.findViewById(R.id.type_swzl);
    	im_swzl = (ImageView)popupView.findViewById(R.id.im_swzl);
    	tv_swzl = (TextView)popupView.findViewById(R.id.tv_swzl);
    	// Highlights the row for the current type; any value other than "1" to "5" highlights the
    	// all row.
    	if("1".equals(curType)) {
    		tv_xwkb.setTextColor(getResources().getColor(R.color.type_item_selector));
    	}else if("2".equals(curType)) {
    		tv_xjkt.setTextColor(getResources().getColor(R.color.type_item_selector));
    	}else if("3".equals(curType)) {
    		tv_wxts.setTextColor(getResources().getColor(R.color.type_item_selector));
    	}else if("4".equals(curType)) {
    		tv_hdyg.setTextColor(getResources().getColor(R.color.type_item_selector));
    	}else if("5".equals(curType)) {
    		tv_swzl.setTextColor(getResources().getColor(R.color.type_item_selector));
    	}else {
    		tv_qb.setTextColor(getResources().getColor(R.color.type_item_selector));
    	}
    	// Each row sets its type code, restarts at page 1, reloads with the current search text
    	// and closes the popup, which also undoes the dim.
    	type_qb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_qb.setTextColor(getResources().getColor(R.color.type_item_selector));
				curType = "0";
				pageNo = 1;
				queryList(URL, search_content.getEditableText().toString(), curType, pageNo);
				mPopupWindow.dismiss();
			}
		});
    	type_xwkb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_xwkb.setTextColor(getResources().getColor(R.color.type_item_selector));
				curType = "1";
				pageNo = 1;
				queryList(URL, search_content.getEditableText().toString(), curType, pageNo);
				mPopupWindow.dismiss();
			}
		});
    	type_xjkt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_xjkt.setTextColor(getResources().getColor(R.color.type_item_selector));
				curType = "2";
				pageNo = 1;
				queryList(URL, search_content.getEditableText().toString(), curType, pageNo);
				mPopupWindow.dismiss();
			}
		});
    	type_wxts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_wxts.setTextColor(getResources().getColor(R.color.type_item_selector));
				curType = "3";
				pageNo = 1;
				queryList(URL, search_content.getEditableText().toString(), curType, pageNo);
				mPopupWindow.dismiss();
			}
		});
    	type_hdyg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_hdyg.setTextColor(getResources().getColor(R.color.type_item_selector));
				curType = "4";
				 pageNo = 1;
				 queryList(URL, search_content.getEditableText().toString(), curType, pageNo);
				mPopupWindow.dismiss();
			}
		});
    	type_swzl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_swzl.setTextColor(getResources().getColor(R.color.type_item_selector));
				 curType = "5";
				 pageNo = 1;
				 queryList(URL, search_content.getEditableText().toString(), curType, pageNo);
				 mPopupWindow.dismiss();
			}
		});
    	return mPopupWindow;
    }
    
    /**
     * 获取更多列表
     * 
     */
    private SimpleCallback newsCallBack = new SimpleCallback(){
    	@Override
    	public void callback(String url, JSONObject object, AjaxStatus status){
    		// Cleared before any other step so that a load-more can start as soon as this reply is
    		// handled.
    		isLoading = false;
    		// A failed later page is asked for again by the next load-more.
    		if(200 != status.getCode() && pageNo > 1){
    			// Example: a request for page 3 fails, so pageNo goes back to 2 and the next
    			// load-more asks for page 3 again.
    			pageNo = pageNo - 1;
    		}
    		super.callback(url, object, status);
    	}
    	@Override
    	public void doExtra(JSONObject data){
    		// Every reply, successful or not, ends the pull animation, closes the loading dialog
    		// and hides the footer spinner.
    		newsList.onRefreshComplete ();
    		hideLoading();
    		loadMore.setVisibility(View.GONE);
    		// status is the reply status held by the SimpleCallback superclass; a non-200 reply
    		// leaves the list unchanged.
    		if(200 == status.getCode()){
    			JSONObject res = data.optJSONObject("data");
    			// Page 1 replaces the whole list and the carousel; later pages only append.
    			if(pageNo == 1){
    				try{
    					JSONArray jsonAr = res.optJSONArray("list");
    					//广告部分
    					JSONArray flashArray = res.optJSONArray("flash");
    					// The carousel is rebuilt only when the reply carries at least one ad; an
    					// empty or missing array keeps the previous ads.
    					if(flashArray != null && flashArray.length() != 0){
    						if(flashes == null){
    							flashes = new ArrayList<Ad>();
    						}
    						flashes.clear();
    						for(int i = 0;i < flashArray.length();i++){
    							flashes.add(Ad.parse(flashArray.optJSONObject(i)));
    						}
    						adsNewsVp.setAdapter(new ImagePagerAdapter(context, flashes));
    					}
    					if(arrayList == null){
    						arrayList = new ArrayList<News>();
    					}
    					// The list is cleared and refilled in place, so that the same list given
    					// to the adapter at creation is the one updated before
    					// notifyDataSetChanged.
    					arrayList.clear();
    					for(int i = 0;i < jsonAr.length();i++){
    						arrayList.add(News.parse(jsonAr.optJSONObject(i)));
    					}
    					if (newsAdapter == null) {
		    	        	newsAdapter = new NewsListAdapter(arrayList, context,R.layout.news_item_text);
		    	        	newsList.setAdapter(newsAdapter);
    				    }else{
    				    	newsAdapter.notifyDataSetChanged();
    				    }
		    	        // Restoring the loading text here is what re-enables paging after a
		    	        // previous search or type ended with no more items.
		    	        get_more_layout.setVisibility(View.GONE);
		    			tv_foot_more.setText(getString(R.string.str_jiazaizhong));
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}else{
    				// A later page with zero items switches the footer to the no-more text and
    				// keeps it visible; otherwise the parsed items are appended through the
    				// adapter.
    				JSONArray jsonAr = res.optJSONArray("list");
					if(jsonAr.length() == 0){
						tv_foot_more.setText(getString(R.string.str_wugengduozixun));
						get_more_layout.setVisibility(View.VISIBLE);
					}else{
						List<News> results = new ArrayList<News>();
						for(int i = 0;i < jsonAr.length();i++){
							results.add(News.parse(jsonAr.optJSONObject(i)));
						}
						newsAdapter.addItems(results);
						get_more_layout.setVisibility(View.GONE);
					}
    			}
    		}
    		// The blank-page view is set again after every reply, so an empty list shows it
    		// whatever the outcome.
    		newsList.setEmptyView(showBlankPagePage());
    	}
    };
    //调用接口查询数据
    private void queryList(String url,String title,String type,int pageNum){
    	// token and projectId are read from preferences on every call, so updated values take
    	// effect on the next request.
    	SpUtil sp = new SpUtil(context);
    	String token = sp.getStringValue("token");
    	String projectId = sp.getStringValue("projectId");
    	try{
    		JSONObject Param = new JSONObject();
    		Param.putOpt("contactId", contactId);
    		Param.putOpt("projectId", projectId);
			// Content type and class id are fixed; the page size is 20, and all values are sent as
			// strings.
			Param.putOpt("contentType", "1");
			Param.putOpt("classId", "villageNotice");
			Param.putOpt("title", title);
			Param.putOpt("type", type);
			Param.putOpt("pageSize", "20");
			Param.putOpt("page", String.valueOf(pageNum));
			//传参设置
    		JSONObject object = new JSONObject();
            // The request body wraps the parameters under "params", next to the token.
            object.put("params", Param);
            object.put("token", token);
			// The flag is raised only once the body is built; if building the body throws, no
			// request is sent and the flag is left as it was.
			isLoading = true;
			AppContext.aq.post(url, object, JSONObject.class, newsCallBack);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    /**
     * 标志消息是否已经阅读
     */
    public void markNewsIsRead()
    {
    	// Copies stored read flags onto arrayList by id, then overwrites the store with the
    	// current list's flags. Example: stored {A: read, C: read}, list [A, B] gives A read and B
    	// unchanged, and the store becomes {A, B}, dropping C. arrayList must already be filled.
    	newsInfoList = getNewsInfo();
    	if(newsInfoList != null && newsInfoList.size() >= 1)
    	{
    		for(int i = 0; i < newsInfoList.size(); i++)
        	{
        		//本地存储中的id
        		String newsID = newsInfoList.get(i).getId();
        		boolean isRead = newsInfoList.get(i).getNewsReadState();
        		// Stops at the first item with a matching id, so if ids repeat in the list, only
        		// the first copy takes the stored flag.
        		for(int j = 0;j < arrayList.size(); j++)
        		{
        			String id = arrayList.get(j).getId();
        			//如果id和本地存储中id相同，则将相应id的通知公告置为本地存储的阅读状态
        			if(id.equals(newsID))
        			{
        				arrayList.get(j).setNewsReadState(isRead);
        				break;
        			}
        		}
        	}

			newsInfoList = null;
			newsInfoList = new ArrayList<NewsInfo>();
			for(int i = 0; i < arrayList.size(); i++)
			{
				String id = arrayList.get(i).getId();
				boolean state = arrayList.get(i).getNewsReadState();
				// Each entry starts as unread and then takes the item's current flag, so the saved
				// state mirrors the list exactly.
				NewsInfo newsInfo = new NewsInfo(id,false);

				newsInfo.setNewsReadState(state);
				newsInfoList.add(newsInfo);
			}
			//本地存入的是当前列表的已阅读标志
			saveNewsInfo(newsInfoList);
    	}
    	else
    	{
    		//没有消息被阅读,默认第一次读取为未读状态
    		newsInfoList = new ArrayList<NewsInfo>();
    		// With no stored data, every item in the list is marked unread and that state is saved
    		// as the starting point.
    		for(int i = 0; i < arrayList.size(); i++)
    		{
    			String id = arrayList.get(i).getId();
    			NewsInfo newsInfo = new NewsInfo(id,false);

    			arrayList.get(i).setNewsReadState(false);
    			newsInfoList.add(newsInfo);
    		}

    		saveNewsInfo(newsInfoList);
    	}
    }
    /**
     * 对数据源进行排序(置顶的在前，各自按sort从大到小)
     */
    public void newsSort(ArrayList<News>list)
    {
    	// Splits the list into pinned items (isTop "1") and the rest, sorts each part by numeric
    	// sort in descending order, then writes pinned items first. Example: pinned sorts 3, 7, 5
    	// become 7, 5, 3.
    	ArrayList<News> topList = new ArrayList<News>();
    	ArrayList<News> normalList = new ArrayList<News>();

    	for(int i = 0; i < list.size(); i++)
    	{
    		News news = list.get(i);
    		String IsTop = news.getIsTop();
    		if("1".equals(IsTop))
    			topList.add(news);
    		else
    			normalList.add(news);
    	}
    	if(topList.size() > 0){
    		Collections.sort(topList,new Comparator<News>(){
        		@Override
        		public int compare(News lhs, News rhs) {
        			// A sort value that is not an integer throws NumberFormatException out of
        			// Collections.sort.
        			int order1 = Integer.valueOf(lhs.getSort());
        			int order2 = Integer.valueOf(rhs.getSort());
            		// Equal sort values compare as 0, and Collections.sort is stable, so such
            		// items keep their original relative order.
            		if(order1 < order2)
            			return 1;
            		else if(order1 > order2)
            			return -1;
            		else
            			return 0;
        		}
        		});
    	}
    	if(normalList.size() > 0){
    		Collections.sort(normalList,new Comparator<News>()
    		{
        		@Override
        		public int compare(News lhs, News rhs) {
        			int order1 = Integer.valueOf(lhs.getSort());
        			int order2 = Integer.valueOf(rhs.getSort());
            		if(order1 < order2)
            			return 1;
            		else if(order1 > order2)
            			return -1;
            		else
            			return 0;
        		}
        		});
    	}
    	// The same list object is cleared and refilled, so callers holding a reference to it see
    	// the new order.
    	list.clear();
    	for(int i = 0; i < topList.size(); i++)
    	{
    			News news = topList.get(i);
    			list.add(news);
    	}
    	for(int i = 0; i < normalList.size(); i++)
    	{
    			News news = normalList.get(i);
    			list.add(news);
    	}
    }
    
    /**
	 * 字符串形式的时间（yyyy-MM-dd HH:mm）转化为日期类型
	 */
	public Date stringToDate(String dateString) {
		// Parsing with a ParsePosition returns null on a mismatch instead of throwing, and text
		// after a successful match is ignored.
		ParsePosition position = new ParsePosition(0);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
		"yyyy-MM-dd HH:mm");
		Date dateValue = simpleDateFormat.parse(dateString, position);
		return dateValue;
	}
    /**
     * 将通知公告ID和是否已读的ArrayList集合存入本地
     * @param list
     */
	private void saveNewsInfo(ArrayList<NewsInfo>list)
    {
    	// Writes the list under a fixed name; getNewsInfo reads the same name, so the two must
    	// stay in step.
    	AppContext.getInstance().saveObject(list, "NewsInfo.data");
    }
    
    /**
     * 从本地取出通知公告ID和是否已读的集合
     * @return 是否已读集合
     */
    @SuppressWarnings("unchecked")
	private ArrayList<NewsInfo> getNewsInfo()
    {
    	// The cast is unchecked; markNewsIsRead treats a null result as having no stored flags.
    	return (ArrayList<NewsInfo>)AppContext.getInstance().readObject("NewsInfo.data");
    }
    
    /**
     * 内部类，存储新闻是否已阅读状态
     */
    public static class NewsInfo implements Serializable
    {
		/**
		 * A fixed serialVersionUID keeps previously saved lists readable as long as the fields
		 * stay compatible.
		 */
		private static final long serialVersionUID = 123L;

		public NewsInfo(String id, boolean isread)
		{
			this.ID = id;
			this.isRead = isread;
		}

    	private String ID;
    	private boolean isRead = false;

		public String getId() {
			return ID;
		}

		public void setId(String id) {
			this.ID = id;
		}
		
		public boolean getNewsReadState()
    	{
    		return isRead;
    	}
    	
    	public void setNewsReadState(boolean isread)
    	{
    		isRead = isread;
    	}
    }
}
