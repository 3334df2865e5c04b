/*
 * Follows the "my" tab on the main screen to the list of the user's own listings and then into one
 * listing's detail. It asserts that a listing posted by someone else is absent and that a row
 * click passes the listing id in extra "0". Logging in first is required for the list to be the
 * user's.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabWidget;

import org.junit.Test;

import com.threelib.pulltorefresh.PullToRefreshListView;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.MainTabActivity;
import com.vallevel.life.R;

public class HouseFavoriteActivityTest extends RealtyTestBase {

	/** "我的"标签里的房屋交易打开我发布的房源: 只列本人发布的(别人发布的那套二手房不在), 点一行看详情 */
	@Test
	public void listsOwnListingsAndOpensDetail() {
		TestSupport.login();
		MainTabActivity main = open(MainTabActivity.class, null);
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		waitFor(() -> main.findViewById(R.id.my_house_sale) != null);
		main.findViewById(R.id.my_house_sale).performClick();
		Intent mine = next(main);
		assertEquals(HouseFavoriteActivity.class.getName(), mine.getComponent().getClassName());
		HouseFavoriteActivity a = open(HouseFavoriteActivity.class, mine);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.realty_list)).getRefreshableView();
		// More than one counted row means that the listings have arrived.
		waitFor(() -> count(list) > 1);
		int at = rowWith(list, "锦绣家园一房出租");
		// Starts after the header rows and stops one short of the adapter count, so the last
		// adapter position is not read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - 1; i++) {
			assertNotEquals("翠湖花园三房出售", text(row(list, i), R.id.item_realty_name));
		}
		shadowOf(list).performItemClick(at);
		Intent detail = next(a);
		assertEquals(HouseDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The row found by its title belongs to listing 5002, and that id is what the detail
		// screen receives.
		assertEquals("5002", detail.getSerializableExtra("0"));
	}
}
