/*
 * Builds and submits a repair request form inside an activity. onCreate reads the token and a
 * preset modelId, then initViews appends rows to one TableLayout: a house picker filled by a
 * server query, a description box, a photo strip capped at three images, a future date-time button
 * and a submit button. Submitting posts the description, modelId and time text; when the server
 * answers with r "0" it returns a bizId, and each chosen photo is then sent as Base64 against that
 * id. A shared counter tracks outstanding photo callbacks so the screen closes only after the last
 * one reports. Photos arrive through onActivityResult from the camera or gallery and are kept in
 * cameraBitmaps, which the upload steps read.
 */
package com.renvelor.brc.ui.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.SysPhotoUtils;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.DictItemAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要报修
 */
public class CommitRepairInfo extends BaseActivity{

	private View returnBtn;
	private Button sendSms;
	private Model model;
	private TableLayout tableChoose;
	private TextView detaiTitle;
	private int flag;
	private Button btn;
	private LinearLayout imagesLayout;
	private View addPhoto;
	private Button btnFile;
	/**
	 * Upper bound on chosen photos; onActivityResult leaves out the add tile once cameraBitmaps
	 * reaches this size.
	 */
	private final int picNum = 3;
	/**
	 * Stays null until the first photo is accepted in onActivityResult; the submit step and
	 * uploadImageThread both treat null as no photos.
	 */
	private List<Bitmap> cameraBitmaps = null;
	private String tokenStr;
	private EditText et;
	private TextView gpsTv;
	private ProgressBar progressBar;
	private Map<String, String> lonlatMap = new HashMap<String, String>();
	private Button btDateTime;
	private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Seeded from the "modelId" intent extra in onCreate, then replaced by the house query result
	 * or a popup choice; submit refuses an empty value.
	 */
	private String modelId = "";
	private final int LOAD_UI = 122;
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Set from the submit response before any photo upload; uploadImage sends it as problemId, so
	 * it must hold the created repair's id before that runs.
	 */
	private String bizId = "";
	/**
	 * Resolved once when the class loads; camera shots and the crop output are written into this
	 * folder.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Assigned just before the camera intent starts; onActivityResult for request 0 accepts the
	 * shot only if this file exists.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	static Uri imageTempUri = Uri.fromFile(new File(PHOTO_DIR, "temp_photo.jpg"));
	private String timeStr = "";
	private static String filePath = null;
	// 逐张上传已选图片
	Thread uploadImageThread = new Thread(new Runnable() {
		// Calls uploadImage for each photo in turn on this thread, so each network round trip
		// blocks only this thread; with no photos it ends at once.
		@Override
		public void run() {
			if (cameraBitmaps != null) {
				for (Bitmap bitmap : cameraBitmaps) {
					uploadImage("http://api.app.example/per/getProblemPic.app", "picStream", bitmap);
				}
			}
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_item_detail);
		// The token and modelId must be read before initViews, because the house row sends its
		// server query with tokenStr as soon as it is built.
		tokenStr = getTokenString();
		modelId = getIntent().getStringExtra("modelId");
		flag = this.getIntent().getIntExtra("flag", 0);
		initViews();
	}

	
	/**
	 * 处理单个选择
	 */
	public void dealWithSingleChoice(){
		// Adds the house row; its button stays blank and inert until the query in
		// getContactChargeResource answers and assigns its text, modelId and the popup listener.
		TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.data_item_singlechoice, null);
		TextView tv = (TextView) tableRow.findViewById(R.id.tv);
		tv.setText("房屋");
		btn = (Button) tableRow.findViewById(R.id.choice);
		getContactChargeResource(CommitRepairInfo.this, btn, "queryContactHouse",tokenStr);
		tableChoose.addView(tableRow);
	}
	
	
	/**
	 * 处理文本
	 */
	public void dealWithMultipleText(){
		TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.data_item_multipletext, null);
		TextView tv = (TextView) tableRow.findViewById(R.id.tv);
		tv.setText("报修描述");
		// Kept in a field because the submit handler reads the description from it directly.
		et = (EditText) tableRow.findViewById(R.id.et);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		tableChoose.addView(tableRow);
	}
	
	/***
	 * 处理图片
	 */
	public void dealWithUpload(){
		TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(
				R.layout.data_item_photo, null);
		// Shared with onActivityResult, which inserts each new thumbnail into imagesLayout and
		// moves addPhoto to the end.
		imagesLayout = (LinearLayout) tableRow.findViewById(R.id.images_layout);
		addPhoto = tableRow.findViewById(R.id.photo_add);
		addPhoto.setOnClickListener(new ImgAddOnClickListener());
		tableChoose.addView(tableRow);
	}
	public TableRow dealWithDatetime(final Context context) {
		TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_datetime2, null);
		btDateTime=(Button) tableRow.findViewById(R.id.datetime);
		btDateTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The calendar starts at now; the listeners below track picker changes, but the OK
				// handler reads both pickers again, so the final value does not depend on those
				// listeners firing. Seconds stay at the current second, which the ss in the format
				// shows.
				final Calendar time = Calendar.getInstance(Locale.CHINA);
				LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater
						.from(context).inflate(R.layout.date_time_picker,null);
				final DatePicker datePicker = (DatePicker) dateTimeLayout
						.findViewById(R.id.DatePicker);
				final TimePicker timePicker = (TimePicker) dateTimeLayout
						.findViewById(R.id.TimePicker);
				timePicker.setIs24HourView(true);
				TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,int minute) {
						time.set(Calendar.HOUR_OF_DAY, hourOfDay);
						time.set(Calendar.MINUTE, minute);
					}
				};
				timePicker.setOnTimeChangedListener(timeListener);
				DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						time.set(Calendar.YEAR, year);
						time.set(Calendar.MONTH, monthOfYear);
						time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				};
				datePicker.init(time.get(Calendar.YEAR),
						time.get(Calendar.MONTH), time.get(Calendar.DATE),
						dateListener);
				timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
				new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).setTitle(
						context.getString(R.string.str_shezhishijianriqi)).setView(dateTimeLayout)
						.setPositiveButton(context.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing focus commits any value still being typed into a picker
								// field before it is read.
								datePicker.clearFocus();
								timePicker.clearFocus();
								time.set(Calendar.YEAR, datePicker.getYear());
								time.set(Calendar.MONTH,datePicker.getMonth());
								time.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
								time.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
								time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
								// Only a moment later than now is accepted; for example, choosing
								// today at an earlier hour leaves the button text as it was and
								// shows the hint toast, so a past choice never replaces the shown
								// one.
								if(time.getTime().after(new Date())){
									btDateTime.setText(format.format(time.getTime()));
								}else{
									Toast.makeText(CommitRepairInfo.this, R.string.repair_time_hit, Toast.LENGTH_SHORT).show();
								}
							}})
						.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
		}
		});
		return tableRow;
	}

	/**
	 * 处理时间
	 */
	public void dealWithDatetime(){
		// The overload returns the row without adding it, so the caller decides where it goes in
		// the table.
		TableRow tableRow = dealWithDatetime(this);
		tableChoose.addView(tableRow);
	}
	
	public void dealWithButton(){
		Button btn = new Button(this);
		btn.setText("提交");
		// Full width and 50dp high, with 15dp margins on the left, top and right and none below;
		// the dp values go through DesityUtils.dip2px for the screen density.
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,DesityUtils.dip2px(this, 50));
		int leftR = DesityUtils.dip2px(this, 15);
		lp.setMargins(leftR,leftR, leftR, 0);
		btn.setLayoutParams(lp);
		btn.setTextColor(getResources().getColor(R.color.graywhite));
		btn.setBackgroundResource(R.drawable.common_blue_round_button);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Checks run house first, then description; the first empty one shows its
					// toast and nothing is sent. The date goes as the button text stands, whatever
					// it shows.
					if (StringUtils.isEmpty(modelId)) {
						toast("房屋信息为空");
						return;
					} else if (StringUtils.isEmpty(et.getText().toString())) {
						toast("报修描述为空");
						return;
					}
					showLoading();
					ApiClient.getInstance().dataForUpdate(CommitRepairInfo.this,tokenStr, et.getText().toString(), modelId, btDateTime.getText().toString(),new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url,JSONObject obj,AjaxStatus status) {
							if (200 == status.getCode()) {
								String r = obj.optString("r");
								if ("0".equals(r)) {
									bizId = obj.optString("bizId");
									// upload[0] counts pending work and starts at 1 as a guard
									// held by this loop; upload[1] counts failed photos. Each
									// photo that encodes adds one before its request goes out.
									final int[] upload = {1, 0};
									if(cameraBitmaps != null){
										for (Bitmap bitmap : cameraBitmaps) {
											String photoBase64 = StringUtils.bitmapToBase64(bitmap);
											if (null != photoBase64) {
												String filename = String.valueOf(System.currentTimeMillis());
												upload[0]++;
												ApiClient.getInstance().formPhotoAndFileUpload(CommitRepairInfo.this, bizId, photoBase64,new AjaxCallback<JSONObject>() {
													@Override
													public void callback(String url,JSONObject obj,AjaxStatus status) {
														// A photo counts as failed on a non-200 status, a
														// missing body or an r other than "0"; either way it
														// releases its share of the counter.
														if (200 != status.getCode() || obj == null || !"0".equals(obj.optString("r"))) {
															upload[1]++;
														} 
														upload[0]--;
														finishCommit(upload);
													}
												});
												}
											}
										}
									// Releasing the guard after the loop lets the count reach zero
									// only when no request is pending. With two encoded photos it
									// goes 1, 2, 3, then 2 here, and the second callback to return
									// brings it to 0; with none it goes from 1 to 0 and the screen
									// closes at once.
									upload[0]--;
									finishCommit(upload);
								} else {
									// A refusal from the server leaves the form open with its data
									// so the user can send again.
									hideLoading();
									toast(getString(R.string.str_tijiaoshibai));
								}
							} else {
								hideLoading();
								toast(getString(R.string.str_tijiaoshibai));
							}
						}
					});
				} catch (Exception e) {
					// Any exception thrown while starting the request is only logged; no toast is
					// shown.
					e.printStackTrace();
				}
			}
		});
		tableChoose.addView(btn);
	}
	private void finishCommit(int[] upload) {
		// Returns while any photo callback or the guard from the submit step is still outstanding,
		// so only the last decrement finishes the screen.
		if (upload[0] != 0) {
			return;
		}
		hideLoading();
		// The repair exists once its bizId came back, so the screen closes either way; a failed
		// picture upload is reported rather than shown as a plain success.
		if (upload[1] == 0) {
			toast(getString(R.string.str_tijiaochenggong));
		} else {
			toast("报修已提交，图片上传失败");
		}
		// The caller receives RESULT_OK whether or not every photo reached the server.
		setResult(RESULT_OK);
		finish();
	}
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		detaiTitle = (TextView) findViewById(R.id.form_title_tv);
		detaiTitle.setText("我要报修");
		returnBtn = findViewById(R.id.return_btn);
		sendSms = (Button) findViewById(R.id.send_sms);
		tableChoose = (TableLayout) findViewById(R.id.table_detail);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The call order sets the row order in tableChoose; the submit row relies on et and
		// btDateTime, which the earlier calls assign.
		dealWithSingleChoice();
		dealWithMultipleText();
		dealWithUpload();
		dealWithDatetime();
		dealWithButton();
	}

	private void getContactChargeResource(final Context context,final Button btn,String type,String token) {
		// The query body carries the token, the requested type, the contactId saved in preferences
		// and a newQuery flag of "1".
		String contactId = new SpUtil(context).getStringValue("contactId");
		JSONObject param1 = new JSONObject();
		try {
			param1.putOpt("T", token);
			param1.putOpt("tp", type);
			param1.putOpt("contactId", contactId);
			param1.putOpt("newQuery", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		AjaxCallback<JSONObject> callback = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Only HTTP 200 is handled; other statuses, an absent "ma" array or an empty one
				// leave the button blank without a click listener, and modelId keeps its earlier
				// value.
				if (200 == status.getCode()) {
					try {
						JSONArray jsonArray = json.optJSONArray("ma");
						if (jsonArray == null || jsonArray.length() == 0) {
							return;
						}
						final ArrayList<Model> modelList = new ArrayList<Model>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								// Entries that are not objects or that Model.parse rejects are
								// skipped, so the list may be shorter than the array.
								Model model = Model.parse(jsonObject);
								if (model != null) {
									modelList.add(model);
								}
							}
						}
						if (modelList != null && modelList.size() != 0) {
							try {
								// context must be a BaseActivity for this cast; getResourceId
								// names a preferred house.
								String resource = ((BaseActivity)context).getResourceId();
								if (!StringUtils.isEmpty(resource)) {
									// The loop ends on the matching house when one exists, because
									// a match breaks out; each miss sets the first house, so
									// without any match the first one stays. For example, with ids
									// A, B, C and resource B, the button shows A after the first
									// pass and B after the second.
									for (int i = 0; i < modelList.size(); i++) {
										if (resource.equals(modelList.get(i).getModelID())) {
											btn.setText(modelList.get(i).getModelName());
											modelId = modelList.get(i).getModelID();
											break;
										}else{
											btn.setText(modelList.get(0).getModelName());
											modelId = modelList.get(0).getModelID();
										}
									}
								}else{
									btn.setText(modelList.get(0).getModelName());
									modelId = modelList.get(0).getModelID();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						// The popup is built even when every entry was skipped, giving an empty
						// list.
						final PopupWindow mPopupWindow = createPopupWindow(btn,context, modelList);
						btn.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mPopupWindow.showAsDropDown(btn);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		AppContext.aq.post("http://pm.app.example:8098/xt/app/query.app", param1, JSONObject.class, callback);
	}

	private PopupWindow createPopupWindow(final Button parent,final Context context,ArrayList<Model> modelList) {
		View popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_window, null);
		// Focusable and sized to its list; a background drawable, here a fully transparent
		// ColorDrawable, is what lets the PopupWindow close on an outside touch.
		final PopupWindow mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ColorDrawable colorDrawable = new ColorDrawable(0);
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		ListView list = (ListView) popupView.findViewById(R.id.popwindow_lv);
		final DictItemAdapter adapter = new DictItemAdapter(context, modelList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				// A choice updates the same button and the modelId that submit sends.
				parent.setText(adapter.getItem(position).getModelName());
				modelId = adapter.getItem(position).getModelID();
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}

	public TableRow dealWithGPS(final Context context, DataItem dataItem) {
		TableRow tableRow = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_gps, null);
		TextView tv = (TextView) tableRow.findViewById(R.id.tv);
		tv.setText(dataItem.getTitle());
		gpsTv = (TextView)tableRow.findViewById(R.id.gps);
		// Shows the stored content unless it is empty or the literal text "null", which would
		// otherwise appear as a location.
		gpsTv.setText(!StringUtils.isEmpty(dataItem.getContent()) && !"null".equals(dataItem.getContent())?dataItem.getContent():"");
		Button btnGps = (Button) tableRow.findViewById(R.id.btn_location);
		btnGps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, LocationActivity.class);
				startActivityForResult(intent, 21);
			}
		});
		return tableRow;
	}

	public TableRow dealWithUpload(final Context context, DataItem dataItem) {
		TableRow tableRow = null;
		// Action 2 builds a photo row and action 3 an attachment row; any other action returns
		// null, so callers must check before adding it.
		if (2 == dataItem.getAction()) {
			tableRow = (TableRow) LayoutInflater.from(context).inflate(
					R.layout.data_item_photo, null);
			imagesLayout = (LinearLayout) tableRow
					.findViewById(R.id.images_layout);
			if (!StringUtils.isEmpty(dataItem.getContent())) {
				Bitmap contentBitmap = StringUtils.base64ToBitmap(dataItem.getContent());
				if (null != contentBitmap) {
					// 48dp in pixels; at density 2.0 this is 96 by 96, the same size
					// onActivityResult gives new thumbnails.
					int size = (int) (48 * getResources().getDisplayMetrics().density);
					ImageView contentImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.image_view, null).findViewById(R.id.image_item);
					contentImage.setImageBitmap(contentBitmap);
					// Index 0 puts the saved image before any added ones and before the add tile.
					imagesLayout.addView(contentImage, 0, new ViewGroup.LayoutParams(size, size));
				}
			}
			// Reassigns the shared imagesLayout and addPhoto, so onActivityResult adds to
			// whichever photo row was built last.
			addPhoto = tableRow.findViewById(R.id.photo_add);
			addPhoto.setOnClickListener(new ImgAddOnClickListener());
		} else if (3 == dataItem.getAction()) {
			tableRow = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_attachment, null);
			TextView tv = (TextView) tableRow.findViewById(R.id.tv);
			tv.setText(dataItem.getTitle());
			btnFile = (Button) tableRow.findViewById(R.id.btn_attachment);
			btnFile.setOnClickListener(new FileAddOnclickListener());
		}
		return tableRow;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			Bitmap cameraBitmap = null;
			super.onActivityResult(requestCode, resultCode, data);
			Uri uri = null;
			// Code 0 is the camera, which writes into mCurrentPhotoFile, so that file is read;
			// code 1 is the gallery, whose Uri comes in data. Cancelled results and other codes
			// return without change.
			if (requestCode == 0 && resultCode == RESULT_OK) { // 当取值为0时为拍照
				if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
					uri = Uri.fromFile(mCurrentPhotoFile);
				}else{
					return;
				}
			} else if (requestCode == 1 && resultCode == RESULT_OK) { // 当取值为1时，为图片
				if (data == null) {
					return;
				}
				uri = data.getData();
			} else {
				return;
			}
			
			// A null Uri or a null bitmap ends here without touching the list or the strip.
			if (uri != null) {
				cameraBitmap = SysPhotoUtils.getBitmapFromUri(this, uri);
			} else {
				return;
			}
			if(cameraBitmap == null){
				return;
			}
			if (cameraBitmaps == null) {
				cameraBitmaps = new ArrayList<Bitmap>();
			}
			cameraBitmaps.add(cameraBitmap);
			float scale = getResources().getDisplayMetrics().density;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (48 * scale),(int) (48 * scale));
			View view = LayoutInflater.from(this).inflate(R.layout.image_view,null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.image_item);
			imageView.setImageBitmap(cameraBitmap);
			// Removing and re-adding the add tile keeps it last; once the list holds picNum photos
			// it is left out. With three allowed, the third photo leaves the tile removed and no
			// more can be chosen.
			imagesLayout.removeView(addPhoto);
			imagesLayout.addView(imageView, layoutParams);
			if (cameraBitmaps.size() < picNum) {
				imagesLayout.addView(addPhoto);
			}
			// Tapping a thumbnail opens the bitmap it currently displays through
			// ImageUtils.getBigPhoto.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtils.getBigPhoto(CommitRepairInfo.this,((BitmapDrawable) imageView.getDrawable()).getBitmap());
				}
			});
		} catch (Exception e) {
			// Any failure while decoding or adding is logged and reported with a toast; a bitmap
			// added to the list before the failure stays there.
			System.out.println(e.getMessage());
			toast("图片添加失败");
		}
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity to write into imageTempUri and reports back under request code 1,
		// the same code the gallery uses, so its result goes through the gallery branch of
		// onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("output", imageTempUri);
		startActivityForResult(intent, 1);
	}

	private Bitmap decodeUriAsBitmap(Uri uri)
	{
	    Bitmap bitmap = null;
	    try
	    {
	        // Returns null only when the Uri cannot be opened; the decoded image is passed to
	        // ImageUtils.zoomImg with 512.
	        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		    bitmap = ImageUtils.zoomImg(bitmap, 512);
	    }
	    catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	        return null;
	    }
	    return bitmap;
	}
	
	
	// 添加图片
	private class ImgAddOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			new AlertDialog.Builder(CommitRepairInfo.this).
			setTitle(CommitRepairInfo.this.getString(R.string.str_tupianxuanxiang)).
			setItems(new String[]{
					CommitRepairInfo.this.getString(R.string.str_shoujipaizhao),
					CommitRepairInfo.this.getString(R.string.str_shoujixiangce),
					CommitRepairInfo.this.getString(R.string.dialog_cancel)
					},new OnMyOnClickListener())
			.show();
		}
		
		//对话框选项
		protected class OnMyOnClickListener implements android.content.DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				// Option indexes match the item list: 0 camera, 1 album, 2 cancel.
				switch (which) {
				case 0:
					PHOTO_DIR.mkdirs();// 创建照片的存储目录
					// The same file name is reused for each shot, so each capture overwrites the
					// last; earlier photos live on as bitmaps in cameraBitmaps.
					mCurrentPhotoFile = new File(PHOTO_DIR, "temp_camera.jpg");// 给新照的照片文件命名
					Intent it_camera = new Intent("android.media.action.IMAGE_CAPTURE");
					it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(it_camera, 0);
					break;
				case 1:
					// Below API 19 a GET_CONTENT chooser limited to openable images is used; newer
					// versions pick from the media store's external images.
					if(Build.VERSION.SDK_INT < 19){
					Intent it_photo = new Intent(Intent.ACTION_GET_CONTENT);
					it_photo.addCategory(Intent.CATEGORY_OPENABLE);
					it_photo.setType("image/*");
					startActivityForResult(it_photo, 1);
					}
					else{
						intent = new Intent();  
	                  intent.setType("image/*"); 
	                  intent.setAction(Intent.ACTION_PICK);
	                  intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                  startActivityForResult(intent, 1); 
					}
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		}
	}
	
	//压缩bitmap
	protected Bitmap compressImage(Bitmap image) {  
		  // Scales with zoomImg at 512 before compressing.
		  return ImageUtils.compressImage(ImageUtils.zoomImg(image, 512));
		}   
	
	//上传bitmap
	protected String uploadImage(String url,String tableName,Bitmap bitmap){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// BROWSER_COMPATIBLE multipart mode; the JPEG goes under the part named by tableName with
		// the file name android.jpg.
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
		// Quality 80; if compression fails nothing is sent and the method returns null.
		boolean successCompress = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, photoBao);
		if(successCompress){
			ByteArrayBody byteArrayBody = new ByteArrayBody(photoBao.toByteArray(), "android.jpg");
			multipartEntity.addPart(tableName, byteArrayBody);
			try {
				SpUtil sp = new SpUtil(this);
				// The token here comes from preferences under "token" rather than from tokenStr.
				String token = sp.getStringValue("token");
				StringBody T = new StringBody(token);
				multipartEntity.addPart("T", T);
				StringBody problemId = new StringBody(bizId);
				multipartEntity.addPart("problemId", problemId);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httppost.setEntity(multipartEntity);
			HttpResponse httpResponse;
			try {
				// Blocks the calling thread until the server answers.
				httpResponse = httpclient.execute(httppost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// The body is read and parsed for r, but the method returns null in every case, so
				// callers get no result from it.
				if (statusCode == 200) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						String r = jsonObject.optString("r");
						if("0".equals(r)){
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if (httpclient != null) {
					// Shutting the connection manager down in finally releases the client's
					// connections on success and on failure alike.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		return null;
	}
	
	// 添加附件
	private class FileAddOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(CommitRepairInfo.this).
			setTitle(CommitRepairInfo.this.getString(R.string.str_wenjianxuanxiang)).
			setItems(new String[]{
					CommitRepairInfo.this.getString(R.string.str_shangchuan),
					CommitRepairInfo.this.getString(R.string.str_xiazai),
					CommitRepairInfo.this.getString(R.string.dialog_cancel)
					},new fileOnclickListner())
			.show();
		}
		
		//对话框选项
		protected class fileOnclickListner implements android.content.DialogInterface.OnClickListener{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Opens a chooser for any openable file type under request code 3.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
					intent.setType("*/*");//设置类型，任意类型、任意后缀的文件  
					intent.addCategory(Intent.CATEGORY_OPENABLE); 
					startActivityForResult(Intent.createChooser(intent, getString(R.string.str_xuanzewenjian)), 3);
					
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
