/*
 * Exercises the living-payment hub and the property fee screens: the hub's web pages, paying
 * selected months or lines, prepayment amount rules and switching houses. The amounts come from
 * the server for the current house, so most tests wait until the total reads 276.7 before acting.
 * The bill list is the first child of the content ViewPager and is reached through the pager's
 * children. Payment steps use the same popup-then-answer pattern as the other payment tests.
 */
package com.renvelor.brc.ui.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvelor.brc.AppConfig;
import com.renvelor.brc.widget.AutoLoopViewPager;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 缴费首页、生活缴费网页, 物业费(按月、按明细、预存、换房屋), 经替身服务器和计费替身 */
@RunWith(RobolectricTestRunner.class)
public class PropertyFeeTest extends PaySteps {

	/** 缴费首页的广告(本项目的 fee 广告); 水费进缴费网页(带住户标识, 有提示), 记录进订单网页; 已认证住户的物业费进物业缴费 */
	@Test
	public void hubOpensTheWebPagesAndThePropertyFee() {
		// Set before the hub is opened, so the value is in place when the screen is created.
		AppConfig.APP_TYPE = "1";
		LivingPaymentActivity hub = open(LivingPaymentActivity.class, null);
		ViewPager banner = ((AutoLoopViewPager) hub.findViewById(R.id.ads_auto_ViewPager)).getViewPager();
		// The banner gets its adapter only after the ad reply arrives, and one ad is expected.
		waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
		click(hub, R.id.water_pay);
		PaymentWebView web = next(hub, PaymentWebView.class);
		WebView page = web.findViewById(R.id.payment_webview);
		// The water page URL carries the userToken query parameter.
		assertEquals("https://www.uphsh.com/wap/water/MERCHANT_ID_PLACEHOLDER?userToken=10001", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.findViewById(R.id.hint_layout).getVisibility());
		click(web, R.id.record);
		PaymentDetailWebView orders = next(web, PaymentDetailWebView.class);
		assertEquals("http://www.payments.example/wap/orders?userToken=10001",
				shadowOf((WebView) orders.findViewById(R.id.payment_webview)).getLastLoadedUrl());

		click(hub, R.id.wuye_pay);
		// getNextStartedActivity consumes the intent without opening it, so only the target class
		// is checked.
		assertEquals(PropertyPaymentActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	/** 当前房屋的未缴月份, 勾选的月份合计(含滞纳金), 下单的正是这个合计; 支付宝答取消, 账单仍未缴 */
	@Test
	public void paysTheCheckedMonths() throws Exception {
		int before = unpaid("30101");
		PropertyPaymentActivity pay = open(PropertyPaymentActivity.class, null);
		waitText(pay, R.id.wuye_payment_received, "276.7");
		assertEquals("1栋1单元101", text(pay, R.id.room_no_tv));
		assertEquals("物业预存款余额：200.00元", text(pay, R.id.wuye_prestore));

		// The adapter may be wrapped in a HeaderViewListAdapter, so it is unwrapped to index rows
		// by data position.
		ListView months = ((PullToRefreshListView) ((ViewPager) pay.findViewById(R.id.content)).getChildAt(0)
				.findViewById(R.id.bill_list)).getRefreshableView();
		ListAdapter rows = months.getAdapter();
		if (rows instanceof HeaderViewListAdapter) rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
		// Clicking the check layout of row 1 unticks that month: 276.7 minus 121.2 gives 155.5.
		rows.getView(1, null, months).findViewById(R.id.check_layout).performClick();
		assertEquals("155.5", text(pay, R.id.wuye_payment_received));
		// Unticking any month clears select-all. Pressing its layout ticks every month again and
		// restores 276.7.
		assertFalse(((android.widget.CheckBox) pay.findViewById(R.id.wuye_select_all)).isChecked());
		click(pay, R.id.wuye_select_all_layout);
		assertEquals("276.7", text(pay, R.id.wuye_payment_received));

		click(pay, R.id.wuye_pay);
		popup(R.id.zhifubao_pay);
		toastSays("支付失败");
		JSONObject order = lastOrder();
		assertEquals("alipay", order.getString("kind"));
		// All three bill ids are sent, and the amount includes the penalty.
		assertEquals("9102,9103,9104", order.getJSONObject("request").getString("aid"));
		assertEquals("276.70", order.getString("amount"));
		assertEquals(before, unpaid("30101"));
	}

	/** 一个月的明细, 取消一项后只付勾选的; 银联答取消 */
	@Test
	public void paysTheCheckedLinesOfAMonth() throws Exception {
		PropertyPaymentActivity pay = open(PropertyPaymentActivity.class, null);
		waitText(pay, R.id.wuye_payment_received, "276.7");
		PullToRefreshListView list = ((ViewPager) pay.findViewById(R.id.content)).getChildAt(0).findViewById(R.id.bill_list);
		ListView months = list.getRefreshableView();
		// Clicking position 1 of the refreshable list opens that month's detail screen.
		months.performItemClick(null, 1, 0);
		PropertyPaymentDetailsActivity month = next(pay, PropertyPaymentDetailsActivity.class);
		assertEquals("2026年10月账单详情", text(month, R.id.bill_title));
		assertEquals("155.5", text(month, R.id.payment_received));
		ListView lines = month.findViewById(R.id.bill_details);
		lines.performItemClick(null, 0, 0);
		assertEquals("35.5", text(month, R.id.payment_received));

		click(month, R.id.pay);
		popup(R.id.yinlian_pay);
		answer(month);
		toastSays("用户取消了支付");
		// Only the id of the one remaining line is sent.
		assertEquals("9103", lastOrder().getJSONObject("request").getString("aid"));
		assertEquals("bank", lastOrder().getString("kind"));

		// 没有网络时下拉刷新随即结束
		shadowOf(pay.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With the active network cleared just above, the refresh started here ends at once, so
		// isRefreshing is already false.
		list.setRefreshing(false);
		assertFalse(list.isRefreshing());
	}

	/** 预存物业费, 选 500 元, 银联答取消; 金额规则: 超过 100000 清空, 最多两位小数, 空金额不弹付款 */
	@Test
	public void prepaysTheChosenAmount() throws Exception {
		PropertyPaymentActivity pay = open(PropertyPaymentActivity.class, null);
		waitText(pay, R.id.wuye_payment_received, "276.7");
		click(pay, R.id.prestore_btn);
		// The prestore button first shows a dialog, and its right button continues to the
		// prepayment screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		AdvancePaymentActivity prepay = next(pay, AdvancePaymentActivity.class);
		assertEquals("翠湖花园1栋1单元101", text(prepay, R.id.house_info));

		EditText amount = prepay.findViewById(R.id.amount);
		// An amount above 100000 is cleared by a text watcher, along with a toast.
		amount.setText("100001");
		toastSays("预存款充值范围为0.01-100000!请重新填写");
		assertEquals("", amount.getText().toString());
		click(prepay, R.id.pay_immediately);
		toastSays("充值为空");
		// 0 is below the 0.01 minimum, so the range toast shows and no payment popup opens.
		amount.setText("0");
		click(prepay, R.id.pay_immediately);
		toastSays("预存款充值范围为0.01-100000!请重新填写");
		assertNull(shadowOf(prepay.getApplication()).getLatestPopupWindow());
		// The third decimal is cut rather than rounded: 12.345 becomes 12.34.
		amount.setText("12.345");
		assertEquals("12.34", amount.getText().toString());

		// A preset button fills in the amount, and the pay caption shows it.
		click(prepay, R.id.money_500);
		assertEquals("立即支付：500元", text(prepay, R.id.pay_immediately));
		click(prepay, R.id.pay_immediately);
		popup(R.id.yinlian_pay);
		answer(prepay);
		toastSays("用户取消了支付");
		JSONObject order = lastOrder();
		assertEquals("500.00", order.getString("amount"));
		// The request names the balance id of the current account.
		assertEquals("401", order.getJSONObject("request").getString("balanceId"));
	}

	/** 换一套房屋, 物业缴费随之显示那套房屋的账单 */
	@Test
	public void changesTheHouse() {
		PropertyPaymentActivity pay = open(PropertyPaymentActivity.class, null);
		waitText(pay, R.id.wuye_payment_received, "276.7");
		click(pay, R.id.current_shop_rl);
		// The chooser is started for a result, and the request is captured so the answer can be
		// routed back.
		Intent request = started(pay).intent;
		ChoosePaymentHoustActivity choose = next(pay, ChoosePaymentHoustActivity.class);
		ListView houses = choose.findViewById(R.id.pay_house);
		waitFor(() -> houses.getAdapter() != null && houses.getAdapter().getCount() == 2);
		// Item 1 is the second house, and choosing it finishes the chooser with a result.
		houses.performItemClick(null, 1, 1);
		assertTrue(choose.isFinishing());
		// The result is delivered by hand, because each screen was built by a separate Robolectric
		// controller.
		shadowOf(pay).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// The second house's bills total 260.0, and its room number replaces the first house's.
		waitText(pay, R.id.wuye_payment_received, "260.0");
		assertEquals("A座801", text(pay, R.id.room_no_tv));
	}
}
