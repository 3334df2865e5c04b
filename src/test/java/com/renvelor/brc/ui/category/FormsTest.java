/*
 * Drives form screens that are built from a server definition, plus the older repair list. Each
 * test opens FormsDetail through form(), which waits until the table has been built, then fills
 * fields, submits, and checks the result, the toast, or what the backend received. The repair test
 * also reopens the list and the comment screen with their original intents to see the new data.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.Repair;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** 服务端定义的表单，以及旧报修界面 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	/**
	 * The form table is filled in asynchronously, so this waits until RepairTest.button finds the
	 * 提交 button in it before a test touches any field.
	 */
	static FormsDetail form(Intent i) throws Exception {
		FormsDetail f = Robolectric.buildActivity(FormsDetail.class, i).setup().get();
		ViewGroup table = (ViewGroup) f.findViewById(R.id.table_detail);
		Cat.await(() -> RepairTest.button(table, "提交") != null);
		return f;
	}

	/** 意见建议表单（flag 8）：必填项为空时不提交，填好后提交 */
	@Test
	public void suggestionFormSubmits() throws Exception {
		FormsDetail f = form(new Intent().putExtra("flag", 8));
		assertEquals("意见建议", ((TextView) f.findViewById(R.id.form_title_tv)).getText().toString());
		ViewGroup table = (ViewGroup) f.findViewById(R.id.table_detail);
		RepairTest.button(table, "提交").performClick();
		// Clicking with the required field empty produces a toast made of the field label followed
		// by the "not filled in" string resource.
		assertEquals("建议内容" + f.getString(R.string.str_meiyoutianxie), ShadowToast.getTextOfLatestToast());
		((EditText) table.findViewById(R.id.et)).setText("希望增加快递柜");
		RepairTest.button(table, "提交").performClick();
		Cat.await(f::isFinishing);
		// RESULT_OK together with finishing shows that the form was submitted and the screen
		// closed.
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
	}

	/** 预约上门表单（flag 5）：在位置一行选好的地点随表单提交 */
	@Test
	public void pickedPositionIsSubmitted() throws Exception {
		FormsDetail f = form(new Intent().putExtra("flag", 5));
		ViewGroup table = (ViewGroup) f.findViewById(R.id.table_detail);
		((EditText) table.findViewById(R.id.et)).setText("王伟");
		table.findViewById(R.id.date).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		table.findViewById(R.id.time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the dialog buttons posted to the main looper before the location
		// button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		table.findViewById(R.id.btn_location).performClick();
		// Hands the started picker intent back as if the picker had returned longitude 116.4 and
		// latitude 39.9.
		shadowOf(f).receiveResult(Cat.next(f), Activity.RESULT_OK, new Intent().putExtra("lon", 116.4).putExtra("lat", 39.9));
		RepairTest.button(table, "提交").performClick();
		Cat.await(f::isFinishing);
		JSONArray d = new JSONObject(Backend.lastForm()).getJSONArray("d");
		// The fourth entry of the submitted "d" array holds the position as longitude then
		// latitude, joined by a comma.
		assertEquals("116.4,39.9", d.getJSONObject(3).getString("c"));
	}

	/** 旧报修：列表、报修表单（报的修列在最前，处理中）、详情里评论 */
	@Test
	public void oldRepairListFormAndComment() throws Exception {
		HomeInfo home = new HomeInfo();
		home.setName("物业报修");
		Activity list = Robolectric.buildActivity(RepairsListActivity.class, new Intent().putExtra("0", home)).setup().get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		Cat.await(() -> Cat.items(lv).size() > 0);
		// The first row must be the seeded repair; the same lv is clicked again later.
		Repair r = (Repair) Cat.items(lv).get(0);
		assertEquals("单元门禁失灵", r.getContent());

		list.findViewById(R.id.button).performClick();
		FormsDetail f = form(Cat.next(list));
		assertEquals("我要报修", ((TextView) f.findViewById(R.id.form_title_tv)).getText().toString());
		((EditText) f.findViewById(R.id.et)).setText("车库灯坏了");
		RepairTest.button((ViewGroup) f.findViewById(R.id.table_detail), "提交").performClick();
		Cat.await(f::isFinishing);
		// A new list instance from the same intent reloads the data, so the new repair shows up
		// first with status "1".
		Activity fresh = Robolectric.buildActivity(RepairsListActivity.class, list.getIntent()).setup().get();
		ListView alv = ((PullToRefreshListView) fresh.findViewById(R.id.list)).getRefreshableView();
		Cat.await(() -> Cat.items(alv).size() > 0);
		assertEquals("车库灯坏了", ((Repair) Cat.items(alv).get(0)).getContent());
		assertEquals("1", ((Repair) Cat.items(alv).get(0)).getStatus());

		// This uses lv from the first list instance, loaded before the submit, so row 0 is still
		// 单元门禁失灵.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Activity d = Robolectric.buildActivity(RepairCommentActivity.class, Cat.next(list)).setup().get();
		assertEquals("单元门禁失灵", ((TextView) d.findViewById(R.id.content)).getText().toString());
		((EditText) d.findViewById(R.id.layout_news_detail_input)).setText("谢谢师傅");
		d.findViewById(R.id.layout_news_detail_submit).performClick();
		Cat.await(() -> "谢谢师傅".length() > 0 && ((EditText) d.findViewById(R.id.layout_news_detail_input)).getText().length() == 0);
		Activity again = Robolectric.buildActivity(RepairCommentActivity.class, d.getIntent()).setup().get();
		ExpandableListView comments = ((PullToRefreshExpandableListView) again.findViewById(R.id.comment_list)).getRefreshableView();
		// The comment list is expandable; a single group means the comment just posted is the only
		// one.
		Cat.await(() -> comments.getExpandableListAdapter() != null && comments.getExpandableListAdapter().getGroupCount() == 1);
	}
}
