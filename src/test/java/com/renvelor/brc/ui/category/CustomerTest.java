/*
 * Walks the customer-representative flow end to end. It goes from the representative list to the
 * message screen, through the ten-second send lockout, then to the message history, and finally
 * posts a reply that shows up when the history is loaded again. Each screen is built from the
 * intent that the previous screen started.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.renvelor.brc.bean.Customer;
import com.renvelor.brc.bean.CustomerRep;
import com.renvelor.brc.bean.HomeInfo;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 客户代表：列表、留言（10 秒内不能再发）、历史留言、代表回复 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	static boolean has(ListView lv, String content) {
		// Every row is cast to Customer, so a list holding other row types would throw
		// ClassCastException.
		return Cat.items(lv).stream().anyMatch(o -> content.equals(((Customer) o).getContent()));
	}

	@Test
	public void leaveMessageHistoryAndReply() throws Exception {
		HomeInfo home = new HomeInfo();
		home.setName("客户代表");
		Activity reps = Robolectric.buildActivity(CustomerRepListActivity.class, new Intent().putExtra("0", home)).setup().get();
		ListView rl = ((PullToRefreshListView) reps.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		Cat.await(() -> Cat.items(rl).size() == 1);
		assertEquals("赵客服", ((CustomerRep) Cat.items(rl).get(0)).getName());
		// Positions passed to performItemClick include header rows, so the header count is the
		// index of the first data row.
		rl.performItemClick(null, rl.getHeaderViewsCount(), 0);
		Activity msg = Robolectric.buildActivity(CustomerLeaveMsgActivity.class, Cat.next(reps)).setup().get();
		Button submit = (Button) msg.findViewById(R.id.btn_submit);
		((EditText) msg.findViewById(R.id.et_content)).setText("门口路灯坏了");
		submit.performClick();
		// Submitting disables the button; waiting for that confirms the send went through before
		// the clock is moved.
		Cat.await(() -> !submit.isClickable());
		// Moving the looper clock 11 seconds ahead passes the 10-second lockout, so the button
		// must be clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(submit.isClickable());

		msg.findViewById(R.id.btn_records).performClick();
		Activity history = Robolectric.buildActivity(CustomerMessageListActivity.class, Cat.next(msg)).setup().get();
		ListView hl = (ListView) history.findViewById(R.id.datalistView);
		Cat.await(() -> has(hl, "门口路灯坏了"));

		// findFirst().get() throws if the message is missing, but the await above has already
		// shown that it is there.
		Customer c = (Customer) Cat.items(hl).stream().filter(o -> "门口路灯坏了".equals(((Customer) o).getContent())).findFirst().get();
		Activity reply = Robolectric.buildActivity(ReplyMessageActivity.class, new Intent().putExtra("0", c)).setup().get();
		((EditText) reply.findViewById(R.id.et_content)).setText("明天修好");
		reply.findViewById(R.id.btn_submit).performClick();
		// A cleared input field is taken as the sign that the reply was accepted.
		Cat.await(() -> ((EditText) reply.findViewById(R.id.et_content)).getText().length() == 0);
		// A new instance built from the same intent fetches the history again, so it picks up the
		// reply.
		Activity again = Robolectric.buildActivity(CustomerMessageListActivity.class, history.getIntent()).setup().get();
		ListView al = (ListView) again.findViewById(R.id.datalistView);
		Cat.await(() -> has(al, "明天修好"));
	}
}
