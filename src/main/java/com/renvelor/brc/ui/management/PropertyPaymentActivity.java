/*
 * Shows property-fee bills for one of the user's houses and lets the user pay them. initData loads
 * the user's houses, makes the first one current, and refreshCurrentHouse asks two
 * PropertyPaymentListFragment pages (unpaid bills and history) to load that house. The public
 * setters near the end update the header total, the selected amount, the balance and the pay
 * button. The pay button opens a bottom popup whose rows store a method code in paymentMethod
 * before processPaymentMethod sends the selected arrear ids to the server and starts the matching
 * payment flow. The Handler, the broadcast receiver and onActivityResult each handle success by
 * calling refreshCurrentHouse(1000) so both lists reload.
 */
package com.renvelor.brc.ui.management;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.PropertyBillBean;
import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.boundhouse.BoundHouseActivity;
import com.renvelor.brc.ui.category.ListPhoneActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.widget.CommonDialog;
import com.renvelor.brc.widget.RoundImageView;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业缴费界面
 */
public class PropertyPaymentActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult, checked in onActivityResult: BOUND_PAY_HOUSE opens
	 * the bind-house screen and CHANGE_PAY_HOUSE opens the house chooser.
	 */
	private static final int BOUND_PAY_HOUSE = 0;
	private static final int CHANGE_PAY_HOUSE = 1;
	public static final int PAY_DETAIL_COST_HOUSE = 2;
	/**
	 * A Handler message "what" value, not a request code, so it does not clash with
	 * CHANGE_PAY_HOUSE even though both are 1.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private View return_btn;
	private RelativeLayout current_shop_rl;
	private TextView project_tv;
	private TextView room_no_tv;
	private TextView payment_amount;
	private RadioGroup type_selection;
	private RadioButton paying_bills;
	private RadioButton historical_bills;

	private LinearLayout payment_amount_ll;
	private View line;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Half the screen width, which is the width of one tab; it sizes the indicator line and sets
	 * how far the line slides in onPageScrolled.
	 */
	private int width;
	private ViewPager content;

	private RelativeLayout wuye_payment_fees;
	private LinearLayout panel1;
	private LinearLayout wuye_select_all_layout;
	private CheckBox wuye_select_all;
	private TextView wuye_prestore;
	private TextView wuye_payment_received;
	private Button prestore_btn;
	private Button wuye_pay;

	private PropertyPaymentListFragment payingListFragment;
	private PropertyPaymentListFragment historicalListFragment;
	private ShopPaymentPagerAdapter adapter;
	/**
	 * Pager pages in fixed order: index 0 is the unpaid list and index 1 is the history list. The
	 * radio buttons and onPageSelected both depend on this order.
	 */
	private ArrayList<PropertyPaymentListFragment> list = new ArrayList<PropertyPaymentListFragment>();

	/**
	 * The house whose bills are shown. It is set from the first loaded house or from the chooser's
	 * result, and refreshCurrentHouse and the prestore and pay handlers dereference it.
	 */
	private PropertyHouseList currentHouse;
	private ArrayList<PropertyHouseList> propertyHouseList = new ArrayList<PropertyHouseList>();
	/**
	 * The last values passed to setBalanceInfo. refreshCurrentHouse resets them to "0.00" and "0"
	 * until the list reports the real ones, and the prestore button treats balanceId "0" as having
	 * no prestore account.
	 */
	private String balance;
	private String balanceId;
	/**
	 * Set to true when the user starts binding a house from the empty page. It is forwarded to the
	 * chooser and cleared once the chooser reports a new house.
	 */
	private boolean isNewHouse;
	/**
	 * Request code for AdvancePaymentActivity; a RESULT_OK result reloads the bills.
	 */
	public static final int PAY_BALANCE_FLAG = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData because the house-list callback uses the views and
		// fragments that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_payment_layout);
		initView();
		initData();
	}

	private void initView() {

		// Listens for the payment broadcast action. Only an extra isSuccess of true triggers a
		// reload, with a 1000 delay. The receiver is unregistered in onDestroy.
		wxReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context paramContext, Intent paramIntent) {
				if ("com.renvelor.brc.ui.life.wxReceiver".equals(paramIntent.getAction())) {
					boolean isSuccess = paramIntent.getBooleanExtra(
							"isSuccess", false);
					if (isSuccess) {
						refreshCurrentHouse(1000);
					}
				}
			}
		};
		IntentFilter wxReceiverfilter = new IntentFilter();
		wxReceiverfilter.addAction("com.renvelor.brc.ui.life.wxReceiver");
		registerReceiver(wxReceiver, wxReceiverfilter);

		return_btn = findViewById(R.id.return_btn);
		current_shop_rl = (RelativeLayout) findViewById(R.id.current_shop_rl);
		project_tv = (TextView) findViewById(R.id.project_tv);
		room_no_tv = (TextView) findViewById(R.id.room_no_tv);
		payment_amount = (TextView) findViewById(R.id.payment_amount);
		wuye_prestore = (TextView) findViewById(R.id.wuye_prestore);

		wuye_prestore.setVisibility(View.VISIBLE);

		type_selection = (RadioGroup) findViewById(R.id.type_selection);
		paying_bills = (RadioButton) findViewById(R.id.paying_bills);
		historical_bills = (RadioButton) findViewById(R.id.historical_bills);
		payment_amount_ll = (LinearLayout) findViewById(R.id.payment_amount_ll);
		line = findViewById(R.id.line);
		layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();

		// Example: on a screen 1080 px wide, the line is 540 px, which covers exactly one of the
		// two tabs.
		width = AppUtils.getWidth(activity) / 2;
		layoutParams.width = width;
		line.setLayoutParams(layoutParams);

		content = (ViewPager) findViewById(R.id.content);

		// The two fragments are the same class and differ only in the "ishistory" argument: false
		// for unpaid bills and true for history.
		payingListFragment = new PropertyPaymentListFragment();
		Bundle payingBundle = new Bundle();
		payingBundle.putBoolean("ishistory", false);
		payingListFragment.setArguments(payingBundle);

		historicalListFragment = new PropertyPaymentListFragment();
		Bundle historicalBundle = new Bundle();
		historicalBundle.putBoolean("ishistory", true);
		historicalListFragment.setArguments(historicalBundle);

		list.add(payingListFragment);
		list.add(historicalListFragment);

		// The adapter serves the fragments straight from list, so list must be filled before
		// setAdapter.
		adapter = new ShopPaymentPagerAdapter(getSupportFragmentManager());
		content.setAdapter(adapter);

		wuye_payment_fees = (RelativeLayout) findViewById(R.id.wuye_payment_fees);
		panel1 = (LinearLayout) findViewById(R.id.panel1);
		wuye_select_all_layout = (LinearLayout) findViewById(R.id.wuye_select_all_layout);
		wuye_select_all = (CheckBox) findViewById(R.id.wuye_select_all);
		wuye_payment_received = (TextView) findViewById(R.id.wuye_payment_received);
		prestore_btn = (Button) findViewById(R.id.prestore_btn);
		wuye_pay = (Button) findViewById(R.id.wuye_pay);

		wuye_pay.setText("立即缴费");

		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertyPaymentActivity.this.finish();
			}
		});

		current_shop_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ChoosePaymentHoustActivity.class);
				// Opens the house chooser; its result is handled under CHANGE_PAY_HOUSE.
				intent.putExtra("chooseType", 2);
				startActivityForResult(intent, CHANGE_PAY_HOUSE);
			}
		});

		// The whole row acts as the checkbox. It flips the box by hand and tells the unpaid
		// fragment to select or clear all its bills, and the fragment can set the box back through
		// setCheckAll.
		wuye_select_all_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wuye_select_all.isChecked()) {
					if (payingListFragment != null) {
						wuye_select_all.setChecked(false);
						payingListFragment.uncheckAll();
					}
				} else {
					if (payingListFragment != null) {
						wuye_select_all.setChecked(true);
						payingListFragment.selectAll();
					}
				}
			}
		});

		// A tab click moves the pager, and onPageSelected below checks the matching radio button,
		// so either control keeps the other in step.
		type_selection
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.paying_bills:
							paying_bills.setTextColor(Color.parseColor("#2BB2C1"));
							historical_bills.setTextColor(Color
									.parseColor("#666666"));
							content.setCurrentItem(0);
							break;
						case R.id.historical_bills:
							paying_bills.setTextColor(Color
									.parseColor("#666666"));
							historical_bills.setTextColor(Color
									.parseColor("#2BB2C1"));
							content.setCurrentItem(1);
							break;
						}
					}
				});

		content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					paying_bills.setTextColor(Color.parseColor("#2BB2C1"));
					paying_bills.setChecked(true);
					historical_bills.setTextColor(Color.parseColor("#666666"));

					wuye_payment_fees.setVisibility(View.VISIBLE);

					// Parses the text written by setTotalPayment, which is either "0.00" or a
					// double's string form, so the parse succeeds. The pay panel is hidden when
					// the outstanding total is zero.
					if (Float.parseFloat(payment_amount.getText().toString()) == 0) {
						panel1.setVisibility(View.GONE);
					} else {
						panel1.setVisibility(View.VISIBLE);
					}

					break;
				case 1:
					paying_bills.setTextColor(Color.parseColor("#666666"));
					historical_bills.setTextColor(Color.parseColor("#2BB2C1"));
					historical_bills.setChecked(true);

					wuye_payment_fees.setVisibility(View.GONE);

					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (position == 0) {
					// Only scrolls that start from page 0 move the line, and with two pages every
					// drag does. Example: width 540 and offset 0.5 give a leftMargin of 270;
					// offset 1 puts the line under the history tab.
					layoutParams.leftMargin = (int) (width * positionOffset);
					line.setLayoutParams(layoutParams);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		prestore_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// balanceId "0" means no prestore account, so the user is offered a contact dialog
				// instead. Any other value, including null before the first refresh, shows a
				// confirmation and then opens AdvancePaymentActivity with the house, balance and
				// balanceId.
				if (!"0".equals(balanceId)) {
					new CommonDialog.iconBuilder(PropertyPaymentActivity.this)
							.setTitle("请确认当前预存物业费房屋信息")
							.setMessage(
									PropertyPaymentActivity.this.currentHouse.projectName
											+ PropertyPaymentActivity.this.currentHouse.resourceName)
							.setLeftButtonText("取消")
							.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
								@Override
								public void onClick(CommonDialog dialog) {
									dialog.cancel();
								}
							})
							.setRightButtonText("确定")
							.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
								@Override
								public void onClick(CommonDialog dialog) {
									dialog.cancel();
									Intent intent = new Intent(PropertyPaymentActivity.this,
											AdvancePaymentActivity.class);
									intent.putExtra("currentHouse", PropertyPaymentActivity.this.currentHouse);
									intent.putExtra("balance", PropertyPaymentActivity.this.balance);
									intent.putExtra("balanceId", PropertyPaymentActivity.this.balanceId);
									PropertyPaymentActivity.this.startActivityForResult(intent, PAY_BALANCE_FLAG);
								}
							}).create();
				} else {
					new CommonDialog.iconBuilder(PropertyPaymentActivity.this)
							.iamgeType(1)
							.setTitle("当前房屋暂未开通物业费预存款账户")
							.setMessage("请联系你的管家客服开通")
							.setLeftButtonText("取消")
							.setLeftButtonClickListener(new CommonDialog.OnDialogClickListener() {
								@Override
								public void onClick(CommonDialog dialog) {
									dialog.cancel();
								}
							})
							.setRightButtonText("联系管家")
							.setRightButtonClickListener(new CommonDialog.OnDialogClickListener() {
								@Override
								public void onClick(CommonDialog dialog) {
									dialog.cancel();
									// Looks up the staff for the current house's project and shows
									// a call dialog.
									PropertyPaymentActivity.this.showCallAlert(
											PropertyPaymentActivity.this.activity,
											PropertyPaymentActivity.this.currentHouse.projectId);
								}
							}).create();
				}
			}
		});

		wuye_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs the unpaid fragment and a network check. The selected bills are taken at
				// click time and handed to the popup. The window is dimmed to alpha 0.7, and the
				// popup's dismiss listener undoes this.
				if (payingListFragment != null) {
					if (AppUtils.networkFilter(activity)) {
						ArrayList<PropertyBillBean.Bill> payingList = payingListFragment
								.getPayingList();
						PopupWindow mPopupWindow = showPayPopupWindow(activity,
								payingList);
						mPopupWindow.showAtLocation(v,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 0.7f;
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						getWindow().setAttributes(lp);
					}
				}
			}
		});
	}

	/**
	 * Posts the project id, the stored contactId and the token. On a good reply it fills
	 * phoneInfoList and shows a dialog for the first contact only. The dialog offers a dial button
	 * and a link that passes the whole reply JSON to ListPhoneActivity. Loading is hidden on every
	 * path, including a JSON build failure.
	 */
	public void showCallAlert(Context context, String projectId) {
		try {
			showLoading();
			JSONObject Param = new JSONObject();
			JSONObject input = new JSONObject();
			SpUtil sp = new SpUtil(activity);
			String usertId = sp.getStringValue("contactId");
			Param.putOpt("projectId", projectId);
			Param.putOpt("contactId", usertId);
			input.put("params", Param);
			input.put("token", getTokenString());

			OkHttpUtils.post("http://api.example/api/team/getTeam").tag(context)
					.postJson(input.toString())
					.execute(new OkHttpJsonCallback() {

						@Override
						public void onJsonResponse(boolean isFromCache,
								final JSONObject object, Request request,
								Response response) {
							hideLoading();
							// The dialog appears only for HTTP 200 with a non-null body whose
							// status is 1; any other reply just hides the loading indicator.
							if (response.code() == 200 && object != null
									&& 1 == object.optInt("status")) {
								try {
									JSONArray array = object
											.getJSONArray("data");
									if (array.length() == 0) {
										toast("没有客服联系人员");
										return;
									} else {
										PhoneInfo phone;
										JSONObject itemJson;
										int size = array.length();
										// The list is cleared first so it holds only this reply's
										// contacts.
										phoneInfoList.clear();
										for (int i = 0; i < size; i++) {
											itemJson = (JSONObject) array.get(i);
											phone = new PhoneInfo(itemJson);
											phoneInfoList.add(phone);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// 拨打电话
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								final AlertDialog dialog = builder.create();
								dialog.show();
								dialog.setContentView(R.layout.activity_alert_call);
								// 关闭
								View image_close_btn = dialog
										.findViewById(R.id.image_close);
								image_close_btn
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});
								TextView tv_name = (TextView) dialog
										.findViewById(R.id.tv_name);
								tv_name.setText(phoneInfoList.get(0).name);// 姓名

								TextView tv_address = (TextView) dialog
										.findViewById(R.id.tv_address);
								tv_address.setText(phoneInfoList.get(0).projectName);

								RoundImageView image = (RoundImageView) dialog
										.findViewById(R.id.image);

								// The icon is loaded from the server only when it is longer than
								// 10 characters; otherwise the default user drawable is used.
								if (phoneInfoList.get(0).icon != null
										&& phoneInfoList.get(0).icon.length() > 10) {
									PhotoLoadUtil.loadImageView(
											phoneInfoList.get(0).icon, image,
											R.drawable.login_user_icon);
								} else {
									image.setBackgroundResource(R.drawable.login_user_icon);
								}

								TextView another_call = (TextView) dialog
										.findViewById(R.id.another_call);
								// 文字下划线
								another_call.getPaint().setFlags(
										Paint.UNDERLINE_TEXT_FLAG);
								another_call
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												Intent intent = new Intent(
														activity,
														ListPhoneActivity.class);
												intent.putExtra("contactList",
														object.toString());
												startActivity(intent);
											}
										});

								Button btn_call = (Button) dialog
										.findViewById(R.id.btn_call);
								btn_call.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										// The number is read from phoneInfoList at click time, so
										// a later reply that refills the list changes which number
										// is dialled. ACTION_DIAL opens the dialer without placing
										// the call.
										String mobileNum = phoneInfoList.get(0).telephone;
										Uri uri = Uri.parse("tel:" + mobileNum);
										Intent intent = new Intent(
												Intent.ACTION_DIAL, uri);
										startActivity(intent);
									}
								});
							}
						}

						@Override
						public void onJsonError(boolean isFromCache,
								Call call, Response response, Exception e) {
							hideLoading();
							Toast.makeText(context, "网络错误，稍后重试!",
									Toast.LENGTH_LONG).show();
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
			hideLoading();
		}

	}

	/**
	 * Builds the payment-method popup but does not show it; the caller positions it. Each method
	 * row stores its code in paymentMethod, starts processPaymentMethod with the bills captured
	 * here, and dismisses the popup, which restores the window's brightness.
	 */
	private PopupWindow showPayPopupWindow(Context context,
			final ArrayList<PropertyBillBean.Bill> payingList) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pay_popup_window, null);
		WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		final PopupWindow mPopupWindow = new PopupWindow(popupView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setContentView(popupView);
		// The popup spans the full width. The transparent background drawable is what lets a
		// focusable PopupWindow close on an outside touch or back press on older platform
		// versions.
		mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		// 设置软件盘模式
		int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		mPopupWindow.setSoftInputMode(softInputMode);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		// 解决弹出popupwindow之后背景变暗
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});

		TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
		// Shows the amount for the selected bills, copied from the bottom bar's text.
		tv_money.setText(wuye_payment_received.getText().toString());

		ImageView image_close = (ImageView) popupView
				.findViewById(R.id.image_close);
		LinearLayout yinlian_pay = (LinearLayout) popupView
				.findViewById(R.id.yinlian_pay);
		LinearLayout zhifubao_pay = (LinearLayout) popupView
				.findViewById(R.id.zhifubao_pay);
		LinearLayout weixin_pay = (LinearLayout) popupView
				.findViewById(R.id.weixin_pay);
		LinearLayout zhaoshang_pay = (LinearLayout) popupView
				.findViewById(R.id.zhaoshang_pay);
		zhaoshang_pay.setVisibility(View.VISIBLE);

		image_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
			}
		});

		yinlian_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				paymentMethod = 1;
				processPaymentMethod(payingList);
				mPopupWindow.dismiss();
			}
		});

		zhifubao_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentMethod = 3;
				processPaymentMethod(payingList);
				mPopupWindow.dismiss();
			}
		});

		weixin_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentMethod = 4;
				processPaymentMethod(payingList);
				mPopupWindow.dismiss();
			}
		});

		zhaoshang_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paymentMethod = 5;
				processPaymentMethod(payingList);
				mPopupWindow.dismiss();
			}
		});

		return mPopupWindow;
	}

	/**
	 * The method code chosen in the popup, defaulting to 3. It is a field, so the response
	 * callback reads whatever value it holds when the reply arrives.
	 */
	private int paymentMethod = 3;

	/**
	 * Joins the selected arrear ids with a leading comma and strips it. Example: ids 11 and 12
	 * give ",11,12", which is sent as "11,12". The ids go to managementPaied together with the
	 * method code, the fixed value 4 and the house's resourceId, and the callback branches on the
	 * same method code.
	 */
	private void processPaymentMethod(ArrayList<PropertyBillBean.Bill> payingList) {
		showLoading();
		String arreaIds = "";
		JSONArray jsonArray = new JSONArray();

		for (PropertyBillBean.Bill pay : payingList) {
			arreaIds = arreaIds + "," + pay.arrearId;
		}

		ApiClient.getInstance().managementPaied(activity, paymentMethod, 4,
				currentHouse.resourceId,
				arreaIds.substring(1, arreaIds.length()),
				new OkHttpJsonCallback() {
					@Override
					public void onJsonError(boolean isFromCache, Call call,
							Response response, Exception e) {
						hideLoading();
						toast("加载失败！请检查网络后重新再试！");
					}

					@Override
					public void onJsonResponse(boolean isFromCache,
							JSONObject object, Request request,
							Response response) {
						hideLoading();
						// Code 5 expects "data" to be a page URL and opens ZhaoHangPayActivity
						// under request 1111. Its check uses optInt without a default, so a reply
						// with no "r" also counts as success. Failure text comes from "message"
						// here but from "m" in the other branch.
						if (paymentMethod == 5) {
							if (object.optInt("r") == 0) {
								String data = object.optString("data");
								Intent intent = new Intent(activity,
										ZhaoHangPayActivity.class);
								intent.putExtra("url", data);
								startActivityForResult(intent, 1111);
							} else {
								toast(object.opt("message"));
							}
						} else {
							// For the other codes, "r" defaults to 1 when missing, so success
							// needs an explicit 0 and a "p" value. "p" is read as a string for
							// codes 1 and 2 and as an object for the rest.
							if (object.optInt("r", 1) == 0
									&& object.opt("p") != null) {

								String result = null;
								JSONObject data = null;

								if (paymentMethod == 1 || paymentMethod == 2) {
									result = (String) object.opt("p");
								} else {
									data = object.optJSONObject("p");
								}

								if (paymentMethod == 1) {
									// A non-empty string is handed to UPPayAssistEx.startPay. A
									// return of -1 makes it prompt to install the plugin instead.
									if (!"".equals(result)) {
										int uppay = UPPayAssistEx.startPay(
												activity, null, null, result,
												"00");
										if (uppay == -1) {
											UPPayAssistEx
													.installUPPayPlugin(PropertyPaymentActivity.this.activity);
										}
									} else {
										Toast.makeText(
												PropertyPaymentActivity.this.activity,
												"支付失败",
												Toast.LENGTH_SHORT).show();
									}
								} else if (paymentMethod == 2
										&& null != result) {
									// Code 2 passes the string as XML to CfpayActivity under
									// request code 0. Its result reaches onActivityResult through
									// the generic pay_result handling.
									Intent intent = new Intent(activity,
											CfpayActivity.class);
									intent.putExtra("xml", result);
									intent.putExtra("istest", "0");// 0代表正式环境

									startActivityForResult(intent, 0);
								} else if (paymentMethod == 3 && data != null) {
									String partner = data
											.optString("partner");
									String seller = data
											.optString("seller_id");
									String orderId = data
											.optString("out_trade_no");
									String subject = data.optString("subject");
									String body = data.optString("body");
									String price = data.optString("total_fee");
									String notify_url = data
											.optString("notify_url");
									String sign = data.optString("sign");

									String sign_type = data
											.optString("sign_type");
									String service = data.optString("service");
									String it_b_pay = data
											.optString("it_b_pay");
									String _input_charset = data
											.optString("_input_charset");

									String payment_type = data
											.optString("payment_type");
									String show_url = data
											.optString("show_url");

									// The SDK call is made only when partner, seller_id,
									// out_trade_no and sign are all non-empty; the other fields
									// are passed through even if blank. The outcome comes back to
									// mHandler.
									if (!TextUtils.isEmpty(partner)
											&& !TextUtils.isEmpty(seller)
											&& !TextUtils.isEmpty(orderId)
											&& !TextUtils.isEmpty(sign)) {

										PayFeature pf = new PayFeature(
												activity);
										pf.payFroResult(partner, seller,
												orderId, subject, body, price,
												notify_url, sign, sign_type,
												service, it_b_pay,
												_input_charset, payment_type,
												show_url, mHandler);
									} else {
										toast(getString(R.string.str_zhifushibai));
									}

								} else if (paymentMethod == 4) {
									// The whole "p" object is passed to WXPayFeature. Success is
									// picked up by wxReceiver, not by this callback.
									if (data != null) {
										WXPayFeature wxPay = new WXPayFeature(
												PropertyPaymentActivity.this.activity);
										wxPay.pay(data);
									} else {
										Toast.makeText(
												PropertyPaymentActivity.this.activity,
												"支付失败",
												Toast.LENGTH_SHORT).show();
									}
								}

							} else {
								toast(object.opt("m"));
							}
						}
					}
				});
	}

	/**
	 * Handles the SDK_PAY_FLAG result string through PayResult. Status "8000" only shows a pending
	 * toast and does not reload, so the lists stay stale until another refresh.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付结果确认结果码
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)
							.show();
					refreshCurrentHouse(1000);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Created and registered in initView, and unregistered in onDestroy.
	 */
	BroadcastReceiver wxReceiver;
	/**
	 * Filled by showCallAlert; the call dialog reads only index 0.
	 */
	private ArrayList<PhoneInfo> phoneInfoList = new ArrayList<PhoneInfo>();

	/**
	 * With no network it shows the error page, whose retry calls reLoading. Otherwise it posts the
	 * stored contactId for the user's houses. The request is tagged with this activity so
	 * onDestroy can cancel it.
	 */
	private void initData() {
		if (!AppUtils.checkNet(activity)) {
			showNetErrorPage();
		} else {
			showLoadingPage();
			try {
				SpUtil sp = new SpUtil(this);
				JSONObject params = new JSONObject();
				params.putOpt("contactId", sp.getStringValue("contactId"));

				OkHttpUtils
						.post("http://pm.example:8098/xt/app/queryArrayHouse.app")
						.tag(this).postJson(params.toString())
						.execute(houseCallback);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void reLoading() {
		super.reLoading();
		initData();
	}

	/**
	 * optString turns a numeric 0 into "0", so either form counts as success. An empty house list
	 * shows the add-house page. Otherwise fastjson maps the array, the first house becomes
	 * current, and bills load with no delay. Parse failures and non-zero codes show the error
	 * page.
	 */
	private OkHttpJsonCallback houseCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			if ("0".equals(object.optString("r"))) {
				hideLoadingPage();
				try {
					propertyHouseList.clear();
					JSONArray resultData = object.getJSONArray("data");
					if (resultData.length() == 0) {
						showBlankPagePage();
					} else {
						propertyHouseList.addAll(JSON.parseArray(
								resultData.toString(), PropertyHouseList.class));
						currentHouse = (PropertyHouseList) propertyHouseList
								.get(0);
						refreshCurrentHouse(0);
					}
				} catch (JSONException e) {
					showCodeErrorPage();
					e.printStackTrace();
				}
			} else {
				showCodeErrorPage();
				Toast.makeText(activity, object.optString("m"),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onJsonError(boolean isFromCache, Call call,
				Response response, Exception e) {
			showCodeErrorPage();
		}
	};

	/**
	 * Resets the header total, the balance ("0.00" with id "0") and the selected amount before
	 * both fragments reload the current house with the given delay. Callers pass 0 after a house
	 * change and 1000 after a payment. currentHouse must be non-null and initView must have run.
	 */
	private void refreshCurrentHouse(int delytiem) {
		setTotalPayment(0);
		setBalanceInfo("0.00", "0");
		wuye_payment_received.setText("0.00");
		payingListFragment.loadList(currentHouse, delytiem);
		historicalListFragment.loadList(currentHouse, delytiem);

		project_tv.setText(currentHouse.projectName);
		room_no_tv.setText(currentHouse.resourceName);

	}

	/**
	 * Serves the two fixed fragments from list; the page count is list's size.
	 */
	class ShopPaymentPagerAdapter extends FragmentPagerAdapter {

		public ShopPaymentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	/**
	 * Each of these view setters skips silently if its view is not bound.
	 */
	public void showOrHidePaymentFees(int visibility) {
		if (wuye_payment_fees != null) {
			wuye_payment_fees.setVisibility(visibility);
		}
	}

	public void showPanle(int visibility) {
		if (panel1 != null) {
			panel1.setVisibility(visibility);
		}
	}

	public void payEnable(boolean t) {
		if (wuye_pay != null) {
			wuye_pay.setEnabled(t);
		}
	}

	/**
	 * Zero shows "0.00" on a green bar; any other value shows the double's own string on an orange
	 * bar. Example: 12.5 gives "12.5" and 30.0 gives "30.0" (no forced two decimals).
	 * onPageSelected parses this text back.
	 */
	public void setTotalPayment(double totalPayment) {
		if (totalPayment == 0) {
			payment_amount_ll.setBackgroundColor(Color.parseColor("#2BB572"));
			payment_amount.setText("0.00");
		} else {
			payment_amount_ll.setBackgroundColor(Color.parseColor("#F7B749"));
			payment_amount.setText("" + totalPayment);
		}
	}

	public void setCheckAll(boolean check) {
		wuye_select_all.setChecked(check);
	}

	/**
	 * The value is unboxed for the comparison. Zero also disables the pay button, so the popup
	 * cannot open with nothing selected. A non-zero amount enables it and is shown with the
	 * double's own formatting.
	 */
	public void setCurrentPayment(Double currentPayment) {
		if (currentPayment == 0) {
			wuye_payment_received.setText("0.00");
			wuye_pay.setEnabled(false);
		} else {
			wuye_payment_received.setText("" + currentPayment);
			wuye_pay.setEnabled(true);
		}
	}

	/**
	 * Stores the values that the prestore button reads and updates the balance label.
	 */
	public void setBalanceInfo(String balance, String balanceId) {
		this.balance = balance;
		this.balanceId = balanceId;
		wuye_prestore.setText("物业预存款余额：" + balance + "元");
	}

	/**
	 * Replaces the base empty page with an add-house prompt. The button marks isNewHouse and opens
	 * BoundHouseActivity under BOUND_PAY_HOUSE, and a successful bind then opens the chooser.
	 */
	@Override
	public View showBlankPagePage() {
		initErrorPage();
		common_loading.setVisibility(View.GONE);
		loading_error_iv.setBackgroundResource(R.drawable.empty_tips);
		loading_error_tip.setText("暂时没有数据");
		reLoading_hit.setText("点击按钮添加房屋信息吧~");
		reLoading.setText("添加房屋");
		reLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNewHouse = true;
				startActivityForResult(new Intent(PropertyPaymentActivity.this,
						BoundHouseActivity.class), BOUND_PAY_HOUSE);
			}
		});
		return common_page_state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The checks below are independent, so one result can match several of them; for example,
		// a resultCode of 2 reloads whatever request it answers.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == BOUND_PAY_HOUSE && resultCode == RESULT_OK) {
			Intent intent = new Intent(activity,
					ChoosePaymentHoustActivity.class);
			intent.putExtra("isNewHouse", isNewHouse);
			intent.putExtra("chooseType", 2);
			startActivityForResult(intent, CHANGE_PAY_HOUSE);
		}

		// Needs both RESULT_OK and data. A new house also hides the empty page, since the list was
		// blank. The chosen house is shown with no delay and the pager returns to the unpaid tab.
		if (requestCode == CHANGE_PAY_HOUSE && resultCode == RESULT_OK
				&& data != null) {
			boolean newHouse = data.getBooleanExtra("isNewHouse", false);
			if (newHouse) {
				hidePage();
				isNewHouse = false;
			}
			currentHouse = (PropertyHouseList) data
					.getSerializableExtra("currentHouse");
			refreshCurrentHouse(0);

			paying_bills.setTextColor(Color.parseColor("#2BB2C1"));
			historical_bills.setTextColor(Color.parseColor("#666666"));
			content.setCurrentItem(0);
		}

		// Result of the ZhaoHangPayActivity page started for payment code 5.
		if (requestCode == 1111 && resultCode == RESULT_OK) {
			refreshCurrentHouse(1000);
		}

		if (resultCode == 2) {
			refreshCurrentHouse(1000);
		}

		// 预存缴费成功
		if (requestCode == PAY_BALANCE_FLAG && resultCode == RESULT_OK) {
			refreshCurrentHouse(1000);
		}

		// Every result that carries data reaches the pay_result check. Only "success" reloads;
		// "fail" and "cancel" just show a toast, and other values are ignored.
		if (data == null) {
			return;
		}

		String str = data.getExtras().getString("pay_result");
		if (null != str) {
			if (str.equalsIgnoreCase("success")) {
				toast("支付成功！");
				refreshCurrentHouse(1000);

			} else if (str.equalsIgnoreCase("fail")) {
				toast("支付失败！");
			} else if (str.equalsIgnoreCase("cancel")) {
				toast("用户取消了支付");
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wxReceiver != null) {
			unregisterReceiver(wxReceiver);
		}
		// Cancels the requests tagged with this activity, such as the house-list request, so their
		// callbacks do not touch views after destruction.
		OkHttpUtils.getInstance().cancelTag(this);
	}
}
