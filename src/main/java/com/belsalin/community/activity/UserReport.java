/*
 * Runs a report screen that reads a target id and category from the launching Intent, fetches the
 * report types for that category in the background and shows them as two-column radio buttons. It
 * lets the user attach up to three photos and posts the chosen type, text and photo paths as a
 * multipart request. Photo slots are ImageViews in one row; a slot whose tag holds a file path is
 * filled, and an untagged slot is the add placeholder. currChoosePic is shared: a slot click sets
 * it, and onActivityResult or the delete popup then act on it.
 */
package com.belsalin.community.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belsalin.community.BaseActivity;
import com.belsalin.community.BrcApplication;
import com.belsalin.community.model.ReportType;
import com.belsalin.community.net.HttpConnaction;
import com.belsalin.community.net.ResponsePraseUtil;
import com.belsalin.community.utils.PhotoLoadUtil;
import com.belsalin.community.utils.SysPhotoUtils;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.ChoosePhotoDialog;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.util.DesityUtils;
import com.vallevel.life.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserReport extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final int CATEGORY_EASY_PHOTO = 1;
	public static final int CATEGORY_GROUP = 2;
	private RelativeLayout head_cancle;
	TextView head_confirm;
	TextView head_title;
	
	private RadioGroup rgReportContainer;
	private Button btCommit;
	private LinearLayout llImageViewContainer;
	
	/**
	 * Counts the slots in the row, the placeholder included. It goes up in addNewPictureView and
	 * down on delete, and is compared with picMaxLen before adding a placeholder after a pick.
	 */
	private int picLen = 0;
	private final int picMaxLen = 3;
	private PopupWindow popupWindow;
	private View popupView;
	private ImageView currChoosePic;
	private DisplayMetrics displayMetrics;
	private List<ReportType> reportTypeList = Utils.emptyArrayList();
	private EditText etContent;
	
	/**
	 * Both values come from Intent extras and default to 0. The report post sends both; the type
	 * fetch sends category.
	 */
	int reportObjectId = 0;
	int category = 0; 
	ReportType reportType  = null;
	/**
	 * Guards against a second submit. It is set just before the upload task starts and cleared in
	 * that task's onPostExecute.
	 */
	private boolean isClick = false;
	private ChoosePhotoDialog photoDialog = null;
	/**
	 * Holds the file returned by selectPicFromCamera; the 4097 branch of onActivityResult reads
	 * the picture from it.
	 */
	private File tempFile = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_userreport);
		super.onCreate(savedInstanceState);
		displayMetrics = Utils.getDisplayMetrics(this);
		reportObjectId = getIntent().getIntExtra("CARD_ID", 0);
		category = getIntent().getIntExtra("CATEGORY", 0);
		initView();
		// Fills reportTypeList and builds the radio buttons only if the fetch succeeds; otherwise
		// a toast is shown and no type can be chosen.
		new UeserReportGetReportType().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void initView() {
		head_cancle = (RelativeLayout) findViewById(R.id.head_view_back);
		head_title = (TextView) findViewById(R.id.head_view_title);
		btCommit = (Button)findViewById(R.id.bt_commit);
		rgReportContainer = (RadioGroup)findViewById(R.id.publish_userrport_type_container);
		
		head_cancle.setVisibility(View.VISIBLE);
		head_title.setText(R.string.report);
		btCommit.setOnClickListener(this);
		
		Uri mUri = (Uri)AppContext.getInstance().getIntentObject("uri");

		llImageViewContainer = (LinearLayout)findViewById(R.id.publish_user_report_ll_photo);
		// Starts the row with one untagged placeholder slot, so picLen becomes 1.
		addNewPictureView();
		
		etContent = (EditText) findViewById(R.id.publish_user_report_tv_content);
		
		// The popup view is inflated once and reused for every delete prompt; both of its buttons
		// act on whatever currChoosePic is at click time.
		popupView = getLayoutInflater().inflate(R.layout.pop_delete, null);
		ImageCancelListener imgCancelLlistener = new ImageCancelListener();
		popupView.findViewById(R.id.cancel).setOnClickListener(imgCancelLlistener);
		popupView.findViewById(R.id.delete).setOnClickListener(imgCancelLlistener);
	}
	
	/**
	 * 加入一张图片View，并在加入成功后，注册监听器动作
	 * */
	private void addNewPictureView() {
		// The new slot becomes currChoosePic, so a picked image lands in it unless another slot is
		// clicked first.
		ImageViewClickListener imgClickLlistener = new ImageViewClickListener();
		ImageView pictureView = new ImageView(this);
		pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		int padding = DesityUtils.dip2px(this, 10.0f);
		// Each slot is square with side (screen width − 4 × 10dp) / 3. For example, a 1080px
		// screen at 3x density gives padding 30 and side (1080 − 120) / 3 = 320px, leaving room
		// for three slots plus their right margins.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams((displayMetrics.widthPixels - padding * 4) / 3,
				(displayMetrics.widthPixels - padding * 4) / 3);
		layoutParam.setMargins(0, 0, padding, 0);
		pictureView.setLayoutParams(layoutParam);
		pictureView.setImageResource(R.drawable.ic_addimage);
		pictureView.setOnClickListener(imgClickLlistener);
		llImageViewContainer.addView(pictureView);
		picLen++;
		currChoosePic = pictureView;
	}
	
	/**
	 *  添加弹出对话框背景透明度监听
	 *  */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;  //0.0-1.0
		// An alpha of exactly 1 means the popup has closed, so dimming is turned off; any other
		// value turns it on.
		if (bgAlpha == 1) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		getWindow().setAttributes(lp);
	}
	
	private void showChoosePhotoDialog() {
		ChoosePhotoDialog.Builder builder = new ChoosePhotoDialog.Builder(this);
		builder.setTakePhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tempFile = SysPhotoUtils.selectPicFromCamera(UserReport.this);
			}
		});
		builder.setExistPhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysPhotoUtils.selectPicFromLocal(UserReport.this);
			}
		});
		// The dialog is kept in a field so onActivityResult can cancel it when a picture comes
		// back.
		photoDialog = builder.create();
		photoDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (photoDialog != null) photoDialog.cancel();
		Uri uri = null;
		switch (requestCode) {
			case 4097:{
				// If the camera file is missing, uri stays null and no slot changes.
				if (tempFile != null && tempFile.exists()) {
					uri = Uri.fromFile(tempFile);
				}
				break;
			}
			case 4098:{
				// This branch takes the Uri returned in the result Intent; with no Intent nothing
				// changes.
				if (data != null) {
					uri = data.getData();
				}
				break;
			}
		}
		
		if (uri != null) {
			if (photoDialog != null) photoDialog.cancel();
			// The tag is what marks the slot as filled. Both the click handler and the submit loop
			// read it.
			currChoosePic.setTag(SysPhotoUtils.getFilePathFromUri(this, uri));
			PhotoLoadUtil.loadImageView(uri, currChoosePic);
			// Adds a new placeholder only below three slots. Tracing picks: 1→2, 2→3, then at 3 no
			// placeholder is added, leaving three filled slots.
			if (picLen < picMaxLen) addNewPictureView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class PublishReoportTask extends AsyncTask<Object, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// params[0] is the content string and params[1] the path list, in the order onClick
			// passes them.
			List<String> pathList = (List<String>) params[1];
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", String.valueOf(BrcApplication.userInfo.getUid()));
			map.put("id", String.valueOf(reportObjectId));
			map.put("category", String.valueOf(category));
			// reportType is non-null here because onClick only starts this task after a type is
			// checked.
			map.put("type", String.valueOf(reportType.getId()));
			map.put("content",(String) params[0]);
			long date = System.currentTimeMillis();
			// Seconds since the epoch, from integer division: 1234567890123 ms becomes
			// "1234567890".
			map.put("update", String.valueOf((date / 1000)));
			String url = "http://api.community-host.example/api/reportpost";
			String responseStr = HttpConnaction.doPostMultiFile(url, pathList, map);
			// Success needs a non-empty response whose status field is 100; anything else,
			// including a failed request, counts as failure.
			if (!TextUtils.isEmpty(responseStr)
					&& ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared on both outcomes so the button works again after a failure.
			isClick = false;
			cancelDialog();
			if (result) {
				finish();
				showToast(R.string.success);
			} else {
				showToast(R.string.failure);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

	}
	
	private class UeserReportGetReportType extends AsyncTask<Object, Integer, Boolean> {

		/**
		 * Results are gathered here on the worker thread and only merged into reportTypeList in
		 * onPostExecute, on the UI thread.
		 */
		private List<ReportType> ReportTypeTemp = Utils.emptyArrayList();
		@Override
		protected Boolean doInBackground(Object... params) {
			boolean flag = false;
			Map<String, Object> parms = Utils.emptyHashMap();
			parms.put("uid", String.valueOf(BrcApplication.userInfo.getUid()));
			parms.put("category", String.valueOf(category));
			String url = "http://api.community-host.example/api/getreporttype";
			String responseStr = HttpConnaction.doGet(url, parms);
			if (!TextUtils.isEmpty(responseStr) && ResponsePraseUtil.getStatusFromJson(responseStr) == 100) {
				String dataStr = ResponsePraseUtil.getDataFromJson(responseStr);
				ReportTypeTemp.clear();
				ReportTypeTemp.addAll(JSON.parseArray(dataStr, ReportType.class));
				flag = true;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cancelDialog();
			if (result) {
				// Appends rather than replaces; refreshReportType then adds one button per list
				// entry.
				reportTypeList.addAll(ReportTypeTemp);
				refreshReportType();
			}else {
				showToast("无法获取到举报类型");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}
		
	}

	private class ImageCancelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel: {
				popupWindow.dismiss();
				break;
			}
			case R.id.delete: {
				// Removes the slot that was clicked to open this popup, which is always a filled
				// slot because placeholder clicks open the photo chooser instead.
				llImageViewContainer.removeView(currChoosePic);
				currChoosePic = null;
				picLen--;
				View lastView = llImageViewContainer.getChildAt(llImageViewContainer.getChildCount() - 1);
				// Restores a placeholder when none is left. Deleting one of three filled slots
				// leaves a filled last child, so picLen goes 3→2→3 with a new placeholder; if a
				// placeholder is already last, nothing is added.
				if (lastView == null || lastView.getTag() != null) addNewPictureView();
				popupWindow.dismiss();
				break;
			}
			}
		}
	}
	

	public void refreshReportType()
	{
		// Lays the buttons out in two columns inside the vertical group. Each odd-index button is
		// shifted right by half the screen width and up by the measured height of the button
		// before it, putting it on that button's row. On a 1080px screen, button 1 gets a left
		// margin of 540px and a top margin equal to minus button 0's height.
		int width = displayMetrics.widthPixels / 2;
		int padding = Utils.dip2px(this, 10);
		for (int i = 0; i < reportTypeList.size(); i++) {
			RadioButton radioButton = new RadioButton(this);
            radioButton.setButtonDrawable(R.drawable.common_round_check_selector);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            if (i % 2 == 1) {
            	int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    			// Relies on child i − 1 being the button added in the previous pass of this loop.
    			rgReportContainer.getChildAt(i - 1).measure(w, h);
    			int height = rgReportContainer.getChildAt(i - 1).getMeasuredHeight();
            	layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    			layoutParams.setMargins(width, -height, 0, 0);
			}
            radioButton.setPadding(padding, padding, 0, padding);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setText(reportTypeList.get(i).getTypename());
            radioButton.setTextColor(Color.parseColor("#666666"));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // The tag carries the ReportType that onCheckedChanged stores as the chosen type.
            radioButton.setTag(reportTypeList.get(i));
            radioButton.setOnCheckedChangeListener(this);
            rgReportContainer.addView(radioButton);
		}
	}
	
	private class ImageViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// An untagged slot is the placeholder and opens the photo chooser. A tagged slot opens
			// the delete popup and dims the window until the popup is dismissed.
			if ((String)v.getTag() == null) {
				showChoosePhotoDialog();
			} else {
				// 显示popupWindow
				popupWindow = Utils.showPopup(popupView, null, v, Gravity.BOTTOM);
				//设置背景透明度
				backgroundAlpha(0.5f);
				//添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
		        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
			}
			// Set in both cases, so the next picture result or the delete button applies to this
			// slot.
			currChoosePic = (ImageView)v;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped before any checks run. Submit then needs, in order: a
		// chosen type, non-empty text and the login check, with isClick blocking a second upload.
		if (!Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.bt_commit:
				if (reportType == null) {
					showToast("请选择投诉类型");
				}else{
					String contentStr = etContent.getEditableText().toString();
					if (TextUtils.isEmpty(contentStr)) {
						showToast(R.string.please_talk_something);
					}else{
						List<String> pathList = new ArrayList<String>();
						// Only tagged slots give paths, so the placeholder is skipped and the list
						// may be empty when no photo is attached.
						for(int i = 0;i<llImageViewContainer.getChildCount();i++)
						{
							View view = llImageViewContainer.getChildAt(i);
	                		String path = (String)view.getTag();
	                		if (path != null) {
								pathList.add(path);
							}
						}
						if (BrcApplication.isLoginBrcServer()) {
							showToast(R.string.not_login_brc_server);
						}else{
							if (isClick == false) {
								isClick = true;
								new PublishReoportTask().execute(contentStr,
										pathList);
							}
						}
						
					}
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored; because the buttons are direct children of the RadioGroup,
		// checking one unchecks the others, so reportType follows the last checked button.
		if (isChecked) {
			reportType = (ReportType) buttonView.getTag();
		}
	}
}
