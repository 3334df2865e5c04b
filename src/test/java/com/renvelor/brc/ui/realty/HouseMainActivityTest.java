/*
 * Covers the house home screen: reaching it from the home grid, its list prices, which menus need
 * a login, and the help-find-house screen. find locates the grid cell whose HomeInfo module is "7"
 * by walking the view tree. Each navigation step is checked through the next started intent and is
 * then reopened with open to continue the flow. The login state is set through SpUtil or
 * TestSupport.login before each screen opens, because the screens read it when they are used.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

public class HouseMainActivityTest extends RealtyTestBase {

	/** 首页宫格的"房屋租售"(模块 7)打开房屋首页: 列表是替身的房源, 没有价格的新房只是不显示价格, 价格不是数字的照原样显示; 点一行看详情 */
	@Test
	public void homeGridOpensHouseList() {
		TestSupport.login();
		MainTabActivity main = open(MainTabActivity.class, null);
		// One-element arrays act as out-parameters, because the waitFor lambda can only capture
		// effectively final variables.
		GridView[] grid = new GridView[1];
		int[] at = new int[1];
		waitFor(() -> find(main.getWindow().getDecorView(), grid, at));
		// Position and id are both passed as the found index.
		grid[0].performItemClick(null, at[0], at[0]);
		Intent started = next(main);
		assertEquals(HouseMainActivity.class.getName(), started.getComponent().getClassName());

		HouseMainActivity a = open(HouseMainActivity.class, started);
		// The rent-house label is read from the decor view and is expected to be empty.
		assertEquals("", text(a.getWindow().getDecorView(), R.id.tv_rent_house));
		ListView list = a.findViewById(R.id.realty_list);
		waitFor(() -> count(list) >= 3);
		String sale = null, fresh = null, rent = null, pending = null;
		// The prices are collected by title, so the assertions do not depend on the order of the
		// rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = text(row(list, i), R.id.item_realty_name), price = text(row(list, i), R.id.tv_entrust_price);
			if (title.equals("翠湖花园三房出售")) sale = price;
			if (title.equals("翠湖花园二期新房")) fresh = price;
			if (title.equals("锦绣家园一房出租")) rent = price;
			if (title.equals("锦绣家园三期新房")) pending = price;
		}
		assertEquals(a.getString(R.string.yen) + "320.0万", sale);
		// A new house with no price shows empty text, while one priced 待定 keeps that text as it
		// is.
		assertEquals("", fresh);
		assertEquals("¥2800元/月", rent);
		assertEquals("待定", pending);

		shadowOf(list).performItemClick(0);
		Intent detail = next(a);
		assertEquals(HouseDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertFalse(((String) detail.getSerializableExtra("0")).isEmpty());
	}

	/** 首页宫格里模块 7 的那一格 */
	static boolean find(View v, GridView[] grid, int[] at) {
		if (v instanceof GridView && ((GridView) v).getAdapter() != null) {
			for (int i = 0; i < ((GridView) v).getAdapter().getCount(); i++) {
				Object o = ((GridView) v).getAdapter().getItem(i);
				// Putting the literal first keeps a null module from throwing.
				if (o instanceof HomeInfo && "7".equals(((HomeInfo) o).getModule())) {
					grid[0] = (GridView) v;
					at[0] = i;
					return true;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (find(((ViewGroup) v).getChildAt(i), grid, at))
				return true;
		}
		return false;
	}

	/** 发布与找房要登录: 未登录去登录页, 登录后出租/出售、求租/求购各带上自己的类型 */
	@Test
	public void releaseAndFindMenusNeedLogin() {
		// An empty userType is treated as logged out, so the release menu sends the user to the
		// login screen instead of showing its dialog.
		new SpUtil(RuntimeEnvironment.getApplication()).setValue("userType", "");
		HouseMainActivity out = open(HouseMainActivity.class, null);
		out.findViewById(R.id.layout_release_house).performClick();
		assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());

		TestSupport.login();
		HouseMainActivity a = open(HouseMainActivity.class, null);
		a.findViewById(R.id.layout_release_house).performClick();
		Dialog release = ShadowDialog.getLatestDialog();
		release.findViewById(R.id.ctv_sale).performClick();
		// Picking an entry closes the menu dialog before the form starts.
		assertFalse(release.isShowing());
		// Sale opens the form with type 2.
		assertEquals("2", next(a).getSerializableExtra("0"));

		a.findViewById(R.id.layout_find_house).performClick();
		Dialog find = ShadowDialog.getLatestDialog();
		find.findViewById(R.id.ctv_rent).performClick();
		assertFalse(find.isShowing());
		// Rent from the find menu opens the form with type 3, the same value as the rent button on
		// the help-find screen.
		assertEquals("3", next(a).getSerializableExtra("0"));
	}

	/** 帮我找房: 租房、买房两个按钮打开求租(3)、求购(4)的表单 */
	@Test
	public void helpFindHouseOpensRequestForms() {
		TestSupport.login();
		HouseMainActivity a = open(HouseMainActivity.class, null);
		a.onFindClick(null);
		Intent help = next(a);
		assertEquals(HelpFindHouseActivity.class.getName(), help.getComponent().getClassName());

		HelpFindHouseActivity h = open(HelpFindHouseActivity.class, help);
		h.findViewById(R.id.rent_house).performClick();
		Intent rent = next(h);
		assertEquals(CommitFindHouseinfoActivity.class.getName(), rent.getComponent().getClassName());
		assertEquals("3", rent.getSerializableExtra("0"));
		h.findViewById(R.id.buy_house).performClick();
		// Buy opens the form with type 4.
		assertEquals("4", next(h).getSerializableExtra("0"));
	}
}
