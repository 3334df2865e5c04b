/*
 * Drives the older complaint screens end to end under Robolectric. From the complaint list it
 * opens the filing form and checks that empty content is refused with a toast. It then files a
 * complaint with a photo, finds it in the list, opens its detail to post a comment, and finally
 * opens the records screen. Each screen is built by the test from the Intent that Cat.next
 * captures, and results are handed back to the list with receiveResult so that it reloads.
 * Cat.login runs before each test.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renvelor.brc.bean.Complaint;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 旧投诉界面：我要投诉、投诉列表、记录、详情留言 */
@RunWith(RobolectricTestRunner.class)
public class OldComplaintTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	/**
	 * Returns the first adapter item whose content equals the given text, or null when nothing
	 * matches. Items are cast to Complaint, so a list holding another bean type would throw
	 * ClassCastException.
	 */
	static Complaint find(ListView lv, String content) {
		for (Object o : Cat.items(lv)) {
			if (content.equals(((Complaint) o).getContent())) return (Complaint) o;
		}
		return null;
	}

	/** 旧表单提交投诉（空内容不提交），之后出现在投诉列表，打开详情可留言 */
	@Test
	public void fileCommentAndRecords() throws Exception {
		Activity list = Robolectric.setupActivity(ComplaintListActivity.class);
		list.findViewById(R.id.button).performClick();
		Intent add = Cat.next(list);
		CommitComplaintInfo form = Robolectric.buildActivity(CommitComplaintInfo.class, add).setup().get();
		ViewGroup table = (ViewGroup) form.findViewById(R.id.table_detail);
		Button submit = RepairTest.button(table, "提交");
		// Submit is pressed only after the third table row's choice button shows the expected
		// estate name, which means the form's house data has arrived. The first press, with no
		// text entered, must give the empty-content toast.
		Cat.await(() -> ((Button) table.getChildAt(2).findViewById(R.id.choice)).getText().toString().equals("翠湖花园"));
		submit.performClick();
		assertEquals("意见内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et)).setText("夜间施工噪音");
		// Feeds a photo back under request code 1 as if the picker had returned it.
		form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Cat.photo()));
		submit.performClick();
		Cat.await(form::isFinishing);

		// Returning RESULT_OK for the add Intent is what makes the list reload so the new
		// complaint can appear.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		Cat.await(() -> find(lv, "夜间施工噪音") != null);
		// Positions passed to performItemClick count the list's header views, so the adapter index
		// is shifted by getHeaderViewsCount.
		lv.performItemClick(null, Cat.items(lv).indexOf(find(lv, "夜间施工噪音")) + lv.getHeaderViewsCount(), 0);
		Activity detail = Robolectric.buildActivity(ComplainCommentActivity.class, Cat.next(list)).setup().get();
		ViewGroup photos = (ViewGroup) detail.findViewById(R.id.layout_images);
		// The detail must show exactly the one photo attached on the form.
		Cat.await(() -> photos.getChildCount() == 1);
		((EditText) detail.findViewById(R.id.layout_news_detail_input)).setText("什么时候处理？");
		detail.findViewById(R.id.send).performClick();
		ExpandableListView comments = ((PullToRefreshExpandableListView) detail.findViewById(R.id.comment_list)).getRefreshableView();
		Cat.await(() -> comments.getExpandableListAdapter() != null && comments.getExpandableListAdapter().getGroupCount() == 1);

		list.findViewById(R.id.complaint_area).performClick();
		Activity records = Robolectric.buildActivity(ComplaintRecordListActivity.class, Cat.next(list)).setup().get();
		ListView rl = ((PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// The records screen must list an existing entry but not the complaint just filed.
		Cat.await(() -> find(rl, "楼道垃圾未及时清理") != null);
		assertNull(find(rl, "夜间施工噪音"));
	}
}
