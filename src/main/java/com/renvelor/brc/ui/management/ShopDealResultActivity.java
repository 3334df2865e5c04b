/*
 * An order-confirmation screen for a single item: it takes the item's title, picture, unit price
 * and ids from the launching Intent, then lets the user change the quantity, the receiver name,
 * the phone number and the delivery address, and pick a payment channel with radio buttons.
 * Pressing confirm sends the order through ApiClient.buyGoods. On success, the returned userBuyId
 * goes to goPayUI, which asks the server for payment parameters and opens the matching payment
 * screen or the PayFeature flow. The fields num and price are shared by the click handler and both
 * network steps, so the total shown and the amount sent for payment are both num * price.
 */
package com.renvelor.brc.ui.management;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.CommonUtil;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;

import java.util.List;

import org.json.JSONObject;

public class ShopDealResultActivity extends BaseActivity implements View.OnClickListener {

	private Button cancelbtn;
	private Button zfbbtn;
	private Button arrowRight;
	private Button surebtn;
	private Button shibibtn;

	private TextView pricetv;
	private TextView sumpricetv;
	private EditText leaveMessage;

	private TextView phonetv;

	private LinearLayout phonelin;

	private LinearLayout addressLayout;
	private LinearLayout contactName;
	private TextView contact;
	private TextView contactPhoneNumber;
	private TextView contactAddress;

	private RadioGroup group;
	private RadioButton cftCheckbox;
	private RadioButton ylCheckbox;
	private RadioButton zfbCheckbox;
	private ImageView goodsImg;
	private TextView goodsTitle;
	private TextView goodsPrice;
	private TextView goodsOldPrice;
	private ImageView sub;
	private TextView sum;
	private ImageView add;
	private ImageView orderlist;

	/**
	 * Unit price parsed from the "price_one" extra; each total is this value multiplied by num.
	 */
	private double price;

	/**
	 * Selected quantity. It starts at 1, and the minus button never lowers it below 1.
	 */
	private int num = 1;

	/**
	 * Address texts offered in the dropdown. It stays null when Utils.getData gives nothing, and
	 * then the address row does nothing.
	 */
	private String[] address;

	private String title = null;
	private String url = null;
	private String picUrl = null;
	/**
	 * Payment channel code sent to managementPaied and used by goPayUI to pick a flow: 1 for the
	 * yl button, 2 for the cft button, 3 for the zfb button. 3 is also the starting value and the
	 * fallback for any other checked id.
	 */
	private int paymentMethod = 3;
	private String id;
	private String priceOne;
	private String bizCode;
	private String mobile;

	private String loginName;
	private String loginPhone;
	private String userType;
	private int orderid;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_result);
		// All item data comes from Intent extras. initViews then parses "price_one" with
		// Double.parseDouble, so a missing or non-numeric value makes startup throw.
		this.title = getIntent().getStringExtra("title");
		this.url = getIntent().getStringExtra("url");
		this.picUrl = getIntent().getStringExtra("pic");
		this.id = getIntent().getStringExtra("id");
		this.bizCode = getIntent().getStringExtra("bizCode");
		this.mobile = getIntent().getStringExtra("mobile");
		this.priceOne = getIntent().getStringExtra("price_one");
		initViews();
	}

	private void initViews() {
		this.price = Double.parseDouble(priceOne);
		this.sub = (ImageView) this.findViewById(R.id.sub);
		this.sum = (TextView) this.findViewById(R.id.menu_num);
		this.add = (ImageView) this.findViewById(R.id.add);
		this.sumpricetv = (TextView) this.findViewById(R.id.pricesum);
		this.phonetv = (TextView) this.findViewById(R.id.phone);
		this.phonelin = (LinearLayout) this.findViewById(R.id.phonelin);
		this.contactName = (LinearLayout) this.findViewById(R.id.contact_name);
		this.addressLayout = (LinearLayout) this.findViewById(R.id.address_layout);
		this.contact = (TextView) this.findViewById(R.id.contact);
		this.contactPhoneNumber = (TextView) this.findViewById(R.id.phone);
		this.contactAddress = (TextView) this.findViewById(R.id.contact_address);
		this.leaveMessage = (EditText) this.findViewById(R.id.leave_message);
		goodsImg = (ImageView) this.findViewById(R.id.groupon_item_image);
		goodsTitle = (TextView) this.findViewById(R.id.groupon_title);
		goodsPrice = (TextView) this.findViewById(R.id.groupon_price);
		cftCheckbox = (RadioButton) this.findViewById(R.id.pay_cft_checkbox);
		ylCheckbox = (RadioButton) this.findViewById(R.id.pay_yl_checkbox);
		zfbCheckbox = (RadioButton) this.findViewById(R.id.pay_zfb_checkbox);
		SpUtil sp = new SpUtil(this);
		loginName = sp.getStringValue("loginName");
		loginPhone = sp.getStringValue("loginPhone");
		List<Resource> data = Utils.getData();
		if (data != null) {
			// This local count shadows the quantity field num; it only sizes the address array.
			int num = data.size();
			if (num > 0) {
				address = new String[num];
				for (int i = 0; i < num; i++) {
					// Each address whose value equals the saved "resourceId" is written into the
					// address field, so the stored choice is preselected.
					String resId = sp.getStringValue("resourceId");
					address[i] = data.get(i).getContent();
					if (resId.equals(data.get(i).getValue())) {
						contactAddress.setText(data.get(i).getContent());
					}
				}
			}
		}

		this.surebtn = (Button) this.findViewById(R.id.sure);
		this.cancelbtn = (Button) this.findViewById(R.id.cancel);
		// The total is num * price formatted by CommonUtil.DouToStr1 with a yuan suffix. For
		// example, num 3 and price 12.5 give 37.5 before formatting.
		this.sumpricetv.setText(CommonUtil.DouToStr1(num * price) + "元");
		this.contact.setText(loginName);
		this.contactPhoneNumber.setText(loginPhone);
		this.sub.setOnClickListener(this);
		this.add.setOnClickListener(this);
		this.phonelin.setOnClickListener(this);
		this.contactName.setOnClickListener(this);
		this.addressLayout.setOnClickListener(this);
		this.surebtn.setOnClickListener(this);
		this.findViewById(R.id.return_btn).setOnClickListener(this);
		// With a picture URL the image is loaded through AppContext.aq, with default_pic as the
		// fallback drawable. Without one, the image view is hidden.
		if (!StringUtils.isEmpty(picUrl))
			AppContext.aq.id(goodsImg).image(picUrl, true, true, 0, R.drawable.default_pic);
		else
			goodsImg.setVisibility(View.GONE);
		goodsTitle.setText(title);
		goodsPrice.setText(priceOne);
		group = (RadioGroup) this.findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This mapping must stay in step with the codes goPayUI checks: 1, 2 and 3.
				if (checkedId == R.id.pay_cft_checkbox) {
					paymentMethod = 2;
				} else if (checkedId == R.id.pay_yl_checkbox) {
					paymentMethod = 1;
				} else if (checkedId == R.id.pay_zfb_checkbox) {
					paymentMethod = 3;
				} else {
					paymentMethod = 3;
				}
			}
		});
	}

	/**
	 * Builds a focusable dropdown listing the given strings. Picking a row copies its text into
	 * contactAddress, which recordData later sends, and then closes the window.
	 */
	private PopupWindow createPopupWindow(final Context context, String[] list) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_window, null);
		final PopupWindow mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		// The popup has a transparent background drawable and is outside-touchable, so a tap
		// outside it can close it.
		ColorDrawable cd = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(cd);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		ListView item_lv = (ListView) view.findViewById(R.id.popwindow_lv);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_data_item, list);
		item_lv.setAdapter(adapter);
		item_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contactAddress.setText(adapter.getItem(position));
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}

	/**
	 * One handler for every clickable view; the branch is chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			onBackPressed();
			break;
		case R.id.contact_name:
			// The receiver-name dialog writes into contact only when OK is pressed. recordData
			// reads contact, so the edited name is the one submitted.
			final EditText et1 = new EditText(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("修改订单收货人").setIcon(android.R.drawable.ic_dialog_info).setView(et1)
					.setNegativeButton(R.string.dialog_cancel, null);
			builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					contact.setText(et1.getText().toString());
				}
			});
			builder.show();
			break;
		case R.id.phonelin:
			// phonetv and contactPhoneNumber were looked up with the same id. The number typed
			// here is therefore the one buyGoods sends.
			final EditText et = new EditText(this);
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("修改订单联系电话").setIcon(android.R.drawable.ic_dialog_info).setView(et)
					.setNegativeButton(R.string.dialog_cancel, null);
			builder1.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					phonetv.setText(et.getText().toString());
				}
			});
			builder1.show();
			break;
		case R.id.address_layout:
			// The popup is shown only when initViews built an address list.
			if (address != null) {
				PopupWindow popupWindow = createPopupWindow(this, address);
				popupWindow.showAsDropDown(addressLayout);
			}
			break;
		case R.id.sub:
			// The decrement stops at 1: num 2 becomes 1, and further presses do nothing. Both the
			// count and the total are refreshed together.
			if (num != 1) {
				num--;
				sum.setText(String.valueOf(num));
				sumpricetv.setText(CommonUtil.DouToStr1(num * price) + "元");
			}
			break;
		case R.id.add:
			num++;
			sum.setText(String.valueOf(num));
			sumpricetv.setText(CommonUtil.DouToStr1(num * price) + "元");
			break;
		case R.id.sure:
			if (num > 0) {
				// An empty or whitespace-only phone blocks submission. The loading indicator is
				// shown only when the order is actually sent.
				if (phonetv.getText().toString().trim().equals("")) {
					toast("联系电话不能为空");
				} else {
					showLoading();
					recordData();
				}
			} else {
				toast("请先选择数量");
			}
			break;
		case R.id.cancel:
			surebtn.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * These fields are filled by the buyGoods callback before goPayUI is called.
	 */
	String userBuyId = null;
	String billCode = null;

	/**
	 * Submits the order. The quantity comes from the displayed count text, which the plus and
	 * minus buttons keep equal to num. The loading indicator is left on when the call succeeds,
	 * because goPayUI takes it over.
	 */
	private void recordData() {
		ApiClient.getInstance().buyGoods(activity, bizCode, id, contact.getText().toString(),
				contactPhoneNumber.getText().toString(), contactAddress.getText().toString(),
				sum.getText().toString(), leaveMessage.getText().toString(), new SimpleCallback() {
					public void doExtra(JSONObject object) {
						// Success needs status code 200 and "r" equal to 0. A missing "r" counts
						// as 1, so it is treated as a failure.
						if (200 == status.getCode()) {
							if (object.optInt("r", 1) == 0) {
								userBuyId = object.optString("userBuyId");
								billCode = object.optString("billCode");
								goPayUI(userBuyId, billCode);
							} else {
								hideLoading();
								toast(getString(R.string.str_zhifushibai));
							}
						} else {
							hideLoading();
							toast(getString(R.string.network_error));
						}
					}
				});

	}

	/**
	 * Requests payment parameters for the created order, using payType 5 and the amount num *
	 * price. It then dispatches on paymentMethod: codes 1 and 2 open a separate activity with
	 * request code 0, and code 3 runs PayFeature.pay.
	 */
	private void goPayUI(String userBuyId, String billCode) {
		try {
			hideLoading();
			showLoading();
			int payType = 5;
			ApiClient.getInstance().managementPaied(activity, paymentMethod, payType, getResourceId(), userBuyId, title,
					CommonUtil.DouToStr1(num * price), new SimpleCallback() {
						public void doExtra(JSONObject object) {
							hideLoading();
							if (200 == status.getCode()) {
								// The response is used only when "r" is 0 and a "p" value is
								// present. Otherwise nothing happens beyond hiding the loading
								// indicator.
								if (object.optInt("r", 1) == 0 && object.opt("p") != null) {
									String result = null;
									String[] temp = null;
									JSONObject data = null;
									// For codes 1 and 2, "p" is a string split on '|' (for example
									// "a|b|c|d" gives four parts). For code 3, "p" is read as a
									// JSON object.
									if (paymentMethod != 3) {
										result = (String) object.opt("p");
										temp = result.split("\\|");
									} else {
										data = object.optJSONObject("p");
									}
									if (paymentMethod == 1 && result != null) {
										// Code 1 needs at least four parts, with the first four
										// all non-empty, before the whole string is handed to
										// UmpayActivity. Code 2 passes its string to CfpayActivity
										// without that check.
										if (temp.length < 4 || StringUtils.isEmpty(temp[0]) || StringUtils.isEmpty(temp[1])
												|| StringUtils.isEmpty(temp[2]) || StringUtils.isEmpty(temp[3])) {
											toast(getString(R.string.str_zhifushibai));
										} else {
											Intent intent = new Intent(activity, UmpayActivity.class);
											intent.putExtra("xml", result);
											intent.putExtra("istest", "0");
											startActivityForResult(intent, 0);
										}
									} else if (paymentMethod == 2 && result != null) {
										Intent intent = new Intent(activity, CfpayActivity.class);
										intent.putExtra("xml", result);
										intent.putExtra("istest", "0");
										startActivityForResult(intent, 0);
									} else if (paymentMethod == 3 && data != null) {
										String partner = data.optString("partner");
										String seller = data.optString("seller_id");
										String orderId = data.optString("out_trade_no");
										String subject = data.optString("subject");
										String body = data.optString("body");
										String price = data.optString("total_fee");
										String notify_url = data.optString("notify_url");
										String sign = data.optString("sign");
										String sign_type = data.optString("sign_type");
										String service = data.optString("service");
										String it_b_pay = data.optString("it_b_pay");
										String input_charset = data.optString("_input_charset");
										String payment_type = data.optString("payment_type");
										String show_url = data.optString("show_url");
										// The zfb flow goes ahead only when partner, seller, order
										// number and sign are all present. The other fields are
										// passed through even when empty.
										if (StringUtils.isEmpty(partner) || StringUtils.isEmpty(seller)
												|| StringUtils.isEmpty(orderId) || StringUtils.isEmpty(sign)) {
											toast(getString(R.string.str_zhifushibai));
										} else {
											PayFeature pay = new PayFeature(activity);
											pay.pay(partner, seller, orderId, subject, body, price, notify_url, sign,
													sign_type, service, it_b_pay, input_charset, payment_type,
													show_url);
										}
									}
								}
							} else {
								// A non-200 status is shown as a toast with the code followed by
								// the message.
								toast(status.getCode() + status.getMessage());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
