/*
 * Runs the life-services mall page in a WebView inside a pull-to-refresh container on the main tab
 * screen. initContentView wires the views, the JavaScript bridge and the web clients, and initData
 * loads the default page. On each resume or reveal, refreshData reads the host activity's intent
 * to decide whether to reload or to switch to an address sent from the home tab. The isMain flag,
 * shared with LifeWebClient, decides whether a link opens in MyShopMallDetailWebView or inside
 * this page, and pull-to-refresh is enabled only while a main page is showing. Mall addresses get
 * the stored user id and token appended as query parameters.
 */
package com.renvelor.brc.ui.life;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.ui.boundhouse.fragment.BaseFragment;
import com.renvelor.brc.util.BaseWebChromeClient;
import com.renvelor.brc.util.BaseWebClient;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.ProgressWebView;
import com.renvelor.brc.widget.WebViewSwipeRefreshLayout;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @see 生活服务fragment
 */
public class LifeFragment extends BaseFragment implements View.OnClickListener{

	@ViewInject(R.id.wv_life_home_page)
	private ProgressWebView wvHomePage;
	@ViewInject(R.id.tv_retry_my_web)
	private TextView tv_retry_my_web;
	@ViewInject(R.id.error_page)
	private View error_page;
	@ViewInject(R.id.swipe_container)
	private WebViewSwipeRefreshLayout swipe_container;
	/**
	 * Assigned in onAttach only when the host is a MainTabActivity; the views, the preferences and
	 * the bridge all use it as their context.
	 */
	private MainTabActivity context;
	
	private JavaScriptObject js;
	private SpUtil sp;
	private boolean isMain;
	private boolean isFromHome;
	private ProgressWebView wv_login;
	private String url= "http://mall.example/m/project.html"; 
	private String loginIn = "http://mall-passport.example/Mobile/Client/LoginPhone";
	/**
	 * Stays true until the first refreshData call, so the first resume does not reload what
	 * initData already loaded unless the home tab asked for a page.
	 */
	private boolean isFirstLoad =true;

	@Override
	public void onAttach(Activity context){
		super.onAttach(context);
		if(context instanceof MainTabActivity){
			this.context = (MainTabActivity) context;
		}
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_life;
	}

	@Override
	public void initContentView(View view) {
		ViewUtils.inject(this,view);
		js = new JavaScriptObject(context,swipe_container);
		tv_retry_my_web.setOnClickListener(this);
		// Pull-to-refresh starts off and is turned on only when a page from the home tab or a main
		// address is showing.
		swipe_container.setEnabled(false);
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadUrl();
			}
		});

		// Exposes the bridge to page scripts under the name AndroidWebView; through it, pages
		// report their scroll offset.
		wvHomePage.addJavascriptInterface(js, "AndroidWebView");
		//设置是否允许WebView使用地理位置
		wvHomePage.getSettings().setGeolocationEnabled(true);
		//设置焦点
		wvHomePage.requestFocus();
		//使用当前WebSetting启动定位
		wvHomePage.getSettings().setGeolocationDatabasePath(context.getFilesDir().getPath());
		wvHomePage.setWebChromeClient(new BaseWebChromeClient(wvHomePage));
		wvHomePage.setWebViewClient(new LifeWebClient(wvHomePage));
		
		//隐式登陆
		wv_login = (ProgressWebView) view.findViewById(R.id.wv_life_login);
		wv_login.setWebViewClient(new BaseWebClient(wv_login));
		// The login request runs only when a non-empty phone number is stored under "loginPhone",
		// and that number is passed as the sPhone query parameter.
		String login_phone = new SpUtil(context).getStringValue("loginPhone");
		if(login_phone!=null && !login_phone.equals("")){
			wv_login.loadUrl(loginIn+"?sPhone="+login_phone);
		}
	}

	@Override
	public void initData() {
		super.initData();
		if(isFromHome){
			isMain = true;
		}else{
			isMain = false;
		}
		sp = new SpUtil(context);
		wvHomePage.loadUrl(url+sessionQuery(url));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			refreshData();
		}			
	}

	private void refreshData() {
		Intent intent = context.getIntent();
		String homeUrl = intent.getStringExtra("url");
		isFromHome = intent.getBooleanExtra("isFromHome", false);
		// Clears the flag in the shared intent after reading it, so later resumes or tab switches
		// do not treat the same intent as a new request from home.
		intent.putExtra("isFromHome", false);

		// Reloads in two cases. Returning to a non-main page after the first load resets to the
		// default project page. A page sent from home becomes the address and turns
		// pull-to-refresh on.
		if((!isMain&&!isFirstLoad)||isFromHome){
			if(isFromHome){
				url = homeUrl;
				swipe_container.setEnabled(true);
			}else{
				url="http://mall.example/m/project.html";
			}
			loadUrl();
		}
		isFirstLoad = false;
	}

	private void loadUrl() {
		if(isFromHome){
			isMain = true;
		}else{
			isMain = false;
		}
		// Refreshes the preferences before sessionQuery reads the id and token from them.
		sp = new SpUtil(context);
		wvHomePage.loadUrl(this.url+sessionQuery(this.url));
	}

	/**
	 * Returns a query string with the stored contactId and token for mall hosts, and an empty
	 * string for any other address or a null one; sp must already be assigned.
	 */
	private String sessionQuery(String target) {
		if (!isMallHost(target)) {
			return "";
		}
		return "?uid="+sp.getStringValue("contactId")+"&userToken="+sp.getStringValue("token");
	}

	private static boolean isMallHost(String target) {
		if (target == null) {
			return false;
		}
		String host = Uri.parse(target).getHost();
		if (host == null) {
			return false;
		}
		// The comparison ignores case: a subdomain written in capitals is lowercased and matches
		// the suffix check, while a host that merely starts with the mall domain does not match.
		host = host.toLowerCase(Locale.US);
		return host.equals("mall.example") || host.endsWith(".mall.example");
	}
	
	/**
	 * 判断是否主页地址
	 */
	public static boolean isMainUrl(String str_url){
		// Matches a whole http address whose host is a run of digits, then any single character,
		// then the mall domain, with anything after it; matches() requires the entire string to
		// fit.
		String regex = "http://[0-9]+.mall.example(.*)";
		Pattern compiledPattern = Pattern.compile(regex);
		Matcher matcher1 = compiledPattern.matcher(str_url);
		return matcher1.matches();
	}

	public class LifeWebClient extends BaseWebClient{

		public LifeWebClient(ProgressWebView mWebView) {
			super(mWebView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// This check runs before the other branches, so a "project" address clears isMain and
			// is never handed to the detail screen.
			if(url.contains("project")){
				isMain = false;
				swipe_container.setEnabled(false);
			}
			// For tel: links the WebView never loads the link itself; a confirmation dialog
			// appears, and only its right button opens the number through a VIEW intent.
			if (url.startsWith("tel:")) {
				new CommonDialog.noIconBuilder(context)  
				.setMessage("您要拨打此号码吗？")
				.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override	
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
					}
				})
				.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)); 
						startActivity(intent);
					}
				})
				.create();
				return true;
			}else if(isMain){
				Intent intent = new Intent(context,MyShopMallDetailWebView.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}else{
				// Otherwise the link loads here, and reaching a main address restores isMain and
				// pull-to-refresh.
				if(isMainUrl(url)){
					isMain = true;
					swipe_container.setEnabled(true);
				}
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the spinner started by a pull; onReceivedError also stops it on failure.
			if(swipe_container.isRefreshing()){
				swipe_container.setRefreshing(false);
			}
			wvHomePage.performClick();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			error_page.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			error_page.setVisibility(View.VISIBLE);
			if(swipe_container.isRefreshing()){
				swipe_container.setRefreshing(false);
			}
		}
	}

	public class JavaScriptObject{
		Context mContxt;
		WebViewSwipeRefreshLayout refreshLayout;
		boolean canScroll;
		boolean cantScroll;

		public JavaScriptObject(Context c,WebViewSwipeRefreshLayout refreshLayout) {
			mContxt = c;
			this.refreshLayout = refreshLayout;
		}

		/**
		 * 联盟页面获取的y值
		 */
		@JavascriptInterface
		public void getWebViewScrollY(int scrollY) {
			// An offset of 0 or 1 passes false to setCanScroll, and 2 or more passes true.
			if(scrollY>1){
				refreshLayout.setCanScroll(true);
			}else{
				refreshLayout.setCanScroll(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_retry_my_web:
			// Retry reloads the current address with fresh session parameters.
			loadUrl();
			break;
		default:
			break;
		}
	}

}
