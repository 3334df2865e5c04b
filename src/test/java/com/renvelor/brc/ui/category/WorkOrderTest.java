/*
 * Tests the complaint, praise and repair work-order screens. It files an order with a photo and
 * checks its status and data type, views its photos and posts feedback, grades a finished order
 * and reads the grade back, and covers an offline refresh, activity recreation, landline contact
 * numbers and the content length rules. The list activity takes the order kind as the int extra
 * "type", and the add form takes "serviceType". Detail and evaluation screens receive the chosen
 * ComplaintsPraiseBean under "item". The list and find helpers read the list found by
 * R.id.complaint_list in the activity.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvelor.brc.bean.ComplaintsPraiseBean;
import com.renvelor.brc.bean.WorkOrderTrackingBean;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 投诉、表扬、报修工单 */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.complaint_list)).getRefreshableView();
	}

	/**
	 * Matches the bean's content field exactly and returns null when no item matches.
	 */
	static ComplaintsPraiseBean find(Activity a, String content) {
		for (Object o : Cat.items(list(a))) {
			if (content.equals(((ComplaintsPraiseBean) o).content)) return (ComplaintsPraiseBean) o;
		}
		return null;
	}

	/** 填投诉单（带一张照片），提交后出现在处理中列表，打开后能看到照片 */
	@Test
	public void filedComplaintShowsWithPhoto() throws Exception {
		Activity list = Robolectric.buildActivity(ComplaintsAndPraiseActivity.class, new Intent().putExtra("type", 1)).setup().get();
		list.findViewById(R.id.complaint_ll).performClick();
		Intent add = Cat.next(list);
		ActivityController<ComplaintAndPraiseAddActivity> c = Robolectric.buildActivity(ComplaintAndPraiseAddActivity.class, add).setup();
		ComplaintAndPraiseAddActivity form = c.get();
		TextView type = (TextView) form.findViewById(R.id.service_type);
		// The service type text is filled asynchronously; for type 1 it must read the expected
		// category.
		Cat.await(() -> type.getText().length() > 0);
		assertEquals("环境卫生", type.getText().toString());
		// onClickPhone starts a picker, and the test answers that started Intent with a photo Uri
		// through receiveResult.
		form.onClickPhone();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Cat.photo()));
		((EditText) form.findViewById(R.id.suggest)).setText("电梯按钮失灵");
		form.findViewById(R.id.submit).performClick();
		Cat.await(form::isFinishing);
		// Submitting must finish the form with RESULT_OK, which is what the list needs in order to
		// reload.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		Cat.await(() -> find(list, "电梯按钮失灵") != null);
		ComplaintsPraiseBean item = find(list, "电梯按钮失灵");
		// A new order filed from type 1 must come back with status "1" and data type "1".
		assertEquals("1", item.status);
		assertEquals("1", item.dataType);
		Activity process = Robolectric.buildActivity(ComplaintsPraiseProcessActivity.class, new Intent().putExtra("item", item)).setup().get();
		android.widget.GridView photos = (android.widget.GridView) process.findViewById(R.id.update_photo);
		Cat.await(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
		photos.performItemClick(null, 0, 0);
		Intent viewer = Cat.next(process);
		// Clicking the only photo must start the viewer with a one-element images list; building
		// the viewer checks that it opens with that extra.
		assertEquals(1, viewer.getStringArrayListExtra("images").size());
		Robolectric.buildActivity(com.renvelor.brc.widget.PictureViewerActivity.class, viewer).setup();

		// 留言后进度里出现这条留言
		((EditText) process.findViewById(R.id.feedback)).setText("请尽快处理");
		process.findViewById(R.id.submit_feedback).performClick();
		ListView track = (ListView) process.findViewById(R.id.progress_list);
		// The feedback counts as shown once any tracking entry carries its text.
		Cat.await(() -> Cat.items(track).stream().anyMatch(o -> "请尽快处理".equals(((WorkOrderTrackingBean) o).commentContent)));
	}

	/** 已完成工单打分，之后显示为已评价并带所打的分 */
	@Test
	public void gradeShowsAfterward() throws Exception {
		Activity list = Robolectric.buildActivity(ComplaintsAndPraiseActivity.class, new Intent().putExtra("type", 1)).setup().get();
		((android.support.v4.view.ViewPager) list.findViewById(R.id.content)).setCurrentItem(1);
		// The second pager page holds the finished list; pull is kept so the test can trigger a
		// refresh later.
		PullToRefreshListView pull = (PullToRefreshListView) ((android.support.v4.view.ViewPager) list.findViewById(R.id.content)).getChildAt(1).findViewById(R.id.complaint_list);
		ListView finished = pull.getRefreshableView();
		// A one-element array lets the await lambda store the found item, because a local variable
		// captured by a lambda must be effectively final.
		ComplaintsPraiseBean[] item = new ComplaintsPraiseBean[1];
		Cat.await(() -> (item[0] = (ComplaintsPraiseBean) Cat.items(finished).stream().filter(o -> "7002".equals(((ComplaintsPraiseBean) o).requirementId)).findFirst().orElse(null)) != null);
		assertEquals("2", item[0].status);
		Activity eval = Robolectric.buildActivity(ComplaintsPraiseEvaluateActivity.class, new Intent().putExtra("item", item[0])).setup().get();
		((RatingBar) eval.findViewById(R.id.service_speed)).setRating(4);
		((RatingBar) eval.findViewById(R.id.service_quality)).setRating(3);
		eval.findViewById(R.id.submit_suggest).performClick();
		// With the attitude rating still unset, submitting must be refused with a toast.
		assertEquals("态度评分为空", ShadowToast.getTextOfLatestToast());
		((RatingBar) eval.findViewById(R.id.service_attitude)).setRating(5);
		eval.findViewById(R.id.submit_suggest).performClick();
		Cat.await(eval::isFinishing);

		// The refresh reloads the finished list, where the graded order must now have status "3".
		pull.setRefreshing();
		Cat.await(() -> Cat.items(finished).stream().anyMatch(o -> "7002".equals(((ComplaintsPraiseBean) o).requirementId) && "3".equals(((ComplaintsPraiseBean) o).status)));
		// The stale bean is set to "3" by hand so the evaluation screen opens in graded mode and
		// loads the stored scores, speed 4 and quality 3.
		item[0].status = "3";
		Activity graded = Robolectric.buildActivity(ComplaintsPraiseEvaluateActivity.class, new Intent().putExtra("item", item[0])).setup().get();
		RatingBar speed = (RatingBar) graded.findViewById(R.id.service_speed);
		Cat.await(() -> speed.getRating() == 4);
		assertEquals(3, ((RatingBar) graded.findViewById(R.id.service_quality)).getRating(), 0);
	}

	/** 没有网络时下拉刷新: 刷新随即结束 */
	@Test
	public void offlinePullEndsTheRefresh() {
		Activity list = Robolectric.buildActivity(ComplaintsAndPraiseActivity.class, new Intent().putExtra("type", 1)).setup().get();
		PullToRefreshListView pull = ((android.support.v4.view.ViewPager) list.findViewById(R.id.content)).getChildAt(0).findViewById(R.id.complaint_list);
		// With no active network, starting a refresh must end it at once.
		shadowOf(list.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		pull.setRefreshing(false);
		assertFalse(pull.isRefreshing());
	}

	/** 报修工单（type 2）出现在报修列表 */
	@Test
	public void repairOrderListsUnderRepairs() throws Exception {
		Activity repairs = Robolectric.buildActivity(ComplaintsAndPraiseActivity.class, new Intent().putExtra("type", 2)).setup().get();
		repairs.findViewById(R.id.repair_ll).performClick();
		Intent add = Cat.next(repairs);
		// The repair entry on a type 2 list must pass serviceType 2 to the form.
		assertEquals(2, add.getIntExtra("serviceType", 0));
		ComplaintAndPraiseAddActivity form = Robolectric.buildActivity(ComplaintAndPraiseAddActivity.class, add).setup().get();
		TextView address = (TextView) form.findViewById(R.id.address);
		Cat.await(() -> address.getText().length() > 0);
		((EditText) form.findViewById(R.id.suggest)).setText("楼道灯不亮");
		form.findViewById(R.id.submit).performClick();
		Cat.await(form::isFinishing);
		shadowOf(repairs).receiveResult(add, Activity.RESULT_OK, null);
		Cat.await(() -> find(repairs, "楼道灯不亮") != null);
		// Orders filed from this form must come back with data type "2".
		assertEquals("2", find(repairs, "楼道灯不亮").dataType);
	}

	/** 转屏后再填报修单，返回时列表刷新出新单 */
	@Test
	public void addedOrderShowsAfterRotation() throws Exception {
		ActivityController<ComplaintsAndPraiseActivity> c = Robolectric.buildActivity(ComplaintsAndPraiseActivity.class, new Intent().putExtra("type", 2)).setup();
		// recreate rebuilds the activity as a rotation would, and the test then works with the new
		// instance.
		c.recreate();
		Activity repairs = c.get();
		repairs.findViewById(R.id.repair_ll).performClick();
		Intent add = Cat.next(repairs);
		ComplaintAndPraiseAddActivity form = Robolectric.buildActivity(ComplaintAndPraiseAddActivity.class, add).setup().get();
		TextView address = (TextView) form.findViewById(R.id.address);
		Cat.await(() -> address.getText().length() > 0);
		((EditText) form.findViewById(R.id.suggest)).setText("单元门关不上");
		form.findViewById(R.id.submit).performClick();
		Cat.await(form::isFinishing);
		shadowOf(repairs).receiveResult(add, Activity.RESULT_OK, null);
		Cat.await(() -> find(repairs, "单元门关不上") != null);
	}

	/**
	 * Builds an order whose contact number is 8 digits long. The status chooses between the
	 * processing screen ("1") and the evaluation screen ("2"), as the two tests below use it.
	 */
	static ComplaintsPraiseBean landline(String status) throws Exception {
		return ComplaintsPraiseBean.parse(new org.json.JSONObject().put("requirementId", "7002").put("contactName", "王小明")
				.put("mobileNo", "88886666").put("status", status).put("dataType", "1").put("content", "小区路灯不亮"));
	}

	/** 联系电话是 8 位固话时，处理中的工单照常打开 */
	@Test
	public void processOpensWithLandline() throws Exception {
		Activity process = Robolectric.buildActivity(ComplaintsPraiseProcessActivity.class, new Intent().putExtra("item", landline("1"))).setup().get();
		assertEquals("联系人：王小明", ((TextView) process.findViewById(R.id.contacts)).getText().toString());
	}

	/** 联系电话是 8 位固话时，待评价的工单照常打开 */
	@Test
	public void evaluateOpensWithLandline() throws Exception {
		Activity eval = Robolectric.buildActivity(ComplaintsPraiseEvaluateActivity.class, new Intent().putExtra("item", landline("2"))).setup().get();
		assertEquals("联系人：王小明", ((TextView) eval.findViewById(R.id.contacts)).getText().toString());
	}

	/** 内容最多 500 字；空内容不提交 */
	@Test
	public void descriptionRules() throws Exception {
		ComplaintAndPraiseAddActivity form = Robolectric.buildActivity(ComplaintAndPraiseAddActivity.class,
				new Intent().putExtra("serviceType", 3)).setup().get();
		TextView address = (TextView) form.findViewById(R.id.address);
		Cat.await(() -> address.getText().length() > 0);
		EditText suggest = (EditText) form.findViewById(R.id.suggest);
		// Sets 600 characters; the field must keep only 500, and the counter must read 500/500.
		suggest.setText(new String(new char[600]).replace('\0', '好'));
		assertEquals(500, suggest.getText().length());
		assertEquals("500/500", ((TextView) form.findViewById(R.id.suggest_length)).getText().toString());
		// Empty content must produce the empty-content toast and leave the form open.
		suggest.setText("");
		form.findViewById(R.id.submit).performClick();
		assertEquals("意见内容为空", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
