/*
 * Lists the unpaid bills for one resource id in an expandable list grouped by account, lets the
 * user tick bills and optionally add penalties, and sends the chosen bill ids to a payment
 * request. queryDeats fills accounts and the parallel mapSelectedList; the checkbox handlers then
 * keep the Account checked flags, the per-bill ids in mapSelectedList and the two displayed totals
 * in step through updateItem, calculateTotalFee and calculateFee. Submit joins the recorded ids
 * into arreaIds and opens a popup whose choice sets paymentMethod before processPaymentMethod
 * posts them. The response goes to one of four payment paths, whose results return through handler
 * or onActivityResult.
 */
package com.renvelor.brc.ui.management;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hxcr.umspay.util.Utils;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Account;
import com.renvelor.brc.bean.ArrearId;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.pay.WXPayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound by ViewUtils.inject in onCreate, so the annotated fields stay null until that
 * call; getVo, toast, skip, showLoading and the activity field come from BaseActivity.
 */
public class ArrearageRecordActivity extends BaseActivity {
	@ViewInject(R.id.debts_list)
	ExpandableListView listView;
	@ViewInject(R.id.return_btn)
	private View back;
	@ViewInject(R.id.pay_record)
	private View pay_record;
	@ViewInject(R.id.debts_total_fee)
	private TextView total_fee;
	@ViewInject(R.id.check_all_checkbox)
	private CheckBox check_all_checkbox;
	@ViewInject(R.id.container)
	private LinearLayout container;
	@ViewInject(R.id.submit)
	private Button submit;
	@ViewInject(R.id.project_name)
	private TextView project_name;
	@ViewInject(R.id.pay_penalty_layout)
	private RelativeLayout pay_penalty_layout;
	@ViewInject(R.id.pay_penalty_checkbox)
	private CheckBox payPenaltyCheckbox;
	@ViewInject(R.id.total_money)
	private TextView total_money;

	/**
	 * Resource id used for the bill query, the payment request and the paid-record screen.
	 */
	private String resIdNotify;

	private DebtesExpandableAdapter adapter;
	/**
	 * Running sum of each group's totalFee string from the query, shown in total_fee when loading
	 * finishes.
	 */
	private String totalFee = "0.00";
	/**
	 * One Account per group, its bills in getArrearList. mapSelectedList below runs in parallel:
	 * its entry at index i is a map keyed by i holding one ArrearId per bill of group i (empty
	 * when the group has none), and a null arrearId marks a bill as not selected.
	 */
	private ArrayList<Account> accounts;
	// 记录选中要支付的账单条目ID
	private ArrayList<Map<Integer, List<ArrearId>>> mapSelectedList;
	/**
	 * Set on submit to 4 when the penalty box is ticked, else 3, and sent with the payment
	 * request.
	 */
	private int payType;

	/**
	 * Chooses the branch in processPaymentMethod: 1 starts UmpayActivity, 2 CfpayActivity, 3
	 * PayFeature, anything else WXPayFeature.
	 */
	private int paymentMethod = 3;
	/**
	 * Built on submit as a comma-led list, e.g. ",101,102"; processPaymentMethod drops the first
	 * character before sending.
	 */
	private String arreaIds = "";

	/**
	 * Passed to PayFeature.payFroResult; messages with what 1 carry a result string that PayResult
	 * parses, other messages are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 支付宝支付结果
			if (msg.what == 1) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// Status 9000 toasts success, 8000 toasts that the result is being confirmed, and
				// any other status toasts failure.
				if ("9000".equals(resultStatus)) {
					toast("支付成功");
				} else if ("8000".equals(resultStatus)) {
					toast("支付结果确认中");
				} else {
					toast("支付失败");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrearage_record_activity);
		ViewUtils.inject(this);
		// Extras read through getVo: "0" is the resource id and "1" the house name shown in the
		// header.
		resIdNotify = (String) getVo("0");
		final String houseName = (String) getVo("1");
		project_name.setText(houseName);
		// With no id passed in, the id falls back to getResourceId(); both branches install the
		// same finish-only back handler.
		if (StringUtils.isEmpty(resIdNotify)) {
			resIdNotify = getResourceId();
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		pay_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens PaiedRecordActivity with the same id and house name.
				skip(PaiedRecordActivity.class, resIdNotify, houseName);

			}
		});

		// The query is asynchronous, so accounts and mapSelectedList stay null until its callback
		// succeeds.
		queryDeats(resIdNotify);
		payPenaltyCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Toggling penalties rewrites every bill and group total, then refreshes both the
				// overall and the selected totals.
				if (isChecked) {
					updateItem(true);
				} else {
					updateItem(false);
				}
				calculateTotalFee();
				calculateFee();
			}
		});

		check_all_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Before bills load, or when the query returned none, select-all does nothing.
				if (accounts == null) {
					return;
				}
				if (isChecked) {
					// updateItemCheckState also sets the penalty box, so select-all ticks
					// penalties too; updateItem runs again here with the same flag.
					updateItemCheckState(true);
					updateItem(true);
				} else {
					updateItemCheckState(false);
					updateItem(false);
				}
				calculateTotalFee();
				calculateFee();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					arreaIds = "";
					// Collects every non-empty arrearId still recorded in mapSelectedList, in
					// group then bill order.
					if (mapSelectedList != null && mapSelectedList.size() != 0) {
						for (int i = 0; i < mapSelectedList.size(); i++) {
							// Each map is keyed by its own list index, so get(i) on entry i yields
							// group i's ids, or null for a group without bills.
							List<ArrearId> ids = mapSelectedList.get(i).get(i);
							if (ids != null && ids.size() != 0) {
								for (int j = 0; j < ids.size(); j++) {
									if (!StringUtils.isEmpty(ids.get(j).getArrearId())) {
										arreaIds += "," + ids.get(j).getArrearId();
									}
								}
							}
						}
					} else {
						// With no bill data at all, this toast is followed by the empty-ids toast
						// below, since arreaIds stays empty.
						toast(getString(R.string.str_qingxianxuanze));
					}

					if (StringUtils.isEmpty(arreaIds)) {
						toast(getString(R.string.str_wuqianfeizhangdan));
					} else {
						// Fixed at submit time, so ticking the penalty box after the popup opens
						// does not change the request.
						payType = payPenaltyCheckbox.isChecked() ? 4 : 3;
						createAreaPopupWindow(ArrearageRecordActivity.this).showAtLocation(arg0,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				} catch (Exception e) {
					// Any failure while building ids or showing the popup is only printed, leaving
					// the screen as it was.
					e.printStackTrace();
				}

			}
		});

		// Records a "debts" analytics event each time the activity is created.
		MobclickAgent.onEvent(this, "debts");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理支付控件返回的支付结果
		if (data == null) {
			return;
		}
		// Handles the result of UmpayActivity or CfpayActivity from processPaymentMethod;
		// requestCode is not checked, and a pay_result other than the three listed shows nothing.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
		} else if (str.equalsIgnoreCase("fail")) {
			Toast.makeText(this, "支付失败！", Toast.LENGTH_SHORT).show();
		} else if (str.equalsIgnoreCase("cancel")) {
			Toast.makeText(this, "您已取消了支付", Toast.LENGTH_SHORT).show();
		}
	}

	// 支付
	public void processPaymentMethod() {
		showLoading();
		// arreaIds must hold at least one id here: substring(1) strips the leading comma, turning
		// ",101,102" into "101,102".
		ApiClient.getInstance().managementPaied(activity, paymentMethod, payType, resIdNotify, arreaIds.substring(1),
				new OkHttpJsonCallback() {
					@Override
					public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
						hideLoading();
						toast("加载失败！请检查网络后重新再试！");
					}

					@Override
					public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
						hideLoading();
						// A non-zero "r" (a missing "r" counts as 1) or a missing "p" payload
						// shows the server's "m" message and stops.
						if (object.optInt("r", 1) != 0 || object.opt("p") == null) {
							toast(object.opt("m"));
						} else if (paymentMethod == 1 || paymentMethod == 2) {
							// 1: 银联商务, 2: 财付通, 返回支付串
							Intent intent = new Intent(activity, paymentMethod == 1 ? UmpayActivity.class : CfpayActivity.class);
							intent.putExtra("xml", object.optString("p"));
							intent.putExtra("istest", "0");
							// Request code 0; the outcome arrives in onActivityResult.
							startActivityForResult(intent, 0);
						} else if (paymentMethod == 3) {
							// For method 3 the payload is an object whose fields feed PayFeature,
							// which reports back through handler.
							JSONObject data = object.optJSONObject("p");
							new PayFeature(activity).payFroResult(data.optString("partner"), data.optString("seller_id"),
									data.optString("out_trade_no"), data.optString("subject"), data.optString("body"),
									data.optString("total_fee"), data.optString("notify_url"), data.optString("sign"),
									data.optString("sign_type"), data.optString("service"), data.optString("it_b_pay"),
									data.optString("_input_charset"), data.optString("payment_type"),
									data.optString("show_url"), handler);
						} else {
							// Method 4, and any other value, passes the raw payload object to
							// WXPayFeature.
							new WXPayFeature(activity).pay(object.optJSONObject("p"));
						}
					}
				});
	}

	// 选择支付方式
	public void PopAlert() {

		// Maps list position to method code: item 0 sets 1, item 1 sets 3, item 2 sets 4.
		new AlertDialog.Builder(this).setTitle("选择支付方式")// 设置对话框标题
				.setItems(new String[] { getString(R.string.text_yl_paymethod),
						getString(R.string.text_zfb_paymethod), getString(R.string.text_wx_paymethod) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							paymentMethod = 1;
							processPaymentMethod();
							break;
						case 1:
							paymentMethod = 3;
							processPaymentMethod();
							break;
						case 2:
							paymentMethod = 4;
							processPaymentMethod();
							break;
						case 3:
							paymentMethod = 2;
							processPaymentMethod();
							break;
						default:
							paymentMethod = 3;
							processPaymentMethod();
							break;
						}
					}

				}).show();
	}

	/**
	 * Builds a fresh bottom popup on each submit; each of its three payment rows sets
	 * paymentMethod first because processPaymentMethod reads that field when it builds the
	 * request.
	 */
	private PopupWindow createAreaPopupWindow(Context mContext) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pay_popup_window, null);
		final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setContentView(popupView);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A transparent background drawable for the focusable popup.
		ColorDrawable colorDrawable = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		// 关闭事件
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		TextView tv_money = (TextView) popupView.findViewById(R.id.tv_money);
		// Copies the amount last written by calculateFee, so the popup shows the selected total,
		// not the overall total.
		tv_money.setText(total_money.getText().toString());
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
		// 银联支付
		yinlian_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Method 1 leads to UmpayActivity and onActivityResult.
				paymentMethod = 1;
				processPaymentMethod();
				mPopupWindow.dismiss();
			}
		});
		// 支付宝支付
		zhifubao_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentMethod = 3;
				processPaymentMethod();
				mPopupWindow.dismiss();

			}
		});
		// 微信支付
		weixin_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				paymentMethod = 4;
				processPaymentMethod();
				mPopupWindow.dismiss();

			}
		});
		return mPopupWindow;
	}

	/**
	 * Rewrites every recorded id to match a select-all or clear-all: false nulls each ArrearId,
	 * true copies each bill's arrearId back by position. Groups whose map has no entry are
	 * skipped, and bill j of group n pairs with ArrearId j because both lists were built in the
	 * same order.
	 */
	private void updateArrearId(boolean isCheck) {
		int childrenCount = accounts.size();
		if (childrenCount != 0) {
			if (!isCheck) {
				for (int n = 0; n < childrenCount; n++) {
					if (mapSelectedList.get(n) == null || mapSelectedList.get(n).get(n) == null) {
						continue;
					} else {
						for (int i = 0; i < mapSelectedList.get(n).get(n).size(); i++) {
							mapSelectedList.get(n).get(n).get(i).setArrearId(null);
						}
					}
				}
			} else {
				for (int n = 0; n < childrenCount; n++) {
					ArrayList<Account> list = accounts.get(n).getArrearList();
					for (int j = 0; j < list.size(); j++) {
						if (mapSelectedList.get(n) == null || mapSelectedList.get(n).get(n) == null) {
							continue;
						} else {
							mapSelectedList.get(n).get(n).get(j).setArrearId(list.get(j).getArrearId());
						}
					}
				}
			}
		}
	}

	/**
	 * 全选/全不选时更新选中状态
	 * 
	 * @param isCheck
	 */
	private void updateItemCheckState(boolean isCheck) {
		// setChecked fires the penalty box listener when the state changes, which recomputes
		// amounts before the caller does.
		payPenaltyCheckbox.setChecked(isCheck);
		// Group and bill flags change together, so calculateFee sees whole groups as checked and
		// adds group totals.
		if (accounts.size() > 0) {
			for (Account groupAccount : accounts) {
				groupAccount.setChecked(isCheck);
				for (Account account : groupAccount.getArrearList()) {
					account.setChecked(isCheck);
				}
			}
			updateArrearId(isCheck);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 全选/全不选、支付违约金时更新金额状态
	 * 
	 * @param isPayPenalty
	 */
	private void updateItem(boolean isPayPenalty) {
		// Each bill's total becomes receivable plus penalty, or receivable alone, and each group
		// total is the sum of its bills. Example: receivable 100.00 with penalty 3.50 gives 103.50
		// when isPayPenalty is true and 100.00 when false.
		if (accounts.size() > 0) {
			for (Account groupAccount : accounts) {
				// Local sum per group that hides the field of the same name, so the loaded overall
				// total is untouched.
				String totalFee = "0.00";
				for (Account account : groupAccount.getArrearList()) {
					if (isPayPenalty) {
						account.setTotalFee(add(account.getReceivable(), account.getPenalty()));
					} else {
						account.setTotalFee(account.getReceivable());
					}
					totalFee = add(totalFee, account.getTotalFee());
				}
				// The group total is an exact BigDecimal sum that keeps the scale, so 123.70
				// shows as 123.70.
				groupAccount.setTotalFee(totalFee);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sums every group total whether ticked or not and shows it in total_fee; updateItem must have
	 * run first for the totals to reflect the penalty choice.
	 */
	private void calculateTotalFee() {
		String totalFee = "0.00";
		for (Account groupAccount : accounts) {
			totalFee = add(totalFee, groupAccount.getTotalFee());
		}
		total_fee.setText(totalFee);
	}

	/**
	 * Sums only what is selected: a checked group adds its group total, otherwise each checked
	 * bill adds its own. Example: an unchecked group with bills 10.00 checked and 5.50 unchecked
	 * adds 10.00.
	 */
	private void calculateFee() {
		String totalFee = "0.00";
		Iterator<Account> iter = accounts.iterator();
		while (iter.hasNext()) {
			Account groupAccount = iter.next();
			if (groupAccount.getChecked()) {
				totalFee = add(totalFee, groupAccount.getTotalFee());
			} else {
				for (Account account : groupAccount.getArrearList()) {
					if (account.getChecked()) {
						totalFee = add(totalFee, account.getTotalFee());
					}
				}
			}
		}
		// The exact decimal string is turned into a float only to fill the format resource.
		total_money.setText(getString(R.string.text_total_debts_unit, Float.parseFloat(totalFee)));
	}

	/**
	 * Reads the activity's Account objects by reference, so flag and total changes made elsewhere
	 * show after notifyDataSetChanged; groups and bills are identified by position.
	 */
	class DebtesExpandableAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<Account> accounts;

		public DebtesExpandableAdapter(Context context, ArrayList<Account> accounts) {
			this.context = context;
			this.accounts = accounts;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// An empty bill list yields null, which getChildView treats as nothing to bind.
			return accounts.get(groupPosition).getArrearList().size() == 0 ? null : accounts.get(groupPosition).getArrearList()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.debts_item_child, null);
			}

			Account child_account = (Account) getChild(groupPosition, childPosition);

			if (child_account != null) {
				TextView time = (TextView) convertView.findViewById(R.id.debts_child_time);
				TextView shouldpay = (TextView) convertView.findViewById(R.id.debts_child_shouldpay);
				TextView total = (TextView) convertView.findViewById(R.id.debts_child_total);
				TextView penalty = (TextView) convertView.findViewById(R.id.debts_child_penalty);
				CheckBox childCb = (CheckBox) convertView.findViewById(R.id.child_cb);

				// Shows the first seven characters of the accrual date.
				time.setText(child_account.getAccrualDate().substring(0, 7));
				shouldpay.setText(child_account.getReceivable());
				total.setText("￥" + child_account.getTotalFee());
				penalty.setText(child_account.getPenalty());
				childCb.setChecked(child_account.getChecked());

				// A click listener rather than a checked-change one, so the setChecked call above
				// during binding triggers no handler; a new listener each bind keeps positions
				// right for recycled rows.
				childCb.setOnClickListener(new Child_CheckBox_Click(groupPosition, childPosition));
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null bill list counts as zero children.
			return accounts.get(groupPosition).getArrearList() == null ? 0 : accounts.get(groupPosition).getArrearList().size();
		}

		@Override
		public Object getGroup(int i) {
			return accounts == null ? null : accounts.get(i);
		}

		@Override
		public int getGroupCount() {
			return accounts == null ? 0 : accounts.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup group) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.debts_item_parent, null);
			}
			Account account = (Account) getGroup(groupPosition);
			if (account != null) {
				TextView tv_name = (TextView) convertView.findViewById(R.id.debts_item_name);
				TextView tv_value = (TextView) convertView.findViewById(R.id.debts_item_totalfee);
				CheckBox parent_cb = (CheckBox) convertView.findViewById(R.id.parent_cb);
				tv_name.setText(account.getAccountName());
				tv_value.setText("￥" + account.getTotalFee());
				parent_cb.setChecked(account.getChecked());

				parent_cb.setOnClickListener(new Group_CheckBox_Click(groupPosition));
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, stable only while the lists are not reordered.
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Bill rows are not selectable; selection goes through the row checkbox.
			return false;
		}

		/**
		 * Ticking a group box flips the group flag and copies it to every bill, then fills or
		 * clears that group's ids in mapSelectedList to match.
		 */
		class Group_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {
				int childrenCount = 0;
				// 修改GroupCb选择状态
				accounts.get(groupPosition).toggle();
				// 修改childCb选择状态
				childrenCount = accounts.get(groupPosition).getArrearList().size();
				boolean groupIsChecked = accounts.get(groupPosition).getChecked();
				for (int i = 0; i < childrenCount; i++) {
					accounts.get(groupPosition).getArrearList().get(i).setChecked(groupIsChecked);
				}
				// ----------将选中的条目记录再map中-----------
				if (childrenCount != 0) {
					// Groups without bills have no map entry, so this block is skipped for them;
					// afterwards the list is redrawn and only the selected total is recomputed,
					// since toggling does not change any amount.
					if (!groupIsChecked) {
						for (int i = 0; i < mapSelectedList.get(groupPosition).get(groupPosition).size(); i++) {
							mapSelectedList.get(groupPosition).get(groupPosition).get(i).setArrearId(null);
						}
					} else {
						ArrayList<Account> list = accounts.get(groupPosition).getArrearList();
						for (int j = 0; j < list.size(); j++) {
							mapSelectedList.get(groupPosition).get(groupPosition).get(j).setArrearId(list.get(j).getArrearId());
						}
					}
				}
				// ----------------------------------------

				// 通知adapter
				notifyDataSetChanged();
				// 更新外面的总price
				calculateFee();
			}
		}

		/**
		 * Ticking a bill box flips that bill, marks the group checked only when every bill in it
		 * is checked, and records or clears that bill's id at the same position in
		 * mapSelectedList.
		 */
		class Child_CheckBox_Click implements View.OnClickListener {
			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				// 修改childCb选择状态
				accounts.get(groupPosition).getArrearList().get(childPosition).toggle();

				// 判断此组下的childCb是否全部被选择
				int childrenCount = accounts.get(groupPosition).getArrearList().size();
				// A group is treated as fully selected only while none of its bills is unchecked;
				// one unticked bill clears the group flag, which makes calculateFee sum single
				// bills instead of the group total.
				boolean childrenAllIsChecked = true;
				for (int i = 0; i < childrenCount; i++) {
					boolean isChild = accounts.get(groupPosition).getArrearList().get(i).getChecked();
					if (!isChild) {
						childrenAllIsChecked = false;
					}
				}
				// ---------------将选中的条目记录再map中-----------
				if (!accounts.get(groupPosition).getArrearList().get(childPosition).getChecked()) {
					// A cleared id is skipped when submit builds arreaIds.
					mapSelectedList.get(groupPosition).get(groupPosition).get(childPosition).setArrearId(null);
				} else {
					String dd = accounts.get(groupPosition).getArrearList().get(childPosition).getArrearId();
					mapSelectedList.get(groupPosition).get(groupPosition).get(childPosition).setArrearId(dd);
				}
				// ---------------------------------------

				// 修改groupCb选择状态
				accounts.get(groupPosition).setChecked(childrenAllIsChecked);

				// 通知adapter
				notifyDataSetChanged();
				// 更新外面的总price
				calculateFee();
			}
		}
	}

	/**
	 * Fills accounts and mapSelectedList from the "data" array, then creates the adapter and shows
	 * totals.
	 */
	private void queryDeats(String resId) {
		ApiClient.getInstance().queryArrearageRecord(activity, resId, new SimpleCallback() {

			@Override
			public void doExtra(JSONObject obj) {
				JSONArray data = obj.optJSONArray("data");
				// With no data, accounts stays null and nothing else is set up.
				if (data == null || data.length() == 0) {
					toast(getString(R.string.str_wuqianfeizhangdan));
				} else {
					// mapSelectedList starts with every bill's arrearId filled in; ids are cleared
					// when boxes are unticked.
					accounts = new ArrayList<Account>();
					mapSelectedList = new ArrayList<Map<Integer, List<ArrearId>>>();
					for (int i = 0; i < data.length(); i++) {
						accounts.add(Account.parse(data.optJSONObject(i)));
						// Adds the server's group "totalFee" string to the running field; a value
						// that is not a decimal number makes add throw.
						totalFee = add(totalFee, data.optJSONObject(i).optString("totalFee"));
						// --------记录ArrearId-----------
						JSONArray arrearList = data.optJSONObject(i).optJSONArray("arrearList");
						Map<Integer, List<ArrearId>> mapParentChild = new HashMap<Integer, List<ArrearId>>();
						if (arrearList != null && arrearList.length() != 0) {
							List<ArrearId> arrearIds = new ArrayList<ArrearId>();
							for (int j = 0; j < arrearList.length(); j++) {
								ArrearId id = new ArrearId();
								id.setArrearId(arrearList.optJSONObject(j).optString("arrearId"));
								arrearIds.add(id);
							}
							mapParentChild.put(i, arrearIds);
						}
						// Inserted at index i, so list position, map key and group position all
						// match.
						mapSelectedList.add(i, mapParentChild);
						// ------------------------------------

					}
					adapter = new DebtesExpandableAdapter(ArrearageRecordActivity.this, accounts);
					listView.setAdapter(adapter);
					listView.setGroupIndicator(null);

					total_fee.setText(totalFee);
					// Both totals start equal to the full loaded amount.
					total_money.setText(getString(R.string.text_total_debts_unit, Float.parseFloat(totalFee)));

					// The penalty row is made visible here, after bills have loaded.
					pay_penalty_layout.setVisibility(View.VISIBLE);
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.getPayResult() != null) {

		}
		// 重置支付结果
		Utils.initPayResult();
	}

	/**
	 * Exact decimal addition on strings, e.g. add("0.00", "12.5") gives "12.50"; either argument
	 * that is not a decimal number throws NumberFormatException.
	 */
	public static String add(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.add(b2).toString();
	}
}
