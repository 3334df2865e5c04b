/*
 * Lets the user top up a prepaid account for the house stored in SpUtil. A typed amount opens a
 * bottom popup of payment choices, and each choice stores its code in paymentMethod and calls
 * commitData. commitData asks ApiClient for a payment order and passes the reply to the UnionPay,
 * Alipay or WeChat feature. paymentMethod is the only state the popup and the request share, so it
 * must be written before commitData runs. Leaving by the return button or the back key reports
 * RESULT_OK to the caller.
 */
package com.renvelor.brc.ui.management;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unionpay.UPPayAssistEx;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class InputPrestoreActivity extends BaseActivity {
	@ViewInject(R.id.return_btn)
	private View back;

	@ViewInject(R.id.prestore_btn)
	private Button prestore_btn;

	@ViewInject(R.id.prestore_edt)
	private EditText prestore_edt;

	@ViewInject(R.id.houseName)
	private TextView houseName;

	/**
	 * Payment code read by commitData: 1 UnionPay, 3 Alipay, 4 WeChat. Each popup option writes it
	 * just before calling commitData, so the starting 3 is never what a request uses.
	 */
	private int paymentMethod = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_prestore_activity);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		SpUtil sp = new SpUtil(activity);
		String projectName = sp.getStringValue("projectName");
		String resourceName = sp.getStringValue("resourceName");

		// The two stored names are joined with no separator, e.g. "A" and "101" show as "A101".
		houseName.setText(projectName + resourceName);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Gives the same RESULT_OK as the back key in onKeyDown, so the caller sees one
				// result either way.
				setResult(Activity.RESULT_OK);
				finish();

			}
		});

		prestore_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard first so it does not cover the payment choices shown at the
				// bottom.
				imm.hideSoftInputFromWindow(prestore_edt.getWindowToken(), 0);

				// Only the exact empty string is rejected; any other text, spaces included, goes
				// on to the popup and then to the server as typed.
				if (prestore_edt.getText().toString().equals("")) {
					toast("充值为空");
				} else {
					PopupWindow mPopupWindow = createAreaPopupWindow(InputPrestoreActivity.this);
					mPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});

	}

	/**
	 * Asks the server for the payment of the typed amount into the stored prepaid account, then
	 * hands it to the chosen payment: UnionPay (1), Alipay (3) or WeChat (4).
	 */
	private void commitData() {
		// The amount is read afresh from the field, not from the popup, so the empty check is
		// repeated here.
		String money = prestore_edt.getText().toString();
		if (money.equals("")) {
			toast("充值为空");
			return;
		}
		SpUtil sp = new SpUtil(activity);
		// Each callback calls hideLoading, so both the error path and the reply path close the
		// indicator.
		showLoading();
		ApiClient.getInstance().createPayInfo(activity, paymentMethod, money, sp.getStringValue("balanceId"),
				sp.getStringValue("projectId"), sp.getStringValue("resourceId"), new OkHttpJsonCallback() {

					@Override
					public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
						hideLoading();
						toast("网络错误，稍后重试!");
					}

					@Override
					public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
						hideLoading();
						// optInt defaults to 1, so a reply without "r" counts as failure. A
						// success reply without "p" also fails, and the server message "m" is
						// shown instead.
						if (object.optInt("r", 1) != 0 || object.opt("p") == null) {
							toast(object.opt("m"));
						} else if (paymentMethod == 1) {
							// A result of -1 leads to installUPPayPlugin instead of a payment. The
							// popup is already gone, so the user has to open it and pick UnionPay
							// again.
							if (UPPayAssistEx.startPay(activity, null, null, object.optString("p"), "00") == -1) {
								UPPayAssistEx.installUPPayPlugin(activity);
							}
						} else if (paymentMethod == 3) {
							// For Alipay, "p" is an object whose fields go one by one, in this
							// order, to PayFeature.pay. A missing field arrives as an empty string
							// through optString.
							JSONObject data = object.optJSONObject("p");
							new PayFeature(activity).pay(data.optString("partner"), data.optString("seller_id"),
									data.optString("out_trade_no"), data.optString("subject"), data.optString("body"),
									data.optString("total_fee"), data.optString("notify_url"), data.optString("sign"),
									data.optString("sign_type"), data.optString("service"), data.optString("it_b_pay"),
									data.optString("_input_charset"), data.optString("payment_type"),
									data.optString("show_url"));
						} else {
							// Any code other than 1 or 3 lands here, and WeChat receives the whole
							// "p" object.
							new WXPayFeature(activity).pay(object.optJSONObject("p"));
						}
					}
				});
	}

	private PopupWindow createAreaPopupWindow(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pay_popup_window, null);
		WindowManager systemService = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// The final true makes the popup focusable, so it takes touches and the back key from the
		// activity while it is shown.
		final PopupWindow mPopupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setContentView(popupView);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);

		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// A transparent background drawable lets touches outside the popup and the back key
		// dismiss it.
		ColorDrawable colorDrawable = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(colorDrawable);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
		// Shows the amount as typed; commitData reads the same field again when a method is
		// chosen.
		tv_money.setText(prestore_edt.getText().toString());

		final ImageView image_close = (ImageView) popupView.findViewById(R.id.image_close);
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
			public void onClick(View v) {

				// Writes the code before commitData, which reads it, and dismisses the popup only
				// after the request has started.
				paymentMethod = 1;
				commitData();
				mPopupWindow.dismiss();

			}
		});

		zhifubao_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				paymentMethod = 3;
				commitData();
				mPopupWindow.dismiss();

			}
		});

		weixin_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				paymentMethod = 4;
				commitData();
				mPopupWindow.dismiss();
			}
		});

		return mPopupWindow;
	}

	/**
	 * Back sets RESULT_OK, finishes and consumes the event. Every other key returns false without
	 * calling the superclass, so the activity does no default handling for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			result = true;
		}
		return result;
	}
}
