/*
 * Checks the house detail screen, which opens with a listing id in extra "0" and a type in extra
 * "1". The local open helper waits until the title has loaded, because every field is filled
 * asynchronously. The tests cover sale and rent price labels, prices that are empty or not
 * numeric, favouriting twice, and dialling the agent, including on a listing that no longer
 * exists.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import com.renvelor.brc.TestSupport;
import com.vallevel.life.R;

public class HouseDetailInfoActivityTest extends RealtyTestBase {

	/**
	 * Hides the inherited open(Class, Intent) for this class, and returns only after the title
	 * text is non-empty.
	 */
	static HouseDetailInfoActivity open(String id, String targetType) {
		HouseDetailInfoActivity a = open(HouseDetailInfoActivity.class, new Intent().putExtra("0", id).putExtra("1", targetType));
		waitFor(() -> text(a, R.id.tv_demandTitle).length() > 0);
		return a;
	}

	/** 二手房详情: 万元总价和单价; 收藏存进替身(再收藏一次替身说已收藏); 拨打经纪人 */
	@Test
	public void showsSaleFavouritesAndDials() {
		TestSupport.login();
		HouseDetailInfoActivity a = open("5001", "2");
		String yen = a.getString(R.string.yen);
		assertEquals("房价：", text(a, R.id.tv_price_txt));
		// A sale price is shown in units of ten thousand with one decimal, here 320.0万.
		assertEquals(yen + "320.0万", text(a, R.id.tv_price));
		assertEquals("(" + yen + "35955/m" + a.getString(R.string.two_power) + ")", text(a, R.id.tv_unit_price));

		a.onClickFavorite(null);
		waitFor(() -> "收藏成功".equals(toast()));
		// The second favourite on the same listing is refused by the backend, and its message is
		// shown as the toast.
		a.onClickFavorite(null);
		waitFor(() -> "已经收藏过了".equals(toast()));

		a.onCallClick(null);
		Intent dial = next(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The agent's number goes into a tel: Uri for ACTION_DIAL, so the dialler opens without
		// placing the call.
		assertEquals("tel:13600136000", dial.getDataString());
	}

	/** 房源已不存在: 替身答"房源不存在", 点拨打不崩溃, 也不打开拨号 */
	@Test
	public void callOnMissingListingDoesNothing() {
		// This uses the generic open, because the title never loads for a missing listing and the
		// local helper would wait for it forever.
		HouseDetailInfoActivity a = open(HouseDetailInfoActivity.class, new Intent().putExtra("0", "9999").putExtra("1", "2"));
		waitFor(() -> "房源不存在".equals(toast()));
		a.onCallClick(null);
		// A null next intent means that no dial screen was started.
		assertNull(next(a));
	}

	/** 出租看类型(不看房源 id)显示租金和付款方式; 没有价格或价格不是数字的房源不崩溃, 也不显示单价 */
	@Test
	public void rentLabelByTypeAndEmptyPrice() {
		HouseDetailInfoActivity rent = open("5002", "3");
		assertEquals("租金：", text(rent, R.id.tv_price_txt));
		// For rentals the unit-price view shows the payment terms instead of a price per square
		// metre.
		assertEquals(rent.getString(R.string.yen) + "2800元/月", text(rent, R.id.tv_price));
		assertEquals("(押一付三)", text(rent, R.id.tv_unit_price));

		// 这套新房的 id 恰好是 "3", 价格标签仍按类型
		HouseDetailInfoActivity fresh = open("3", "1");
		assertEquals("房价：", text(fresh, R.id.tv_price_txt));
		// An empty price gives empty text, and the unit price is hidden rather than showing a
		// computed value.
		assertEquals("", text(fresh, R.id.tv_price));
		assertEquals(View.GONE, fresh.findViewById(R.id.tv_unit_price).getVisibility());

		HouseDetailInfoActivity pending = open("5003", "1");
		assertEquals("待定", text(pending, R.id.tv_price));
		assertEquals(View.GONE, pending.findViewById(R.id.tv_unit_price).getVisibility());
	}
}
