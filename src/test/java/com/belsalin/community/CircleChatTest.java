/*
 * Robolectric tests of circle group chat and circle notices. Each test works through the circles
 * tab with real taps. Extra AVIMClient instances play the other neighbours, sending messages and
 * joining conversations. Results are checked through list rows, toasts, broadcasts and what the
 * other client receives, using polling waits because the work completes asynchronously.
 */
package com.belsalin.community;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.belsalin.community.activity.ChatActivity;
import com.belsalin.community.activity.GroupDetailActivity;
import com.belsalin.community.activity.GroupNoticeActivity;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.service.MessageService;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.MainTabActivity;
import com.vallevel.life.R;

public class CircleChatTest extends CommunityTestBase {

	ServiceController<MessageService> service;

	/** AppContext 启动消息服务; Robolectric 不替系统建起被启动的服务, 这里建 */
	@Before
	public void startMessageService() {
		service = Robolectric.buildService(MessageService.class).create();
	}

	@After
	public void stopMessageService() {
		service.destroy();
	}

	/** 另一位邻居在聊天替身里登录并进了会话 */
	static AVIMConversation neighbour(String uid, String name, String conversationId) {
		// The chat client id comes from Utils.getAvosUserId with the uid and name. The open result
		// is ignored.
		AVIMClient client = AVIMClient.getInstance(Utils.getAvosUserId(uid, name));
		client.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient c, AVIMException e) {
			}
		});
		// The conversation handle used later to send messages as this neighbour.
		return client.getConversation(conversationId);
	}

	/**
	 * Sends a text message and ignores the result. Callers wait on UI effects instead.
	 */
	static void say(AVIMConversation conversation, String text) {
		AVIMTextMessage message = new AVIMTextMessage();
		message.setText(text);
		conversation.sendMessage(message, new AVIMConversationCallback() {
			@Override
			public void done(AVIMException e) {
			}
		});
	}

	/** 加入邻居的圈子, 进群聊: 圈主的话出现在聊天里, 自己发的文字、表情、图片和语音送到圈主那里 */
	@Test
	public void joinCircleAndChatWithTheOwner() throws Exception {
		AVIMConversation owner = neighbour("10002", "李芳", "conv-1");
		List<String> ownerGot = new ArrayList<>();
		// Registered globally, so the filter on the "10002" client id prefix keeps only what the
		// circle owner receives. Text is stored as its text and other types as their simple class
		// name, which the later waits look for.
		AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new AVIMTypedMessageHandler<AVIMTypedMessage>() {
			@Override
			public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
				if (client.getClientId().startsWith("10002"))
					ownerGot.add(message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText() : message.getClass().getSimpleName());
			}
		});

		RTPullListView list = circles();
		// Tapping a circle the user has not joined opens its detail screen.
		tapRow(list, R.id.item_group_tv_name, "翠湖跑团");
		GroupDetailActivity detail = next(tabs, GroupDetailActivity.class);
		tap(detail.findViewById(R.id.group_detail_btn_jion));
		// The detail screen closes itself once the join succeeds, and the toast is checked after
		// that.
		TestSupport.idleUntil(detail::isFinishing);
		assertEquals("成功", toast());

		refresh(list);
		// After a refresh, the wait ends when no row still shows the join label.
		TestSupport.idleUntil(() -> position(list, R.id.item_group_tv_join, "加入") < 0);
		tapRow(list, R.id.item_group_tv_name, "翠湖跑团");
		ChatActivity chat = next(tabs, ChatActivity.class);
		ListView messages = chat.findViewById(R.id.chat_list);
		say(owner, "七点湖边见");
		// The owner's message has to show up as a chat row.
		waitRow(messages, R.id.tv_chatcontent, "七点湖边见");

		((EditText) chat.findViewById(R.id.chat_et_content)).setText("周六几点跑?");
		chat.findViewById(R.id.chat_btn_send).performClick();
		TestSupport.idleUntil(() -> ownerGot.contains("周六几点跑?"));
		// The sending spinner on the user's own row is hidden once the owner has received the
		// message.
		assertEquals(View.GONE, row(messages, R.id.tv_chatcontent, "周六几点跑?").findViewById(R.id.pb_sending).getVisibility());

		tap(chat.findViewById(R.id.chat_btn_smile));
		GridView smiles = chat.findViewById(R.id.chat_gv_smile);
		// Picking the first emoticon and sending it should deliver its text code to the owner.
		smiles.performItemClick(null, 0, 0);
		chat.findViewById(R.id.chat_btn_send).performClick();
		TestSupport.idleUntil(() -> ownerGot.contains("[微笑]"));

		tap(chat.findViewById(R.id.chat_btn_picture));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_exist_photo).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The test catches the gallery intent and returns a temporary file as the chosen picture.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("chat", ".jpg"))));
		TestSupport.idleUntil(() -> ownerGot.contains("AVIMImageMessage"));

		// Voice recording needs mounted external storage, so it is turned on before the voice
		// button is tapped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(chat.findViewById(R.id.chat_btn_voice));
		View speak = chat.findViewById(R.id.chat_btn_speak);
		// Pressing and then releasing the speak button records one voice message.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(1200); // 录音时长按真实时间算, 不足一秒不发
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The owner receiving an audio message confirms the recording was sent.
		TestSupport.idleUntil(() -> ownerGot.contains("AVIMAudioMessage"));
	}

	/** 不在聊天界面时收到的圈子消息记为未读, 列表里显示未读数和最后一条; 有人进圈子, 邻里圈页上的通知入口记一条未读, 点开的通知页里有这条通知 */
	@Test
	public void backgroundMessagesAndNotices() {
		AVIMConversation owner = neighbour("10002", "李芳", "conv-2");
		RTPullListView list = circles();
		tapRow(list, R.id.item_group_tv_name, "翠湖亲子");
		// Entering the chat once and closing it leaves the app off the chat screen before the
		// message arrives.
		close(next(tabs, ChatActivity.class));

		say(owner, "明天去公园");
		// Unread counts are stored per chat client id and read here per conversation id.
		GroupTempPreferences mine = new GroupTempPreferences(tabs, BrcApplication.imClient.getClientId());
		TestSupport.idleUntil(() -> mine.getUnreadNum("conv-2") == 1);
		refresh(list);
		// The circle's row shows the last message as its description, with an unread badge of 1.
		View row = waitRow(list, R.id.item_group_tv_describe, "明天去公园");
		assertEquals("1", ((TextView) row.findViewById(R.id.item_group_tv_unread_num)).getText().toString());

		// A second neighbour joining the conversation should make the service broadcast a notice
		// addressed to this user's client id.
		neighbour("10003", "阿强", "conv-2");
		String me = BrcApplication.imClient.getClientId();
		TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Constants.INTENT_MESSAGE_NOTICEFACTION.equals(i.getAction()) && me.equals(i.getStringExtra("client"))));
		TextView entry = noticeEntry();
		// The notice entry shows the unread notice count in brackets.
		TestSupport.idleUntil(() -> "圈子通知(1)".contentEquals(entry.getText()));
		tap(entry);
		GroupNoticeActivity notices = next(tabs, GroupNoticeActivity.class);
		View notice = waitRow(notices.findViewById(R.id.listview), R.id.item_group_notice_tv_name, "阿强");
		// The notice names the new member and the circle they joined.
		assertEquals("加入圈子\"翠湖亲子\"", ((TextView) notice.findViewById(R.id.item_group_notice_tv_msg)).getText().toString());
	}

	/** 换一位住户登录, 重开主页, 她的"邻里圈"页的列表 */
	RTPullListView circlesOf(String phone, String password) {
		// Logs in as another resident, then rebuilds the main tab screen into the shared tabs
		// field, so later lookups use the new screen.
		TestSupport.login(phone, password);
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		return circles();
	}

	/** 静静申请加入要审核的楼下棋社; 圈主小明(开着邻里, 聊天账号在线)在圈子通知里看到申请, 同意; 她收到审核通过的通知, 能进圈子聊天 */
	@Test
	public void ownerAcceptsAJoinRequestToAnAuditedCircle() {
		// Opens the circles tab under the current login before switching accounts.
		circles();
		// Switches to the applicant's account.
		RTPullListView list = circlesOf("13500135000", "135246");
		tapRow(list, R.id.item_group_tv_name, "楼下棋社");
		GroupDetailActivity detail = next(tabs, GroupDetailActivity.class);
		tap(detail.findViewById(R.id.group_detail_btn_jion));
		// The detail screen finishing marks the request as sent.
		TestSupport.idleUntil(detail::isFinishing);

		// Back to the default test account, which owns the audited circle.
		circlesOf(TestSupport.PHONE, TestSupport.PASSWORD);
		tap(noticeEntry());
		GroupNoticeActivity notices = next(tabs, GroupNoticeActivity.class);
		View request = waitRow(notices.findViewById(R.id.listview), R.id.item_group_notice_tv_msg, "申请加入圈子\"楼下棋社\"");
		assertEquals("静静", ((TextView) request.findViewById(R.id.item_group_notice_tv_name)).getText().toString());
		tap(request.findViewById(R.id.item_group_notice_btn_allow));
		// Approving the request should show the success toast.
		TestSupport.idleUntil(() -> notices.getString(R.string.success).equals(toast()));

		RTPullListView mine = circlesOf("13500135000", "135246");
		tap(noticeEntry());
		ListView hers = next(tabs, GroupNoticeActivity.class).findViewById(R.id.listview);
		// The applicant should have exactly one notice, her approval.
		TestSupport.idleUntil(() -> hers.getCount() == 1);
		// The row is built straight from the adapter, so this check does not depend on layout.
		assertEquals("你申请的圈子\"楼下棋社\"已通过审核", ((TextView) hers.getAdapter().getView(0, null, hers).findViewById(R.id.item_group_notice_tv_msg)).getText().toString());
		tapRow(mine, R.id.item_group_tv_name, "楼下棋社");
		// Opening the chat from her list shows she is now a member.
		next(tabs, ChatActivity.class);
	}
}
