/*
 * Form for creating a group. The user picks a picture from the camera or gallery, picks a group
 * type from a list, enters a name and a description and toggles the audit switch, and the form is
 * then posted with the picture as a multipart upload. The chosen picture's file path lives in
 * ivPicture's tag, which also serves as the "picture chosen" flag for the click handler, the
 * commit check and the delete popup. Group types are read from the local database in onStart, and
 * GetGroupTypeTask is started when none are stored. ApplyGroupTask runs the upload off the UI
 * thread, reports through a toast and finishes the screen on success.
 */
package com.belsalin.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.activity.adapter.GroupTypeAdpater;
import com.belsalin.community.model.GroupType;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.task.GetGroupTypeTask;
import com.belsalin.community.task.GetPhotoTagTask;
import com.belsalin.community.utils.Constants;
import com.belsalin.community.utils.DbHelper;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.SysPhotoUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.ChoosePhotoDialog;
import com.belsalin.community.view.ListDialog;
import com.vallevel.life.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <申请成为组，创建圈子>
 */
public class ApplyGroupActivity extends BaseActivity implements View.OnClickListener {

	private View popupView;
	private PopupWindow popupWindow;
	private Button btCommit;
	private TextView tvType;
	private ImageView ivPicture,ivIsAudit;
	private EditText etDesicrbe,etName;
	private GroupType groupType;
	private List<GroupType> groupTypes;
	/**
	 * Set by ApplyGroupTask when the server returns status -1, telling onPostExecute to show Msg
	 * instead of the generic failure text.
	 */
	private Boolean isDesMsg = false;
	private String Msg = "";


	private ListDialog groupTypeDialog = null;
	private ChoosePhotoDialog photoDialog = null; 
	/**
	 * Camera output file, kept from the take-photo click until onActivityResult, where it is
	 * checked for existence before use.
	 */
	private File tempFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity looks up the header views
		// in it.
		setContentView(R.layout.activity_apply_group);
		super.onCreate(savedInstanceState);
		tvTitle.setText(R.string.create_group);
		tvBack.setVisibility(View.VISIBLE);
		initView();
	}

	@Override
	protected void onStart() {
		try{
			// A query error is only logged, and groupTypes keeps its previous value; the helper is
			// closed in every case.
			groupTypes = DbHelper.INTANCE.getDbUtil(this).findAll(GroupType.class);
		}catch(Exception e){
			Log.w("AppleActivity", "查询 grouptype出错");
		}finally{
			DbHelper.INTANCE.close();
		}
		if(groupTypes == null || groupTypes.isEmpty()){
			new GetGroupTypeTask(this).execute();
		}
		super.onStart();
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView() {
		etName = (EditText) findViewById(R.id.appley_group_et_name);
		etDesicrbe = (EditText) findViewById(R.id.appley_group_et_describe);
		btCommit = (Button) findViewById(R.id.bt_commit);
		tvType = (TextView) findViewById(R.id.appley_group_tv_type);
		ivPicture = (ImageView) findViewById(R.id.appley_group_iv_picture);
		ivIsAudit = (ImageView) findViewById(R.id.appley_group_iv_aduit_switch);
        tvType.setOnClickListener(this);
        ivPicture.setOnClickListener(this);
        btCommit.setOnClickListener(this);
        popupView = getLayoutInflater().inflate(R.layout.pop_delete, null);
        ImageCancelListener listener = new ImageCancelListener();
        popupView.findViewById(R.id.cancel).setOnClickListener(listener);
        popupView.findViewById(R.id.delete).setOnClickListener(listener);
        ivIsAudit.setOnClickListener(this);
	}
	
	private void showChooseGroupTypeDialog(){
		// With no types loaded yet, it starts a fetch and asks the user to wait, so the list
		// dialog opens only on a later tap.
		if(groupTypes == null || groupTypes.size() == 0){
			new GetGroupTypeTask(ApplyGroupActivity.this).execute();
			showToast("正在加载类别");
		}else{
			ListDialog.Builder builder = new ListDialog.Builder(ApplyGroupActivity.this,
					new GroupTypeAdpater(ApplyGroupActivity.this, groupTypes));
			builder.onItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The commit check and the upload's type id both read groupType.
					groupType = groupTypes.get(position);
					groupTypeDialog.dismiss();
					tvType.setText(groupType.getTypename());
				}
				
			});
			// Assigned before show so the item listener above can dismiss this dialog.
			groupTypeDialog = builder.create();
			groupTypeDialog.show();
		}
	}
	
	/**
	 * 显示拍照、从相册选择相片的Dialog
	 */
	private void showChoosePhotoDialog(){
		ChoosePhotoDialog.Builder builder = new ChoosePhotoDialog.Builder(
				this);
		builder.setTakePhotoListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				tempFile = SysPhotoUtils.selectPicFromCamera(ApplyGroupActivity.this);
			}
		});
		builder.setExistPhotoListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 从相册选择相片
				SysPhotoUtils.selectPicFromLocal(ApplyGroupActivity.this);
			}
		});
		photoDialog = builder.create();
		photoDialog.show();
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// photoDialog and tempFile are null when the screen was recreated while the camera or
		// gallery was open.
		if (photoDialog != null) photoDialog.cancel();
		Uri uri = null;
		switch (requestCode) {
		// 拍照返回
		case 4097:
			// A missing or unwritten camera file leaves uri null, so the form stays unchanged.
			if (tempFile != null && tempFile.exists()) {
				uri = Uri.fromFile(tempFile);
			}
			break;

		// 相册选择返回
		case 4098:
			if (data != null) {
				uri = data.getData();
			}
			break;

		default:
			break;
		}
		if (uri != null) {
			if (photoDialog != null) photoDialog.cancel();
			// The tag stores a file path resolved from the uri; ApplyGroupTask uploads this path,
			// and its presence marks a picture as chosen.
			ivPicture.setTag(SysPhotoUtils.getFilePathFromUri(this, uri));
			PhotoLoadUtil.loadImageView(uri, ivPicture);
		}
	}

	@Override
	public void onClick(View v) {
		String name,desicrbe; 
		int isAudit;
		switch (v.getId()) {
		case R.id.appley_group_iv_picture:
            // With no picture chosen, a tap opens the chooser; otherwise it opens the
            // cancel/delete popup for the current picture.
            if( (String)v.getTag() == null){
            	showChoosePhotoDialog();
            }else{
            	popupWindow = Utils.showPopup(popupView,null, v, Gravity.BOTTOM);
            }
            ivPicture = (ImageView)v;
			break;
		case R.id.appley_group_tv_type:
			showChooseGroupTypeDialog();
			break;
		case R.id.appley_group_iv_aduit_switch:
			// The switch's selected state is the audit flag read at commit time.
			v.setSelected(!v.isSelected());
			break;
		case R.id.bt_commit:
			name = etName.getEditableText().toString();
			desicrbe = etDesicrbe.getEditableText().toString();
			// Checks run in order and stop at the first failure: picture, non-empty name, a name
			// of 2 to 10 characters (so 1 or 11 characters are rejected), then a chosen type.
			if((String)ivPicture.getTag() == null){
				 showToast("请选择圈子图片");
			}else if(TextUtils.isEmpty(name)){
				showToast("请输入圈子名称");
			}else if(name.length()<2){
				showToast("圈子名称太短");
			}else if(name.length()>10){
				showToast("圈子名称字数不能大于10，请减少字数后创建");
			}else if(groupType == null){
				showToast("请选择圈子类型");
			}else{
				if(ivIsAudit.isSelected()){
					isAudit = 1;
				}else{
					isAudit = 0;
				}
				
				// isLoginBrcServer returns true when no user name is stored, and in that case the
				// upload is not started.
				if(BrcApplication.isLoginBrcServer()){
					showToast(R.string.not_login_brc_server);
				}else{
					// Arguments go in this order: picture path, name, description, audit flag as 0
					// or 1, type id; doInBackground reads them by index.
					new ApplyGroupTask().execute((String)ivPicture.getTag(),name,desicrbe,String.valueOf(isAudit),String.valueOf(groupType.getId()));
				}
			}
		default:
			break;
		}
	}
	
	private class ApplyGroupTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag = false;
			String photoPath = params[0];
			Map<String, String> paramMap = new HashMap<String,String>();
			// The owner and project fields come from the shared BrcApplication.userInfo, so it
			// must be filled before this runs.
			paramMap.put("region", String.valueOf(BrcApplication.userInfo.getRegion()));
			paramMap.put("project", String.valueOf(BrcApplication.userInfo.getProject()));
			paramMap.put("projectname",BrcApplication.userInfo.getProjectname());
			paramMap.put("groupowner", BrcApplication.userInfo.getUid());
			paramMap.put("username", BrcApplication.userInfo.getUname());
			paramMap.put("telephone", BrcApplication.userInfo.getTelephone());
			paramMap.put("groupname", (String)params[1]);
			paramMap.put("groupdescribe", (String)params[2]);
			paramMap.put("isaudit", (String)params[3]);
			paramMap.put("grouptype",(String)params[4]);
			List<String> uris = Utils.emptyArrayList();
			if(photoPath != null)
				 uris.add(photoPath);
			String responseStr = HttpConnaction.doPostMultiFile("http://api.example/api/teambycreate",uris, paramMap);
			if(!TextUtils.isEmpty(responseStr)){
				// Status 100 means success. Status -1 stores the server message for display. Any
				// other status, or an empty response, returns false and leads to the generic
				// failure text.
				if(ResponsePraseUtil.getStatusFromJson(responseStr) == 100){
				    flag = true;
				}else if(ResponsePraseUtil.getStatusFromJson(responseStr) == -1){
					isDesMsg = true;
					Msg = ResponsePraseUtil.getMessageFromJson(responseStr);
				}
			}else{
				flag = false;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the loading indicator started in onPreExecute before any toast appears.
			cancelDialog();
            if(result) {
			// Raises the shared Constants refresh flag before this screen finishes.
			Constants.LinliCircleFragment_REFRESH = true;
            finish();
            showToast(R.string.success);
            }else{
            	if(!isDesMsg)
            		showToast(R.string.failure);
                else
                	showToast(Msg);
				// Reset after use so that a later failure without a server message falls back to
				// the generic text.
				isDesMsg = false;
            }
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}
		
	}
	
	private class ImageCancelListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
	        switch (v.getId()) {
			case R.id.cancel:
				// The picture click sets popupWindow before this popup can be shown.
				popupWindow.dismiss();
				break;
			case R.id.delete:
				// Restores the placeholder and clears the tag, so the next picture tap opens the
				// chooser and commit asks for a picture again.
				ivPicture.setImageResource(R.drawable.bg_add_pic);
				ivPicture.setTag(null);
				popupWindow.dismiss();
				break;
			}
			
		}
		
	}
	
}
