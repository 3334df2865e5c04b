/*
 * Tests of neighbourhood activities (parties): enrolling from a list row and cancelling under My
 * Activities, enrolling from the detail page, and publishing. Each test finds a list through the
 * base class, waits for seeded rows, taps and then waits for button text or toasts to change. find
 * searches the home view tree for the grid cell of module 16, and sign and text read label text.
 */
package com.belsalin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.belsalin.community.activity.LinliActivityActivity;
import com.belsalin.community.activity.PartyActivity;
import com.belsalin.community.activity.PartyDetailActivity;
import com.belsalin.community.activity.PublishPartyActivity;
import com.belsalin.community.activity.fragment.LinliActivityFragment;
import com.belsalin.community.activity.fragment.MainFragment;
import com.belsalin.community.activity.fragment.PartyFragment;
import com.belsalin.community.preference.PartyThemePreference;
import com.belsalin.community.view.ListDialog;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.bean.HomeInfo;
import com.vallevel.life.R;

public class PartiesTest extends CommunityTestBase {

	/**
	 * The row must exist, or this throws a NullPointerException.
	 */
	static String sign(ListView list, String title) {
		return ((TextView) row(list, R.id.active_title, title).findViewById(R.id.active_sign)).getText().toString();
	}

	/** 活动页的行按钮报名; 我的活动("我的"里一项, 也是首页宫格的模块 16)列出它, 在那里取消报名 */
	@Test
	public void enrolFromActivitiesAndCancelInMyActivities() {
		ListView list = neighbours(LinliActivityFragment.class).findViewById(R.id.fragment_party_list);
		waitRow(list, R.id.active_title, "新年包饺子");
		assertEquals("我要报名", sign(list, "新年包饺子"));
		tap(row(list, R.id.active_title, "新年包饺子").findViewById(R.id.active_sign));
		// The row's button text switches from enrol to cancel once the server accepts.
		TestSupport.idleUntil(() -> "取消报名".equals(sign(list, "新年包饺子")));

		mainTab(3);
		// This entry must start LinliActivityActivity; next consumes that intent and discards the
		// activity, so the one below comes from the home grid.
		page("MeFragment").findViewById(R.id.my_activity).performClick();
		next(tabs, LinliActivityActivity.class);
		// Tab 0 holds the home grid with module 16.
		mainTab(0);
		// Out parameters for the lambda, which cannot assign locals.
		GridView[] grid = new GridView[1];
		int[] at = new int[1];
		TestSupport.idleUntil(() -> find(tabs.getWindow().getDecorView(), grid, at));
		// A null view is passed; position and id are both the cell index.
		grid[0].performItemClick(null, at[0], at[0]);
		LinliActivityActivity mine = next(tabs, LinliActivityActivity.class);
		ListView my = mine.findViewById(R.id.fragment_party_list);
		waitRow(my, R.id.active_title, "新年包饺子");
		// Only the enrolled party is listed here, so the unenrolled one is absent.
		assertEquals(null, row(my, R.id.active_title, "春季植树"));
		tap(row(my, R.id.active_title, "新年包饺子").findViewById(R.id.active_sign));
		// Cancelling in My Activities turns the button back to enrol.
		TestSupport.idleUntil(() -> "我要报名".equals(sign(my, "新年包饺子")));
	}

	/** 点活动打开详情: 时间、费用、名额; 详情里报名后名额满了 */
	@Test
	public void partyDetailShowsAndEnrols() {
		ListView list = neighbours(LinliActivityFragment.class).findViewById(R.id.fragment_party_list);
		tapRow(list, R.id.active_title, "春季植树");
		PartyDetailActivity detail = next(tabs, PartyDetailActivity.class);
		assertEquals("春季植树", text(detail, R.id.party_detail_tv_title));
		assertTrue(text(detail, R.id.party_detail_tv_time).contains("2027-03-0"));
		assertTrue(text(detail, R.id.party_detail_tv_money).contains("20.0"));
		// The enrolled count reads 0 before enrolling and 1 after, which fills the places.
		assertTrue(text(detail, R.id.party_detail_tv_enroll_num).contains("0"));
		tap(detail.findViewById(R.id.party_detail_btn_enroll));
		TestSupport.idleUntil(() -> "取消报名".equals(text(detail, R.id.party_detail_btn_enroll)));
		assertTrue(text(detail, R.id.party_detail_tv_enroll_num).contains("1"));
	}

	/** 首页宫格里模块 16 的一格 */
	static boolean find(View v, GridView[] grid, int[] at) {
		// Depth first: a grid is checked before its children, and the first cell whose HomeInfo
		// has module "16" ends the search.
		if (v instanceof GridView && ((GridView) v).getAdapter() != null)
			for (int i = 0; i < ((GridView) v).getAdapter().getCount(); i++)
				if (((GridView) v).getAdapter().getItem(i) instanceof HomeInfo && "16".equals(((HomeInfo) ((GridView) v).getAdapter().getItem(i)).getModule())) {
					grid[0] = (GridView) v;
					at[0] = i;
					return true;
				}
		// Any grid without such a cell still falls through here, so its children are searched.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (find(((ViewGroup) v).getChildAt(i), grid, at))
					return true;
		return false;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 邻里"更多"页的同乐活动里发布活动: 填标题和内容, 等主题取来后选一个(第一次用时也能选), 提交后活动列表刷新后有它, 详情里是选的主题; 结束早于开始时替身拒收, 列表里没有 */
	@Test
	public void publishPartyFromNeighboursAndEndBeforeStartIsRefused() {
		// The party button on the "more" page opens PartyActivity.
		tap(neighbours(MainFragment.class).findViewById(R.id.fragment_main_btn_party));
		PartyActivity parties = next(tabs, PartyActivity.class);
		RTPullListView list = null;
		// Only the first PartyFragment's list is taken.
		for (android.support.v4.app.Fragment f : parties.getSupportFragmentManager().getFragments())
			if (f instanceof PartyFragment && list == null)
				list = f.getView().findViewById(R.id.fragment_party_list);
		// Copied to an effectively final variable so lambdas can use it.
		RTPullListView all = list;
		waitRow(all, R.id.item_party_tv_title, "新年包饺子");

		// The header button opens the publish form.
		tap(parties.findViewById(R.id.head_view_control));
		PublishPartyActivity publish = next(parties, PublishPartyActivity.class);
		((EditText) publish.findViewById(R.id.publish_party_et_title)).setText("端午包粽子");
		((EditText) publish.findViewById(R.id.publish_party_et_content)).setText("会所一起包粽子");
		// Waits for the theme list to be cached in preferences, so the dialog has entries even on
		// first use.
		TestSupport.idleUntil(() -> new PartyThemePreference(publish).getPartTheme() != null);
		tap(publish.findViewById(R.id.publish_party_tv_theme));
		Dialog themes = ShadowDialog.getLatestDialog();
		assertTrue(themes instanceof ListDialog);
		((ListView) themes.findViewById(R.id.dialog_tag_lv)).performItemClick(null, 1, 1);
		tap(publish.findViewById(R.id.head_view_control));
		// Success is judged by the toast text.
		TestSupport.idleUntil(() -> publish.getString(R.string.success).equals(toast()));
		// The list does not reload on its own, so it is refreshed to pick up the new party.
		refresh(all);
		tapRow(all, R.id.item_party_tv_title, "端午包粽子");
		assertEquals("户外运动", text(next(parties, PartyDetailActivity.class), R.id.party_detail_tv_theme));

		tap(parties.findViewById(R.id.head_view_control));
		PublishPartyActivity late = next(parties, PublishPartyActivity.class);
		((EditText) late.findViewById(R.id.publish_party_et_title)).setText("倒着办的活动");
		((EditText) late.findViewById(R.id.publish_party_et_content)).setText("结束在开始之前");
		tap(late.findViewById(R.id.publish_party_tv_end_time));
		Dialog picker = ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePicker expects, so the values pass straight
		// through.
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.dialog_date_picker_ok).performClick();
		tap(late.findViewById(R.id.head_view_control));
		// The failure toast shows the publish was refused.
		TestSupport.idleUntil(() -> late.getString(R.string.failure).equals(toast()));
		refresh(all);
		// Waits for the reloaded list to be non-empty, so the absence check below cannot pass on
		// an empty list.
		TestSupport.idleUntil(() -> !all.getAdapter().isEmpty());
		assertFalse(row(all, R.id.item_party_tv_title, "倒着办的活动") != null);
	}
}
