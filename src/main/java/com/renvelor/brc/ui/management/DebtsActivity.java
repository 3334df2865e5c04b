/*
 * Shows the unpaid bills for one resource in a two-level list, lets the user tick groups or single
 * bills, and starts a payment for the ticked ones. onCreate picks the resource id, queryDeats
 * loads the bills into accounts and builds mapSelectedList, and the adapter's checkbox listeners
 * change both structures and then call calculateFee. The penalty checkbox rewrites each bill's
 * total through updateItem. The submit button joins the ids that are still set in mapSelectedList
 * into arreaIds, then PopAlert and processPaymentMethod send them to the server and pass the reply
 * to a payment screen or to PayFeature.
 */
package com.renvelor.brc.ui.management;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.Account;
import com.renvelor.brc.bean.ArrearId;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.pay.PayFeature;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.PayResult;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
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

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebtsActivity extends BaseActivity {

	@ViewInject(R.id.current_resource)
	private TextView resource;

	@ViewInject(R.id.pay_penalty_checkbox)
	private CheckBox payPenaltyCheckbox;

	@ViewInject(R.id.debts_list)
	ExpandableListView listView;

	@ViewInject(R.id.debts_total_fee)
	private TextView total_fee;

	@ViewInject(R.id.submit)
	private Button submit;
	
	@ViewInject(R.id.return_btn)
	private View back;

	@ViewInject(R.id.container)
	private LinearLayout container;

	// 未缴费用总额
	private String totalFee = "0.00";

	// 配合加法运算，否则导致精确度丢失，出现0.010000000001这种错误。
	public static String add(String v1, String v2) {

		// Each string is parsed as an exact decimal, so "0.1" plus "0.2" gives "0.3", and the
		// result's scale is the larger of the two: "0.00" plus "1.5" gives "1.50". A null argument
		// throws NullPointerException, and an empty or non-numeric one throws
		// NumberFormatException.
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.add(b2).toString();
	}

	private ArrayList<Account> accounts;

	/**
	 * Set by the dialog in PopAlert before each request. processPaymentMethod opens CfpayActivity
	 * only when this is 2 and hands every other value to PayFeature.
	 */
	private int paymentMethod = 3;

	private DebtesExpandableAdapter adapter;

	/**
	 * Set on submit to 4 when the penalty box is ticked and to 3 otherwise, then sent unchanged
	 * with the payment request.
	 */
	private int payType;

	private String resourceId;

	private String arreaIds = "";// 选中未欠费用增票标识，格式：",arreaId1,arreaId2,..."

	/**
	 * Receives the result that PayFeature posts with what == 1. Status "9000" is shown as success,
	 * "8000" as awaiting confirmation, and anything else as failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 支付宝支付结果
			if (msg.what == 1) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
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
		setContentView(R.layout.management_debts_activity);
		ViewUtils.inject(this);
		
		// A non-empty value in slot "0" means the screen was opened for a specific resource. In
		// that case the back button returns to MainTabActivity instead of just closing.
		String selectedNotify = (String) getVo("0");
		
		resourceId = "";
		if (StringUtils.isEmpty(selectedNotify)) {
			resourceId = getResourceId();
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			resourceId = selectedNotify;
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					skip(MainTabActivity.class);
					finish();
				}
			});
		}

		// The request is asynchronous, so accounts and adapter remain null until its callback
		// runs, and the listeners below must allow for that.
		queryDeats(resourceId);

		// The header label is matched against the same id that was used for the query.
		List<Resource> resdata = Utils.getData();
		// The label stays empty when the cached resource list is null or holds no matching value.
		// If several entries match, the last one wins.
		if (resdata != null) {
			for (int i = 0; i < resdata.size(); i++) {
				if (resourceId.equals(resdata.get(i).getValue())) {
					resource.setText(resdata.get(i).getContent());
				}
			}
		}

		payPenaltyCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 账单尚未加载
						if (accounts == null) {
							return;
						}
						// updateItem rewrites every total, so both sums are recomputed afterwards:
						// the header total from all groups and the button amount from the ticked
						// ones.
						if (isChecked) {
							updateItem(true);
						} else {
							updateItem(false);
						}

						calculateTotalFee();
						calculateFee();

					}
				});
		// 下一步
		submit.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				try {
					// Rebuilt from scratch on each press. Ids are gathered in group order and then
					// bill order, each with a leading comma, so "a" and "b" give ",a,b".
					arreaIds = "";
					if (mapSelectedList == null || mapSelectedList.size() == 0) {
						toast(getString(R.string.str_qingxianxuanze));
					}else{
						for (int i = 0; i < mapSelectedList.size(); i++) {
							Map<Integer, List<ArrearId>> maps = mapSelectedList
									.get(i);
							// Each map in mapSelectedList is keyed by its own group index, so the
							// list index is used again as the key. A group with no bills has no
							// entry here and gets null.
							List<ArrearId> list = (List<ArrearId>) maps.get(i);
							if (list != null && list.size() != 0) {
								for (int j = 0; j < list.size(); j++) {
									if (!StringUtils
											.isEmpty(list.get(j).getArrearId())) {
										arreaIds += "," + list.get(j).getArrearId();
									}
								}
							} 
						}
					}
					// Empty when nothing was loaded or every id was cleared by unticking. This
					// check guarantees that processPaymentMethod sees at least one leading comma
					// to strip.
					if (StringUtils.isEmpty(arreaIds)) {
						toast(getString(R.string.str_wuqianfeizhangdan));
					} else {
						payType = payPenaltyCheckbox.isChecked() ? 4 : 3;
						PopAlert();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		MobclickAgent.onEvent(DebtsActivity.this, "debts");
	}

	// 处理支付方式
	public void processPaymentMethod() {
		showLoading();
		// substring(1) removes the leading comma, turning ",a,b" into "a,b".
		ApiClient.getInstance().managementPaied(activity, paymentMethod, payType, resourceId, arreaIds.substring(1),
				new OkHttpJsonCallback() {
					@Override
					public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
						hideLoading();
						toast("加载失败！请检查网络后重新再试！");
					}

					@Override
					public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
						hideLoading();
						// Any reply where "r" is missing or non-zero, or where "p" is absent, is
						// treated as a failure, and the server's "m" text is shown.
						if (object.optInt("r", 1) != 0 || object.opt("p") == null) {
							toast(object.opt("m"));
						} else if (paymentMethod == 2) {
							Intent intent = new Intent(activity, CfpayActivity.class);
							intent.putExtra("xml", object.optString("p"));
							intent.putExtra("istest", "0");
							startActivityForResult(intent, 0);
						} else {
							JSONObject data = object.optJSONObject("p");
							new PayFeature(activity).payFroResult(data.optString("partner"), data.optString("seller_id"),
									data.optString("out_trade_no"), data.optString("subject"), data.optString("body"),
									data.optString("total_fee"), data.optString("notify_url"), data.optString("sign"),
									data.optString("sign_type"), data.optString("service"), data.optString("it_b_pay"),
									data.optString("_input_charset"), data.optString("payment_type"),
									data.optString("show_url"), handler);
						}
					}
				});
	}

	public void PopAlert() {
		AlertDialog.Builder builderAlert = new AlertDialog.Builder(DebtsActivity.this);
		builderAlert
				.setTitle("选择支付方式")
				.setItems(
						new String[] {
								getString(R.string.text_yl_paymethod),
								getString(R.string.text_zfb_paymethod),
								getString(R.string.text_cft_paymethod) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Item 0 only shows a toast and sends nothing. Items 1 and 2
								// choose method 3 and 2, and any other index falls back to 3.
								switch (item) {
								case 0:
									toast("接口后续开放，请等待...");
									break;
								case 1:
									paymentMethod = 3;
									processPaymentMethod();
									break;
								case 2:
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
	 * Sets each item total to receivable plus penalty, or to receivable alone, and each group
	 * total to the sum of its items. Example: receivable "100.00" with penalty "1.50" gives
	 * "101.50"; that item plus one of "50.00" gives a group total of "151.50".
	 */
	private void updateItem(boolean isPayPenalty) {
		if (accounts.size() > 0) {
			for (Account groupAccount : accounts) {
				// The group sum restarts for each group and is built only from its own bills. It
				// hides the field of the same name.
				String totalFee = "0.00";
				for (Account account : groupAccount.getArrearList()) {
					if (isPayPenalty) {
						account.setTotalFee(add(account.getReceivable(),
								account.getPenalty()));
					} else {
						account.setTotalFee(account.getReceivable());
					}

					totalFee = add(totalFee, account.getTotalFee());
				}

				groupAccount.setTotalFee(totalFee);
			}

			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * 计算顶部未 缴费用总额
	 */
	private void calculateTotalFee() {
		// Sums the group totals whether they are ticked or not, so this is the full amount owed
		// under the current penalty setting.
		String totalFee = "0.00";
		for (Account groupAccount : accounts) {
			totalFee = add(totalFee, groupAccount.getTotalFee());
		}

		total_fee.setText(totalFee);
	}

	/**
	 * 计算需实缴费用
	 */
	private void calculateFee() {
		String totalFee = "0.00";
		// A ticked group adds its stored total and skips its bills, so they are not counted twice.
		// An unticked group adds only its ticked bills. Example: an unticked group with a ticked
		// 20.00 bill and an unticked 30.00 bill adds 20.00.
		for (Account groupAccount : accounts) {
			if (groupAccount.getChecked()) {
				totalFee = add(totalFee, groupAccount.getTotalFee());
				continue;
			} else {
				for (Account account : groupAccount.getArrearList()) {
					if (account.getChecked()) {
						totalFee = add(totalFee, account.getTotalFee());
					}
				}
			}

		}

		// The exact decimal string is turned into a float only to format the button label.
		submit.setText(getString(R.string.text_goto_debts, Float.parseFloat(totalFee)));
	}

	/**
	 * Holds one map per group, in the same order as accounts, each mapping the group index to that
	 * group's arrear ids. A cleared (null) id means the bill is not selected.
	 */
	private ArrayList<Map<Integer, List<ArrearId>>> mapSelectedList;

	private void queryDeats(String resourceId) {
		ApiClient.getInstance().queryDeats(activity, resourceId, 0,
				new SimpleCallback() {
					@Override
					public void doExtra(JSONObject data) {
						// A missing or empty "data" array leaves accounts and mapSelectedList
						// null. The penalty listener then does nothing, and submit shows the
						// "choose first" message.
						JSONArray array = data.optJSONArray("data");
						if (array != null && array.length() != 0) {
							accounts = new ArrayList<Account>();
							mapSelectedList = new ArrayList<Map<Integer, List<ArrearId>>>();
							for (int i = 0; i < array.length(); i++) {
								accounts.add(Account.parse(array
										.optJSONObject(i)));
								// The header total is summed from each group's "totalFee" field in
								// the response, not from the parsed Account objects.
								totalFee = add(
										totalFee,
										array.optJSONObject(i).optString(
												"totalFee"));
								JSONArray array1 = array.optJSONObject(i)
										.optJSONArray("arrearList");
								// Starts with every arrear id from the response filled in, so
								// until a checkbox clears one, every loaded bill counts as
								// selected on submit.
								Map<Integer, List<ArrearId>> mapParentChild = new HashMap<Integer, List<ArrearId>>();
								if (array1 != null && array1.length() != 0) {
									List<ArrearId> listarreaparent = new ArrayList<ArrearId>();
									for (int j = 0; j < array1.length(); j++) {
										ArrearId arreaId = new ArrearId();
										arreaId.setArrearId(array1
												.optJSONObject(j).optString(
														"arrearId"));
										listarreaparent.add(arreaId);
									}
									mapParentChild.put(i, listarreaparent);
								}

								// The index matches i, so the list stays aligned with accounts,
								// which the checkbox listeners depend on.
								mapSelectedList.add(i, mapParentChild);
							}

							// The adapter is given the same list object as accounts, so its
							// checkbox toggles are visible to calculateFee and updateItem.
							adapter = new DebtesExpandableAdapter(
									DebtsActivity.this, accounts);
							listView.setAdapter(adapter);
							total_fee.setText(totalFee);
							submit.setText(getString(R.string.text_goto_debts,
									Float.parseFloat(totalFee)));

						} else {
							toast(getString(R.string.str_wuqianfeizhangdan));
						}

					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (com.hxcr.umspay.util.Utils.getPayResult() != null) {
		}
		// Clears the umspay utility's stored payment result each time the screen comes back to the
		// foreground.
		com.hxcr.umspay.util.Utils.initPayResult();
	}

	/**
	 * Groups are the Account entries in accounts, and the children are each group's arrear list.
	 * The rows show checkboxes whose listeners keep the checked flags and mapSelectedList in step.
	 */
	class DebtesExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * Captures the positions when the row is bound. A new instance is attached at every bind
		 * because recycled views change position.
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
				// 被点击的child
				DebtesExpandableAdapter.this.accounts.get(groupPosition).getArrearList()
						.get(childPosition).toggle();

				// 改变viewholder中checkbox状态，选中所有child，则group被选中
				int childrenCount = DebtesExpandableAdapter.this.accounts.get(groupPosition)
						.getArrearList().size();
				// Set to false if any bill in the group is unticked, and then used as the group's
				// checked flag.
				boolean childrenAllIsChecked = true;

				// 判断选中所有child
				for (int i = 0; i < childrenCount; i++) {

					if (!DebtesExpandableAdapter.this.accounts.get(groupPosition).getArrearList()
							.get(i).getChecked()) {
						childrenAllIsChecked = false;
					}
				}
				// 点击后存余ID
				if (!DebtesExpandableAdapter.this.accounts.get(groupPosition).getArrearList()
						.get(childPosition).getChecked()) {
					// Clearing the id rather than removing the entry keeps the child positions
					// aligned with the arrear list, since the submit step skips empty ids.
					mapSelectedList.get(groupPosition).get(groupPosition)
							.get(childPosition).setArrearId(null);
				} else {
					String dd = DebtesExpandableAdapter.this.accounts.get(groupPosition)
							.getArrearList().get(childPosition).getArrearId();
					mapSelectedList.get(groupPosition).get(groupPosition)
							.get(childPosition).setArrearId(dd);
				}

				// A group is ticked only when all its bills are ticked. Unticking one bill
				// therefore unticks the group.
				DebtesExpandableAdapter.this.accounts.get(groupPosition).setChecked(
						childrenAllIsChecked);
				notifyDataSetChanged();
				calculateFee();
			}
		}

		/**
		 * Toggles the group and copies the new state to every bill. It then fills or clears all of
		 * the group's ids in mapSelectedList to match.
		 */
		class Group_CheckBox_Click implements View.OnClickListener {

			private int groupPosition;

			Group_CheckBox_Click(int groupPosition) {
				this.groupPosition = groupPosition;
			}

			@Override
			public void onClick(View v) {
				// 反转group中checkbox的值
				DebtesExpandableAdapter.this.accounts.get(groupPosition).toggle();
				// 获取当前group的child的数量
				int childrenCount = DebtesExpandableAdapter.this.accounts.get(groupPosition)
						.getArrearList().size();
				// 获取当前group 中checkbox的值
				boolean groupIsChecked = DebtesExpandableAdapter.this.accounts.get(groupPosition)
						.getChecked();
				// 对当前group下的所有child循环
				for (int i = 0; i < childrenCount; i++) {
					// 设置child中checkbox的值
					DebtesExpandableAdapter.this.accounts.get(groupPosition).getArrearList().get(i)
							.setChecked(groupIsChecked);
				}
				// A group with no bills has no map entry, so this check avoids looking up a null
				// list.
				if (childrenCount != 0) {
					// 点击全选复选按钮修改id的代码
					if (!groupIsChecked) {
						for (int i = 0; i < mapSelectedList.get(groupPosition)
								.get(groupPosition).size(); i++) {
							mapSelectedList.get(groupPosition)
									.get(groupPosition).get(i).setArrearId(null);
						}
					} else {
						// Ids are copied again from the accounts, which restores any that an
						// earlier child click cleared.
						ArrayList<Account> list = DebtesExpandableAdapter.this.accounts.get(
								groupPosition).getArrearList();

						for (int i = 0; i < list.size(); i++) {
							mapSelectedList.get(groupPosition)
									.get(groupPosition).get(i)
									.setArrearId(list.get(i).getArrearId());
						}
					}
				}
				// 通知ListView更新内容
				notifyDataSetChanged();

				// 重新计算需式缴费用
				calculateFee();

			}

		}

		private Context context;
		/**
		 * The same list the activity holds, so no copy is made.
		 */
		private ArrayList<Account> accounts;

		public DebtesExpandableAdapter(Context context,
				ArrayList<Account> accounts) {
			this.context = context;
			this.accounts = accounts;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns null for a group with no bills, and getChildView then leaves the recycled
			// row unchanged.
			return accounts.get(groupPosition).getArrearList().size() == 0 ? null
					: accounts.get(groupPosition).getArrearList()
							.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates a row only when there is none to reuse, then sets every field each time so
			// that no values from an earlier position remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.debts_item_child, null);
			}

			Account child_account = (Account) getChild(groupPosition,
					childPosition);

			if (child_account != null) {

				TextView time = (TextView) convertView
						.findViewById(R.id.debts_child_time);
				TextView shouldpay = (TextView) convertView
						.findViewById(R.id.debts_child_shouldpay);
				TextView total = (TextView) convertView
						.findViewById(R.id.debts_child_total);
				TextView penalty = (TextView) convertView
						.findViewById(R.id.debts_child_penalty);
				CheckBox childCb = (CheckBox) convertView
						.findViewById(R.id.child_cb);

				// Shows only the first seven characters of the accrual date, which must have at
				// least that many.
				time.setText(child_account.getAccrualDate().substring(0, 7));
				shouldpay.setText(child_account.getReceivable());
				total.setText(child_account.getTotalFee());
				penalty.setText(child_account.getPenalty());
				childCb.setChecked(child_account.getChecked());

				// The listener is replaced at each bind so that it refers to this row's current
				// positions.
				childCb.setOnClickListener(new Child_CheckBox_Click(
						groupPosition, childPosition));
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null arrear list counts as zero bills.
			return accounts.get(groupPosition).getArrearList() == null ? 0
					: accounts.get(groupPosition).getArrearList().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.accounts == null ? null : this.accounts
					.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this.accounts == null ? 0 : this.accounts.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are simply positions, and hasStableIds reports them as stable.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.debts_item_parent, null);
			}

			Account account = (Account) getGroup(groupPosition);

			if (account != null) {
				TextView tv_name = (TextView) convertView
						.findViewById(R.id.debts_item_name);
				TextView tv_value = (TextView) convertView
						.findViewById(R.id.debts_item_totalfee);
				CheckBox parent_cb = (CheckBox) convertView
						.findViewById(R.id.parent_cb);

				tv_name.setText(account.getAccountName());
				tv_value.setText(account.getTotalFee());
				parent_cb.setChecked(account.getChecked());
				// Reattached at each bind for the same reason as the child checkbox.
				parent_cb
						.setOnClickListener(new Group_CheckBox_Click(
								groupPosition));

			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			// Child rows cannot be selected, so their checkboxes handle taps on their own.
			return false;
		}

	}
}
