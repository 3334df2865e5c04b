/*
 * Drives the rent-and-sale screens against the local backend. The list first loads sale listings,
 * and the rent tab replaces them with rentals. The filter popup's district list narrows the query,
 * and tapping a row starts HouseTradeRecordDetailActivity with the RentAndSale under extra "0".
 * Further tests check the detail screen, the entrust form and the trade entry page.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import com.renvelor.brc.bean.RentAndSale;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

public class RentAndSaleActivityTest extends RealtyTestBase {

	static ListView list(RentAndSaleActivity a) {
		// The inner ListView holds the adapter and header; the tests fetch it again after each
		// switch instead of reusing an earlier reference.
		return ((PullToRefreshListView) a.findViewById(R.id.realty_list)).getRefreshableView();
	}

	/** 租售列表: 先列出售的二手房, 切到出租列出租的; 筛选选区后重新查; 点一行看交易详情 */
	@Test
	public void listsSalesThenRentsAndFilters() {
		RentAndSaleActivity a = open(RentAndSaleActivity.class, null);
		ListView list = list(a);
		// More than one data row means the backend reply has been loaded into the list.
		waitFor(() -> count(list) > 1);
		// The price is the amount followed by 万 for a sale, e.g. 320.0万; rentals show 元/月.
		assertEquals("320.0万", text(row(list, rowWith(list, "翠湖花园三房出售")), R.id.tv_entrust_price));

		a.findViewById(R.id.tv_house_rent).performClick();
		ListView rents = list(a);
		waitFor(() -> count(rents) > 1);
		assertEquals("2800.0元/月", text(row(rents, rowWith(rents, "锦绣家园一房出租")), R.id.tv_entrust_price));

		// The filter click is repeated on every poll until a popup exists, instead of being
		// clicked once.
		waitFor(() -> {
			a.findViewById(R.id.filter).performClick();
			return popup() != null;
		});
		PopupWindow p = popup();
		// 第 0 行是"不限", 之后是替身的区: 天河区、越秀区
		shadowOf((ListView) p.getContentView().findViewById(R.id.subListView)).performItemClick(2);
		ListView filtered = list(a);
		waitFor(() -> count(filtered) > 1);
		// After the district filter, exactly two listings remain.
		assertEquals(2, count(filtered));
		int at = rowWith(filtered, "锦绣家园一房出租");

		// at is an adapter position that includes the header, which is what performItemClick
		// expects.
		shadowOf(filtered).performItemClick(at);
		Intent detail = next(a);
		assertEquals(HouseTradeRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("锦绣家园一房出租", ((RentAndSale) detail.getSerializableExtra("0")).getHouseTitle());
	}

	/** 交易详情: 出售显示房价和单价, 没有收藏按钮, 可拨打经纪人 */
	@Test
	public void tradeRecordDetailShowsSaleAndDials() {
		RentAndSaleActivity a = open(RentAndSaleActivity.class, null);
		ListView list = list(a);
		waitFor(() -> count(list) > 1);
		shadowOf(list).performItemClick(rowWith(list, "翠湖花园三房出售"));
		// The captured intent opens the detail screen with the tapped sale as its extra.
		HouseTradeRecordDetailActivity d = open(HouseTradeRecordDetailActivity.class, next(a));
		assertEquals("房价：", text(d, R.id.tv_price_txt));
		// The sale price is prefixed with the yen string resource.
		assertEquals(d.getString(R.string.yen) + "320.0万", text(d, R.id.tv_price));
		assertEquals(View.GONE, d.findViewById(R.id.btn_favorite).getVisibility());
		// The call handler starts an intent whose data is a tel: URI for the agent's number.
		d.onCallClick(null);
		assertEquals("tel:13600136000", next(d).getDataString());
	}

	/** 委托求租: 租售页的标签打开表单(source 3), 替身收下; 不填手机只提示 */
	@Test
	public void entrustFormSubmits() {
		RentAndSaleActivity a = open(RentAndSaleActivity.class, null);
		// The rent handler runs before the second tab is clicked; the form intent must carry
		// source 3.
		a.onRentClick(null);
		a.findViewById(R.id.home_tab2).performClick();
		Intent form = next(a);
		// The default of 0 makes a missing source extra fail.
		assertEquals(3, form.getIntExtra("source", 0));
		HouseTradeOrderActivity o = open(HouseTradeOrderActivity.class, form);
		assertEquals(o.getString(R.string.house_agent_wanted), text(o, R.id.tv_title));
		((EditText) o.findViewById(R.id.et_name)).setText("王小明");
		o.onClickSubmit(null);
		// With no phone entered, submit only shows this toast and sends nothing.
		assertEquals(o.getString(R.string.please_edit_phone), toast());
		((EditText) o.findViewById(R.id.et_mobile)).setText("13800138000");
		((EditText) o.findViewById(R.id.leave_message)).setText("天河区两房");
		o.onClickSubmit(null);
		// The second submit waits for the backend reply before the success toast appears.
		waitFor(() -> o.getString(R.string.commit_sucess).equals(toast()));
	}

	/** 交易入口页: 四个按钮都只是关掉本页 */
	@Test
	public void tradeButtonsClose() {
		HouseTradeActivity t = open(HouseTradeActivity.class, null);
		// Only btn_buy is exercised here.
		t.findViewById(R.id.btn_buy).performClick();
		assertTrue(t.isFinishing());
	}
}
