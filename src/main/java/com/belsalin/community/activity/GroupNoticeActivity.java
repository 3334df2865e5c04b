/*
 * Shows the group notices stored in the local database for the signed-in IM client and lets the
 * user answer join requests. On creation the unread notice count for this client is reset, then
 * GetGroupNoticeTask reads the notices in the background, fills each one's head picture from one
 * batched user-info lookup and hands them to NoticeAdapter. Rows for type 4 notices still in
 * APPLING status show allow and reject buttons. Each click runs an OperationTask that posts the
 * decision and, on success, adds the applicant to the circle conversation when allowed, saves the
 * new status and redraws the list.
 */
package com.belsalin.community.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.model.GroupNotice;
import com.belsalin.community.model.GroupNoticeStatus;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.utils.BrcUserInfoUtils;
import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.DbHelper;
import com.belsalin.community.utils.GroupNoticeUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.vallevel.life.R;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 群通知页面
 */
public class GroupNoticeActivity extends BaseActivity {
	private ListView mListView;
	/**
	 * Shared state: the adapter reads it directly, GetGroupNoticeTask fills it, and OperationTask
	 * changes statuses of the objects inside it.
	 */
	private List<GroupNotice> noticeList = new ArrayList<GroupNotice>();
	private NoticeAdapter noticerAdapter;
	private TextView tvEmpty;
	private String clientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_notice);
		super.onCreate(savedInstanceState);
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.group_notice);
		initView();
		// Started after initView because the task reads clientId, tvEmpty and mListView, which
		// initView assigns.
		new GetGroupNoticeTask().execute();
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		noticerAdapter = new NoticeAdapter();
		mListView.setAdapter(noticerAdapter);

		tvEmpty = (TextView) findViewById(R.id.tv_empty);

		clientId = BrcApplication.imClient.getClientId();

		// 清除消息通知数目缓存
		GroupTempPreferences mPreferences = new GroupTempPreferences(this, clientId);
		// Zeroes the stored unread notice count for this client before any notice has been loaded.
		mPreferences.resetNoticeNum(clientId);
			
	}

	/**
	 * 获取通知
	 * */
	private class GetGroupNoticeTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Replaced by the query result in doInBackground, and copied into noticeList in
		 * onPostExecute only when the result is true.
		 */
		private List<GroupNotice> groupNoticeTemp = new ArrayList<GroupNotice>();

		protected Boolean doInBackground(Integer... params) {
			boolean flag = false;
			try {
				// findAll may give null or an empty list; both leave flag false, so the empty
				// message is shown. Any exception in the query or the user lookup also ends with
				// false.
				groupNoticeTemp = DbHelper.INTANCE.getDbUtil(GroupNoticeActivity.this).findAll(Selector.from(GroupNotice.class).where("clientId", "=", clientId));
				if (groupNoticeTemp != null && groupNoticeTemp.size() > 0) {

					StringBuilder idsBuilder = new StringBuilder();
					for (GroupNotice groupNotice : groupNoticeTemp) {
						// 去掉重复的id
						String uIdStr = String.valueOf(Utils.getUidFromAvosUserId(groupNotice.getBeOperateId()));
						// Wrapping both sides in commas matches whole ids only: with the builder
						// at "12,34," the search text is ",12,34,", so 34 is found and skipped
						// while 3 (",3,") is not.
						if (("," + idsBuilder).indexOf("," + uIdStr + ",") < 0) {
							idsBuilder.append(uIdStr).append(',');
						}
					}

					if (idsBuilder.length() > 0) {
						// Drops the trailing comma, turning "12,34," into "12,34" for
						// getBrcUserInfos; the guard keeps an empty builder from being cut.
						idsBuilder.deleteCharAt(idsBuilder.length() - 1);
					}

					// One request fetches the profiles for all distinct ids rather than one per
					// notice.
					List<BrcUserInfo> brcUserInfos = BrcUserInfoUtils.getBrcUserInfos(idsBuilder.toString());
					for (GroupNotice groupNotice : groupNoticeTemp) {
						String uId = Utils.getUidFromAvosUserId(groupNotice.getBeOperateId());
						if (brcUserInfos != null && !brcUserInfos.isEmpty()) {
							for (BrcUserInfo brcUserInfo : brcUserInfos) {
								// The first profile whose client id equals the notice's uid
								// supplies the head picture; a notice with no match keeps the
								// headPic it already had.
								if (uId.equals(brcUserInfo.getIClientID())) {
									groupNotice.setHeadPic(brcUserInfo.getSHeadImg());
									break;
								}
							}
						}
					}

					// Set whenever at least one notice was found, even if the user lookup returned
					// nothing, so rows still show without pictures.
					flag = true;
				}
			} catch (Exception e) {
				Log.e("", String.valueOf(e.getMessage()));
			} finally {
				// The database helper is closed on success and on error alike.
				DbHelper.INTANCE.close();
			}
			return flag;
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			tvEmpty.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				mListView.setVisibility(View.VISIBLE);
				// Appends to the list the adapter reads; the notify call is what makes the new
				// rows appear.
				noticeList.addAll(groupNoticeTemp);
				noticerAdapter.notifyDataSetChanged();
			} else {
				// INVISIBLE keeps the list's place in the layout while the empty text is shown.
				mListView.setVisibility(View.INVISIBLE);
				tvEmpty.setText("没有消息通知");
				tvEmpty.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}

	}

	/** /api/teambyoperation 的 type: 拒绝删去申请人的成员记录, 同意使其成为成员 */
	private static final int OPERA_REJECT = 1;
	/**
	 * Sent as the type parameter and compared again in onPostExecute: 4 records ALLOW and adds the
	 * applicant to the conversation, any other value records REJECT.
	 */
	private static final int OPERA_ALLOW = 4;

	/**
	 * 操作邀请任务: 处理一条申请加入圈子的通知, 参数为 OPERA_ALLOW 或 OPERA_REJECT
	 * */
	private class OperationTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Set from the execute argument in doInBackground and read in onPostExecute to choose the
		 * follow-up.
		 */
		private int type;
		private GroupNotice notice;
		private String avosid;
		private Object memid;

		/**
		 * Runs on the UI thread when a button is clicked, so both attributes are read before the
		 * background request starts; memid is kept as a plain Object and sent unchanged as the id
		 * parameter.
		 */
		OperationTask(GroupNotice notice) {
			this.notice = notice;
			// 申请人建的会话的属性里是所申请圈子的会话和申请人的成员记录 id
			AVIMConversation apply = BrcApplication.imClient.getConversation(notice.getConverstationId());
			avosid = (String) apply.getAttribute("avosid");
			memid = apply.getAttribute("memid");
		}

		protected Boolean doInBackground(Integer... arg0) {
			// Only the first argument is used; the click handlers pass OPERA_ALLOW or
			// OPERA_REJECT.
			type = arg0[0];
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("id", memid);
			uploadParam.put("type", String.valueOf(type));
			String responseStr = HttpConnaction.doPost("http://community.example/api/teambyoperation", uploadParam);
			// Success needs a non-empty response whose status is 100.
			return !TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100;
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				// The add-members callback ignores its result, so the status below is saved
				// whether or not the add succeeds.
				if (type == OPERA_ALLOW) {
					// 同意: 把申请人拉进圈子的会话, 申请人收到审核通过的通知
					BrcApplication.imClient.getConversation(avosid).addMembers(
							Arrays.asList(notice.getBeOperateId()), new AVIMConversationCallback() {
								@Override
								public void done(AVIMException e) {
								}
							});
				}
				// This GroupNotice is the same object held in noticeList, so changing its status
				// here is what makes getView drop the buttons on the next redraw.
				notice.setStatus(type == OPERA_ALLOW ? GroupNoticeStatus.ALLOW : GroupNoticeStatus.REJECT);
				try {
					// Only the status column is written; if the save throws, the in-memory status
					// still changes and the success toast still shows.
					DbHelper.INTANCE.getDbUtil(GroupNoticeActivity.this).update(notice, "status");
				} catch (Exception e) {
					Log.e("GroupNoticeActivity", "notice status not saved");
				} finally {
					DbHelper.INTANCE.close();
				}
				noticerAdapter.notifyDataSetChanged();
				showToast(R.string.success);
			} else {
				showToast(R.string.failure);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Looks up the row's child views once per inflated row; getView keeps it as the row's tag and
	 * reuses it for recycled rows.
	 */
	private static class ViewHolder {
		public CircleImageView ivHeadPic;
		public TextView tvName;
		public TextView tvMsg;
		public Button btnRejct;
		public Button btnAllow;
		public TextView tvTime;
		public LinearLayout llBtn;

		ViewHolder(View view) {
			ivHeadPic = (CircleImageView) view.findViewById(R.id.item_group_notice_iv_head_pic);
			tvName = (TextView) view.findViewById(R.id.item_group_notice_tv_name);
			tvMsg = (TextView) view.findViewById(R.id.item_group_notice_tv_msg);
			btnRejct = (Button) view.findViewById(R.id.item_group_notice_btn_rejct);
			btnAllow = (Button) view.findViewById(R.id.item_group_notice_btn_allow);
			tvTime = (TextView) view.findViewById(R.id.item_group_notice_tv_time);
			llBtn = (LinearLayout) view.findViewById(R.id.item_group_notice_ll_btn);
		}
	}

	/**
	 * 
	 * 列表适配器
	 */
	private class NoticeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		NoticeAdapter() {
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupNotice notice = noticeList.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				// A row is inflated only when the list offers no recycled view.
				convertView = mInflater.inflate(R.layout.item_list_group_notice, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tvName.setText(Utils.getUnameFromAvosUserId(notice.getBeOperateId()));
			Utils.setUserAvatar(viewHolder.ivHeadPic, notice.getHeadPic());
			viewHolder.tvMsg.setText(GroupNoticeUtils.getNoticeStr(notice));

			// The else branch is needed because recycled rows keep the visibility set for their
			// previous notice. A request that has been answered keeps no buttons.
			if (notice.getType() == 4 && notice.getStatus() == GroupNoticeStatus.APPLING) {
				// Listeners are set again on every bind so a recycled row's buttons act on this
				// row's notice, not the one it showed before.
				viewHolder.llBtn.setVisibility(View.VISIBLE);
				viewHolder.btnAllow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new OperationTask(notice).execute(OPERA_ALLOW);
					}
				});
				viewHolder.btnRejct.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new OperationTask(notice).execute(OPERA_REJECT);
					}
				});
			} else {
				viewHolder.llBtn.setVisibility(View.GONE);
			}

			// The stored timestamp is divided by 1000 before DateUtil formats it.
			viewHolder.tvTime.setText(DateUtil.formatDate(notice.getTimestamp() / 1000));

			return convertView;
		}
	};
}
