/*
 * Tests the filtered list screen for one kind of house, chosen by extra "0" (1 new, 2 sale, 3
 * rent, as the titles and rows show). The area and price popups are filled from data the backend
 * returns, so tap keeps clicking until a popup shows and returns it. The chosen filter is sent
 * back to the backend, and the tests wait for the list count to change before reading the rows.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

public class HouseTypeActivityTest extends RealtyTestBase {

	/**
	 * Returns once the list holds more than one counted row, so the callers can look up rows
	 * straight away.
	 */
	static HouseTypeActivity open(String type) {
		HouseTypeActivity a = open(HouseTypeActivity.class, new Intent().putExtra("0", type));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.realty_list)).getRefreshableView();
		waitFor(() -> count(list) > 1);
		return a;
	}

	/** 点开弹窗(区域或价格要等替身回了数据才开得出来) */
	static PopupWindow tap(HouseTypeActivity a, int id) {
		waitFor(() -> {
			a.findViewById(id).performClick();
			return popup() != null && popup().isShowing();
		});
		return popup();
	}

	static ListView list(HouseTypeActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.realty_list)).getRefreshableView();
	}

	/** 区域弹窗一打开就点右边的区: 列表只剩该区的房源, 标签是"市+区", 点一行仍打开详情 */
	@Test
	public void areaPickFiltersRentalsAndRowsStillOpen() {
		HouseTypeActivity a = open("3");
		assertEquals("出租房", text(a, R.id.title));
		PopupWindow p = tap(a, R.id.area_layout);
		// The district list is clicked directly without first choosing a city, so the first city's
		// districts must already be loaded when the popup opens.
		shadowOf((ListView) p.getContentView().findViewById(R.id.subListView)).performItemClick(1);
		ListView list = list(a);
		waitFor(() -> count(list) == 2);
		// The label joins the city and the district.
		assertEquals("广州越秀区", text(a, R.id.area));
		assertEquals("锦绣家园一房出租", text(row(list, list.getHeaderViewsCount()), R.id.item_realty_name));

		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent detail = next(a);
		assertEquals(HouseDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5002", detail.getSerializableExtra("0"));
		// The row passes the screen's own type in extra "1" along with the listing id in extra
		// "0".
		assertEquals("3", detail.getSerializableExtra("1"));

		// 再选一次, 标签不会一路累加
		shadowOf((ListView) tap(a, R.id.area_layout).getContentView().findViewById(R.id.subListView)).performItemClick(1);
		// Choosing the same district again sets the label to the same text rather than adding to
		// it.
		assertEquals("广州越秀区", text(a, R.id.area));
	}

	/** 新房列表: 价格不是数字的照原样显示 */
	@Test
	public void newHousePriceNotANumberShownAsGiven() {
		ListView list = list(open("1"));
		assertEquals("待定", text(row(list, rowWith(list, "锦绣家园三期新房")), R.id.tv_entrust_price));
	}

	/** 价格弹窗的区间由替身筛: 300万以下没有那套 320 万的二手房, 300万以上有 */
	@Test
	public void priceRangeFiltersSales() {
		HouseTypeActivity a = open("2");
		ListView list = list(a);
		// Throws if the 320万 sale is missing, which proves that it is listed before any price
		// filter is applied.
		rowWith(list, "翠湖花园三房出售");
		shadowOf((ListView) tap(a, R.id.price_layout).getContentView().findViewById(R.id.listView)).performItemClick(0);
		// A count of one means that the filtered list has no listings left.
		waitFor(() -> count(list) == 1);
		assertEquals("300万以下", text(a, R.id.price));

		shadowOf((ListView) tap(a, R.id.price_layout).getContentView().findViewById(R.id.listView)).performItemClick(1);
		// The second range brings the 320万 sale back.
		waitFor(() -> count(list) > 1);
		assertEquals(a.getString(R.string.yen) + "320.0万", text(row(list, rowWith(list, "翠湖花园三房出售")), R.id.tv_entrust_price));
	}
}
