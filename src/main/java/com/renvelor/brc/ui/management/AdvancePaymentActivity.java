/*
 * Lets the user top up the prepaid balance of one house and shows the new balance after a
 * successful payment. The launching Intent supplies the house, the balance text and a balance id.
 * Preset tiles or typing fill the amount field, and its watcher checks and formats the value and
 * enables the pay button. The pay button opens a bottom popup of channels; picking one sets
 * paymentMethod and calls commitData, which passes the server's pay data to that channel's SDK.
 * Results arrive through mHandler, wxReceiver or onActivityResult; each success sets needRefresh
 * and calls reLoading.
 */
package com.renvelor.brc.ui.management;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.PropertyHouseList;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.unionpay.UPPayAssistEx;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancePaymentActivity extends BaseActivity {
	private TextView house_info;
	private TextView pre_deposit_balance;
	private LinearLayout money_500;
	private ImageView iv_500;
	private TextView tv_500;
	private LinearLayout money_1000;
	private ImageView iv_1000;
	private TextView tv_1000;
	private LinearLayout money_2000;
	private ImageView iv_2000;
	private TextView tv_2000;
	private LinearLayout money_5000;
	private ImageView iv_5000;
	private TextView tv_5000;
	private EditText amount;
	private Button pay_immediately;
	private View return_btn;
	private PropertyHouseList currentHouse;
	private String balance;
	private String balanceId;
	/**
	 * Channel code read by commitData: 1 starts UPPayAssistEx, 2 opens CftWebpayActivity, 3 uses
	 * PayFeature and 4 uses WXPayFeature. The popup sets it just before each commit.
	 */
	private int paymentMethod = 3; // 默认支付宝支付
	/**
	 * Set by a preset tile just before it writes its amount. The text watcher then skips exactly
	 * one initMoney call, so the tile's highlight survives; any later edit clears it.
	 */
	private boolean needInit;
	/**
	 * Becomes true after any successful payment. The return button and the back key then finish
	 * with RESULT_OK, so the caller can tell the balance changed.
	 */
	private boolean needRefresh;
	
	/**************************** 微信支付 *********************************/
	BroadcastReceiver wxReceiver;
	/**************************** 支付宝 支付 ***********************************/
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Handles SDK_PAY_FLAG messages whose obj is a raw result string parsed by PayResult. The
	 * handler is created with the activity, so its toasts and reLoading run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					needRefresh = true;
					// Re-queries the balance so pre_deposit_balance shows the topped-up value.
					reLoading();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**************************** 支付宝 支付 ***********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advance_payment_layout);
		initView();
	}


	/**
	 * 初始化
	 */
	private void initView() {
		 /**************************** 微信支付 *********************************/
		 wxReceiver = new BroadcastReceiver() {
		 @Override
		 public void onReceive(Context context, Intent intent) {
		 // A missing isSuccess extra counts as failure, and failures are ignored without any
		 // message.
		 if
				 ("com.renvelor.brc.ui.life.wxReceiver".equals(intent.getAction())) {
				 boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				 if (isSuccess) {
					needRefresh = true;
					reLoading();

				 }
		 }
		 }
		 };
		 IntentFilter wxReceiverfilter = new IntentFilter();
		 wxReceiverfilter.addAction("com.renvelor.brc.ui.life.wxReceiver");
		 // Registered in initView and unregistered in onDestroy. The WeChat branch of commitData
		 // gets its outcome only through this broadcast.
		 registerReceiver(wxReceiver, wxReceiverfilter);
		 /**************************** 微信支付 *********************************/
		house_info = (TextView) this.findViewById(R.id.house_info);
		pre_deposit_balance = (TextView) this
				.findViewById(R.id.pre_deposit_balance);
		money_500 = (LinearLayout) this.findViewById(R.id.money_500);
		iv_500 = (ImageView) this.findViewById(R.id.iv_500);
		tv_500 = (TextView) this.findViewById(R.id.tv_500);
		money_1000 = (LinearLayout) this.findViewById(R.id.money_1000);
		iv_1000 = (ImageView) this.findViewById(R.id.iv_1000);
		tv_1000 = (TextView) this.findViewById(R.id.tv_1000);
		money_2000 = (LinearLayout) this.findViewById(R.id.money_2000);
		iv_2000 = (ImageView) this.findViewById(R.id.iv_2000);
		tv_2000 = (TextView) this.findViewById(R.id.tv_2000);
		money_5000 = (LinearLayout) this.findViewById(R.id.money_5000);
		iv_5000 = (ImageView) this.findViewById(R.id.iv_5000);
		tv_5000 = (TextView) this.findViewById(R.id.tv_5000);
		amount = (EditText) this.findViewById(R.id.amount);
		pay_immediately = (Button) this.findViewById(R.id.pay_immediately);
		this.return_btn = this.findViewById(R.id.return_btn);
		this.return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needRefresh) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		/*******************************************************************************************************/
		amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty field: the button shows a zero amount and is disabled, so no empty top-up
				// can start.
				if (s.length() == 0) {
					pay_immediately.setText("立即支付：0.00元");
					pay_immediately.setBackgroundColor(Color
							.parseColor("#dfdfdf"));
					pay_immediately.setEnabled(false);
				} else {
					// A tile click sets needInit before its setText, so this branch uses up the
					// flag instead of clearing that tile's highlight. Manual typing takes the else
					// path and unhighlights every tile.
					if (needInit) {
						needInit = false;
					} else {
						initMoney();
					}
					pay_immediately.setBackgroundColor(Color
							.parseColor("#F7B749"));
					pay_immediately.setEnabled(true);

					// Keeps at most two decimals. For "12.345" the dot is at index 2 and 6-1-2=3
					// digits follow, so the text is cut to indexOf+3 = 5 chars, giving "12.34".
					// setText re-enters this watcher with the shorter text.
					if (s.toString().contains(".")) {
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							amount.setText(s);
							amount.setSelection(s.length());
						}
					}
					// A lone "." becomes "0." with the cursor after the dot. The checks below then
					// see "0.".
					if (s.toString().trim().substring(0).equals(".")) {
						s = "0" + s;
						amount.setText(s);
						amount.setSelection(2);
					}

					// A leading zero not followed by a dot, such as "05", collapses to "0".
					// Otherwise values above 100000 are rejected and cleared. Only when neither
					// applies is the button label updated with the amount.
					if (s.toString().startsWith("0")
							&& s.toString().trim().length() > 1
							&& !s.toString().substring(1, 2).equals(".")) {
						amount.setText(s.subSequence(0, 1));
						amount.setSelection(1);
					} else if (Float.parseFloat(s.toString()) > 100000) {
						toast("预存款充值范围为0.01-100000!请重新填写");
						amount.setText("");
					} else {
						pay_immediately.setText("立即支付："
								+ amount.getText().toString() + "元");
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		/*******************************************************************************************************/

		pay_immediately.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero amounts such as "0" or "0.00" pass the text watcher, so they are refused
				// here before any popup is shown.
				String money = amount.getText().toString();
				if (money.equals("")) {
					toast("充值为空");
				} else if (Float.parseFloat(money) <= 0) {
					toast("预存款充值范围为0.01-100000!请重新填写");
					amount.setText("");
				} else {
					// 创建并显示PopupWindow
					PopupWindow mPopupWindow = createAreaPopupWindow(AdvancePaymentActivity.this);
					mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					// Dims the activity window while the popup is up. The popup's dismiss listener
					// restores alpha 1 and clears FLAG_DIM_BEHIND.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.7f;
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					getWindow().setAttributes(lp);
				}
			}
		});

		// Each preset tile resets all tiles, sets needInit, highlights itself and only then writes
		// its amount. The order matters because writing the amount fires the watcher, which uses
		// up needInit.
		money_500.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initMoney();
				needInit = true;
				money_500
						.setBackgroundResource(R.drawable.advance_payment_money_select_bg);
				iv_500.setVisibility(View.VISIBLE);
				tv_500.setTextColor(Color.parseColor("#FFFFFF"));

				amount.setText("500");
			}
		});

		money_1000.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initMoney();
				needInit = true;
				money_1000
						.setBackgroundResource(R.drawable.advance_payment_money_select_bg);
				iv_1000.setVisibility(View.VISIBLE);
				tv_1000.setTextColor(Color.parseColor("#FFFFFF"));

				amount.setText("1000");
			}
		});

		money_2000.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initMoney();
				needInit = true;
				money_2000
						.setBackgroundResource(R.drawable.advance_payment_money_select_bg);
				iv_2000.setVisibility(View.VISIBLE);
				tv_2000.setTextColor(Color.parseColor("#FFFFFF"));

				amount.setText("2000");
			}
		});

		money_5000.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initMoney();
				needInit = true;
				money_5000
						.setBackgroundResource(R.drawable.advance_payment_money_select_bg);
				iv_5000.setVisibility(View.VISIBLE);
				tv_5000.setTextColor(Color.parseColor("#FFFFFF"));

				amount.setText("5000");
			}
		});
		// The caller must pass a non-null currentHouse extra, because its fields are read at once
		// here. Its projectId and resourceId are also used later by commitData and reLoading.
		currentHouse = (PropertyHouseList) getIntent().getSerializableExtra(
				"currentHouse");
		balance = getIntent().getStringExtra("balance");
		balanceId = getIntent().getStringExtra("balanceId");
		house_info.setText(currentHouse.projectName + currentHouse.resourceName);
		pre_deposit_balance.setText(balance);

	}

	/**
	 * Returns all four tiles to the unselected look. Callers then highlight at most one tile.
	 */
	private void initMoney() {
		money_500.setBackgroundResource(R.drawable.advance_payment_money_bg);
		iv_500.setVisibility(View.INVISIBLE);
		tv_500.setTextColor(Color.parseColor("#999999"));

		money_1000.setBackgroundResource(R.drawable.advance_payment_money_bg);
		iv_1000.setVisibility(View.INVISIBLE);
		tv_1000.setTextColor(Color.parseColor("#999999"));

		money_2000.setBackgroundResource(R.drawable.advance_payment_money_bg);
		iv_2000.setVisibility(View.INVISIBLE);
		tv_2000.setTextColor(Color.parseColor("#999999"));

		money_5000.setBackgroundResource(R.drawable.advance_payment_money_bg);
		iv_5000.setVisibility(View.INVISIBLE);
		tv_5000.setTextColor(Color.parseColor("#999999"));
	}

	/**
	 * 创建一个区域PopupWindow 突出显示
	 */
	private PopupWindow createAreaPopupWindow(Context context){
		LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mLayoutInflater.inflate(R.layout.pay_popup_window, null);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Focusable with a transparent background drawable, so touching outside or pressing back
		// dismisses it. Dismissing also runs the listener that removes the dimming.
		final PopupWindow mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setContentView(popupView);
		mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ColorDrawable dw = new ColorDrawable(0x00);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 当popupWindow消失时，恢复其为原来的颜色
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				getWindow().setAttributes(lp);
			}
		});

		// The amount shown is copied from the field when the popup is built. Each channel button
		// stores its code in paymentMethod, calls commitData and then dismisses the popup.
		TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
		tv_money.setText(amount.getText().toString());
		ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);
		LinearLayout yinlian_pay = (LinearLayout) popupView.findViewById(R.id.yinlian_pay);
		LinearLayout zhifubao_pay = (LinearLayout) popupView.findViewById(R.id.zhifubao_pay);
		LinearLayout weixin_pay = (LinearLayout) popupView.findViewById(R.id.weixin_pay);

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
				commitData();
				mPopupWindow.dismiss();
			}
		});
		zhifubao_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentMethod = 3;
				commitData();
				mPopupWindow.dismiss();
			}
		});
		weixin_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentMethod = 4;
				commitData();
				mPopupWindow.dismiss();
			}
		});

		return mPopupWindow;
	}

	/**
	 * Requests a payment order for the current amount and channel from ApiClient, then passes the
	 * returned "p" payload to that channel's SDK. An empty field only shows a toast.
	 */
	private void commitData() {
		String money = amount.getText().toString();
		if (money.equals("")) {
			toast("充值为空");
		} else {
		showLoading();
		ApiClient.getInstance().createPayInfo(activity, paymentMethod, money,
				balanceId, currentHouse.projectId, currentHouse.resourceId,
				new OkHttpJsonCallback() {

					@Override
					public void onJsonError(boolean isFromCache, Call call,
							Response response, Exception e) {
						hideLoading();
						// Shows the HTTP status message when a response exists, otherwise a
						// generic network error.
						toast(response != null ? response.message() : "网络错误，稍后重试!");
					}

					@Override
					public void onJsonResponse(boolean isFromCache,
							JSONObject object, Request request,
							Response response) {
						hideLoading();
						// Success needs "r" equal to 0 (a missing "r" defaults to 1, which fails)
						// and a non-null "p". Anything else shows the server's "m" text.
						if (object.optInt("r", 1) == 0 && object.opt("p")!=null) {
							String result = null;
							JSONObject data = null;
							// 1: 银联, 2: 财付通 返回字符串; 其他返回JSON
							if (paymentMethod == 1
									|| paymentMethod == 2) {
								result = (String) object.opt("p");
							} else {
								data = object.optJSONObject("p");

							}

							if (paymentMethod == 1) {
								if (!"".equals(result)) {
									// Starts the UnionPay plugin with the server's string.
									// onActivityResult then reads the outcome from the pay_result
									// extra.
									int uppay = UPPayAssistEx.startPay(
											activity, null, null, result, "00");
									// 未安装银联支付插件
									if (uppay == -1) {
										UPPayAssistEx
												.installUPPayPlugin(activity);
									}
								} else {
									Toast.makeText(activity, "支付失败",
											Toast.LENGTH_SHORT).show();
								}
							}  else if (paymentMethod == 2) {
								if (result!=null) {
									Intent intent = new Intent(activity,
											CftWebpayActivity.class);
									intent.putExtra("token_id", result);
									// Uses request code 0. onActivityResult ignores the request
									// code and only checks pay_result.
									startActivityForResult(intent, 0);
								}
							} 
							else if (paymentMethod == 3) {
								if (data != null) {
									
									String partner = data
											.optString("partner");
									String seller = data
											.optString("seller_id");
									// 商户网站唯一订单号
									String orderId = data
											.optString("out_trade_no");
									// 商品名称
									String subject = data
											.optString("subject");
									// 商品详情 商品的标题/交易标题/订单标题/订单关键字等
									String body = data.optString("body");
									String price = data.optString("total_fee");
									// 服务器异步通知页面路径
									String notify_url = data
											.optString("notify_url");
									// 签名
									String sign = data.optString("sign");
									String sign_type = data
											.optString("sign_type");
									String service = data
											.optString("service");
									String it_b_pay = data
											.optString("it_b_pay");
									String input_charset = data
											.optString("_input_charset");
									String payment_type = data
											.optString("payment_type");
									String show_url = data
											.optString("show_url");
									// The order is refused locally when partner, seller_id,
									// out_trade_no or sign is missing. optString returns "" for
									// absent keys, which TextUtils.isEmpty catches.
									if (TextUtils.isEmpty(partner)
											|| TextUtils.isEmpty(seller)
											|| TextUtils.isEmpty(orderId)
											|| TextUtils.isEmpty(sign)) {
										toast(getString(R.string.str_zhifushibai));
									} else {
										PayFeature pf = new PayFeature(
												activity);
										// mHandler is handed over here; its SDK_PAY_FLAG branch is
										// where the result string is read.
										pf.payFroResult(partner, seller,
												orderId, subject, body, price,
												notify_url, sign,
												sign_type, service, it_b_pay,
												input_charset, payment_type, show_url,
												mHandler);
									}
								} 
							}
							/*************************************
							 * 微信支付
							 **********************************************/
							else if (paymentMethod == 4) {
								if (data != null) {
									WXPayFeature wxPay = new WXPayFeature(
											activity);
									// The outcome arrives later through wxReceiver, not here.
									wxPay.pay(data);
								} else {
									Toast.makeText(activity, "支付失败",
											Toast.LENGTH_SHORT).show();
								}
							}
							/*************************************
							 * 微信支付
							 **********************************************/
						}else{
						toast(object.opt("m"));
						}
					}
				});

	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in initView so it does not outlive the activity.
		if (wxReceiver != null) {
			unregisterReceiver(wxReceiver);
		}
	}

	@Override
	public void reLoading() {
		super.reLoading();
		try {
			SpUtil sp = new SpUtil(activity);
			JSONObject params = new JSONObject();
			params.putOpt("contactId", sp.getStringValue("contactId"));
			params.putOpt("resourceId", currentHouse.resourceId);
			params.putOpt("projectId", currentHouse.projectId);

			showLoadingPage();
			OkHttpUtils
					.post("http://pm.property.example:8098/xt/app/queryArrearByResourceId.app")
					.tag(this)
					.postJson(params.toString())
					.execute(billCallback);

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Replaces the balance text with data.balanceInfo.balance when "r" is "0". A missing key, a
	 * non-zero "r" or a network error shows the error page instead.
	 */
	private OkHttpJsonCallback billCallback = new OkHttpJsonCallback() {
		@Override
		public void onJsonResponse(boolean isFromCache, JSONObject object,
				Request request, Response response) {
			hideLoadingPage();
			if ("0".equals(object.optString("r"))) {
				try {
					JSONObject data = object.getJSONObject("data");
					JSONObject balanceInfo = data
							.getJSONObject("balanceInfo");
					pre_deposit_balance.setText(balanceInfo
							.getString("balance"));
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*************************************
		 * 银联支付
		 **********************************************/
		if (data == null) {
			return;
		}

		String str = data.getExtras().getString("pay_result");
		if (str != null) {
			if (str.equalsIgnoreCase("success")) {
				toast("支付成功！");
				needRefresh = true;
				reLoading();

			} else if (str.equalsIgnoreCase("fail")) {
				toast("支付失败！");
			} else if (str.equalsIgnoreCase("cancel")) {
				toast("用户取消了支付");
			}
		}
		/*************************************
		 * 银联支付
		 **********************************************/
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back event is handled, so holding the key does not act again. It behaves
		// like the return button and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (needRefresh) {
				setResult(RESULT_OK);
			}
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
