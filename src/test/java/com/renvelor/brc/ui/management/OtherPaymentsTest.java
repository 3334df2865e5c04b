/*
 * Covers payments outside the monthly property bills: the handbag fee and its records, a goods
 * order, merchant fees paid on a web page, and a property fee paid on a bank web page. Each test
 * uses the PaySteps helpers to open screens, fill or untick inputs, choose a payment item and
 * inspect the order the server last received. The web-page tests build the page activity from the
 * captured start intent, check the URL loaded into its WebView, then hand a callback URL to the
 * WebViewClient to see the screen finish.
 */
package com.renvelor.brc.ui.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** 装修包费及其记录、商品下单、商家缴费(财付通网页)、招商银行网页支付 */
@RunWith(RobolectricTestRunner.class)
public class OtherPaymentsTest extends PaySteps {

	/** 选房屋和费用类型, 银联下单为输入的金额并答取消; 这笔记入后, 记录里最新的就是它 */
	@Test
	public void paysTheHandbagFeeAndListsTheRecords() throws Exception {
		InputHandbagActivity bag = open(InputHandbagActivity.class, null);
		waitText(bag, R.id.house_address, "翠湖花园1栋1单元101");
		// The amount is checked before the fee type, so the first press reports the empty amount.
		click(bag, R.id.prestore_btn);
		toastSays("充值金额为空");
		((EditText) bag.findViewById(R.id.prestore_edt)).setText("88");
		// Once the amount is filled in above, the missing fee type becomes the reason the payment
		// is stopped.
		click(bag, R.id.prestore_btn);
		toastSays("充值类型为空");

		// The house chooser is a dialog; picking its item 1 selects the second house.
		click(bag, R.id.house_change);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_house_lv)).performItemClick(null, 1, 1);
		assertEquals("锦绣家园A座801", text(bag, R.id.house_address));
		click(bag, R.id.btn_dg);
		// The fee type is the btn_dg radio button, which must stay checked after the click.
		assertTrue(((RadioButton) bag.findViewById(R.id.btn_dg)).isChecked());
		click(bag, R.id.prestore_btn);
		popup(R.id.yinlian_pay);
		answer(bag);
		toastSays("用户取消了支付");
		JSONObject order = lastOrder();
		assertEquals("88.00", order.getString("amount"));
		// The chosen type reaches the request as payComment 2, and the chosen house as resourceId.
		assertEquals("2", order.getJSONObject("request").getString("payComment"));
		assertEquals("30201", order.getJSONObject("request").getString("resourceId"));
		// Once recorded on the server, this payment is the first row of the record list.
		Backend.recordPayment("银联支付", order.getString("orderNo"));

		click(bag, R.id.record);
		HandbagRecordActivity record = next(bag, HandbagRecordActivity.class);
		ListView rows = ((PullToRefreshListView) record.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Waits until at least one data row appears beyond the headers and footers.
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		TextView money = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.handbag_paymoney);
		assertEquals("88.00", money.getText().toString());
	}

	/** 数量加到 2, 选银联, 下单后银联商务插件拿到的是两件的金额 */
	@Test
	public void ordersGoodsAndPaysTheTotal() throws Exception {
		Intent goods = new Intent().putExtra("title", "净水器滤芯").putExtra("id", "g1").putExtra("bizCode", "goods")
				.putExtra("price_one", "12.5").putExtra("mobile", "13800138000");
		ShopDealResultActivity deal = open(ShopDealResultActivity.class, goods);
		click(deal, R.id.add);
		// One click on add raises the quantity to 2, so at 12.5 each the sum is 25.00.
		assertEquals("25.00元", text(deal, R.id.pricesum));
		((RadioButton) deal.findViewById(R.id.pay_yl_checkbox)).setChecked(true);
		// With pay_yl_checkbox ticked above, sure starts a payment activity for a result, and
		// answer then runs it.
		click(deal, R.id.sure);
		Intent ums = answer(deal);
		assertEquals(UmpayActivity.class.getName(), ums.getComponent().getClassName());
		JSONObject order = lastOrder();
		assertEquals("25.00", order.getString("amount"));
		// The xml extra begins with the order number followed by a bar.
		assertTrue(ums.getStringExtra("xml").startsWith(order.getString("orderNo") + "|"));
	}

	/** 按登录手机查到的项目, 取消一项费用, 财付通网页付其余的; 回调地址关闭网页 */
	@Test
	public void paysMerchantFeesOnTheTenpayPage() throws Exception {
		merchantFeeDetailActivity fees = open(merchantFeeDetailActivity.class, null);
		// The fees load from the server for the logged-in user, and the submit caption carries
		// their total.
		waitText(fees, R.id.submit, "去缴费（275.5元）");
		ExpandableListView list = fees.findViewById(R.id.debts_list);
		// Unticking group 0 removes 120: 275.5 minus 120 gives 155.5.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.parent_cb).performClick();
		assertEquals("去缴费（155.5元）", text(fees, R.id.submit));
		click(fees, R.id.submit);
		// Item 2 of the payment dialog starts the web payment page for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent start = started(fees).intent;
		JSONObject order = lastOrder();
		assertEquals("155.50", order.getString("amount"));
		assertEquals("30101", order.getJSONObject("request").getString("objectId"));
		// The page activity is built from the captured intent, because Robolectric only records
		// the start.
		CftWebpayActivity tenpay = open(CftWebpayActivity.class, start);
		WebView page = tenpay.findViewById(R.id.webView);
		assertEquals("https://wap.tenpay.com/cgi-bin/wappayv2.0/wappay_gate.cgi?&token_id=TK" + order.getString("orderNo"),
				shadowOf(page).getLastLoadedUrl());
		// Passing the callback URL to the page's WebViewClient makes the screen finish.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://jiaobaoapp.callback/?ok");
		assertTrue(tenpay.isFinishing());
	}

	/** 商家缴费: 取消所有费用后去缴费, 提示没有欠费账单, 不弹支付方式 */
	@Test
	public void refusesToPayMerchantFeesWithNoneTicked() {
		merchantFeeDetailActivity fees = open(merchantFeeDetailActivity.class, null);
		waitText(fees, R.id.submit, "去缴费（275.5元）");
		ExpandableListView list = fees.findViewById(R.id.debts_list);
		// Every group is unticked in turn, which brings the caption down to 0.0.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
			list.getExpandableListAdapter().getGroupView(i, false, null, list).findViewById(R.id.parent_cb).performClick();
		assertEquals("去缴费（0.0元）", text(fees, R.id.submit));
		// The latest dialog is kept before submit. If submit showed a payment dialog the reference
		// would change, so assertSame shows that none appeared.
		Object shown = ShadowAlertDialog.getLatestAlertDialog();
		click(fees, R.id.submit);
		toastSays("没有欠费账单");
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 招商银行付物业费, 网页是该笔订单的; 页面要求回首页时关闭, 没有付款成功就不回 RESULT_OK */
	@Test
	public void paysPropertyFeeOnTheCmbPage() throws Exception {
		PropertyPaymentActivity pay = open(PropertyPaymentActivity.class, null);
		waitText(pay, R.id.wuye_payment_received, "276.7");
		click(pay, R.id.wuye_pay);
		popup(R.id.zhaoshang_pay);
		// After zhaoshang_pay is chosen, the intent started for a result is captured and used to
		// build the page directly.
		Intent start = started(pay).intent;
		ZhaoHangPayActivity cmb = open(ZhaoHangPayActivity.class, start);
		WebView page = cmb.findViewById(R.id.zhaohang_webview);
		// The loaded URL ends with the number of this order.
		assertEquals("http://pay.example/wap/orders?orderNo=" + lastOrder().getString("orderNo"), shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://backtohome");
		assertTrue(cmb.isFinishing());
		// Leaving through the home URL without a successful payment sets RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cmb).getResultCode());
	}
}
