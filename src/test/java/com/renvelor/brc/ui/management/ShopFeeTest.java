/*
 * Drives the shop fee screen through Robolectric: it records the unpaid count for one house, pays
 * the whole selection, then opens a single month, deselects one line and pays again. Both payment
 * attempts end with a failure toast, so the assertions read the last order that was sent rather
 * than a paid state. The unpaid count is compared before and after. The helpers open, click,
 * popup, toastSays, lastOrder and unpaid come from PaySteps.
 */
package com.renvelor.brc.ui.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.renvelor.brc.AppConfig;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 商铺缴费: 缴费网关上绑定的房屋(YR), 未缴月份, 一个月的明细, 支付宝答取消 */
@RunWith(RobolectricTestRunner.class)
public class ShopFeeTest extends PaySteps {

	/** 勾选的月份合计并下单; 点一个月看明细(YR 房屋), 取消一项后只付勾选的 */
	@Test
	public void paysTheShopMonthsAndTheLinesOfAMonth() throws Exception {
		// Set before the shop screen is opened, so the screen is created with this value.
		AppConfig.APP_TYPE = "1";
		// Taken before any payment so the last assertion can show that the failed attempts left
		// this house as unpaid as before.
		int before = unpaid("30101");
		ShopPaymentActivity shop = open(ShopPaymentActivity.class, null);
		// The total loads asynchronously, so the test waits for it rather than reading the view
		// straight away.
		waitText(shop, R.id.payment_received, "275.5");
		assertEquals("1栋 1 1栋1单元101", text(shop, R.id.room_no_tv));

		click(shop, R.id.pay);
		popup(R.id.zhifubao_pay);
		toastSays("支付失败");
		JSONObject order = lastOrder();
		// The order carries the amount with two decimals, while the screen shows the same sum as
		// 275.5.
		assertEquals("275.50", order.getString("amount"));
		assertEquals("cn.vallevel.payservice-x~api~P_Pay_Ali", order.getJSONObject("request").getString("service"));

		// The month list sits on the first page of the ViewPager, wrapped in a pull-to-refresh
		// view whose inner ListView receives the clicks.
		ListView months = ((PullToRefreshListView) ((ViewPager) shop.findViewById(R.id.content)).getChildAt(0)
				.findViewById(R.id.bill_list)).getRefreshableView();
		// Position 1 is the month whose title is checked on the next screen.
		months.performItemClick(null, 1, 0);
		ShopPaymentDetailsActivity month = next(shop, ShopPaymentDetailsActivity.class);
		assertEquals("2026年10月账单详情", text(month, R.id.bill_title));
		((ListView) month.findViewById(R.id.bill_details)).performItemClick(null, 0, 0);
		// Clicking the first line toggles it off, and the received amount drops to the sum of the
		// lines still checked.
		assertEquals("35.5", text(month, R.id.payment_received));
		click(month, R.id.pay);
		popup(R.id.zhifubao_pay);
		toastSays("支付失败");
		JSONArray bills = lastOrder().getJSONObject("request").getJSONArray("bills");
		// Only the lines still checked go into the order, so exactly one bill is sent.
		assertEquals(1, bills.length());
		assertEquals("9103", bills.getJSONObject(0).getString("arrearId"));
		assertEquals(before, unpaid("30101"));

		// 没有网络时下拉刷新随即结束
		PullToRefreshListView pull = ((ViewPager) shop.findViewById(R.id.content)).getChildAt(0).findViewById(R.id.bill_list);
		// Removing the active network before the refresh starts makes the list end its refresh
		// immediately instead of waiting for a reply.
		shadowOf(shop.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		pull.setRefreshing(false);
		assertFalse(pull.isRefreshing());
	}
}
