/*
 * Exercises the online repair screens: filing a repair with a photo and an appointment time,
 * commenting on it, confirming completion, rating it, paying the fee, viewing the handling track,
 * and the list's paging and loading-dialog behaviour. Static helpers build the repair list from a
 * HomeInfo passed under extra key "0", unwrap pull-to-refresh lists, find items by content, and
 * locate buttons by label; OldComplaintTest and TuTouTest reuse button. Screens are opened by
 * capturing the next started Intent and building the target activity from it, and results go back
 * to the list through receiveResult so that it reloads.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.NewRepair;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 在线报修 */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	/**
	 * The list activity reads a HomeInfo under extra key "0"; only its name is set here.
	 */
	static Activity repairs() {
		HomeInfo home = new HomeInfo();
		home.setName("在线报修");
		return Robolectric.buildActivity(NewRepairsListActivity.class, new Intent().putExtra("0", home)).setup().get();
	}

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * Same lookup as in OldComplaintTest, but over NewRepair items; returns null when no content
	 * matches.
	 */
	static NewRepair find(ListView lv, String content) {
		for (Object o : Cat.items(lv)) {
			if (content.equals(((NewRepair) o).getContent())) return (NewRepair) o;
		}
		return null;
	}

	/**
	 * Searches only the direct children of the group, so a button nested deeper is not found and
	 * null is returned. The first child whose label matches exactly wins.
	 */
	static Button button(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
		}
		return null;
	}

	/** 选预约时间：过去的时间不接受，将来的时间写在按钮上 */
	static void pickTime(Activity form, int addDays) {
		Button time = (Button) form.findViewById(R.id.datetime);
		time.performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The date is today shifted by addDays, so -1 gives yesterday, which the form must reject,
		// and 1 gives tomorrow. The hour and minute are fixed at 10:00.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, addDays);
		((DatePicker) d.findViewById(R.id.DatePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) d.findViewById(R.id.TimePicker)).setCurrentHour(10);
		((TimePicker) d.findViewById(R.id.TimePicker)).setCurrentMinute(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the dialog's positive click posted, so the button
		// text and the toast are settled before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** 报修（带照片、预约时间）后出现在报修列表 */
	@Test
	public void filedRepairShowsWithPhoto() throws Exception {
		Activity list = repairs();
		list.findViewById(R.id.button).performClick();
		Intent add = Cat.next(list);
		CommitRepairInfo form = Robolectric.buildActivity(CommitRepairInfo.class, add).setup().get();
		Button house = (Button) form.findViewById(R.id.choice);
		// The form fills the house chooser asynchronously; waiting for "101" in its text ensures
		// it is filled before the form is submitted.
		Cat.await(() -> house.getText().toString().contains("101"));
		((EditText) form.findViewById(R.id.et)).setText("阳台下水道堵塞");
		form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Cat.photo()));

		Button time = (Button) form.findViewById(R.id.datetime);
		String before = time.getText().toString();
		pickTime(form, -1);
		// A past time must raise the hint toast and leave the button text as it was.
		assertEquals(form.getString(R.string.repair_time_hit), ShadowToast.getTextOfLatestToast());
		assertEquals(before, time.getText().toString());
		pickTime(form, 1);
		// An accepted time is written as the date followed by 10:00 and seconds, which is why the
		// check looks for " 10:00:".
		assertTrue(time.getText().toString(), time.getText().toString().contains(" 10:00:"));

		button((ViewGroup) form.findViewById(R.id.table_detail), "提交").performClick();
		Cat.await(form::isFinishing);
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		ListView lv = list(list, R.id.list);
		Cat.await(() -> find(lv, "阳台下水道堵塞") != null);
		// The single photo fed in under request code 1 must reach the server as exactly one
		// picture url.
		assertEquals(1, find(lv, "阳台下水道堵塞").getPicUrls().length);
	}

	/** 留言、确认完成、评价：留言显示在详情里，评价后单子进入报修记录 */
	@Test
	public void messageConfirmAndGrade() throws Exception {
		Activity list = repairs();
		ListView lv = list(list, R.id.list);
		Cat.await(() -> find(lv, "厨房水龙头漏水") != null);
		NewRepair r = find(lv, "厨房水龙头漏水");
		lv.performItemClick(null, Cat.items(lv).indexOf(r) + lv.getHeaderViewsCount(), 0);
		Intent detail = Cat.next(list);
		NewRepairCommentActivity d = Robolectric.buildActivity(NewRepairCommentActivity.class, detail).setup().get();
		((EditText) d.findViewById(R.id.layout_news_detail_input)).setText("师傅几点到？");
		d.findViewById(R.id.send).performClick();
		// Sending counts as finished once the input field has been cleared.
		Cat.await(() -> "留言成功".length() > 0 && d.findViewById(R.id.layout_news_detail_input) != null
				&& ((EditText) d.findViewById(R.id.layout_news_detail_input)).getText().length() == 0);
		// A second detail activity built from the same Intent loads the comments again, so finding
		// one group shows that the message was stored and not only shown locally.
		NewRepairCommentActivity again = Robolectric.buildActivity(NewRepairCommentActivity.class, detail).setup().get();
		android.widget.ExpandableListView comments = ((com.threelib.pulltorefresh.PullToRefreshExpandableListView) again.findViewById(R.id.comment_list)).getRefreshableView();
		Cat.await(() -> comments.getExpandableListAdapter().getGroupCount() == 1);

		// 确认完成
		assertEquals(View.VISIBLE, d.findViewById(R.id.layout_submit).getVisibility());
		d.findViewById(R.id.button_submit).performClick();
		// Confirmation goes through a dialog; its complete button must finish the detail with
		// RESULT_OK, which is then handed back to the list.
		Dialog affirm = ShadowDialog.getLatestDialog();
		affirm.findViewById(R.id.btn_complete).performClick();
		Cat.await(d::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		shadowOf(list).receiveResult(detail, Activity.RESULT_OK, null);
		// After the list reloads, the confirmed repair must carry status "4".
		Cat.await(() -> "4".equals(find(lv, "厨房水龙头漏水").getStatus()));

		// 评价（列表里的评价按钮）
		com.renvelor.brc.bean.News n = new com.renvelor.brc.bean.News();
		n.setId(r.getId());
		// The rating screen takes a News under key "0" that carries the repair id and the class
		// name spelled "Repire".
		n.setClassName("Repire");
		Activity rate = Robolectric.buildActivity(RatingBarActivity.class, new Intent().putExtra("0", n)).setup().get();
		((RatingBar) rate.findViewById(R.id.service_speed)).setRating(5);
		((RatingBar) rate.findViewById(R.id.service_quality)).setRating(4);
		((RatingBar) rate.findViewById(R.id.service_attitude)).setRating(5);
		((EditText) rate.findViewById(R.id.suggest)).setText("修得很好");
		rate.findViewById(R.id.submit_suggest).performClick();
		Cat.await(rate::isFinishing);

		// After rating, the repair must appear on the records screen opened from the list.
		list.findViewById(R.id.complaint_area).performClick();
		Activity records = Robolectric.buildActivity(NewRepairsRecordListActivity.class, Cat.next(list)).setup().get();
		ListView rl = list(records, R.id.pullToRefreshListView);
		Cat.await(() -> find(rl, "厨房水龙头漏水") != null);
	}

	/**
	 * Opens the detail screen for the first repair whose content matches, waiting until the list
	 * has loaded that repair.
	 */
	static NewRepairCommentActivity open(String content) throws Exception {
		Activity list = repairs();
		ListView lv = list(list, R.id.list);
		Cat.await(() -> find(lv, content) != null);
		lv.performItemClick(null, Cat.items(lv).indexOf(find(lv, content)) + lv.getHeaderViewsCount(), 0);
		return Robolectric.buildActivity(NewRepairCommentActivity.class, Cat.next(list)).setup().get();
	}

	/** 付维修费：支付宝替身答未付 */
	@Test
	public void payFeeAnswersUnpaid() throws Exception {
		NewRepairCommentActivity d = open("卫生间灯不亮");
		assertEquals(View.VISIBLE, d.findViewById(R.id.pay_layout).getVisibility());
		d.findViewById(R.id.pay).performClick();
		android.widget.PopupWindow pay = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The payment popup must show the fee 50.00; the payment option is then clicked and the
		// test expects the failure toast.
		assertEquals("50.00", ((android.widget.TextView) pay.getContentView().findViewById(R.id.tv_money)).getText().toString());
		pay.getContentView().findViewById(R.id.zhifubao_pay).performClick();
		Cat.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 处理记录 */
	@Test
	public void trackRecordShowsStaffSteps() throws Exception {
		NewRepairCommentActivity d = open("厨房水龙头漏水");
		d.findViewById(R.id.complaint_area).performClick();
		Activity track = Robolectric.buildActivity(NewRepairsTrackRecordActivity.class, Cat.next(d)).setup().get();
		ListView lv = list(track, R.id.pullToRefreshListView);
		// Exactly one track entry is expected for this repair.
		Cat.await(() -> Cat.items(lv).size() == 1);
	}

	/** 翻到最后一页后下拉刷新，再往下翻又去取下一页 */
	@Test
	public void refreshReopensPaging() throws Exception {
		NewRepairsListActivity a = (NewRepairsListActivity) repairs();
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.list);
		ListView lv = ptr.getRefreshableView();
		Cat.await(() -> Cat.items(lv).size() > 0);
		// Takes the footer view from the adapter's last position; its text reports the paging
		// state.
		android.widget.TextView foot = (android.widget.TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.listview_foot_more);
		// Asking for another page once the data is exhausted must set the footer to the
		// no-more-data text.
		a.LoadData(1);
		Cat.await(() -> a.getString(R.string.have_no_more_data).equals(foot.getText().toString()));
		// A pull refresh resets paging, so after it ends the next page request must show the
		// loading text again straight away.
		ptr.setRefreshing(false);
		Cat.await(() -> !ptr.isRefreshing());
		a.LoadData(1);
		assertEquals(a.getString(R.string.str_jiazaizhong), foot.getText().toString());
	}

	/** 加载框被返回键取消后, 下一次加载又显示加载框 */
	@Test
	public void loadingShowsAgainAfterBackCancelledIt() throws Exception {
		NewRepairsListActivity a;
		// The list is built and its loading dialog cancelled with back while this thread holds the
		// monitor of the Backend class as loaded by the system class loader. Any code that
		// synchronizes on that same class object waits until the block exits.
		synchronized (Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader())) {
			a = (NewRepairsListActivity) repairs();
			ShadowDialog.getLatestDialog().onBackPressed();
		}
		ListView lv = list(a, R.id.list);
		Cat.await(() -> Cat.items(lv).size() > 0);
		// A later load must show the dialog again even though the previous one was cancelled.
		a.LoadData(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
