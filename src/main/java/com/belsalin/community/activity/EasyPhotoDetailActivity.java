/*
 * Shows one easy photo post taken from AppContext: author, tag name from the cached PhotoTag map,
 * text, each picture URL as a full-width image, like and comment counts, and the comment list.
 * GetCommentTask loads comments from the server and fills in avatar and names from the user
 * center. OperationTask posts a comment, collects the post or deletes it behind a loading dialog;
 * on success it updates the count and reloads comments, or after a delete sets the square refresh
 * flag and closes. Every share choice in the menu dialog leads to one system text share, and
 * delete runs only when the current user owns the post.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.EasyPhotoDetailCommentAdapter;
import com.belsalin.community.dialog.EasyPhotoDetailShareDialog;
import com.belsalin.community.model.BrcUserInfo;
import com.belsalin.community.model.EasyPhoto;
import com.belsalin.community.model.EasyPhotoComment;
import com.belsalin.community.model.PhotoTag;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.preference.PhotoTagPreference;
import com.belsalin.community.utils.BrcUserInfoUtils;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.CircleImageView;
import com.belsalin.community.view.ListViewForScrollView;
import com.renvelor.brc.AppContext;
import com.vallevel.life.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 随手拍详情: 内容、图片、评论列表和发表评论; 菜单里分享、举报、收藏, 自己的帖子可删除
 * 评论、收藏和删除的接口(同 matearticlebylist 的服务器):
 * /api/commentbylist (uid, id) 回复 data = [EasyPhotoComment]; /api/commentbyadd (uid, uname, id, content);
 * /api/collectpost (uid, id); /api/delpost (uid, id)
 */
public class EasyPhotoDetailActivity extends BaseActivity implements View.OnClickListener,
		EasyPhotoDetailShareDialog.DetailDialogMenuDelegate {

	/**
	 * Key under which this screen reads the EasyPhoto from AppContext.
	 */
	public static final String KEY_INTENT_EASY_PHOTO = "easy_photo";
	private static final String HOST = "http://act.community.example";
	/**
	 * Picks the endpoint and the extra parameters inside OperationTask.
	 */
	private static final int OPERA_COMMENT = 1, OPERA_COLLECT = 2, OPERA_DELETE = 3;

	private EasyPhoto photo;
	/**
	 * Shared with the comment adapter, and cleared and refilled in place.
	 */
	private List<EasyPhotoComment> comments = new ArrayList<EasyPhotoComment>();
	private EasyPhotoDetailCommentAdapter adapter;
	private EditText etComment;
	private TextView tvCommentNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_easy_photo_detail_community);
		super.onCreate(savedInstanceState);
		tvBack.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.community_easy_photo_detail);
		ivMenu.setVisibility(View.VISIBLE);
		ivMenu.setOnClickListener(this);
		photo = (EasyPhoto) AppContext.getInstance().getIntentObject(KEY_INTENT_EASY_PHOTO);
		initView();
		new GetCommentTask().execute();
	}

	@Override
	protected void initView() {
		Utils.setUserAvatar((CircleImageView) findViewById(R.id.easy_photo_detail_iv_head), photo.getHeadPic());
		((TextView) findViewById(R.id.easy_photo_detail_tv_name)).setText(photo.getUname());
		((TextView) findViewById(R.id.easy_photo_detail_tv_time)).setText(photo.getCreateTime());
		// The tag is looked up by the post's rid; an unknown rid shows an empty tag.
		PhotoTag tag = new PhotoTagPreference(this).getPhotoTag().get(photo.getRid());
		((TextView) findViewById(R.id.easy_photo_detail_tv_tag)).setText(tag == null ? "" : tag.getTypename());
		((TextView) findViewById(R.id.easy_photo_detail_tv_content)).setText(photo.getContent());
		LinearLayout llPictures = (LinearLayout) findViewById(R.id.easy_photo_detail_ll_pictures);
		// One ImageView per URL, each full width with its height following the image and 6 dp of
		// space above.
		for (String url : Utils.getUrls(photo.getPictures())) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = Utils.dip2px(this, 6);
			llPictures.addView(imageView, params);
			PhotoLoadUtil.loadImageView(url, imageView);
		}
		tvCommentNum = (TextView) findViewById(R.id.easy_photo_detail_tv_comment_num);
		showCommentNum();
		adapter = new EasyPhotoDetailCommentAdapter(this, comments);
		((ListViewForScrollView) findViewById(R.id.easy_photo_detail_lv_comment)).setAdapter(adapter);
		etComment = (EditText) findViewById(R.id.easy_photo_detail_et_comment);
		findViewById(R.id.easy_photo_detail_btn_send).setOnClickListener(this);
	}

	private void showCommentNum() {
		// Fills the string with the praise count and the comment count; the comment count is
		// raised locally after a successful post.
		tvCommentNum.setText(getString(R.string.community_easy_photo_counts, photo.getPraisenum(), photo.getCnmu()));
	}

	private boolean isOwner() {
		return BrcApplication.userInfo.getUid().equals(photo.getUid());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_view_menu:
			EasyPhotoDetailShareDialog dialog = new EasyPhotoDetailShareDialog(this);
			dialog.setDelegate(this);
			// The dialog is told whether the current user owns the post.
			dialog.show(isOwner());
			break;
		case R.id.easy_photo_detail_btn_send:
			// The text is trimmed, and blank input sends nothing.
			String content = etComment.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				new OperationTask(OPERA_COMMENT).execute(content);
			}
			break;
		}
	}

	/** 用系统分享发出帖子文字 */
	private void share() {
		// Only the post text is shared, as plain text, through the system chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, photo.getContent());
		startActivity(Intent.createChooser(intent, getString(R.string.community_share)));
	}

	@Override
	public void sharexlwb() {
		// Every share target below goes through the same chooser.
		share();
	}

	@Override
	public void shareQQhy() {
		share();
	}

	@Override
	public void shareweixin() {
		share();
	}

	@Override
	public void sharepyq() {
		share();
	}

	@Override
	public void shareQQkj() {
		share();
	}

	@Override
	public void delete() {
		// Ownership is checked again here, so delete runs only for the user's own post.
		if (isOwner()) {
			new OperationTask(OPERA_DELETE).execute();
		}
	}

	@Override
	public void guanzhu() {
		new OperationTask(OPERA_COLLECT).execute();
	}

	@Override
	public void jubao() {
		Intent intent = new Intent(this, UserReport.class);
		// The report screen receives the post id and the easy photo category.
		intent.putExtra("CARD_ID", photo.getId());
		intent.putExtra("CATEGORY", UserReport.CATEGORY_EASY_PHOTO);
		startActivity(intent);
	}

	/** 评论列表, 头像和昵称取自用户中心 */
	private class GetCommentTask extends AsyncTask<Void, Integer, List<EasyPhotoComment>> {
		@Override
		protected List<EasyPhotoComment> doInBackground(Void... params) {
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("id", photo.getId());
			String responseStr = HttpConnaction.doPost(HOST + "/api/commentbylist", uploadParam);
			// An empty response or any status other than 100 counts as a load failure and returns
			// null.
			if (TextUtils.isEmpty(responseStr) || ResponsePraseUtil.getStatusFromJson(responseStr) != 100) {
				return null;
			}
			List<EasyPhotoComment> list = JSON.parseArray(ResponsePraseUtil.getDataFromJson(responseStr),
					EasyPhotoComment.class);
			// Collects each distinct commenter uid so user infos are fetched once per person;
			// comments from A, B, A give the query "A,B".
			List<String> uids = new ArrayList<String>();
			for (EasyPhotoComment comment : list) {
				if (!uids.contains(comment.getUid())) {
					uids.add(comment.getUid());
				}
			}
			// With no comments there is no user lookup.
			List<BrcUserInfo> infos = uids.isEmpty() ? null
					: BrcUserInfoUtils.getBrcUserInfos(TextUtils.join(",", uids));
			if (infos != null) {
				for (EasyPhotoComment comment : list) {
					// Matches by client id; head picture and name are copied whenever a match
					// exists, but the nickname replaces uname only when it is non-empty.
					for (BrcUserInfo info : infos) {
						if (info.getIClientID().equals(comment.getUid())) {
							comment.setHeadPic(info.getSHeadImg());
							comment.setSName(info.getSName());
							if (!TextUtils.isEmpty(info.getSNickName())) {
								comment.setUname(info.getSNickName());
							}
						}
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<EasyPhotoComment> result) {
			// On failure the old comments stay and a toast is shown.
			if (result == null) {
				showToast(R.string.load_failure);
				return;
			}
			comments.clear();
			comments.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	/** 评论、收藏、删除 */
	private class OperationTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * One of OPERA_COMMENT, OPERA_COLLECT or OPERA_DELETE; any value other than the first two
		 * posts to the delete endpoint.
		 */
		private final int opera;

		OperationTask(int opera) {
			this.opera = opera;
		}

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HashMap<String, Object> uploadParam = Utils.emptyHashMap();
			uploadParam.put("uid", BrcApplication.userInfo.getUid());
			uploadParam.put("id", photo.getId());
			String path;
			if (opera == OPERA_COMMENT) {
				uploadParam.put("uname", BrcApplication.userInfo.getUname());
				// params[0] is the trimmed comment text, which only the comment operation passes.
				uploadParam.put("content", params[0]);
				path = "/api/commentbyadd";
			} else if (opera == OPERA_COLLECT) {
				path = "/api/collectpost";
			} else {
				path = "/api/delpost";
			}
			String responseStr = HttpConnaction.doPost(HOST + path, uploadParam);
			// Success means a non-empty response whose status is 100.
			return !TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog closes before any result handling, on failure as well as on
			// success.
			cancelDialog();
			showToast(result ? R.string.success : R.string.failure);
			if (!result) {
				return;
			}
			if (opera == OPERA_COMMENT) {
				etComment.setText("");
				// The count is raised by one locally, and the list is reloaded from the server.
				photo.setCnmu(photo.getCnmu() + 1);
				showCommentNum();
				new GetCommentTask().execute();
			} else if (opera == OPERA_DELETE) {
				// Sets the shared square refresh flag before the screen closes; a successful
				// collect only shows the toast.
				Constants.LinliSquareFragment_REFRESH = true;
				finish();
			}
		}
	}
}
