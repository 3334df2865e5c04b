/*
 * Drives the arrears, payment-record and prepaid-recharge screens under Robolectric, with the
 * inherited PaySteps setup logging in before each test. A test opens a screen with open, waits for
 * server replies with waitFor or waitText, clicks views, then follows each launched activity with
 * next. Payment tests choose an item in the payment popup or dialog, and read what the server
 * received through lastOrder. Some tests compare unpaid bill counts from before and after a failed
 * payment. Tests that rely on the saved house list call saveHouses before opening any screen.
 */
package com.renvelor.brc.ui.management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.HouseArrearageInfo;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;
import com.threelib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** 欠费与缴费记录: 房屋欠费列表、按账目付欠费、缴费记录、预存款充值、按日期查缴费 */
@RunWith(RobolectricTestRunner.class)
public class ArrearsTest extends PaySteps {

	/** 余额和各房屋欠费; 一套房屋的欠费, 去掉滞纳金和一个月后付勾选的, 支付宝答取消 */
	@Test
	public void paysTheCheckedArrearsOfAHouse() throws Exception {
		// Counted before any screen opens, so the last assertion can show that the failed payment
		// left the server's unpaid line count unchanged.
		int before = unpaid("30101");
		ManagementActivity houses = open(ManagementActivity.class, null);
		// The balance arrives asynchronously, so waiting for it also means the screen's first
		// replies have been applied.
		waitText(houses, R.id.total, "￥200.00");
		ListView rows = ((PullToRefreshListView) houses.findViewById(R.id.list)).getRefreshableView();
		// The pull-to-refresh list wraps its rows with header and footer views, so two house rows
		// means the count is two plus both offsets.
		waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + 2 + rows.getFooterViewsCount());
		// The first data row sits right after the headers, so the header count is its position;
		// the same position is clicked below.
		HouseArrearageInfo first = (HouseArrearageInfo) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals("276.70", first.gettotalFee());
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);

		ArrearageRecordActivity arrears = next(houses, ArrearageRecordActivity.class);
		assertEquals("翠湖花园1栋1单元101", text(arrears, R.id.project_name));
		waitText(arrears, R.id.total_money, "合计：276.7元");
		((CheckBox) arrears.findViewById(R.id.pay_penalty_checkbox)).setChecked(false);
		// With the penalty box just unticked, the total falls from 276.7 to 275.5, so the penalty
		// is 1.2. The caption and the fee field both update at once, without waiting.
		assertEquals("合计：275.5元", text(arrears, R.id.total_money));
		assertEquals("275.50", text(arrears, R.id.debts_total_fee));
		ExpandableListView list = arrears.findViewById(R.id.debts_list);
		ExpandableListAdapter months = list.getExpandableListAdapter();
		// The group view is taken straight from the adapter, and its checkbox click unticks month
		// 1: 275.5 minus 120 gives 155.5.
		months.getGroupView(1, false, null, list).findViewById(R.id.parent_cb).performClick();
		assertEquals("合计：155.5元", text(arrears, R.id.total_money));

		click(arrears, R.id.submit);
		// Choosing zhifubao_pay ends in the failure toast, but the order the server received still
		// records the request.
		popup(R.id.zhifubao_pay);
		toastSays("支付失败");
		JSONObject order = lastOrder();
		// Only the ids of bills still ticked are sent, joined by commas. The amount is the caption
		// total written with two decimals.
		assertEquals("9102,9103", order.getJSONObject("request").getString("aid"));
		assertEquals("155.50", order.getString("amount"));
		// A failed payment must leave every bill unpaid on the server.
		assertEquals(before, unpaid("30101"));
	}

	/** 没有欠费的房屋, 点全选不出错 */
	@Test
	public void selectAllOnAHouseWithoutArrears() {
		// Extra "0" carries the resource id and extra "1" the display name. The server has no
		// bills for this house.
		ArrearageRecordActivity arrears = open(ArrearageRecordActivity.class,
				new Intent().putExtra("0", "30102").putExtra("1", "翠湖花园1栋1单元102"));
		toastSays("没有欠费账单");
		// Select-all on an empty bill list must not fail, and the total caption stays empty.
		click(arrears, R.id.check_all_checkbox);
		assertEquals("", text(arrears, R.id.total_money));
	}

	/** 带着另一套房屋打开欠费页, 页头是那套房屋 */
	@Test
	public void debtsOfAPassedHouseShowThatHouse() {
		// The house shown in the header is one of those written by saveHouses, so the list is
		// saved before the screen opens.
		saveHouses();
		DebtsActivity debts = open(DebtsActivity.class, new Intent().putExtra("0", "30201"));
		assertEquals("锦绣家园A座801", text(debts, R.id.current_resource));
	}

	/** 欠费页的缴费记录, 点一笔展开它的明细 */
	@Test
	public void showsThePaymentsAndTheirLines() {
		ArrearageRecordActivity arrears = open(ArrearageRecordActivity.class,
				new Intent().putExtra("0", "30101").putExtra("1", "翠湖花园1栋1单元101"));
		click(arrears, R.id.pay_record);
		PaiedRecordActivity record = next(arrears, PaiedRecordActivity.class);
		ExpandableListView payments = record.findViewById(R.id.paied_list);
		waitFor(() -> payments.getExpandableListAdapter() != null);
		// The assertions target the last group. Its money field and the first line under it both
		// read 120.00.
		int last = payments.getExpandableListAdapter().getGroupCount() - 1;
		TextView money = payments.getExpandableListAdapter().getGroupView(last, false, null, payments).findViewById(R.id.paied_money);
		assertEquals("￥120.00", money.getText().toString());
		// performItemClick takes a flat position, so the group index is packed and then converted.
		// The conversion counts any expanded children that come before it.
		payments.performItemClick(null, payments.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(last)), 0);
		// Expansion is awaited before the child view is built, because the lines may arrive after
		// the click.
		waitFor(() -> payments.isGroupExpanded(last));
		TextView paid = payments.getExpandableListAdapter().getChildView(last, 0, true, null, payments).findViewById(R.id.tv_paidupFee);
		assertEquals("￥120.00", paid.getText().toString());
	}

	/** 预存款余额和充值记录; 充值金额为空时不付, 银联下单的是输入的金额 */
	@Test
	public void rechargesThePrepaidAccount() throws Exception {
		ManagementActivity houses = open(ManagementActivity.class, null);
		waitText(houses, R.id.total, "￥200.00");
		click(houses, R.id.recharge_layout);
		PrestoreActivity prestore = next(houses, PrestoreActivity.class);
		ListView lines = prestore.findViewById(R.id.list);
		// Exactly one recharge record exists before any new payment is made.
		waitFor(() -> lines.getAdapter().getCount() == 1);
		assertEquals("200.00", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.prestore_paymoney)).getText());

		click(prestore, R.id.recharge);
		InputPrestoreActivity input = next(prestore, InputPrestoreActivity.class);
		// An empty amount only produces a toast; no popup or order follows.
		click(input, R.id.prestore_btn);
		toastSays("充值为空");
		((EditText) input.findViewById(R.id.prestore_edt)).setText("300");
		// With 300 typed into the field above, the button now opens the payment popup.
		click(input, R.id.prestore_btn);
		popup(R.id.yinlian_pay);
		// answer runs the activity started for a result and returns its result to the input
		// screen, so that screen handles the outcome before the order is read.
		answer(input);
		JSONObject order = lastOrder();
		assertEquals("bank", order.getString("kind"));
		// The typed 300 is sent with two decimals as 300.00, together with the logged-in account's
		// balance id.
		assertEquals("300.00", order.getString("amount"));
		assertEquals("401", order.getJSONObject("request").getString("balanceId"));
	}

	/** 锦绣家园(我的房屋里切换过去的当前房屋)充值 300, 记入后再进预存款, 余额和充值记录里都有这一笔 */
	@Test
	public void aRecordedRechargeShowsInTheBalanceAndTheRecords() throws Exception {
		// These stored values switch the current project, house and balance before any screen
		// opens, so the management screen shows that house's balance of 50.00.
		SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
		sp.setValue("projectId", "202");
		sp.setValue("resourceId", "30201");
		sp.setValue("balanceId", "403");
		ManagementActivity houses = open(ManagementActivity.class, null);
		waitText(houses, R.id.total, "￥50.00");
		click(houses, R.id.recharge_layout);
		PrestoreActivity prestore = next(houses, PrestoreActivity.class);
		click(prestore, R.id.recharge);
		InputPrestoreActivity input = next(prestore, InputPrestoreActivity.class);
		((EditText) input.findViewById(R.id.prestore_edt)).setText("300");
		// The 300 typed above is paid through yinlian_pay, giving an order that can then be
		// recorded.
		click(input, R.id.prestore_btn);
		popup(R.id.yinlian_pay);
		answer(input);
		// Recording the order as paid on the server credits it, so the balance later reads 50 plus
		// 300, which is 350.
		Backend.recordPayment("银联支付", lastOrder().getString("orderNo"));

		// Reopening from the same management screen builds a new PrestoreActivity, which fetches
		// fresh data.
		click(houses, R.id.recharge_layout);
		PrestoreActivity after = next(houses, PrestoreActivity.class);
		waitText(after, R.id.total, "￥350.00");
		ListView lines = after.findViewById(R.id.list);
		// The only record listed for this balance is the new 300.00.
		waitFor(() -> lines.getAdapter().getCount() == 1);
		assertEquals("300.00", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.prestore_paymoney)).getText());
	}

	/** 在线缴费的入口, 欠费(财付通答取消)和按房屋、日期查缴费记录 */
	@Test
	public void oldPayEntriesReachTheDebtsAndTheRecords() throws Exception {
		saveHouses();
		ArrayList<HomeInfo> entries = new ArrayList<>();
		// Each HomeInfo carries only a module code. In the grid, position 0 leads to the debts
		// screen and position 1 leads to the date query screen.
		for (String module : new String[] {"7", "8"}) {
			HomeInfo info = new HomeInfo();
			info.setModule(module);
			entries.add(info);
		}
		OnlinePayActivity online = open(OnlinePayActivity.class, new Intent().putExtra("0", entries));
		android.widget.GridView grid = online.findViewById(R.id.home_gridview);
		grid.performItemClick(null, 0, 0);
		DebtsActivity debts = next(online, DebtsActivity.class);
		// The list is looked up again on every poll and must show two month groups before submit
		// is pressed.
		waitFor(() -> ((ExpandableListView) debts.findViewById(R.id.debts_list)).getExpandableListAdapter() != null
				&& ((ExpandableListView) debts.findViewById(R.id.debts_list)).getExpandableListAdapter().getGroupCount() == 2);
		click(debts, R.id.submit);
		// Here the payment choice is an AlertDialog list, not a popup; item 2 starts the activity
		// that answer then runs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent cfpay = answer(debts);
		assertEquals(CfpayActivity.class.getName(), cfpay.getComponent().getClassName());
		// The launched activity receives the order number with a TK prefix in its xml extra.
		assertEquals("TK" + lastOrder().getString("orderNo"), cfpay.getStringExtra("xml"));
		// Nothing was unticked, so all three bill ids are sent.
		assertEquals("9102,9103,9104", lastOrder().getJSONObject("request").getString("aid"));

		// The same grid is reused for the second entry after the debts flow.
		grid.performItemClick(null, 1, 1);
		DebtsParamActivity param = next(online, DebtsParamActivity.class);
		assertEquals("翠湖花园1栋1单元101", text(param, R.id.sp));
		// The house selector is a popup window; list item 1 is the second saved house, and picking
		// it changes the shown name.
		click(param, R.id.sp);
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) list.findViewById(R.id.fragment_arount_popup)).performItemClick(null, 1, 1);
		assertEquals("锦绣家园A座801", text(param, R.id.sp));
		click(param, R.id.submit);
		PaiedActivity paied = next(param, PaiedActivity.class);
		assertEquals("锦绣家园A座801", text(paied, R.id.detail_title));
		// The chosen house id travels as extra "0" and the shown start date as extra "2".
		assertEquals("30201", paied.getIntent().getSerializableExtra("0"));
		assertEquals(text(param, R.id.start_time), paied.getIntent().getSerializableExtra("2"));
		ExpandableListView payments = paied.findViewById(R.id.paied_list);
		// An empty result shows up as an empty view with no adapter set, which is what this waits
		// for.
		waitFor(() -> payments.getEmptyView() != null);
		assertEquals(null, payments.getExpandableListAdapter());

		// 翠湖花园 9 月 15 日的那笔: 查到 15 日的有, 从 16 日查的没有
		Intent september = new Intent().putExtra("0", "30101").putExtra("1", "翠湖花园1栋1单元101").putExtra("2", "2026-09-01").putExtra("3", "2026-09-15");
		ExpandableListView first = open(PaiedActivity.class, september).findViewById(R.id.paied_list);
		waitFor(() -> first.getExpandableListAdapter() != null);
		// The payment falls on the last day of the range and is still found, so the end date is
		// inclusive.
		assertEquals(1, first.getExpandableListAdapter().getGroupCount());
		// Copying the intent keeps the house, and overwriting "2" and "3" moves the range past
		// that payment.
		ExpandableListView later = open(PaiedActivity.class, new Intent(september).putExtra("2", "2026-09-16").putExtra("3", "2026-09-30")).findViewById(R.id.paied_list);
		waitFor(() -> later.getEmptyView() != null);
		assertEquals(null, later.getExpandableListAdapter());
	}

	/** 缴费记录翻页: 停在底部时接着显示下一页, 前一页的记录还在(替身里 30202 八月有 21 笔) */
	@Test
	public void paidRecordsKeepEarlierPages() {
		Intent august = new Intent().putExtra("0", "30202").putExtra("1", "锦绣家园A座802").putExtra("2", "2026-08-01").putExtra("3", "2026-08-31");
		ExpandableListView list = open(PaiedActivity.class, august).findViewById(R.id.paied_list);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// The first page shows 20 of the 21 payments.
		assertEquals(20, list.getExpandableListAdapter().getGroupCount());
		// Selecting the last row and idling lays the list out at the bottom. Robolectric sends no
		// scroll events, so the list's listener is fetched from the private AbsListView field by
		// reflection and given an idle state.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener")).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The next page adds the remaining payment to the first 20 instead of replacing them.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 21);
	}

	/** 首页存下的房屋列表(值为房屋 id, 内容为房屋名) */
	private static void saveHouses() {
		ArrayList<Resource> houses = new ArrayList<>();
		// Each Resource holds the house id as its value and the display name as its content.
		for (String[] h : new String[][] {{"30101", "翠湖花园1栋1单元101"}, {"30201", "锦绣家园A座801"}}) {
			Resource house = new Resource();
			house.setValue(h[0]);
			house.setContent(h[1]);
			houses.add(house);
		}
		// The list order sets positions in house selectors: index 1 is the second house.
		AppContext.getInstance().saveObject(houses, "resource_file");
	}
}
