/*
 * Shows one group passed in through the AppContext intent-object store and offers actions that
 * depend on the group's status and on whether the current user is its owner, an approved member or
 * an outsider. Owner edits of picture, type and the audit switch go straight to
 * ModifyGroupInfoTask, while name and description are edited in GroupEditActivity and copied back
 * in onActivityResult. Outsiders apply with JionGroupTask. The popup menu's quit and dissolve
 * buttons both run LevelGroupTask, differing only in the endpoint passed to execute. Successful
 * joins and leaves raise Constants.LinliCircleFragment_REFRESH and finish the screen.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.GroupTypeAdpater;
import com.belsalin.community.model.Group;
import com.belsalin.community.model.GroupMember;
import com.belsalin.community.model.GroupType;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.GroupTempPreferences;
import com.belsalin.community.task.GetGroupTypeTask;
import com.belsalin.community.task.ModifyGroupInfoTask;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.DbHelper;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.SysPhotoUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.ChoosePhotoDialog;
import com.belsalin.community.view.CircleImageView;
import com.belsalin.community.view.ListDialog;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子 邻里圈
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {
	private CircleImageView civPicture;//圈子图像
	private TextView tvName, tvType, tvDescribe, tvDescribeTag, tvNickName,tvMemnum;
	private ImageView ivIsAudit, ivMsgDontDistrub;
	private Button btnJion;

	private RelativeLayout SHlayout;

	/**
	 * Mirrors the server copy of the group: handlers update it only after a success callback or a
	 * returned edit, and failure callbacks restore widgets from it.
	 */
	private Group group;

	/**
	 * These request codes share onActivityResult with the photo results 4097 and 4098, so they
	 * must stay distinct from both.
	 */
	private final int REQUEST_CODE_NAME = 1;
	private final int REQUEST_CODE_DESCRIBE = 2;
	private final int REQUEST_CODE_NICK_NAME = 3;

	private ListDialog groupTypeDialog = null;
	private ChoosePhotoDialog photoDialog = null;
	/**
	 * Camera output file, set when the take-photo option is chosen and read back on the camera
	 * result; it stays as it was when the album is used.
	 */
	private File tempFile = null;
	/**
	 * Reloaded from the local database each time the type dialog opens; the item-click and success
	 * callbacks index into it by the clicked position.
	 */
	private List<GroupType> groupTypes;
	private PopupWindow menuPopWindows;
	/**
	 * Keyed by the IM client id, so do-not-disturb and unread data are kept per logged-in IM user.
	 */
	private GroupTempPreferences pregference;

	private Button btnDisolve, btnQuit, btnReport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_detail);
		super.onCreate(savedInstanceState);
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.group_detail);
		tvBack.setVisibility(View.VISIBLE);
		ivMenu.setVisibility(View.VISIBLE);
		ivMenu.setOnClickListener(this);
		// The caller must have stored a Group under this key before starting the activity; with
		// none stored, group is null and the next line throws.
		group = (Group) AppContext.getInstance().getIntentObject(
				Group.class.getSimpleName());
		pregference = new GroupTempPreferences(this,
				BrcApplication.imClient.getClientId());
		// The nickname row always shows the current user's uname, whatever memname the stored
		// group held.
		group.setMemname(BrcApplication.userInfo.getUname());

		initView();
	}

	@Override
	protected void initView() {
		civPicture = (CircleImageView) findViewById(R.id.group_detail_iv_picture);
		tvName = (TextView) findViewById(R.id.group_detail_tv_name);
		tvDescribe = (TextView) findViewById(R.id.group_detail_tv_describe);
		tvDescribeTag = (TextView) findViewById(R.id.group_detail_tv_describe_tag);
		tvType = (TextView) findViewById(R.id.group_detail_tv_type);
		tvNickName = (TextView) findViewById(R.id.group_detail_tv_nickname);
		tvMemnum = (TextView) findViewById(R.id.group_detail_tv_memnum);
		ivIsAudit = (ImageView) findViewById(R.id.appley_group_iv_aduit_switch);
		ivMsgDontDistrub = (ImageView) findViewById(R.id.group_detail_iv_msg_dont_distrub_switch);

		btnJion = (Button) findViewById(R.id.group_detail_btn_jion);

		SHlayout = (RelativeLayout) findViewById(R.id.shlayout);

		// Only the first URL taken from the picture field is loaded.
		PhotoLoadUtil.loadImageView(Utils.getFirstUrl(group.getGrouppic()),
				civPicture);
		tvName.setText(group.getGroupname());
		tvDescribe.setText(group.getGroupdescribe());
		tvType.setText(group.getGrouptypename());

		// 0: 申请中, 1: 已通过
		switch (group.getStatus()) {
		// Pending group: the join button shows the applying text but gets no click listener, the
		// menu stays reachable for cancelling creation, and the edit arrows are removed.
		case 0:
			btnJion.setVisibility(View.VISIBLE);
			btnJion.setText(R.string.appling);
			ivMenu.setVisibility(View.VISIBLE);
			tvType.setCompoundDrawables(null, null, null, null);
			tvName.setCompoundDrawables(null, null, null, null);
			tvDescribeTag.setCompoundDrawables(null, null, null, null);
			break;
		case 1:
			// Approved group: the owner and approved members (memstatus 1) see the member,
			// nickname and do-not-disturb rows, but only the owner gets the edit listeners and the
			// audit switch. For example, an approved non-owner member just has the edit arrows
			// cleared.
			if (BrcApplication.userInfo.getUid().equals(group.getGroupowner())
					|| group.getMemstatus() == 1) {
				if (BrcApplication.userInfo.getUid().equals(
						group.getGroupowner())) {
					civPicture.setOnClickListener(this);
					tvType.setOnClickListener(this);
					tvName.setOnClickListener(this);
					tvDescribe.setOnClickListener(this);
					tvDescribeTag.setOnClickListener(this);

					SHlayout.setVisibility(View.VISIBLE);
					ivIsAudit.setOnClickListener(this);
					// Any isaudit value other than 0 shows the switch as on.
					ivIsAudit.setSelected(group.getIsaudit() == 0 ? false
							: true);
				} else {
					tvType.setCompoundDrawables(null, null, null, null);
					tvName.setCompoundDrawables(null, null, null, null);
					tvDescribeTag.setCompoundDrawables(null, null, null, null);
				}

				ivMsgDontDistrub.setOnClickListener(this);
				tvMemnum.setOnClickListener(this);
				findViewById(R.id.group_detail_ll_memnum).setVisibility(
						View.VISIBLE);
				findViewById(R.id.group_detail_ll_nickname).setVisibility(
						View.VISIBLE);
				findViewById(R.id.group_detail_ll_msg_dont_distrub_switch)
						.setVisibility(View.VISIBLE);

				tvMemnum.setText(group.getMemnum() + "人");
				tvNickName.setText(group.getMemname());
				// Do-not-disturb comes from local preferences for the group's conversation id, not
				// from the server.
				ivMsgDontDistrub.setSelected(pregference
						.getMsgDonotDistrub(group.getAvosid()));
			}

			// 成员状态 -1: 未加入, 0: 申请中, 1: 已通过
			if (!BrcApplication.userInfo.getUid()
					.equals(group.getGroupowner())) {
				// Only non-owners reach this; the menu is hidden for applying and non-joined
				// users, and a memstatus outside -1..1 leaves the layout defaults.
				switch (group.getMemstatus()) {
				case 0:
					btnJion.setVisibility(View.VISIBLE);
					btnJion.setText(R.string.appling);
					ivMenu.setVisibility(View.GONE);
					break;
				case 1:
					btnJion.setVisibility(View.GONE);
					break;
				case -1:
					btnJion.setVisibility(View.VISIBLE);
					btnJion.setOnClickListener(this);
					btnJion.setText(R.string.click_jion);
					ivMenu.setVisibility(View.GONE);
					break;
				}
			}
			break;
		default:
			showToast("圈子状态错误，不该进入该界面");
			finish();
		}
	}

	/**
	 * Reads every GroupType row from the local database, closing it in finally even if the query
	 * throws; a failed query leaves groupTypes as it was. When nothing is found, GetGroupTypeTask
	 * is started and no dialog opens this time, so a later tap has to query again.
	 */
	private void showChooseGroupTypeDialog() {
		try {
			groupTypes = DbHelper.INTANCE.getDbUtil(this).findAll(
					GroupType.class);
		} catch (Exception e) {
			Log.w("AppleActivity", "查询 grouptype出错");
		} finally {
			DbHelper.INTANCE.close();
		}
		if (groupTypes == null || groupTypes.size() == 0) {
			new GetGroupTypeTask(this).execute();
			showToast("正在加载类别");
		} else {
			ListDialog.Builder builder = new ListDialog.Builder(this, new GroupTypeAdpater(this,
					groupTypes));
			builder.onItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// The label changes at once; group takes the new type only in success(), and
					// fail() puts the old name back from group.
					groupTypeDialog.dismiss();
					tvType.setText(groupTypes.get(position).getTypename());
					new ModifyGroupInfoTask(new ModifyGroupInfoTask.HttpListener() {
						@Override
						public void success() {
							group.setGrouptypename(groupTypes.get(position)
									.getTypename());
							group.setGrouptype(groupTypes.get(position).getId());
						}

						@Override
						public void fail() {
							tvType.setText(group.getGrouptypename());
						}
					}, GroupDetailActivity.this, group.getId(), "grouptype",
							String.valueOf(groupTypes.get(position).getId()),
							null).execute();
				}
			});
			groupTypeDialog = builder.create();
			groupTypeDialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		// Every click, menu included, is dropped when Utils reports a fast double click.
		if (!Utils.isFastDoubleClick()) {
			Intent intent;
			switch (v.getId()) {
			case R.id.appley_group_iv_aduit_switch:
				// The switch flips first and i holds its new state. For example, with isaudit 0 a
				// tap selects it and sends 1; on failure group still holds 0, so the switch is
				// unselected again.
				v.setSelected(v.isSelected() ? false : true);
				final int i = ivIsAudit.isSelected() ? 1 : 0;
				new ModifyGroupInfoTask(new ModifyGroupInfoTask.HttpListener() {
					@Override
					public void success() {
						group.setIsaudit(i);
					}
					@Override
					public void fail() {
						ivIsAudit.setSelected(group.getIsaudit() == 0 ? false : true);
					}
				}, this, group.getId(), "isaudit", String.valueOf(i),
						null).execute();
				break;
			case R.id.group_detail_iv_picture:
				showChoosePhotoDialog();
				break;
			case R.id.group_detail_btn_jion:
				if (BrcApplication.isLoginBrcServer()) {
					showToast(R.string.not_login_brc_server);
					return;
				}
				new JionGroupTask().execute();
				break;
			case R.id.group_detail_tv_name:
				// GroupEditActivity sends nothing unless the key, value and groupId extras are all
				// non-empty; the returned value is applied under REQUEST_CODE_NAME.
				intent = new Intent(this, GroupEditActivity.class);
				intent.putExtra("title", "圈子名称");
				intent.putExtra("key", "groupname");
				intent.putExtra("value", group.getGroupname());
				intent.putExtra("groupId", String.valueOf(group.getId()));
				startActivityForResult(intent, REQUEST_CODE_NAME);
				break;
			case R.id.group_detail_tv_type:
				showChooseGroupTypeDialog();
				break;
			case R.id.group_detail_tv_describe:
			case R.id.group_detail_tv_describe_tag:
				intent = new Intent(this, GroupEditActivity.class);
				intent.putExtra("title", "圈子介绍");
				intent.putExtra("key", "groupdescribe");
				intent.putExtra("value", group.getGroupdescribe());
				intent.putExtra("groupId", String.valueOf(group.getId()));
				startActivityForResult(intent, REQUEST_CODE_DESCRIBE);
				break;
			case R.id.group_detail_tv_memnum:
				// Hands the group to member management through the same store that onCreate reads
				// from.
				AppContext.getInstance().setIntentObject(
						Group.class.getSimpleName(), group);
				intent = new Intent(this, GroupMemManageActivity.class);
				startActivity(intent);
				break;
			case R.id.group_detail_iv_msg_dont_distrub_switch:
				// The setting is only local: it is toggled and saved at once for the group's
				// conversation id, with no server call.
				ivMsgDontDistrub.setSelected(ivMsgDontDistrub.isSelected() ? false
						: true);
				pregference.saveMsgDonotDistrub(group.getAvosid(),
						ivMsgDontDistrub.isSelected());
				break;
			case R.id.header_view_menu:
				showMenuPopupWindows();
				break;
			}
		}
	}

	/**
	 * The camera option stores its target file in tempFile for onActivityResult, while the album
	 * option relies on the URI in the returned Intent. The dialog is kept in photoDialog so the
	 * result handler can cancel it.
	 */
	private void showChoosePhotoDialog() {
		ChoosePhotoDialog.Builder builder = new ChoosePhotoDialog.Builder(this);
		builder.setTakePhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempFile = SysPhotoUtils.selectPicFromCamera(GroupDetailActivity.this);
			}
		});
		builder.setExistPhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysPhotoUtils.selectPicFromLocal(GroupDetailActivity.this);
			}
		});
		photoDialog = builder.create();
		photoDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Runs for every result, text edits included, and only if a photo dialog was ever created.
		if (photoDialog != null) {
			photoDialog.cancel();
		}
		Uri uri = null;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4097: // 拍照
				// The camera result is read from tempFile rather than from data, and only when
				// that file exists.
				if (tempFile != null && tempFile.exists()) {
					uri = Uri.fromFile(tempFile);
				}
				break;
			case REQUEST_CODE_DESCRIBE:
				// GroupEditActivity sets RESULT_OK only together with a "value" extra, so data is
				// expected here; both the label and group take the edited text.
				tvDescribe.setText(data.getStringExtra("value"));
				group.setGroupdescribe(data.getStringExtra("value"));
				break;
			case REQUEST_CODE_NAME:
				tvName.setText(data.getStringExtra("value"));
				group.setGroupname(data.getStringExtra("value"));
				break;
			case REQUEST_CODE_NICK_NAME:
				tvNickName.setText(data.getStringExtra("value"));
				group.setMemname(data.getStringExtra("value"));
				break;
			case 4098: // 本地相册
				if (photoDialog != null) photoDialog.cancel();
				if (data != null) {
					uri = data.getData();
				}
				break;
			default:
				break;
			}
		}
		// Only the two photo cases set uri. The file path is stored in the image's tag so it can
		// be handed to ModifyGroupInfoTask as the picture argument, with a null key and value. The
		// new image is shown before the upload finishes, and group's picture field is not changed
		// here.
		if (uri != null) {
			if (photoDialog != null) photoDialog.cancel();
			civPicture.setTag(SysPhotoUtils.getFilePathFromUri(this, uri));

			PhotoLoadUtil.loadImageView(uri, civPicture);
			new ModifyGroupInfoTask(this, group.getId(), null, null,
					(String) civPicture.getTag()).execute();
		}
	}

	/**
	 * Posts the user's identity, region, project and the group id to the join endpoint. A
	 * non-empty response with status 100 counts as success, and its data is parsed as a
	 * GroupMember to keep the new record id.
	 */
	private class JionGroupTask extends AsyncTask<String, Integer, Boolean> {
		/** 申请人的成员记录 id(teambyadd 的回复), 圈主审核时按它操作 */
		private String memid;

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("uname", BrcApplication.userInfo.getUname());
			uploadParam.put("region",
					String.valueOf(BrcApplication.userInfo.getRegion()));
			uploadParam.put("project",
					String.valueOf(BrcApplication.userInfo.getProject()));
			uploadParam.put("projectname",
					BrcApplication.userInfo.getProjectname());
			uploadParam.put("groupid", group.getId());
			uploadParam.put("telephone",
					BrcApplication.userInfo.getTelephone());
			String responseStr = HttpConnaction.doPost(
					"http://act.community.example/api/teambyadd", uploadParam);
			if (!TextUtils.isEmpty(responseStr)
					&& ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				// Kept on the task so onPostExecute can put it in the conversation attributes.
				memid = JSON.parseObject(ResponsePraseUtil.getDataFromJson(responseStr), GroupMember.class).getId();
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				// With isaudit 1, a conversation with the owner's IM id is created, named after
				// the group. Its callback does nothing, so the success toast and finish do not
				// wait for it or depend on it.
				if (group.getIsaudit() == 1) {
					// 需审核: 建一个拉圈主进来的会话告诉他有人申请, 属性里带上圈子的会话和申请人的成员记录 id
					Map<String, Object> attributes = new HashMap<String, Object>();
					attributes.put("avosid", group.getAvosid());
					attributes.put("memid", memid);
					BrcApplication.imClient.createConversation(
							Arrays.asList(Utils.getAvosUserId(group.getGroupowner(), group.getUsername())),
							group.getGroupname(), attributes, new AVIMConversationCreatedCallback() {
								@Override
								public void done(AVIMConversation conversation, AVIMException e) {
								}
							});
				}
				// Static flag raised on success so the code that reads it can reload the group
				// list.
				Constants.LinliCircleFragment_REFRESH = true;
				showToast("成功");
				GroupDetailActivity.this.finish();
			} else {
				showToast("失败");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shared by quit and dissolve: params[0] is the endpoint chosen by PopBtnListenr, and only uid
	 * and gid are posted. On success it returns RESULT_OK, resets the unread count for the group's
	 * conversation, raises the refresh flag and finishes.
	 */
	private class LevelGroupTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("gid", String.valueOf(group.getId()));
			String responseStr = HttpConnaction
					.doPost(params[0], uploadParam);
			if (!TextUtils.isEmpty(responseStr)
					&& ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				setResult(RESULT_OK);
				new GroupTempPreferences(GroupDetailActivity.this,
						BrcApplication.imClient.getClientId())
						.resetUnreadNum(group.getAvosid());
				Constants.LinliCircleFragment_REFRESH = true;
				showToast("成功");
				GroupDetailActivity.this.finish();
			} else {
				showToast("失败");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds a new popup on each call. The status-0 check comes first, so even an owner of a
	 * pending group sees "cancel creation" rather than "dissolve". An owner of an approved group
	 * loses the report button, an approved member gets quit, and anyone else keeps the layout
	 * defaults.
	 */
	private void showMenuPopupWindows() {
		View view = getLayoutInflater().inflate(R.layout.pop_group_detail_menu,
				null);
		menuPopWindows = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		btnDisolve = (Button) view
				.findViewById(R.id.pop_group_detail_menu_disolve);
		btnQuit = (Button) view.findViewById(R.id.pop_group_detail_menu_quit);
		btnReport = (Button) view
				.findViewById(R.id.pop_group_detail_menu_report);

		if (group.getStatus() == 0) {
			btnDisolve.setVisibility(View.VISIBLE);
			btnDisolve.setText("取消创建");
			btnQuit.setVisibility(View.GONE);
		} else if (BrcApplication.userInfo.getUid().equals(group.getGroupowner())) {
			// 自己建的圈子 显示解散圈子
			btnDisolve.setVisibility(View.VISIBLE);
			btnDisolve.setText("解散圈子");
			btnReport.setVisibility(View.GONE);
		} else if (group.getMemstatus() == 1) {
			btnQuit.setVisibility(View.VISIBLE);
		}

		PopBtnListenr popBtnListenr = new PopBtnListenr();
		btnReport.setOnClickListener(popBtnListenr);
		btnQuit.setOnClickListener(popBtnListenr);
		btnDisolve.setOnClickListener(popBtnListenr);

		menuPopWindows.setOutsideTouchable(true);
		menuPopWindows.setFocusable(true);
		// Without a background drawable, older Android versions do not dismiss the popup on
		// outside touches or back.
		menuPopWindows.setBackgroundDrawable(new BitmapDrawable());
		// Dims the screen while the menu is open; the dismiss listener restores full alpha
		// whatever closes the popup.
		backgroundAlpha(0.5F);

		menuPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0F);
			}
		});

		menuPopWindows.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Exactly 1.0 clears FLAG_DIM_BEHIND and any other value sets it; the alpha only takes effect
	 * once setAttributes is called.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		if (bgAlpha == 1.0F) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(lp);
	}

	private class PopBtnListenr implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Report opens UserReport with the group id and category 2.
			switch (v.getId()) {
			case R.id.pop_group_detail_menu_quit:
				new LevelGroupTask().execute("http://act.community.example/api/exitgroup");
				break;
			case R.id.pop_group_detail_menu_disolve:
				new LevelGroupTask().execute("http://act.community.example/api/delgroup");
				break;
			case R.id.pop_group_detail_menu_report:
				Intent intent = new Intent(GroupDetailActivity.this, UserReport.class);
				intent.putExtra("CARD_ID", group.getId());
				intent.putExtra("CATEGORY", 2);
				startActivity(intent);
				break;
			default:
				break;
			}
			// The popup closes after any button, including report.
			if (menuPopWindows != null)
				menuPopWindows.dismiss();
		}
	}

}
