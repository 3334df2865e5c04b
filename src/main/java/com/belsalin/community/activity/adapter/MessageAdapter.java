/*
 * Turns a conversation's typed instant messages into chat list rows. getView picks a layout from
 * the message type and from whether the logged-in user sent it, fills a ViewHolder, and sets the
 * avatar and nickname from the supplied user list. It then hands text, image and audio messages to
 * per-type handlers and decides whether the row shows a timestamp. For outgoing messages whose
 * status is none and whose id is still empty, those handlers start the send through the
 * conversation. Each send callback then records the last message in GroupTempPreferences and calls
 * notifyDataSetChanged, so rows are rebuilt with the new status. refreshSelectLast and
 * refreshSeekTo queue work on an internal Handler that refreshes the list first and then moves the
 * ChatActivity list selection.
 */
package com.belsalin.community.activity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.ChatActivity;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.SmileUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.vallevel.life.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.List;

public class MessageAdapter extends BaseAdapter{

	private final static String TAG = "messageAdapter";
	private Context context;
	private Activity activity;
	/**
	 * The caller's list is held as is, not copied, so getCount and getItem read it live and the
	 * owner's changes show up after a refresh.
	 */
	List<AVIMTypedMessage> messages = null;
	private LayoutInflater inflater;
	private AVIMConversation conversation;
	private List<BrcUserInfo> brcUserInfos;
	/**
	 * Saves the last successfully sent message for each conversation id, scoped to the IM client
	 * id chosen in the constructor.
	 */
	GroupTempPreferences preferences;
	/**
	 * Codes for the handler below; the public refresh methods always queue REFRESH_LIST before
	 * SELECT_LAST or SEEK_TO.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_LIST = 0;
	private static final int HANDLER_MESSAGE_SELECT_LAST = 1;
	private static final int HANDLER_MESSAGE_SEEK_TO = 2;

	/**
	 * The context must be an Activity, since it is cast here and later used for toasts,
	 * runOnUiThread and ChatActivity list access. BrcApplication.imClient must already be set,
	 * because its client id keys the preferences.
	 */
	public MessageAdapter(Context context, AVIMConversation conversation,
			List<AVIMTypedMessage> msgList, List<BrcUserInfo> brcUserInfos) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
		this.messages = msgList;
		this.conversation = conversation;
		this.brcUserInfos = brcUserInfos;
		preferences = new GroupTempPreferences(context, BrcApplication.imClient.getClientId());
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty instead of failing.
		return messages == null ? 0 : messages.size();
	}
	
	@Override
	public AVIMTypedMessage getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return messages != null && position < messages.size() ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据消息类型(文本/图片/语音/文件)和收发方向创建item布局
	 */
	@SuppressLint("InflateParams") 
	private View createViewByMessage(AVIMTypedMessage message, boolean isSend) {
		// Each of the four handled types maps to a sent or received layout pair, and any other
		// type falls back to the text layouts. Inflating with a null parent means the root's
		// layout params are not taken from the ListView here.
		View view = null;
		switch (AVIMReservedMessageType.getAVIMReservedMessageType(message.getMessageType())) {
		case TextMessageType:
			view = isSend ? inflater.inflate(R.layout.row_sent_message, null) :
				inflater.inflate(R.layout.row_received_message, null)
				;
			break;
		case ImageMessageType:
			view = isSend ? inflater.inflate(R.layout.row_sent_picture, null) :
				inflater.inflate(R.layout.row_received_picture, null)
				;
			break;
		case AudioMessageType:
			view = isSend ? inflater.inflate(R.layout.row_sent_voice, null) :
				inflater.inflate(R.layout.row_received_voice, null)
				;
			break;
		case FileMessageType:
			view = isSend ? inflater.inflate(R.layout.row_sent_file, null) :
				inflater.inflate(R.layout.row_received_file, null)
				;
			break;

		default:
			view = isSend ? inflater.inflate(R.layout.row_sent_message, null) :
				inflater.inflate(R.layout.row_received_message, null)
				;
			break;
	}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isSend=false;
		AVIMTypedMessage msg = getItem(position);
		// A message with no sender is treated as the user's own. Otherwise the uid parsed from the
		// sender id is compared, as a string, with the logged-in user's uid.
		if ((msg.getFrom() == null) || BrcApplication.userInfo.getUid().equals(""+Utils.getUidFromAvosUserId(msg.getFrom()))){
			isSend = true;
		}
		
		// A new holder and view are made on every call and convertView is not used, as the layout
		// varies by type and direction. Each case looks up only the ids its layout has, so fields
		// a case does not set stay null, and the handlers touch only the ones set for their type.
		ViewHolder viewHolder = new ViewHolder();

		View view = null;
		view = createViewByMessage(msg, isSend);
		switch (AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType())) {
			case TextMessageType:
				viewHolder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
				viewHolder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				viewHolder.tv = (TextView) view.findViewById(R.id.tv_chatcontent);
				viewHolder.tv_usernick =  (TextView) view.findViewById(R.id.tv_userid);
				break;
			case ImageMessageType:
				viewHolder.iv = ((ImageView) view.findViewById(R.id.iv_sendPicture));
				viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				viewHolder.tv = ((TextView) view.findViewById(R.id.percentage));
				viewHolder.pb = (ProgressBar) view.findViewById(R.id.progressBar);
				viewHolder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				viewHolder.tv_usernick =  (TextView) view.findViewById(R.id.tv_userid);
				break;
			case AudioMessageType:
				viewHolder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
				viewHolder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				viewHolder.tv = (TextView) view.findViewById(R.id.tv_length);
				viewHolder.iv = ((ImageView) view.findViewById(R.id.iv_voice));
				viewHolder.tv_usernick =  (TextView) view.findViewById(R.id.tv_userid);
				viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				break;
			case FileMessageType:
				viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				viewHolder.tv_file_name = (TextView) view.findViewById(R.id.tv_file_name);
				viewHolder.tv_file_size = (TextView) view.findViewById(R.id.tv_file_size);
				viewHolder.pb = (ProgressBar) view.findViewById(R.id.pb_sending);
				viewHolder.staus_iv = (ImageView) view.findViewById(R.id.msg_status);
				viewHolder.tv_file_download_state = (TextView) view.findViewById(R.id.tv_file_state);
				viewHolder.ll_container = (LinearLayout) view.findViewById(R.id.ll_file_container);
				viewHolder.tv = (TextView) view.findViewById(R.id.percentage);
				viewHolder.tv_usernick =  (TextView) view.findViewById(R.id.tv_userid);
				break;
			
			default:
				viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_userhead);
				viewHolder.tv_usernick =  (TextView) view.findViewById(R.id.tv_userid);
				break;
		}

		view.setTag(viewHolder);
		//设置头像和昵称
		BrcUserInfo brcUserInfo = null;
		// Linear search of the participant list by the client id taken from the sender;
		// brcUserInfos must not be null.
		for(BrcUserInfo userInfo:brcUserInfos){
			if(userInfo.getIClientID().equals(Utils.getUidFromAvosUserId(msg.getFrom()))){
				brcUserInfo = userInfo;
				break;
			}
		}
		
		// With no matching profile the default avatar is used. Own rows always show the logged-in
		// user's name, and other rows fall back to a name parsed from the sender id.
		if(brcUserInfo == null){
			Utils.setUserAvatar(viewHolder.iv_avatar, null);
			if(isSend){
				viewHolder.tv_usernick.setText(BrcApplication.userInfo.getUname());
			}else{
				viewHolder.tv_usernick.setText(Utils.getUnameFromAvosUserId(msg.getFrom()));
			}
		}else{
			Utils.setUserAvatar(viewHolder.iv_avatar, brcUserInfo.getSHeadImg());
			if(isSend){
				viewHolder.tv_usernick.setText(BrcApplication.userInfo.getUname());
			}else{
				viewHolder.tv_usernick.setText(brcUserInfo.getSNickName());
			}
		}
		
		
		// File messages have their views bound above but get no handler here, so only the avatar,
		// nickname and timestamp are filled for them.
		switch (AVIMReservedMessageType.getAVIMReservedMessageType(msg.getMessageType())) {
			case TextMessageType:
				//文本消息
				handleTextMessage((AVIMTextMessage)msg,viewHolder, position,isSend);
				break;
			case ImageMessageType:
				//图片消息
				handleImageMessage((AVIMImageMessage)msg, viewHolder, position, view,isSend);
				break;
			case AudioMessageType:
				//语音消息
				handleVoiceMessage((AVIMAudioMessage)msg, viewHolder, position, view,isSend);
				break;
			default:
				break;
			}
		// Every row layout must contain a timestamp view, since it is used without a null check.
		TextView timestamp = (TextView) view.findViewById(R.id.timestamp);

		long msgTime = 0L;
		
		// A zero timestamp is replaced by the current time so the row still gets a time. The value
		// is then reduced to seconds for DateUtil.
		msgTime = msg.getTimestamp() != 0 ? msg.getTimestamp() : System.currentTimeMillis();

		msgTime = msgTime/1000;
		// The first row always shows its time. Later rows hide it when DateUtil.isCloseEnough
		// judges the two second values close, so a run of messages shares one header. The previous
		// message's timestamp does not get the zero-to-now fallback.
		if (position == 0) {
			timestamp.setText(DateUtil.formatDate(msgTime, "MM.dd HH:mm"));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 与前一条消息时间相近时隐藏时间戳
			AVIMTypedMessage prevMessage = getItem(position - 1);
			if (prevMessage != null && DateUtil.isCloseEnough(msgTime,
					prevMessage.getTimestamp()/1000)) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(DateUtil.formatDate(msgTime, "MM.dd HH:mm"));
				timestamp.setVisibility(View.VISIBLE);
			}
		}
		
		return view;
	}

	/**
	 * Holds the views of one row; getView fills only those the chosen layout uses, and the rest
	 * stay null.
	 */
	class ViewHolder {
		CircleImageView iv_avatar;
		ImageView iv;
		TextView tv, tv_delivered;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView playBtn;
		TextView tvTitle;
		LinearLayout tvList;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView iv_read_status;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		TextView tv_usernick;
		TextView tv_ack;
	}
	
	/**
	 * Renders the text with SmileUtils converting emoticons. For outgoing rows the status switch
	 * returns for sent, failed and sending; only status none falls through, and if the message
	 * also has no id yet it is sent now. Example: a new message with status none and an empty id
	 * first has both indicators hidden, then sendMsgInBackground shows the spinner.
	 */
	private void handleTextMessage(final AVIMTextMessage message, final ViewHolder holder,
			final int position,boolean isSend) {
		// 显示文本msg
		Spannable span = SmileUtils.getSmiledText(context,
				message.getText());
		// 设置内容
		holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		if(isSend){
			 switch(message.getMessageStatus()){
				 case AVIMMessageStatusSent:
						holder.pb.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.GONE);
					return;
				 case AVIMMessageStatusFailed:
					 holder.pb.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.VISIBLE);
					return;
				 case AVIMMessageStatusSending:
					 holder.pb.setVisibility(View.VISIBLE);
					 holder.staus_iv.setVisibility(View.GONE);
					return;
				 case AVIMMessageStatusNone:
					 holder.pb.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.GONE);
			 }
			 if(TextUtils.isEmpty(message.getMessageId())){
				sendMsgInBackground(message, holder);
			}
		}
	}
	/**
	 * func :处理图片msg
	 */
	private void handleImageMessage(final AVIMImageMessage message, final ViewHolder holder,
			final int position, View convertView,boolean isSend) {
			// 展示图片
			holder.pb.setTag(position);
			if(isSend){
				// For own images, the local copy named by the localfile attribute is used when it
				// still exists; otherwise the image is fetched from the message's file URL with
				// progress.
				String localFile = (String) message.getAttrs().get("localfile");
				if(TextUtils.isEmpty(localFile)==false&&new File(localFile).exists()){
					PhotoLoadUtil.loadImageView(Uri.fromFile(new File(localFile)),holder.iv);
				}else{
					showDownloadImageProgress(message,holder);
				}
				 // Here tv is the percentage label, so it is shown only while sending. The same
				 // fall-through rule as for text applies: only status none with an empty id calls
				 // sendImageMessage.
				 switch(message.getMessageStatus()){
				 case AVIMMessageStatusSent:
						holder.pb.setVisibility(View.GONE);
						holder.tv.setVisibility(View.GONE);
						holder.staus_iv.setVisibility(View.GONE);
					return;
				 case AVIMMessageStatusFailed:
					 holder.pb.setVisibility(View.GONE);
					 holder.tv.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.VISIBLE);
					return;
				 case AVIMMessageStatusSending:
					 holder.pb.setVisibility(View.VISIBLE);
					 holder.tv.setVisibility(View.VISIBLE);
					 holder.staus_iv.setVisibility(View.GONE);
					return;
				 case AVIMMessageStatusNone:
					 holder.pb.setVisibility(View.GONE);
					 holder.tv.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.GONE);
				 }
				 if(TextUtils.isEmpty(message.getMessageId())){
					sendImageMessage(message, holder);
				}
			}else{
				// Received images are always loaded from the file URL.
				showDownloadImageProgress(message,holder);
			}
			
	}
	/**
	 * 处理语音msg
	 */
	private void handleVoiceMessage(final AVIMAudioMessage message, final ViewHolder holder,
			final int position, View convertView,boolean isSend) {
		// 显示语音长度
		if (message.getDuration() > 0.0) {
			// The duration value is printed as is, followed by a double-quote mark. A zero or
			// negative duration hides the label while keeping its space in the layout.
			holder.tv.setText(message.getDuration() + "\"");
			holder.tv.setVisibility(View.VISIBLE);
		} else {
			holder.tv.setVisibility(View.INVISIBLE); // 隐藏语音长度
		}
		// Playback is handled by VoicePlayClickListener, which gets the adapter and activity; a
		// new listener is attached on each bind.
		holder.iv.setOnClickListener(new VoicePlayClickListener(message, holder.iv,
				holder.iv_read_status,this,activity));
		if(isSend){
			holder.iv.setImageResource(R.drawable.chatto_voice_playing);
		} else {
			holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
		}
		// The same status rule as for text applies: only status none with an empty id calls
		// sendVoiceMessage.
		if(isSend){
			 switch(message.getMessageStatus()){
				 case AVIMMessageStatusSent:
					 holder.pb.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.GONE);
					return;
				 case AVIMMessageStatusFailed:
					 holder.pb.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.VISIBLE);
					return;
				 case AVIMMessageStatusSending:
					 holder.pb.setVisibility(View.VISIBLE);
					 holder.staus_iv.setVisibility(View.GONE);
					return;
				 case AVIMMessageStatusNone:
					 holder.pb.setVisibility(View.GONE);
					 holder.staus_iv.setVisibility(View.GONE);
			 }
			 if(TextUtils.isEmpty(message.getMessageId())){
				sendVoiceMessage(message, holder);
			}
		}
	}
	/**
	 * 发送文本消息
	 */
	public void sendMsgInBackground(final AVIMTypedMessage message, final ViewHolder holder) {
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		Log.i(TAG, "sendmsg");
		conversation.sendMessage(message, new AVIMConversationCallback(){
			@Override
			public void done(AVIMException ave) {
				//保存最后一条消息
				if(ave!=null){
					Toast.makeText(activity, activity.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
				}else{
					preferences.saveLastMsgInfo(conversation.getConversationId(), message);
				}
				notifyDataSetChanged();//刷新自身
			};
		});
	}
	/**
	 * 发送图片
	 */
	private void sendImageMessage(final AVIMImageMessage bmsg,final ViewHolder holder){
		// Like sendMsgInBackground, but it also shows the percentage label, starting at 0%.
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		holder.tv.setVisibility(View.VISIBLE);
		holder.tv.setText("0%");
		Log.i(TAG, "sendimage");
		conversation.sendMessage(bmsg, new AVIMConversationCallback() {
			@Override
			public void done(AVIMException ave) {
				if(ave!=null){
					Toast.makeText(activity,activity.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
				}else{
					preferences.saveLastMsgInfo(conversation.getConversationId(), bmsg);
				}
				notifyDataSetChanged();//刷新自身
			};
		});
	}
		
	/**
	 * 发送语音msg
	 */
	private void sendVoiceMessage(final AVIMAudioMessage msg,final ViewHolder holder) {
		// Same flow as sendMsgInBackground, applied to an audio message.
		holder.staus_iv.setVisibility(View.GONE);
		holder.pb.setVisibility(View.VISIBLE);
		Log.i(TAG, "sendvoice");
		conversation.sendMessage(msg, new AVIMConversationCallback() {
			@Override
			public void done(AVIMException ave) {
				if(ave!=null){
					Toast.makeText(activity,activity.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
				}else{
					preferences.saveLastMsgInfo(conversation.getConversationId(), msg);
				}
				notifyDataSetChanged();//刷新自身
			};
		});
	}
	/**
	 * 显示下载图片
	 */
	private void showDownloadImageProgress(final AVIMImageMessage message, final ViewHolder holder) {
		// Shows the progress views, then loads the file URL into iv while the listeners below
		// update or hide them.
		if (holder.pb != null)
			holder.pb.setVisibility(View.VISIBLE);
		if (holder.tv != null)
			holder.tv.setVisibility(View.VISIBLE);
		PhotoLoadUtil.loadImageView(message.getFileUrl(), holder.iv,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// View changes are posted to the UI thread. On completion the progress views are
				// hidden and a layout pass is requested for the new bitmap's size.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						holder.pb.setVisibility(View.GONE);
						holder.tv.setVisibility(View.GONE);
						holder.iv.requestLayout();
					}
				});
				}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		},new ImageLoadingProgressListener() {
			
			@Override
			public void onProgressUpdate(String imageUri, View view,
					final int current, final int total) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The percentage is computed in floating point and then truncated; for
						// example, 512 of 2048 gives 25%.
						holder.tv.setText((int) (current * 100.0 / total) + "%");
					
					}
				});
				
				
			}
		});
	}
	
	public void refreshSelectLast() {
		// Both messages go to the same handler in order, so the list is refreshed before the
		// selection moves to the last row.
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_SELECT_LAST));
	}

	public void refreshSeekTo(int position) {
		// The target position travels in arg1. The refresh is queued first, so the ListView has
		// the new count when setSelection runs.
		handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_REFRESH_LIST));
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_SEEK_TO);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case HANDLER_MESSAGE_REFRESH_LIST:
				notifyDataSetChanged();
				break;
			case HANDLER_MESSAGE_SELECT_LAST:
				if (activity instanceof ChatActivity) {
					ListView lv = ((ChatActivity) activity).getListView();
					// Skipped for an empty list, so setSelection is never given -1.
					if (messages.size() > 0) {
						lv.setSelection(messages.size() - 1);
					}
				}
				break;
			case HANDLER_MESSAGE_SEEK_TO:
				int position = message.arg1;
				if (activity instanceof ChatActivity) {
					ListView lv = ((ChatActivity) activity).getListView();
					lv.setSelection(position);
				}
				break;
			default:
				break;
			}
		}
	};
}
