/*
 * Shows a merchant's unpaid bills for a chosen project and lets the user select some and pay them
 * through one of three payment channels. On creation the screen fetches the project list; its
 * callback puts the first project's name on the drop-down button through the Handler and loads
 * that project's bills with queryDeats. queryDeats rebuilds both the accounts list and the
 * parallel mapSelectedList of arrear ids. Checkbox taps in the expandable list flip flags on the
 * shared Maccount objects and the matching ids, then calculateFee re-sums the checked totals onto
 * the submit button. Submitting collects the remaining ids, asks for a payment method in PopAlert,
 * and processPaymentMethod sends the checked accounts and starts the payment screen or SDK that
 * matches the response.
 */
package com.renvelor.brc.ui.management;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.hxcr.umspay.util.Utils;
import com.renvelor.brc.adapter.SpinnerAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.ArrearId;
import com.renvelor.brc.bean.Maccount;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class merchantFeeDetailActivity extends BaseActivity {

	@ViewInject(R.id.return_btn)
	private View back;

	@ViewInject(R.id.current_resource)
	private TextView resource;

	@ViewInject(R.id.sp)
	private Button sp;
	@ViewInject(R.id.pay_penalty_layout)
	RelativeLayout pay_penalty_layout;

	@ViewInject(R.id.pay_penalty_checkbox)
	private CheckBox payPenaltyCheckbox; // 是否缴纳滞纳金

	@ViewInject(R.id.debts_total_fee)
	private TextView total_fee;

	@ViewInject(R.id.debts_list)
	ExpandableListView listView;

	@ViewInject(R.id.submit)
	private Button submit; // 去缴费按钮

	@ViewInject(R.id.layout_08)
	LinearLayout layout_08;

	@ViewInject(R.id.container)
	private LinearLayout container; // 本页面填写信息的容器

	SpinnerAdapter spAdapter;

	private DebtesExpandableAdapter adapter;

	/**
	 * One row per project: column 0 holds the fldGuid used for bill queries and column 1 the
	 * objectName shown in the drop-down. It stays null until the project list loads, and the sp
	 * click handler checks for that.
	 */
	private String[][] objectItem;
	String objectName;// 项目名称
	String fldGuid;// 项目ID
	private ListView popupList;
	private PopupWindow popup;

	private ArrayList<Maccount> accounts;

	/**
	 * Parallel to accounts: entry i is a map whose only key is i, holding the ArrearId list built
	 * for account i. Unchecking a row clears its id here, and submit skips empty ids.
	 */
	private ArrayList<Map<Integer, List<ArrearId>>> mapSelectedList;

	private int payType;// 缴费类型

	private String totalFee = "0.00"; // 所有要支付的欠费
	private Float mtotalFee = 0.00f;// 计算多选时的金额
	/**
	 * 1, 2 and 3 are the codes PopAlert assigns to the first, third and second dialog items.
	 * processPaymentMethod branches on them to read the server response.
	 */
	private int paymentMethod=3;// 支付方式

	/**
	 * Rebuilt on each submit as a comma-led join, for example ",a,b" for ids a and b.
	 */
	private String arreaIds = "";// 选择线上缴费的Ids

	/**
	 * Callbacks post here so the widgets change on the Handler's thread. what 1 shows the first
	 * project's name, 2 shows the total row and submit button after bills load, and 3 hides both
	 * when there are none.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				sp.setText(objectItem[0][1]);
			} else if (msg.what == 2) {
				layout_08.setVisibility(View.VISIBLE);// 线上缴费总金额
				submit.setVisibility(View.VISIBLE);

			} else if (msg.what == 3) {
				layout_08.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchantfee_debts_activity);
		// Must run before initViews, because the @ViewInject fields are only filled in here.
		ViewUtils.inject(this);
		// The request is asynchronous. Its callback, not this call, fills objectItem and triggers
		// the first bill query.
		getProjectData();
		initViews();
		MobclickAgent.onEvent(this, "merchantFeeDetailActivity");
	}

	private void initViews() {
		resource.setText("商家缴费");
		pay_penalty_layout.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				skip(MainTabActivity.class);
				finish();
			}
		});

		// 切换项目
		sp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (objectItem != null) {
					showPopupwindow();
				}
			}
		});

		// Each change recomputes both the overall total label and the selected sum on the submit
		// button.
		payPenaltyCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							updateItem(true);
						} else {
							updateItem(false);
						}
						calculateTotalFee();
						calculateFee();
					}
				});

		// 去缴费按钮
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Reset so ids from an earlier submit do not pile up.
					arreaIds = "";
					if (null != mapSelectedList && mapSelectedList.size()!=0) {
						for (int i = 0; i < mapSelectedList.size(); i++) {
							// Entry i was stored under key i in queryDeats, so get(i).get(i)
							// reaches account i's id list.
							List<ArrearId> childlist = mapSelectedList.get(i)
									.get(i);
							if (childlist != null && childlist.size() != 0) {
								for (int j = 0; j < childlist.size(); j++) {
									if (!StringUtils.isEmpty(childlist.get(j)
											.getArrearId())) {
										arreaIds += "," + childlist.get(j)
												.getArrearId();
									}
								}
							}
						}
					} else {
						toast(getString(R.string.str_qingxianxuanze));
					}

					// If nothing was collected, whether because the list is empty or every id was
					// cleared, the no-bills toast shows instead of the payment dialog.
					if (!StringUtils.isEmpty(arreaIds)) {
						payType = payPenaltyCheckbox.isChecked() ? 4 : 3;

						// The dialog's choice leads to processPaymentMethod, which builds its
						// request from the checked accounts rather than from arreaIds.
						PopAlert();
					} else {
						toast(getString(R.string.str_wuqianfeizhangdan));
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 获取项目资源数据
	public void getProjectData() {

		if (AppUtils.checkNet(this)) {
			ApiClient.getInstance().getObjectList(this,
					new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject t,
								AjaxStatus status) {

							// Success needs HTTP 200 and r equal to 0; "p" then holds an array of
							// objects with fldGuid and objectName.
							if (200 == status.getCode() && t.optInt("r") == 0) {
								JSONArray res = t.optJSONArray("p");
								if (res != null && res.length() != 0) {
									// Sized to the array. A row whose getJSONObject fails keeps
									// null in both columns.
									objectItem = new String[res.length()][2];
									for (int i = 0; i < res.length(); i++) {
										try {
											JSONObject object = res
													.getJSONObject(i);
											objectItem[i][0] = object
													.optString("fldGuid");
											objectItem[i][1] = object
													.optString("objectName");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// The button text goes through the Handler, then the first
									// project's bills are requested at once.
									handler.sendEmptyMessage(1);
									queryDeats(objectItem[0][0]);
								}
							} else {
								toast("获取项目资源出错");
							}
						}
					});
		} else {
			toast("请打开网络");
		}
	}

	/**
	 * 显示下拉popwindow
	 */
	private void showPopupwindow() {
		// Inflated on every call, but only the first call's view is used. Later calls reuse the
		// popup built then.
		View contentView = activity.makeView(R.layout.fragment_around_popup);
		if (popup == null) {
			popup = new PopupWindow(contentView, AppUtils.getWidth(activity),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The adapter is built once from getData, so the list shows the projects loaded when
			// the popup first opened.
			spAdapter = new SpinnerAdapter(getData(), activity,
					R.layout.item_spinner);
			popupList = (ListView) contentView
					.findViewById(R.id.fragment_arount_popup);
			popupList.setAdapter(spAdapter);
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popup.dismiss();
					sp.setText(spAdapter.getItem(position).getContent());
					initViews();
					// A drop-down position equals an objectItem row, because getData adds rows in
					// array order.
					queryDeats(objectItem[position][0]);
				}

			});

			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			// A PopupWindow is only dismissed by outside touches when it has a background, hence
			// the empty BitmapDrawable.
			popup.setBackgroundDrawable(new BitmapDrawable());
		}
		// The same button toggles the popup: a second tap closes it.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(sp);
		}
	}

	/**
	 * 获取popwindow数据
	 */
	private List<Resource> getData() {
		// Returns null when the project list has not loaded yet.
		List<Resource> obj = null;
		if (objectItem != null) {
			obj = new ArrayList<Resource>();
			for (int i = 0; i < objectItem.length; i++) {
				Resource resource = new Resource();
				resource.setContent(objectItem[i][1]);
				obj.add(resource);
			}
		}
		return obj;
	}

	/**
	 * Sends one JSON object per checked account (resourceId, accountId, arrearId, and totalFee as
	 * fee) together with the payment code, pType and the current fldGuid. Nothing is sent when
	 * accounts is empty.
	 */
	public void processPaymentMethod() {
		JSONArray jArray = new JSONArray();
		if (accounts.size() > 0) {
			for (Maccount groupAccount : accounts) {
				if (groupAccount.getChecked()) {
					JSONObject jObj = new JSONObject();
					try {
						jObj.putOpt("resourceId", groupAccount.getResourceId());
						jObj.putOpt("accountId", groupAccount.getAccountId());
						jObj.putOpt("arrearId", groupAccount.getArrearId());
						jObj.putOpt("fee", groupAccount.getTotalFee());
						jArray.put(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			showLoading();
			// Only code 1 sends pType "1"; codes 2 and 3 both send "0".
			String pType = "0";

			if (paymentMethod == 1) {
				pType = "1";
			} else if (paymentMethod == 3) {
				pType = "0";
			}
			ApiClient.getInstance().merchantPaied(activity, paymentMethod,
					jArray, pType, "", fldGuid, new SimpleCallback() {

						@Override
						public void doExtra(JSONObject t) {

							hideLoading();
							if (200 == status.getCode()) {
								// optInt defaults to 1, so a response without r counts as failure
								// and nothing happens.
								if (t.optInt("r", 1) == 0) {
									if (t.opt("p") != null) {
										JSONObject paySheet = null;
										String str = null;
										String[] seq = null;
										// For codes 1 and 2 the payload is a string, while code 3
										// reads it as an object. Each branch below checks only the
										// form it expects.
										if (paymentMethod!=3) {
											str = (String) t.opt("p");
											seq = str.split("\\|");
										}
										else {
											paySheet=t.optJSONObject("p");
										}
										// The string must split on "|" into at least four parts,
										// the first four not missing. For example "a|b|c" gives
										// three parts and shows the failure toast.
										if (paymentMethod == 1) {
											if (seq.length < 4
													|| isMissing(seq[0])
													|| isMissing(seq[1])
													|| isMissing(seq[2])
													|| isMissing(seq[3])) {
												toast(getString(R.string.str_zhifushibai));
											} else {
												// The whole unsplit string is passed as the "xml"
												// extra; request code 0 is used for every payment
												// screen here.
												Intent intent = new Intent(
														activity,
														UmpayActivity.class);
												intent.putExtra("xml", str);
												intent.putExtra("istest", "0");
												startActivityForResult(intent,
														0);
											}
										} else if (paymentMethod == 2 && str != null) {
											// The response string is passed through unchanged as
											// the token.
											Intent intent = new Intent(
													activity,
													CftWebpayActivity.class);
											intent.putExtra("token_id", str);
											startActivityForResult(intent, 0);
										} else if (paymentMethod == 3 && paySheet!=null)
										{
											String partner=paySheet.optString("partner");
											String seller_id=paySheet.optString("seller_id");
											String out_trade_no=paySheet.optString("out_trade_no");
											String subject=paySheet.optString("subject");
											String body=paySheet.optString("body");
											String total_fee=paySheet.optString("total_fee");
											String notify_url=paySheet.optString("notify_url");									
											String sign=paySheet.optString("sign");	
											String sign_type=paySheet.optString("sign_type");
											String service=paySheet.optString("service");
											String it_b_pay=paySheet.optString("it_b_pay");
											String _input_charset=paySheet.optString("_input_charset");
											String payment_type=paySheet.optString("payment_type");
											String show_url=paySheet.optString("show_url");
											// Only partner, seller_id, out_trade_no and sign are
											// checked; the other fields go to PayFeature as read,
											// empty or not.
											if (isMissing(partner)||
											isMissing(seller_id)||
											isMissing(out_trade_no)||
											isMissing(sign)
												)
											{
												toast(getString(R.string.str_zhifushibai));
											}
											else
											{
												new PayFeature(activity).pay(
														partner, seller_id,
														out_trade_no, subject,
														body, total_fee,
														notify_url, sign, sign_type,
														service, it_b_pay,
														_input_charset, payment_type,
														show_url);
											}										
										}										
									}
								}
							} else {
								toast(status.getCode() + status.getMessage());
							}
						}
					});
		}

	}

	/**
	 * Treats the literal text "null" as missing too, which is what a JSON null read back as text
	 * gives.
	 */
	private static boolean isMissing(String value) {
		return StringUtils.isEmpty(value)
				|| JSONObject.NULL.toString().equals(value);
	}

	/**
	 * Maps dialog index 0 to code 1, index 1 to code 3 and index 2 to code 2, then starts the
	 * payment at once. The default branch uses code 3.
	 */
	public void PopAlert() {

		new AlertDialog.Builder(this)
		.setTitle("选择支付方式")
		.setItems(
				new String[] {
						getString(R.string.text_yl_paymethod),
						getString(R.string.text_zfb_paymethod),
						getString(R.string.text_cft_paymethod) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						switch (i) {
						case 0:// 银联支付
							paymentMethod = 1;
							processPaymentMethod();
							break;						
						case 1:// 支付宝支付
							paymentMethod = 3;
							processPaymentMethod();
							break;
						case 2:// 财付通支付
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
	 * Groups are accounts and children come from each account's arrear list. It holds the same
	 * list object the activity passes in, so toggles here change what calculateFee and
	 * processPaymentMethod read.
	 */
	class DebtesExpandableAdapter extends BaseExpandableListAdapter {

		private ArrayList<Maccount> accounts;
		private Context context;

		public DebtesExpandableAdapter(Context context,
				ArrayList<Maccount> accounts) {
			this.context = context;
			this.accounts = accounts;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = LayoutInflater.from(context).inflate(
						R.layout.debts_item_child, null);
			}

			Maccount child_account = (Maccount) getChild(groupPosition,
					childPosition);
			if (child_account != null) {
				TextView time = (TextView) convertview
						.findViewById(R.id.debts_child_time);
				TextView shouldpay = (TextView) convertview
						.findViewById(R.id.debts_child_shouldpay);
				TextView total = (TextView) convertview
						.findViewById(R.id.debts_child_total);
				TextView penalty = (TextView) convertview
						.findViewById(R.id.debts_child_penalty);
				CheckBox child_cb = (CheckBox) convertview
						.findViewById(R.id.child_cb);

				time.setText(child_account.getAccrualDate().substring(0, 7));
				shouldpay.setText(child_account.getReceivable());
				total.setText(child_account.getTotalFee());
				penalty.setText(child_account.getPenalty());
				child_cb.setChecked(child_account.getChecked());
				// A new listener is attached on every bind with the current positions, because a
				// recycled view may now show a different row.
				child_cb.setOnClickListener(new Child_CheckBox_Click(
						groupPosition, childPosition));

			}
			return convertview;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// An account with no arrear list shows no children.
			return accounts.get(groupPosition).getArrearList() == null ? 0
					: accounts.get(groupPosition).getArrearList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return accounts == null ? null : accounts.get(groupPosition);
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = LayoutInflater.from(context).inflate(
						R.layout.debts_item_parent, null);

			}

			Maccount account = (Maccount) getGroup(groupPosition);
			if (account != null) {
				TextView tv_name = (TextView) convertview
						.findViewById(R.id.debts_item_name);
				TextView tv_value = (TextView) convertview
						.findViewById(R.id.debts_item_totalfee);
				CheckBox parent_cb = (CheckBox) convertview
						.findViewById(R.id.parent_cb);

				tv_name.setText(account.getAccountName());
				tv_value.setText(account.getTotalFee());
				parent_cb.setChecked(account.getChecked());

				parent_cb.setOnClickListener(new Group_CheckBox_Click(
						groupPosition));
			}
			return convertview;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, which stay stable while the list is unchanged.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are never selectable; selection happens only through the checkboxes.
			return false;
		}

		class Group_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {

				// Toggling a group flips the group flag and its id in mapSelectedList (cleared when
				// unticked, so submit skips it), not its children, then the selected sum is recomputed.
				accounts.get(groupPosition).toggle();
				// Index 0 is the single ArrearId that queryDeats created for this account.
				mapSelectedList.get(groupPosition).get(groupPosition).get(0).setArrearId(
						accounts.get(groupPosition).getChecked() ? accounts.get(groupPosition).getArrearId() : null);
				notifyDataSetChanged();
				calculateFee();

			}

		}

		class Child_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;
			private int childPosition;

			Child_CheckBox_Click(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}

			@Override
			public void onClick(View v) {
				accounts.get(groupPosition).getArrearList().get(childPosition)
						.toggle();
				// 同步更新父条目的选中状态
				int childrenCount = accounts.get(groupPosition).getArrearList()
						.size();
				boolean childrenAllIsChecked = true;

				for (int i = 0; i < childrenCount; i++) {
					if (!accounts.get(groupPosition).getArrearList().get(i)
							.getChecked()) {
						childrenAllIsChecked = false;
					}
				}
				// Mirrors the child's new state into the id list: cleared when unchecked, restored
				// from the child's own arrearId when checked.
				if (!accounts.get(groupPosition).getArrearList()
						.get(childPosition).getChecked()) {
					mapSelectedList.get(groupPosition).get(groupPosition)
							.get(childPosition).setArrearId(null);
				} else {
					String dd = accounts.get(groupPosition).getArrearList()
							.get(childPosition).getArrearId();
					mapSelectedList.get(groupPosition).get(groupPosition)
							.get(childPosition).setArrearId(dd);
				}
				// The group becomes checked only if every child is. For example, with two children
				// and one unchecked, the loop sets false; with no children it stays true.
				accounts.get(groupPosition).setChecked(childrenAllIsChecked);
				notifyDataSetChanged();
				calculateFee();
			}

		}
	}

	/**
	 * 是否缴纳滞纳金选择方式
	 * 
	 * @param isPayPenalty
	 */
	private void updateItem(boolean isPayPenalty) {
		Float fTotal;
		if (accounts.size() > 0) {
			for (Maccount groupAccount : accounts) {
				fTotal = 0.0f;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 计算所有账单总和
	 */
	private void calculateTotalFee() {
		// Adds every account's totalFee, checked or not. Float.parseFloat throws on text that is
		// not numeric.
		Float fTotal = 0f;
		for (Maccount groupAccount : accounts) {
			fTotal += Float.parseFloat(groupAccount.getTotalFee());
		}
		// Shows the raw Float text, not the formatted resource string that queryDeats uses for
		// this label.
		total_fee.setText(fTotal.toString());
	}

	/**
	 * 选中后重新计算选择账单金额
	 */
	private Float calculateFee() {
		// Sums only the checked groups, adding through BigDecimal. For example, checked totals
		// "10.5" and "20.25" give 30.75.
		Float checkedFee = 0.0f;
		Float dTemp;
		for (Maccount groupAccount : accounts) {
			if (groupAccount.getChecked()) {
				String tempFee = groupAccount.getTotalFee();
				dTemp = Float.parseFloat(tempFee);
				checkedFee = add(checkedFee, dTemp);


			}
		}

		// The resource string is formatted with the sum, and the same value is returned for the
		// caller.
		submit.setText(getString(R.string.text_goto_debts, checkedFee));
		return checkedFee;
	}

	/**
	 * 商家欠费信息
	 * 
	 * @param fldguid
	 */
	private void queryDeats(String fldguid) {
		// Stored so processPaymentMethod sends the project whose bills are on screen.
		fldGuid = fldguid;
		ApiClient.getInstance().queryMerchantFeeDetail(activity, fldguid, "1",
				"1000", new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {

						if (200 == status.getCode()
								&& object.optInt("r") == 0) {

							JSONArray accountArray = object.optJSONArray("p");
							if (accountArray != null
									&& accountArray.length() != 0) {

								// Both lists are rebuilt together, so index i in each refers to
								// the same account.
								accounts = new ArrayList<Maccount>();// 商家欠费账单结果列表
								mapSelectedList = new ArrayList<Map<Integer, List<ArrearId>>>();
								for (int i = 0; i < accountArray.length(); i++) {
									accounts.add(Maccount
											.parse(accountArray
													.optJSONObject(i)));// 单条账单数据

									// Each account gets one id taken from its own arrearId, stored
									// under key i in a map of its own.
									Map<Integer, List<ArrearId>> mapParentChild = new HashMap<Integer, List<ArrearId>>();
									List<ArrearId> arrearIds = new ArrayList<ArrearId>();
									ArrearId id = new ArrearId();
									String arrearId = accountArray.optJSONObject(
											i).optString("arrearId");
									id.setArrearId(arrearId);
									arrearIds.add(id);
									mapParentChild.put(i, arrearIds);
									// Inserting at i appends, since i equals the list size at this
									// point.
									mapSelectedList.add(i, mapParentChild);
								}

								adapter = new DebtesExpandableAdapter(
										merchantFeeDetailActivity.this,
										accounts);
								listView.setAdapter(adapter);
								listView.setGroupIndicator(null);

								// The starting sum depends on the checked flags that
								// Maccount.parse set, and it fills both the button and the total
								// label.
								mtotalFee = calculateFee();
								totalFee = String.valueOf(mtotalFee);
								submit.setText(getString(
										R.string.text_goto_debts,
										Float.parseFloat(totalFee)));
								total_fee.setText(getString(
										R.string.text_total_debts_unit,
										Float.parseFloat(totalFee)));
								// Shows the total row and submit button; the empty branch below
								// posts 3 to hide them.
								handler.sendEmptyMessage(2);

							} else {
								toast(getString(R.string.str_wuqianfeizhangdan));
								handler.sendEmptyMessage(3);
							}
						} else {
							toast(getString(R.string.network_error));
						}
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 支付成功后执行相关代码
		if (Utils.getPayResult() != null) {
		}
		// 清空PayResult
		Utils.initPayResult();
	}

	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 * @param v2
	 * @return 两个参数的和
	 */
	public static String add(String v1, String v2) {
		// Exact decimal addition on strings: "0.1" and "0.2" give "0.3". Text that is not numeric
		// throws NumberFormatException.
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.add(b2).toString();
	}

	/**
	 * 提供精确的加法运算
	 * 
	 * @param v1
	 * @param v2
	 * @return 两个参数的和
	 */
	public static Float add(Float v1, Float v2) {
		// Float.toString feeds BigDecimal the short decimal form rather than the float's binary
		// expansion, so 0.1f plus 0.2f becomes 0.3 before floatValue. A null argument throws when
		// it is unboxed.
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.add(b2).floatValue();
	}
}
