/*
 * Runs one circle's group chat: the group comes from AppContext and its conversation from the
 * shared IM client. Typed text, smileys, gallery or camera pictures and hold-to-record voice each
 * become a message appended to the shared messages list that MessageAdapter shows. Incoming
 * messages arrive through a high-priority ordered broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, which also stores this group's last message. Member avatars and names
 * are fetched once the conversation info loads and fill brcUserInfos, which the adapter shares.
 * The unread count is reset on both resume and pause.
 */
package com.belsalin.community.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.MessageAdapter;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.model.Group;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.task.SendMessageTask;
import com.belsalin.community.utils.BrcUserInfoUtils;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.SmileUtils;
import com.belsalin.community.utils.SysPhotoUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.utils.VoiceRecorder;
import com.belsalin.community.view.ChoosePhotoDialog;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 圈子群聊: 文字(可带表情)、图片、语音; 消息由 MessageAdapter 显示并发送
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from AppContext in onCreate; its avosid names the conversation and filters incoming
	 * broadcasts.
	 */
	private Group group;
	private AVIMConversation conversation;
	private GroupTempPreferences preferences;
	/**
	 * The same list instance is handed to MessageAdapter, so adding here and then calling
	 * refreshSelectLast is how a message reaches the screen.
	 */
	private List<AVIMTypedMessage> messages = new ArrayList<AVIMTypedMessage>();
	/**
	 * Shared with the adapter by reference, so GetUserInfoTask clears and refills it instead of
	 * replacing it.
	 */
	private List<BrcUserInfo> brcUserInfos = new ArrayList<BrcUserInfo>();
	private MessageAdapter adapter;

	private ListView listView;
	private EditText etContent;
	private Button btnSpeak;
	private GridView gvSmile;
	private ChoosePhotoDialog photoDialog;
	/**
	 * Camera output file returned by selectPicFromCamera and checked again in onActivityResult.
	 */
	private File tempFile;
	/**
	 * Created on the first press of the speak button, reused after that, and released in
	 * onDestroy.
	 */
	private VoiceRecorder voiceRecorder;

	/** 比 AVIMMsgBroastReceiver 先收到本圈子的消息, 收下后不再计未读 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other conversations are left untouched, so lower-priority receivers
			// still handle them.
			if (!group.getAvosid().equals(intent.getStringExtra("conversation"))) {
				return;
			}
			AVIMTypedMessage message = (AVIMTypedMessage) intent
					.getParcelableExtra(AVIMTypedMessage.class.getSimpleName());
			messages.add(message);
			preferences.saveLastMsgInfo(group.getAvosid(), message);
			adapter.refreshSelectLast();
			abortBroadcast();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the inherited header views tvBack, tvTitle
		// and ivMenu are used right after it.
		setContentView(R.layout.activity_chat_community);
		super.onCreate(savedInstanceState);
		group = (Group) AppContext.getInstance().getIntentObject(Group.class.getSimpleName());
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(group.getGroupname());
		ivMenu.setVisibility(View.VISIBLE);
		ivMenu.setOnClickListener(this);
		// Needs BrcApplication.imClient to exist already; NeighboursFragment.onCreate creates and
		// opens it.
		conversation = BrcApplication.imClient.getConversation(group.getAvosid());
		preferences = new GroupTempPreferences(this, BrcApplication.imClient.getClientId());
		initView();

		IntentFilter filter = new IntentFilter(Constants.INTENT_MESSAGE_BROASTCAST);
		// The high priority makes this receiver run ahead of others for the ordered message
		// broadcast, which is what lets abortBroadcast in onReceive keep this group's messages
		// from them.
		filter.setPriority(1000);
		registerReceiver(msgReceiver, filter);
		// Runs after initView, so the adapter exists by the time member infos arrive.
		loadMemberInfos();
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.chat_list);
		etContent = (EditText) findViewById(R.id.chat_et_content);
		btnSpeak = (Button) findViewById(R.id.chat_btn_speak);
		gvSmile = (GridView) findViewById(R.id.chat_gv_smile);
		findViewById(R.id.chat_btn_send).setOnClickListener(this);
		findViewById(R.id.chat_btn_smile).setOnClickListener(this);
		findViewById(R.id.chat_btn_picture).setOnClickListener(this);
		findViewById(R.id.chat_btn_voice).setOnClickListener(this);

		adapter = new MessageAdapter(this, conversation, messages, brcUserInfos);
		listView.setAdapter(adapter);

		// The grid shows the map's values while a click inserts the key at the same position;
		// keySet and values of one unchanged map iterate in matching order, so position i inserts
		// the code of the smiley shown at i.
		final List<String> smileCodes = new ArrayList<String>(SmileUtils.SMILES.keySet());
		gvSmile.setAdapter(new ArrayAdapter<String>(this, R.layout.item_smile_community,
				new ArrayList<String>(SmileUtils.SMILES.values())));
		gvSmile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserts at the cursor instead of appending, so a smiley can go in the middle of
				// the text.
				etContent.getText().insert(etContent.getSelectionStart(), smileCodes.get(position));
			}
		});

		btnSpeak.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (voiceRecorder == null) {
						voiceRecorder = new VoiceRecorder();
					}
					// Each press starts a new recording, and the button reads release-to-send
					// while it is held.
					voiceRecorder.start();
					btnSpeak.setText(R.string.community_chat_release_to_send);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					btnSpeak.setText(R.string.community_chat_hold_to_talk);
					// The path is read before stop or discard, so it is at hand when the audio
					// message is built.
					String path = voiceRecorder.getPath();
					// A recording whose stop() result is under 1000, or any gesture the system
					// cancels, is discarded with the too-short toast; for example a result of 600
					// is dropped, while 1500 becomes an AVIMAudioMessage.
					if (voiceRecorder.stop() < 1000 || event.getAction() == MotionEvent.ACTION_CANCEL) {
						voiceRecorder.discard();
						showToast(R.string.community_chat_voice_too_short);
					} else {
						addMessage(new AVIMAudioMessage(path));
					}
					return true;
				}
				return false;
			}
		});
	}

	public ListView getListView() {
		return listView;
	}

	/** 新消息加到列表末尾, MessageAdapter 显示时发送 */
	private void addMessage(AVIMTypedMessage message) {
		messages.add(message);
		adapter.refreshSelectLast();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_view_menu:
			AppContext.getInstance().setIntentObject(Group.class.getSimpleName(), group);
			startActivity(new Intent(this, GroupDetailActivity.class));
			break;
		case R.id.chat_btn_send:
			String text = etContent.getText().toString();
			// Whitespace-only input is ignored, but non-blank text is sent with its original
			// spacing.
			if (TextUtils.isEmpty(text.trim())) {
				return;
			}
			AVIMTextMessage message = new AVIMTextMessage();
			message.setText(text);
			addMessage(message);
			// Cleared only after the message is built; the local text variable keeps the content
			// for the task below.
			etContent.setText("");
			// Besides the chat message, the group id and the text are also handed to
			// SendMessageTask.
			new SendMessageTask().execute(String.valueOf(group.getId()), text);
			break;
		case R.id.chat_btn_smile:
			gvSmile.setVisibility(gvSmile.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_btn_voice:
			// speak is true when the hold-to-talk button is hidden, so one press swaps the text
			// box for the button and the next press swaps them back.
			boolean speak = btnSpeak.getVisibility() != View.VISIBLE;
			btnSpeak.setVisibility(speak ? View.VISIBLE : View.GONE);
			etContent.setVisibility(speak ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_btn_picture:
			ChoosePhotoDialog.Builder builder = new ChoosePhotoDialog.Builder(this);
			builder.setTakePhotoListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// These listeners run only after show, by which time photoDialog holds the
					// dialog created below.
					photoDialog.dismiss();
					// The returned file is kept so onActivityResult can find the captured photo.
					tempFile = SysPhotoUtils.selectPicFromCamera(ChatActivity.this);
				}
			});
			builder.setExistPhotoListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photoDialog.dismiss();
					SysPhotoUtils.selectPicFromLocal(ChatActivity.this);
				}
			});
			photoDialog = builder.create();
			photoDialog.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the chat unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		// A camera result counts only if the file recorded at launch exists; a gallery result
		// needs a returned intent whose Uri resolves to a path. Any other case leaves path null
		// and adds nothing.
		if (requestCode == SysPhotoUtils.REQUEST_CODE_CAMERA && tempFile != null && tempFile.exists()) {
			path = tempFile.getAbsolutePath();
		} else if (requestCode == SysPhotoUtils.REQUEST_CODE_LOCAL && data != null) {
			Uri uri = data.getData();
			path = SysPhotoUtils.getFilePathFromUri(this, uri);
		}
		if (path == null) {
			return;
		}
		addMessage(new AVIMImageMessage(path));
	}

	/** 取圈子成员的头像和昵称 */
	private void loadMemberInfos() {
		conversation.fetchInfoInBackground(new AVIMConversationCallback() {
			@Override
			public void done(AVIMException e) {
				// On an error or with no member list, nothing is fetched and brcUserInfos stays as
				// it was.
				if (e != null || conversation.getMembers() == null) {
					return;
				}
				// Builds a comma list with separators only between ids: members m1 and m2 give
				// uid(m1),uid(m2), and a single member gives no comma.
				StringBuilder uids = new StringBuilder();
				for (String member : conversation.getMembers()) {
					if (uids.length() > 0) {
						uids.append(",");
					}
					uids.append(Utils.getUidFromAvosUserId(member));
				}
				new GetUserInfoTask().execute(uids.toString());
			}
		});
	}

	private class GetUserInfoTask extends AsyncTask<String, Integer, List<BrcUserInfo>> {
		@Override
		protected List<BrcUserInfo> doInBackground(String... params) {
			return BrcUserInfoUtils.getBrcUserInfos(params[0]);
		}

		@Override
		protected void onPostExecute(List<BrcUserInfo> result) {
			// A null result keeps any infos already shown.
			if (result != null) {
				brcUserInfos.clear();
				brcUserInfos.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on both resume and pause, so messages seen while the screen is open don't count as
		// unread.
		preferences.resetUnreadNum(group.getAvosid());
	}

	@Override
	protected void onPause() {
		preferences.resetUnreadNum(group.getAvosid());
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(msgReceiver);
		if (voiceRecorder != null) {
			voiceRecorder.release();
		}
		super.onDestroy();
	}
}
