/*
 * Gives every screen that extends it a shared set of helpers. These are a cancelable loading
 * dialog, a spinning overlay for web-view loading, and a full-page state layer that switches
 * between a loading animation, network-error, failure and empty views. It also wires a
 * pull-to-refresh list to the overridable LoadData, passing 0 to refresh and 1 for the next page.
 * Each instance registers with AppManager in onCreate, leaves it in onDestroy, and forwards resume
 * and pause to the analytics agent. Navigation helpers put Serializable extras under keys "0", "1"
 * and so on, which getVo reads back; skipToActivity maps a numeric home-module code to a screen,
 * and showCallAlert fetches service staff and offers to dial the first one.
 */
package com.renvelor.brc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsalin.community.activity.LinliActivityActivity;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.AppConfig;
import com.renvelor.brc.AppManager;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.boundhouse.BoundHouseActivity;
import com.renvelor.brc.ui.category.ComplaintsAndPraiseActivity;
import com.renvelor.brc.ui.category.CustomerConvenienceActivity;
import com.renvelor.brc.ui.category.InviteActivity;
import com.renvelor.brc.ui.category.ListPhoneActivity;
import com.renvelor.brc.ui.category.NewRepairsListActivity;
import com.renvelor.brc.ui.category.NewsActivity;
import com.renvelor.brc.ui.management.InputHandbagActivity;
import com.renvelor.brc.ui.management.LivingPaymentActivity;
import com.renvelor.brc.ui.management.PaymentWebView;
import com.renvelor.brc.ui.me.MyWebActivity;
import com.renvelor.brc.ui.realty.HouseMainActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.CommonLoading;
import com.renvelor.brc.widget.RoundImageView;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.ralveTro.OkoDoorActivity;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
	/**
	 * 提示界面
	 */
	public RelativeLayout common_page_state;
	/**
	 * Filled lazily by initErrorPage and null until a show*Page method has run, so hidePage and
	 * hideLoadingPage rely on one of those having been called first.
	 */
	public LinearLayout common_loading, common_loading_error;
	public Button reLoading;
	public ImageView loading_error_iv, loading_animation;
	public TextView loading_error_tip;
	public TextView reLoading_hit;
	/**
	 * Holds the dialog currently shown; it is reset to null on hide so the next showLoading builds
	 * a fresh one.
	 */
	protected CommonLoading loading;

	/*
	 * listView
	 */
	protected LinearLayout get_more_layout;
	protected TextView tv_foot_more;
	/**
	 * Footer views set by initListView; subclasses use them to show load-more progress.
	 */
	protected View lv_footer;
	protected ProgressBar loadMore;
	
	public AnimationDrawable animationDrawable;

	/**
	 * Alias for the outer instance, used inside anonymous listeners where this would mean the
	 * listener.
	 */
	protected BaseActivity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with finishActivity in onDestroy, so AppManager tracks exactly the activities
		// still alive.
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Only creates and shows a dialog when none is showing, so repeated calls do not stack dialogs.
	 * Back cancels it; touching outside does not.
	 */
	public void showLoading() {
		// Creates a new dialog only when none exists or the old one was dismissed, so repeated
		// calls do not stack dialogs.
		if (loading == null || !loading.isShowing()) {
			loading = new CommonLoading(this);
			loading.show();
			loading.setCancelable(true);
			loading.setCanceledOnTouchOutside(false);
		}
	}

	public void hideLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
			// Dropping the reference lets the next showLoading pass its null check.
			loading = null;
		}
	}

	
	/*
	 * 显示webView加载本页面进度
	 */
	private View wv_loading;	
	private View progress;
	private RotateAnimation mAnim;
	/**
	 * wv_loading doubles as the "already shown" flag, so only the first call after a hide finds
	 * the layout and starts the spin; the content view must contain R.id.wv_loading_layout.
	 */
	public void showWebViewLoading() {
		if (wv_loading == null ) {
			wv_loading = findViewById(R.id.wv_loading_layout);
			wv_loading.setVisibility(View.VISIBLE);
			progress = wv_loading.findViewById(R.id.wv_progress);
			initAnim();
			progress.startAnimation(mAnim);
		}

	}

	public void hideWVLoading() {
		if (wv_loading != null && wv_loading.getVisibility() == View.VISIBLE) {
			// The repeating animation is cancelled before hiding; nulling the view lets the next
			// showWebViewLoading look it up and start again.
			mAnim.cancel();
			wv_loading.setVisibility(View.GONE);
			wv_loading =null;
		}
		
	}
	
	/**
	 * Builds one full turn about the view's centre every 1000 ms, repeated without end (-1), with
	 * a linear interpolator for constant speed and a start time of -1 so it begins on the first
	 * drawn frame.
	 */
	private void initAnim(){
		mAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(1000);
		mAnim.setRepeatCount(-1);
		mAnim.setRepeatMode(Animation.RESTART);
		LinearInterpolator lir = new LinearInterpolator();
		mAnim.setInterpolator(lir);
		mAnim.setStartTime(-1);
	}

	/**
	 * initErrorPage makes every child visible; the loading part is then hidden so only the error
	 * image, text and retry button remain.
	 */
	public void showNetErrorPage() {
		initErrorPage();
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
	 * Hides the tip and the retry button and uses reLoading_hit for the empty message; it returns
	 * the root layer so a caller can, for example, hand it to a list as its empty view.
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

	/**
	 * The ImageView's drawable must be an AnimationDrawable or the cast fails; the error block is
	 * hidden so only the animation shows.
	 */
	public void showLoadingPage() {
		initErrorPage();
		common_loading_error.setVisibility(View.GONE);
		// 开始播放动画
		animationDrawable = (AnimationDrawable) loading_animation.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Stops the frame animation as well as hiding the layer, so it does not keep running while
	 * invisible.
	 */
	public void hideLoadingPage() {
		common_page_state.setVisibility(View.GONE);
		// 关闭动画
		animationDrawable = (AnimationDrawable) loading_animation.getDrawable();
		animationDrawable.stop();
	}
	
	public void hidePage(){
		common_page_state.setVisibility(View.GONE);
	
	}

	/**
	 * Hook for subclasses, called when the retry button is pressed; it does nothing by default.
	 */
	public void reLoading() {

	}

	/**
	 * The view lookups run once and are cached in the fields. Every call then resets all children
	 * to VISIBLE, so each show method starts from the same baseline and hides only what it does
	 * not need.
	 */
	public void initErrorPage() {
		if (common_page_state == null) {
			common_page_state = (RelativeLayout) findViewById(R.id.common_page_state);
			common_loading_error = (LinearLayout) common_page_state
					.findViewById(R.id.common_loading_error);
			loading_error_iv = (ImageView) common_page_state
					.findViewById(R.id.loading_error_iv);
			loading_error_tip = (TextView) common_page_state
					.findViewById(R.id.loading_error_tip);
			reLoading_hit = (TextView) common_page_state
					.findViewById(R.id.reLoading_hit);
			reLoading = (Button) common_page_state.findViewById(R.id.reLoading);
			reLoading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only reloads once the state layer has been found.
					if (common_page_state != null) {
						reLoading();
					}
				}
			});

			common_loading = (LinearLayout) common_page_state
					.findViewById(R.id.common_loading);
			loading_animation = (ImageView) common_page_state
					.findViewById(R.id.loading_animation);
		}
		common_page_state.setVisibility(View.VISIBLE);
		common_loading_error.setVisibility(View.VISIBLE);
		loading_error_iv.setVisibility(View.VISIBLE);
		loading_error_tip.setVisibility(View.VISIBLE);
		reLoading_hit.setVisibility(View.VISIBLE);
		reLoading.setVisibility(View.VISIBLE);
		common_loading.setVisibility(View.VISIBLE);
		loading_animation.setVisibility(View.VISIBLE);
	}

	/**
	 * @param adapter
	 * @param listView
	 * @param emptyMessage
	 */
	protected void initListView(BaseAdapter adapter,
			PullToRefreshListView listView, View emptyMessage) {
		// A null list skips all wiring, including the initial LoadData(0).
		if (listView != null) {
			// Inflated without a parent and added as a footer of the inner ListView.
			lv_footer = makeView(R.layout.listview_footer);
			listView.getRefreshableView().addFooterView(lv_footer);
			get_more_layout = (LinearLayout) lv_footer
					.findViewById(R.id.get_moretweet_layout);
			tv_foot_more = (TextView) lv_footer
					.findViewById(R.id.listview_foot_more);
			loadMore = (ProgressBar) lv_footer.findViewById(R.id.load_more_pg);

			listView.setEmptyView(emptyMessage);

			// Set a listener to be invoked when the list should be refreshed.
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// Formats the current time as an abbreviated date and time for the "last
					// updated" label shown in the pull header.
					String label = DateUtils.formatDateTime(activity,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// After the label is set, the list is refreshed by asking for the first page
					// again with tag 0.
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					// 刷新视图
					LoadData(0);
				}
			});

			// Fires whenever the last row comes into view and asks the subclass for the next page
			// with tag 1.
			listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					// 加载视图
					LoadData(1);
				}
			});
			// The adapter is attached before the first load, so data arriving from LoadData(0) has
			// a list to fill.
			listView.setAdapter(adapter);
			// 默认加载第一页
			LoadData(0);
		}
	}

	/**
	 * Overridden by list screens: tag 0 means load or refresh the first page, tag 1 means load
	 * more.
	 */
	public void LoadData(int tag) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open loading dialog before the window is torn down, then unregisters from
		// AppManager.
		hideLoading();
		AppManager.getAppManager().finishActivity(this);
	}

	// ====================工具类====================
	public void toast(Object obj) {
		toast(obj, Toast.LENGTH_SHORT);
	}

	public void toast(Object obj, int dur) {
		// A null object shows nothing; any other object is shown through toString().
		if (obj != null)
			Toast.makeText(this, obj.toString(), dur).show();
	}

	public void skip(Class<? extends Activity> cls) {
		startActivity(new Intent(this, cls));
	}

	public void skip(String action) {
		// Builds an implicit intent, so the target is resolved from the action string alone.
		startActivity(new Intent(action));
	}

	/**
	 * 
	 * 这个跳转必须和 getVo一起使用。
	 * 
	 * @param action
	 * @param serializ
	 */
	public void skip(String action, Serializable... serializ) {
		// Each argument is stored under its index as a string. For example, skip(a, x, y) puts x
		// under "0" and y under "1", and the target reads y with getVo("1").
		Intent intent = new Intent(action);
		Bundle extras = new Bundle();
		for (int i = 0; i < serializ.length; i++) {
			Serializable s = serializ[i];
			extras.putSerializable("" + i, s);
		}

		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * 获取用户的token
	 */
	public String getTokenString() {
		// Reads the "Token" preference file and returns null when no token was saved.
		SharedPreferences p = getSharedPreferences("Token", Context.MODE_PRIVATE);
		String token = p.getString("token", null);
		return token;
	}

	/**
	 * 获取保存的resourceId
	 */
	public String getResourceId() {
		// Reads the value stored under "resourceId" through SpUtil.
		String id = new SpUtil(activity).getStringValue("resourceId");
		return id;
	}

	/**
	 * 
	 * 这个跳转必须和 getVo一起使用。
	 * 
	 * @param cls
	 * @param serializ
	 */
	public void skip(Class<? extends Activity> cls, Serializable... serializ) {
		// Same index-keyed packing as the action-based overload, but with an explicit target
		// class.
		Intent intent = new Intent(this, cls);
		Bundle extras = new Bundle();
		for (int i = 0; i < serializ.length; i++) {
			Serializable s = serializ[i];
			extras.putSerializable("" + i, s);
		}

		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Returns null when the starting intent has no extras or the key is absent.
	 */
	public Serializable getVo(String key) {
		Intent myIntent = getIntent(); // gets the previously created intent
		Bundle bundle = myIntent.getExtras();
		if (bundle == null) {
			return null;
		}
		return bundle.getSerializable(key);
	}

	public View makeView(int resId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// With a null root, the layout's own root layout parameters are not applied until the view
		// is added somewhere.
		return inflater.inflate(resId, null);
	}

	public String getTextRes(int id) {
		return getResources().getString(id);
	}

	public Drawable getDrawableRes(int id) {
		return getResources().getDrawable(id);
	}
	
	/**
	 * The right button cancels the prompt and starts BoundHouseActivity with request code 1, so
	 * its result returns to this activity's onActivityResult.
	 */
	public void showBoundHouseDialog(){
		new CommonDialog.noIconBuilder(this).setMessage("您选择的服务需要住户认证 ")
		.setLeftButtonText("再想想")
		.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
					}
				})
		.setRightButtonText("现在去")
		.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
					@Override
					public void onClick(CommonDialog dialog) {
						dialog.cancel();
						startActivityForResult(new Intent(activity, BoundHouseActivity.class), 1);
					}
				})
		.create();
	}
	
	public void skipToActivity(HomeInfo curInfo){
		// A non-numeric module string throws NumberFormatException; numbers with no case reach
		// default and do nothing. For example, "5" logs an event, opens the call dialog and
		// submits count code "9".
		int module = Integer.parseInt(curInfo.getModule());
		switch (module) {
		case 1:
			skip(OkoDoorActivity.class);
			MobclickAgent.onEvent(BaseActivity.this, "open_doors");
			
			// 统计点击总数
			ApiClient.getInstance().submitCountData("1", "1", null);
			break;
		case 2:
			MobclickAgent.onEvent(BaseActivity.this, "online_notice");
			skip(NewsActivity.class, curInfo);
			break;
		case 3:
			MobclickAgent.onEvent(BaseActivity.this, "online_repaire");
			SpUtil sp = new SpUtil(activity);
			// tenancyId falls back to AppConfig.APP_TYPE; only the value "1" picks the newer
			// repair list, and anything else opens the complaints screen in repair mode.
			String is_tuser = sp.getStringValue("tenancyId", AppConfig.APP_TYPE);
			if ("1".equals(is_tuser)) {
				// 新报修界面
				skip(NewRepairsListActivity.class, curInfo);
			}else{
				// 老报修界面
				Intent complaintsIntent = new Intent(this,
						ComplaintsAndPraiseActivity.class);
				// Type 2 selects repair here, while module 6 opens the same screen with type 1.
				complaintsIntent.putExtra("type", 2);
				startActivity(complaintsIntent);
			}
			
			break;
		case 4:
			MobclickAgent.onEvent(BaseActivity.this, "online_pay");
			// Passes the module's sub-items as extras for the payment screen to read with getVo.
			skip(LivingPaymentActivity.class,curInfo.getSubs());
			break;
		case 5:
			MobclickAgent.onEvent(BaseActivity.this, "online_service");
			showCallAlert(activity);
			// 统计点击总数
			ApiClient.getInstance().submitCountData("1", "9", null);
			break;
		case 6:
			MobclickAgent.onEvent(BaseActivity.this, "online_complaint");
			Intent complaintsIntent = new Intent(this,
					ComplaintsAndPraiseActivity.class);
			complaintsIntent.putExtra("type", 1);
			startActivity(complaintsIntent);
			break;
		case 7:
			MobclickAgent.onEvent(BaseActivity.this, "online_rent");
			skip(HouseMainActivity.class);
			break;
		case 8:
			MobclickAgent.onEvent(BaseActivity.this, "online_deco");
			skip(InputHandbagActivity.class);
			// 统计点击总数
			ApiClient.getInstance().submitCountData("1", "10", null);
			break;
		case 10:
			skip(NewsActivity.class, curInfo);
			break;
		case 12:
			MobclickAgent.onEvent(BaseActivity.this, "Convenience_Services");
			skip(CustomerConvenienceActivity.class);
			// 统计点击总数
			ApiClient.getInstance().submitCountData("1", "7", null);
			break;
		case 15:
			MobclickAgent.onEvent(BaseActivity.this, "Visitor_invitation");
			skip(InviteActivity.class);
			break;
		case 16:
			MobclickAgent.onEvent(BaseActivity.this, "Community_activities");
			skip(LinliActivityActivity.class);
			break;
		case 18:
			
			MobclickAgent.onEvent(BaseActivity.this, "Traffic_fines");
			Intent paymentIntent = new Intent(this,
					PaymentWebView.class);
			// The payment web view receives the page address, a title and type "5".
			paymentIntent.putExtra("url", "http://www.uphsh.com/wap/traffic/YOUR_APP_ID");
			paymentIntent.putExtra("title", "生活缴费");
			paymentIntent.putExtra("type", "5");
			startActivity(paymentIntent);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Opens MyWebActivity with a page address and a title under the keys "url" and "title".
	 */
	private void startIntent(String url ,String titleName) {
		Intent intent = new Intent(BaseActivity.this,
				MyWebActivity.class);
		intent.putExtra("url", url);
		 intent.putExtra("title",titleName);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards lifecycle events so the analytics agent can time the session.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Reused across calls and cleared only when a successful response with data arrives.
	 */
	private ArrayList<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();
	public void showCallAlert(final Context context) {

		try {
			// Shows the loading dialog before the request; it is hidden on a response, on a
			// network error and on a JSON build failure.
			showLoading();
			JSONObject Param = new JSONObject();
			JSONObject input = new JSONObject();
			SpUtil sp = new SpUtil(activity);
			String projectId = sp.getStringValue("projectId");
			String usertId = sp.getStringValue("contactId");
			String resourceId = sp.getStringValue("resourceId");
			// putOpt skips null values, so preferences that were never saved are left out of
			// params.
			Param.putOpt("resourceId", resourceId);
			Param.putOpt("projectId", projectId);
			Param.putOpt("contactId", usertId);

			// The request body has the form {"params":{resourceId, projectId, contactId},
			// "token":...}.
			input.put("params", Param);
			input.put("token", getTokenString());
			// 获取数据
			OkHttpUtils.post("https://api.example/api/team/getTeam")
					.tag(context).postJson(input.toString())
					.execute(new OkHttpJsonCallback() {
						@Override
						public void onJsonResponse(boolean isCache,
								final JSONObject object, Request request,
								Response response) {
							hideLoading();
							// Proceeds only on HTTP 200 with a parsed body whose status is 1; any
							// other response just hides the loading dialog.
							if (200 == response.code() && null != object
									&& 1 == object.optInt("status")) {
								try {
									JSONArray array = object
											.getJSONArray("data");
									// An empty data array shows a toast and returns before any
									// dialog is built.
									if (array.length() == 0) {
										toast("没有客服联系人员");
										return;
									}
									int size = array.length();
									phoneInfoList.clear();
									for (int i = 0; i < size; i++) {
										JSONObject itemJson = (JSONObject) array
												.get(i);
										PhoneInfo phone = new PhoneInfo(
												itemJson);
										phoneInfoList.add(phone);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// The dialog shows only the first staff entry; setContentView is
								// called after show() so the custom layout replaces the builder's
								// default content.
								final AlertDialog.Builder builder = new AlertDialog.Builder(
										activity);
								final AlertDialog dialog = builder.create();

								dialog.show();
								dialog.setContentView(R.layout.activity_alert_call);

								dialog.findViewById(R.id.image_close)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
														dialog.dismiss();
													}
												});

								TextView tv_name = (TextView) dialog
										.findViewById(R.id.tv_name);
								tv_name.setText(phoneInfoList.get(0).name);

								TextView tv_address = (TextView) dialog
										.findViewById(R.id.tv_address);
								tv_address
										.setText(phoneInfoList.get(0).projectName);

								
								RoundImageView image = (RoundImageView) dialog
										.findViewById(R.id.image);
								// A remote icon is loaded only when its string is longer than 10
								// characters; an empty icon falls back to the default user image.
								if (null != phoneInfoList.get(0).icon
										&& phoneInfoList.get(0).icon.length() > 10) {
									PhotoLoadUtil.loadImageView(phoneInfoList
											.get(0).icon, image,
											R.drawable.login_user_icon);
								} else {
									image.setBackgroundResource(R.drawable.login_user_icon);
								}
								

								TextView another_call = (TextView) dialog
										.findViewById(R.id.another_call);
								another_call
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(
													View view) {

												// Passes the whole raw response as a string under
												// "contactList", so the list screen can show every
												// contact.
												Intent intent = new Intent(
														activity,
														ListPhoneActivity.class);
												intent.putExtra(
														"contactList",
														object.toString());
												startActivity(intent);
												dialog.dismiss();
											}
										});

								Button btn_call = (Button) dialog
										.findViewById(R.id.btn_call);

								btn_call.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										String mobileNum = phoneInfoList
												.get(0).telephone;
										// ACTION_DIAL opens the dialer with the number filled in
										// but does not place the call.
										Uri uri = Uri.parse("tel:"
												+ mobileNum);
										Intent intent = new Intent(
												Intent.ACTION_DIAL, uri);
										startActivity(intent);
										dialog.dismiss();
									}
								});
							}

						}

						@Override
						public void onJsonError(boolean isCache, Call call,
								Response response, Exception e) {
								hideLoading();
							// The error toast uses the context passed in rather than this
							// activity.
							Toast.makeText(context, "网络错误，稍后重试!",
									Toast.LENGTH_LONG).show();
						}
					});
		} catch (JSONException ex) {

			// A failure while building the request body still clears the loading dialog.
			ex.printStackTrace();
			hideLoading();
		}

	}

	/**
	 * Non-static inner class, so each instance keeps a reference to the enclosing activity. Every
	 * field is read with optString, so a missing key yields an empty string rather than null.
	 */
	public class PhoneInfo implements Serializable {
		
		private static final long serialVersionUID = 5465454L;
		
		public String icon;
		public String wherterOpen;
		public String staffId;
		public String nickname;
		public String bad;
		public String projectId;
		public String posType;
		public String pos;
		public String id;
		public String flag;
		public String name;
		public String seq;
		public String ok;
		public String projectName;
		public String telephone;
		public String serviceRating;

		public PhoneInfo(JSONObject object) {
			icon = object.optString("icon");
			wherterOpen = object.optString("wherterOpen");
			staffId = object.optString("staffId");
			nickname = object.optString("nickname");
			bad = object.optString("bad");
			projectId = object.optString("projectId");
			posType = object.optString("posType");
			pos = object.optString("pos");
			id = object.optString("id");
			flag = object.optString("flag");
			name = object.optString("name");
			seq = object.optString("seq");
			ok = object.optString("ok");
			projectName = object.optString("projectName");
			telephone = object.optString("telephone");
			serviceRating = object.optString("serviceRating");
		}
	}

}
