/*
 * Runs resident house binding and payment house binding against the backend, logged in as an
 * account that has no houses yet. Screens started for result are picked up with next, driven
 * through their lists, search pages and text fields, then their results are passed back with back,
 * because activities built separately get no results otherwise. Helpers wait through
 * TestSupport.idleUntil for lists to load and for toasts. After a successful binding the tests
 * check the values stored in SpUtil and the lists that show the new house.
 */
package com.renvelor.brc.ui.boundhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.bean.ShopHouseList;
import com.renvelor.brc.ui.boundhouse.bean.SearchBean;
import com.renvelor.brc.ui.boundhouse.bean.SlideBarListViewBean;
import com.renvelor.brc.ui.management.ChoosePaymentHoustActivity;
import com.renvelor.brc.ui.me.HouseActivity;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 住户认证(选城市、社区、楼栋、房号, 核对手机后四位)和缴费房屋绑定(验证码), 经替身服务器 */
@RunWith(RobolectricTestRunner.class)
public class BoundHouseTest {

	/** 李芳登录, 她还没有绑定房屋(不用王小明: 绑定会改他的当前房屋, 别的测试要用) */
	@Before
	public void logIn() {
		// Logs in with a phone number and password instead of the default login.
		TestSupport.login("13900139000", "654321");
	}

	/** 我的房屋(还是空的) → 添加房屋, 逐级从列表选到房号, 核对手机后四位; 绑好的房屋成为当前房屋, 住户成为已认证(3) */
	@Test
	public void bindsAHouseFromMyHouses() {
		HouseActivity houses = Robolectric.buildActivity(HouseActivity.class).setup().get();
		// With no houses the reLoading button is labelled as adding a house, and it only exists
		// once the load has answered.
		waitFor(() -> houses.reLoading != null && "添加房屋".equals(houses.reLoading.getText().toString()));
		houses.reLoading.performClick();
		BoundHouseActivity bound = next(houses, BoundHouseActivity.class);
		bound.findViewById(R.id.city_layout).performClick();
		BindingProcessActivity process = next(bound, BindingProcessActivity.class);

		ListView cities = loadedList(process, R.id.city_lv);
		// Item 0 is the letter heading G; tapping it must leave the title unchanged, and only the
		// city row at index 1 moves on to communities.
		assertEquals("G", ((SlideBarListViewBean) cities.getAdapter().getItem(0)).getName());
		tap(cities, 0);
		assertEquals("选择城市", text(process, R.id.title));
		tap(cities, 1);
		assertEquals("选择社区", text(process, R.id.title));

		ListView communities = loadedList(process, R.id.community_lv);
		tap(communities, 1);
		assertEquals("选择楼栋", text(process, R.id.title));
		ListView buildings = loadedList(process, R.id.building_lv);
		tap(buildings, 0);
		assertEquals("选择单元和房号", text(process, R.id.title));
		ListView rooms = loadedList(process, R.id.house_no_lv);
		// Choosing unit row 1 reveals the floor layout, and only then is the room list tapped.
		tap(loadedList(process, R.id.partition_lv), 1);
		waitFor(() -> process.findViewById(R.id.floor_layout).isShown());
		// Room row 2 is 103, as the bound address below shows.
		tap(rooms, 2);
		back(bound, process);

		assertEquals("广州翠湖花园翠湖花园1栋103", text(bound, R.id.unit_room_number));
		// The front part shows the registered phone's first seven digits with dashes; the last
		// four are typed by the user.
		waitFor(() -> "137-0013-".equals(text(bound, R.id.front_phone)));
		((EditText) bound.findViewById(R.id.last_phone_no)).setText("7000");
		bound.findViewById(R.id.start_verify).performClick();
		back(houses, bound);
		assertEquals(Activity.RESULT_OK, shadowOf(bound).getResultCode());
		// Binding stores the house's resourceId 30103 and userType 3 in the shared preferences.
		assertEquals("30103", new SpUtil(houses).getStringValue("resourceId"));
		assertEquals("3", new SpUtil(houses).getStringValue("userType"));
		waitFor(() -> "1栋1单元103".equals(text(houses, R.id.room_no_tv)));
	}

	/** 房屋与手机核对的规则: 城市、社区、房号都用搜索选; 后四位不全或不对时不绑定 */
	@Test
	public void searchesEachStepAndChecksTheLastFourDigits() {
		BoundHouseActivity bound = Robolectric.buildActivity(BoundHouseActivity.class).setup().get();
		bound.findViewById(R.id.city_layout).performClick();
		BindingProcessActivity process = next(bound, BindingProcessActivity.class);
		loadedList(process, R.id.city_lv);
		process.findViewById(R.id.search_layout).performClick();
		search(process, "广", "广州");
		assertEquals("选择社区", text(process, R.id.title));
		// The chosen city is shown only after a short load.
		waitFor(() -> "广州".equals(text(process, R.id.current_city)));

		loadedList(process, R.id.community_lv);
		process.findViewById(R.id.input_serach).performClick();
		search(process, "翠湖", "翠湖花园");
		assertEquals("选择楼栋", text(process, R.id.title));
		tap(loadedList(process, R.id.building_lv), 0);

		loadedList(process, R.id.house_no_lv);
		process.findViewById(R.id.input_serach).performClick();
		search(process, "103", "103");
		back(bound, process);
		assertEquals("广州翠湖花园翠湖花园1栋103", text(bound, R.id.unit_room_number));

		waitFor(() -> "137-0013-".equals(text(bound, R.id.front_phone)));
		EditText last = bound.findViewById(R.id.last_phone_no);
		// Two digits must give the incomplete-input toast; four wrong digits, 7001, must give the
		// mismatch toast; the screen stays open in both cases.
		last.setText("70");
		bound.findViewById(R.id.start_verify).performClick();
		toastSays("请将后四位号码填写完整！");
		last.setText("7001");
		bound.findViewById(R.id.start_verify).performClick();
		toastSays("手机号与房屋登记的不一致");
		assertFalse(bound.isFinishing());
	}

	/** 先选 103 再改选没有登记手机号的房屋: 点验证时提示先获取手机号, 不拿 103 的手机号去核对, 也不卡在加载中 */
	@Test
	public void verifyingAHouseWithoutARegisteredPhoneAsksForOne() {
		BoundHouseActivity bound = Robolectric.buildActivity(BoundHouseActivity.class).setup().get();
		// pickHouse skips the picker pages and hands the result straight back, so two houses can
		// be chosen in a row.
		pickHouse(bound, "103", "30103");
		waitFor(() -> "137-0013-".equals(text(bound, R.id.front_phone)));
		// 109 has no registered phone, so verifying must not reuse the phone loaded for 103.
		pickHouse(bound, "109", "30109");
		toastSays("该房屋没有登记手机号");
		((EditText) bound.findViewById(R.id.last_phone_no)).setText("7000");
		bound.findViewById(R.id.start_verify).performClick();
		toastSays("请先获取验证手机号！");
		assertFalse(bound.isFinishing());
	}

	/** 选房页交回翠湖花园1栋的一个房号 */
	static void pickHouse(BoundHouseActivity bound, String room, String resourceId) {
		bound.findViewById(R.id.city_layout).performClick();
		// The picker must have been requested before a result can be matched against its intent.
		waitFor(() -> shadowOf(bound).peekNextStartedActivityForResult() != null);
		// These extras, with STEP_FINISH and HOUSE_RESULTCODE, are what the bound screen reads as
		// a finished pick.
		Intent picked = new Intent().putExtra(BoundHouseActivity.NOW_STEP, BoundHouseActivity.STEP_FINISH)
				.putExtra("city", "广州").putExtra("community", "翠湖花园").putExtra("buildingNo", "翠湖花园1栋")
				.putExtra("unitRoomNo", room).putExtra("resourceId", resourceId);
		shadowOf(bound).receiveResult(shadowOf(bound).getNextStartedActivityForResult().intent, BoundHouseActivity.HOUSE_RESULTCODE, picked);
	}

	/** 选缴费房屋 → 添加: 选物业企业, 业主手机收验证码, 查出未绑定的房屋, 勾选绑定; 它随即列在缴费房屋里 */
	@Test
	public void bindsAPayHouseWithTheSmsCode() throws Exception {
		ChoosePaymentHoustActivity choose = Robolectric.buildActivity(ChoosePaymentHoustActivity.class).setup().get();
		choose.findViewById(R.id.add_house).performClick();
		BoundPayHouseActivity pay = next(choose, BoundPayHouseActivity.class);
		pickProperty(pay);
		((EditText) pay.findViewById(R.id.phone_no)).setText("13900139000");
		pay.findViewById(R.id.btn_verifyCode).performClick();
		toastSays(pay.getString(R.string.str_dengdaijieshouduanxin));
		((EditText) pay.findViewById(R.id.regist_verify_code)).setText(Backend.lastCode("13900139000"));
		pay.findViewById(R.id.start_verify).performClick();

		BoundPayHouseCheckActivity check = next(pay, BoundPayHouseCheckActivity.class);
		// The check screen shows the phone masked in the middle.
		assertEquals("139****9000", text(check, R.id.phone_no));
		ListView found = check.findViewById(R.id.house_lv);
		// Exactly one unbound house must be found for this phone and company.
		assertEquals(1, found.getAdapter().getCount());
		check.findViewById(R.id.ok_btn).performClick();
		back(pay, check);
		back(choose, pay);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		ListView bound = loadedList(choose, R.id.pay_house);
		// The new payment house is first in the list with houseId 30102.
		assertEquals("30102", ((ShopHouseList) bound.getAdapter().getItem(0)).obj.houseId);
	}

	/** 查未绑定房屋的规则: 先选物业企业; 验证码为空不发请求, 不对则停在本页 */
	@Test
	public void payHouseLookupNeedsACompanyAndTheRightCode() throws Exception {
		BoundPayHouseActivity pay = Robolectric.buildActivity(BoundPayHouseActivity.class).setup().get();
		((EditText) pay.findViewById(R.id.phone_no)).setText("13900139000");
		pay.findViewById(R.id.start_verify).performClick();
		toastSays("请选择物业公司！");
		pickProperty(pay);
		pay.findViewById(R.id.start_verify).performClick();
		toastSays("请填写验证码！");
		pay.findViewById(R.id.btn_verifyCode).performClick();
		toastSays(pay.getString(R.string.str_dengdaijieshouduanxin));
		String code = Backend.lastCode("13900139000");
		((EditText) pay.findViewById(R.id.regist_verify_code)).setText(code.equals("000000") ? "111111" : "000000");
		pay.findViewById(R.id.start_verify).performClick();
		toastSays("验证码错误");
		// A wrong code must not start the check screen.
		assertNull(shadowOf(pay).getNextStartedActivityForResult());
	}

	static void pickProperty(BoundPayHouseActivity pay) {
		pay.findViewById(R.id.property_layout).performClick();
		ChoosePropertyActivity property = next(pay, ChoosePropertyActivity.class);
		tap(loadedList(property, R.id.property_lv), 0);
		back(pay, property);
		assertEquals("翠湖物业", text(pay, R.id.property_tv));
	}

	/** 在 from 打开的搜索页输入 key, 点结果中名为 pick 的一行, 结果交回 from */
	static void search(Activity from, String key, String pick) {
		CommonSearchActivity search = next(from, CommonSearchActivity.class);
		// Waits for the initial results before typing, so the filter acts on loaded data.
		loadedList(search, R.id.query_results_lv);
		((EditText) search.findViewById(R.id.input_serach)).setText(key);
		waitFor(() -> {
			ListView lv = search.findViewById(R.id.query_results_lv);
			// Done only when the filter leaves exactly one result and its name equals pick.
			return lv.getAdapter().getCount() == 1 && pick.equals(((SearchBean) lv.getAdapter().getItem(0)).getName());
		});
		tap(search.findViewById(R.id.query_results_lv), 0);
		back(from, search);
	}

	static void waitFor(BooleanSupplier done) {
		TestSupport.idleUntil(done);
	}

	/** 等 from 启动下一个界面(startActivityForResult), 把它建起来 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		ShadowActivity s = shadowOf(from);
		waitFor(() -> s.peekNextStartedActivityForResult() != null);
		Intent i = s.getNextStartedActivityForResult().intent;
		// Checking the class here makes wrong navigation fail at the step that caused it.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** child 结束后把它的结果交回 parent */
	static void back(Activity parent, Activity child) {
		waitFor(child::isFinishing);
		// The child was built from the started intent, so its own intent identifies the request
		// whose result is delivered to the parent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static ListView loadedList(Activity a, int id) {
		waitFor(() -> {
			ListView lv = a.findViewById(id);
			// The list must also be shown, not only present with rows, since several lists live in
			// one activity.
			return lv != null && lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
		});
		return a.findViewById(id);
	}

	static void tap(ListView lv, int position) {
		// The shadow clicks by adapter position, so the row need not be laid out as a child view.
		shadowOf(lv).performItemClick(position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toastSays(String s) {
		// Only the latest toast is compared, so an earlier toast with the same text could satisfy
		// a later wait.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}
}
