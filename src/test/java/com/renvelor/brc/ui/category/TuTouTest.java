/*
 * Covers the land-information screens reached from a grid index: a land list filtered through a
 * search form, a detail form for a chosen plot, and a report query that builds a url and opens it
 * in a web view. index passes two HomeInfo entries with module "5" and types "0" and "4". open
 * clicks a grid position and builds whatever activity class the resulting Intent names.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.Model;
import com.vallevel.life.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 土地信息：列表、条件查询、详情表单、报表查询 */
@RunWith(RobolectricTestRunner.class)
public class TuTouTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	static Activity index() {
		ArrayList<HomeInfo> subs = new ArrayList<HomeInfo>();
		for (String t : new String[] {"0", "4"}) {
			HomeInfo h = new HomeInfo();
			h.setName("土地" + t);
			h.setModule("5");
			h.setTypes(t);
			subs.add(h);
		}
		return Robolectric.buildActivity(TuTouIndexActivity.class, new Intent().putExtra("0", subs)).setup().get();
	}

	static Activity open(Activity index, int pos) throws Exception {
		GridView grid = (GridView) index.findViewById(R.id.home_gridview);
		grid.performItemClick(null, pos, 0);
		// Only the class name is taken from the started Intent; the new activity is built without
		// that Intent's extras.
		return Robolectric.buildActivity(Class.forName(Cat.next(index).getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
	}

	/** 地块列表按条件（地区、用途）查询，点地块看详情表单 */
	@Test
	public void landListSearchAndDetail() throws Exception {
		Activity list = open(index(), 0);
		ListView lv = (ListView) list.findViewById(R.id.tutouListview);
		// Before searching, the unfiltered list must hold two plots.
		Cat.await(() -> Cat.items(lv).size() == 2);

		list.findViewById(R.id.search).performClick();
		Intent searchIntent = Cat.next(list);
		Activity search = Robolectric.buildActivity(TuTouSearchActivity.class, searchIntent).setup().get();
		ViewGroup table = (ViewGroup) search.findViewById(R.id.table_choose);
		// The search form is ready once its confirm button has been added to the table.
		Cat.await(() -> RepairTest.button(table, search.getString(R.string.dialog_ok)) != null);
		Button use = (Button) table.findViewById(R.id.choice);
		Cat.await(() -> "住宅用地".equals(use.getText().toString()));
		use.performClick();
		ListView uses = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popwindow_lv);
		// Picking the popup row at position 1 must change the use field to the second option.
		uses.performItemClick(null, 1, 1);
		assertEquals("商业用地", use.getText().toString());
		((EditText) table.findViewById(R.id.et)).setText("越秀");
		RepairTest.button(table, search.getString(R.string.dialog_ok)).performClick();
		// Confirming must finish the search with result code 18 and a result Intent. The test
		// forwards both to the list so it reloads with the filter, after which only plot L2 must
		// remain.
		assertEquals(18, shadowOf(search).getResultCode());
		shadowOf(list).receiveResult(searchIntent, 18, shadowOf(search).getResultIntent());
		Cat.await(() -> Cat.items(lv).size() == 1);
		assertEquals("L2", ((Model) Cat.items(lv).get(0)).getModelID());

		lv.performItemClick(null, 0, 0);
		FormsDetail form = Robolectric.buildActivity(FormsDetail.class, Cat.next(list)).setup().get();
		ViewGroup rows = (ViewGroup) form.findViewById(R.id.table_detail);
		// The detail form fills its table rows asynchronously.
		Cat.await(() -> rows.getChildCount() > 0);
	}

	/** 报表查询：条件拼进报表地址，在网页里打开 */
	@Test
	public void chartQueryOpensReport() throws Exception {
		Activity index = index();
		Activity chart = open(index, 1);
		ViewGroup table = (ViewGroup) chart.findViewById(R.id.table);
		// The query form builds its fields asynchronously, so the test waits for the input before
		// typing.
		Cat.await(() -> table.findViewById(R.id.et) != null);
		((EditText) table.findViewById(R.id.et)).setText("天河区");
		RepairTest.button(table, chart.getString(R.string.str_tijiaochaxun)).performClick();
		Intent web = Cat.next(chart);
		// The expected url ends with a trailing & after the adminAreaName parameter, and the web
		// page must load exactly that url under the report title.
		assertEquals("http://pm.example:8098/xt/app/landReport.app?adminAreaName=%E5%A4%A9%E6%B2%B3%E5%8C%BA&", web.getStringExtra("url"));
		Activity page = Robolectric.buildActivity(EmptyWebView.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(page.getString(R.string.str_baobiaochaxunjieguo), ((TextView) page.findViewById(R.id.title)).getText().toString());
	}
}
