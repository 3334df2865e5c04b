/*
 * Shows one server-defined form and submits it. onCreate reads a flag and a model id from the
 * intent, and loadData asks ApiClient for the matching service. detailCallBack parses the reply
 * into a Model and posts LOAD_UI to mHandler, whose loadUI builds one table row per data item and
 * then the submit buttons. Photo, attachment and GPS rows start other activities, and
 * onActivityResult feeds their results back through shared fields: cameraBitmaps, filePath,
 * imagesLayout, gpsTv and gpsItem. Submitting rebuilds the items as JSON with getNewDatas, checks
 * required items, sends the update and then uploads any collected photos and the attached file.
 */
package com.renvelor.brc.ui.category;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.SysPhotoUtils;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.bean.Operation;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.UIHelper;
import com.renvelor.brc.widget.CommonWidget;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FormsDetail extends BaseActivity {
	/**
	 * Folder for camera captures under external storage; mkdirs is called on it before each
	 * capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Output target passed to the crop intent in startPhotoZoom.
	 */
	static Uri imageTempUri = Uri.fromFile(new File(PHOTO_DIR, "temp_photo.jpg"));
	private TextView detaiTitle;
	private String tokenStr;
	private String modelId;
	private ProgressBar progressBar;
	private View returnBtn;
	private Model model;
	private TableLayout tableChoose;
	private TextView gpsTv;
	private DataItem gpsItem;
	private LinearLayout imagesLayout;
	private View addPhoto;
	/**
	 * Set when the camera option is chosen, then read back when request 0 returns.
	 */
	private File mCurrentPhotoFile;
	private Button btnFile;
	/**
	 * Stays null until the first camera or gallery result. Each result is appended, and every
	 * submit tap uploads all of them, because the list is not emptied after upload.
	 */
	private List<Bitmap> cameraBitmaps = null;
	/**
	 * Being static, a chosen path outlives this activity instance. It is cleared only when a file
	 * upload returns r "0".
	 */
	private static String filePath = null;
	/**
	 * Only the key "lonlat" is ever stored, and each location result overwrites it.
	 */
	private Map<String, String> lonlatMap = new HashMap<String, String>();
	private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Chooses the service in loadData and getModelType. A value of 8 hides upload rows, and 7
	 * stores a login name after a successful submit.
	 */
	private int flag;
	private Button sendSms;
	/**
	 * Message code that detailCallBack posts to mHandler to start building the form.
	 */
	private final int LOAD_UI = 122;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_item_detail);
		// Must run before loadData, because the callback and handler use progressBar, detaiTitle
		// and tableChoose.
		initViews();
		tokenStr = getTokenString();
		modelId = getIntent().getStringExtra("modelId");
		flag = getIntent().getIntExtra("flag", 0);
		// A missing flag defaults to 0, so no request is sent and the progress bar stays visible.
		loadData(flag);

		progressBar.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		detaiTitle = (TextView) findViewById(R.id.form_title_tv);
		returnBtn = findViewById(R.id.return_btn);
		sendSms = (Button) findViewById(R.id.send_sms);
		
		 tableChoose=(TableLayout) findViewById(R.id.table_detail);
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Flags 1 and 2 send modelId, flags 3 to 7 use the overload without it, and flag 8 uses the
	 * feedback endpoint. Every case shares detailCallBack, and any other flag sends nothing.
	 */
	private void loadData(int flag) {
		switch (flag) {
		case 1:
			ApiClient.getInstance().getCommonData(tokenStr, modelId, "loadLandInfoService", detailCallBack);
			break;
		case 2:
			ApiClient.getInstance().getCommonData(tokenStr, modelId, "questionaryService", detailCallBack);
			break;
		case 3:
			ApiClient.getInstance().getCommonData(tokenStr, "appComplaintService", detailCallBack);
			break;
		case 4:
			ApiClient.getInstance().getCommonData(tokenStr, "appRepireService", detailCallBack);
			break;
		case 5:
			ApiClient.getInstance().getCommonData(tokenStr, "mutipleContactService", detailCallBack);
			break;
		case 6:
			ApiClient.getInstance().getCommonData(tokenStr, "leaveMessageService", detailCallBack);
			break;
		case 7:
			ApiClient.getInstance().getCommonData(tokenStr, "contactInfoService", detailCallBack);
			break;
		case 8:
			ApiClient.getInstance().getFeedbackCommonData(tokenStr, "appSuggestionService", detailCallBack);
			break;
        default:
            break;
		}
	}

	/**
	 * Fills the shared model from the reply's "mo" object. A missing "mo", "so" or "d", or a bad
	 * value, throws and is caught, so LOAD_UI is never sent and the table stays empty.
	 */
	private AjaxCallback<JSONObject> detailCallBack = new SimpleCallback() {
		@Override
		public void doExtra(JSONObject obj) {
			try {
				JSONObject mo = obj.optJSONObject("mo");
				// The model is created only once. A later reply overwrites its fields and lists
				// instead of making a new object.
				if (model == null)
					model = new Model();
				model.setModelName(mo.optString("mn")); // 模型名称
				model.setModelDesc(mo.optString("md")); // 模型描述
				model.setModelID(mo.optString("mi")); // 模型id
				model.setModelType(mo.optString("mt")); // 模型类型

				JSONArray so = mo.getJSONArray("so"); // 获取模型支持的操作:修改
				ArrayList<Operation> ll = new ArrayList<Operation>();
				for (int i = 0; i < so.length(); i++) {
					Operation op = new Operation();
					// Each operation id arrives as a string under "i" and is parsed. A non-numeric
					// value throws NumberFormatException and aborts the whole parse.
					op.setID(Integer.parseInt(so.getJSONObject(i).optString("i")));
					op.setName(so.getJSONObject(i).optString("n"));
					ll.add(op);
				}
				model.setSupportOperation(ll);
				JSONArray d = mo.getJSONArray("d"); // 获取模型数据JSON数组
				ArrayList<DataItem> dataItemList = new ArrayList<DataItem>();
				for (int i = 0; i < d.length(); i++) {
					DataItem dataItemInstance = DataItem.parse(d.optJSONObject(i));
					dataItemList.add(dataItemInstance);
				}
				model.setDataItemList(dataItemList);

				// Building the UI is deferred to mHandler, so loadUI only sees a model whose
				// operations and items are fully set.
				mHandler.sendEmptyMessage(LOAD_UI);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both success and a caught exception, so the spinner always disappears
			// once a reply arrives.
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that constructs
	 * the activity, and loadUI runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_UI:
				loadUI(model);
				detaiTitle.setText(model.getModelName());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Picks a row builder by item type, then by content type. Pairs not listed leave row null and
	 * add nothing. For example, type 1 with content type 6 gives a date row, and type 2 with
	 * content type 5 gives no row when flag is 8.
	 */
	private void loadUI(Model model2) {
		for (final DataItem dataItem : model2.getDataItemList()) {
            TableRow row = null;
			switch (dataItem.getType()) {
			case 0:
				row = CommonWidget.dealWithReadText(FormsDetail.this, dataItem);
				break;
			case 1:
				switch (dataItem.getContentType()) {
				case 0:
					row = CommonWidget.dealWithMultipleText(FormsDetail.this, dataItem);
					break;
				case 1:
					row = CommonWidget.dealWithSingleText(FormsDetail.this, dataItem);
					break;
				case 2:
					row = CommonWidget.dealWithSingleChoice(FormsDetail.this, dataItem);
					break;
				case 6:
					row = CommonWidget.dealWithDate(FormsDetail.this, dataItem);
					break;
				case 7:
					row = CommonWidget.dealWithTime(FormsDetail.this, dataItem);
					break;
				case 8:
					row = CommonWidget.dealWithDatetime(FormsDetail.this, dataItem);
					break;
				}
				break;
			case 2:
				switch (dataItem.getContentType()) {
				case 4:
					row = dealWithGPS(FormsDetail.this, dataItem);
					break;
				case 5:
					if(flag != 8){
					row = dealWithUpload(FormsDetail.this, dataItem);	
					}
					break;
				}
				break;
			case 4:
				// Type 4 items never add a row. Each one sets the SMS button's visibility, so the
				// last type-4 item decides it, and the button shows only for code "mobileNo" with
				// non-empty content.
				if("mobileNo".equals(dataItem.getCode())&&!StringUtils.isEmpty(dataItem.getContent())){
					sendSms.setVisibility(View.VISIBLE);
					sendSms.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							 // Opens the SMS app addressed to the item's content, with an empty
							 // body.
							 Uri smsToUri = Uri.parse("smsto:"+dataItem.getContent());  
							    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
							    intent.putExtra("sms_body", ""); // 短信内容  
							    FormsDetail.this.startActivity(intent);  
						}
					});
				}else{
					 sendSms.setVisibility(View.GONE);
				}
				break;
			case 5:
				switch (dataItem.getContentType()) {
				case 2:
					row = CommonWidget.dealWithSingleChoice(FormsDetail.this, dataItem,tokenStr);
					break;
				case 3:
					row = CommonWidget.dealWithMultipleChoice(FormsDetail.this, dataItem);
					break;
				}
				break;
			case 6:
				switch (dataItem.getContentType()) {
				case 2:
					row = CommonWidget.dealWithSingleChoice(FormsDetail.this, dataItem,tokenStr);
					break;
				}
				break;

			}
			if (row != null)
				tableChoose.addView(row);
		}
		
		// Adds one full-width button for each supported operation. Every button gets the same
		// label and the same click handler.
		if (model2.getSupportOperation() != null) {
			for (Operation operation : model2.getSupportOperation()) {
				Button button=new Button(FormsDetail.this);
				button.setText("提交");
				// The button is 50dp tall, with a 15dp top margin converted to pixels.
				TableLayout.LayoutParams lp=new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, DesityUtils.dip2px(FormsDetail.this, 50));
				int dip15 = DesityUtils.dip2px(FormsDetail.this, 15);
				lp.setMargins(0, dip15, 0, 0);
				button.setLayoutParams(lp );
				button.setTextColor(getResources().getColor(R.color.graywhite));
				button.setBackgroundResource(R.drawable.common_blue_round_button);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        try {
                            // Takes a snapshot of the current item values, including any edits
                            // written back into the DataItems, such as the GPS content.
                            final JSONArray d = getNewDatas(model);
                            for (int i = 0; i < d.length(); i++) {
                                // Stops at the first item with r equal to 1 and empty c, and shows
                                // that item's title in a toast. For example, a required item with
                                // null content has no "c" key, optString gives "", and nothing is
                                // sent, including photos and the file.
                                if (1 == d.optJSONObject(i).optInt("r") && StringUtils.isEmpty(d.optJSONObject(i).optString("c"))) {
                                    UIHelper.ToastMessage(FormsDetail.this, d.optJSONObject(i).optString("tl") + getString(R.string.str_meiyoutianxie));
                                    return;
                                }
                            }
                            // The update is asynchronous. The photo and file uploads below start
                            // right away, without waiting for its result.
                            ApiClient.getInstance().dataForUpdate(FormsDetail.this, tokenStr, model, d, new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject obj, AjaxStatus status) {
                                    // A status other than 200 shows nothing and keeps the screen
                                    // open.
                                    if (200 == status.getCode()) {
                                        String r = obj.optString("r");
                                        if ("0".equals(r)) {

                                            toast(getString(R.string.str_tijiaochenggong));

                                            if (flag == 7) {
                                                SpUtil sputil = new SpUtil(FormsDetail.this);
                                                // Index 3 in d is the fourth data item, because
                                                // getNewDatas keeps the item list order.
                                                sputil.setValue("loginName", d.optJSONObject(3).optString("c"));
                                            }

                                            // Lets the starting activity know the form was
                                            // submitted before this screen closes.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            toast(getString(R.string.str_tijiaoshibai));
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // If building d throws, the update is skipped, but the uploads below
                            // still run.
                            e.printStackTrace();
                        }
						
						// Each bitmap is sent as base64 JPEG, named with the current time in
						// milliseconds. The type comes from getModelType, which gives null for
						// flags 7 and 8. The reply is not acted on.
						if(cameraBitmaps!=null){
						for(Bitmap bitmap:cameraBitmaps){
							String photoBase64 = StringUtils.bitmapToBase64(bitmap);
							if (photoBase64 != null) {
								String fileName = String.valueOf(System.currentTimeMillis());
								ApiClient.getInstance().formPhotoAndFileUpload(FormsDetail.this, tokenStr, getModelType(flag),"jpeg", fileName, model.getModelID(), photoBase64, new AjaxCallback<JSONObject>() {

												@Override
												public void callback(String url,JSONObject obj,AjaxStatus status) {
													if (200 == status.getCode()) {
													}
												}
												});
							}
						   }
						}

						// Uploads the picked file as base64 with type "txt". filePath is kept, and
						// sent again on the next tap, unless the reply's r is "0".
						if (!StringUtils.isEmpty(filePath)) {
							String base64file = StringUtils.fileToBase64(filePath);
							ApiClient.getInstance().formPhotoAndFileUpload(FormsDetail.this,
									tokenStr, getModelType(flag), "txt",
									String.valueOf(System.currentTimeMillis()),model.getModelID(), base64file,
									new AjaxCallback<JSONObject>() {
										@Override
										public void callback(String url,JSONObject obj,AjaxStatus status) {
											if (200 == status.getCode()) {
												String r = obj.optString("r");
												if ("0".equals(r)) {
													filePath = null;
												}
											}
										}
									});
						}
					}
				});
				
				tableChoose.addView(button);
			}
		}
	}

	/**
	 * Keeps the row's text view in gpsTv and its item in gpsItem, so only the last GPS row built
	 * receives the location from request 21. The literal content "null" is shown as empty.
	 */
	public TableRow dealWithGPS(final Context context, final DataItem dataItem) {
		TableRow outerLayout = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_gps, null);
		TextView textView = (TextView) outerLayout.findViewById(R.id.tv);
		textView.setText(dataItem.getTitle());
		gpsTv = (TextView) outerLayout.findViewById(R.id.gps);
		gpsItem = dataItem;
		gpsTv.setText((StringUtils.isEmpty(dataItem.getContent()) || "null".equals(dataItem.getContent())) ? "" : dataItem.getContent());
		Button btnGps = (Button) outerLayout.findViewById(R.id.btn_location);
		btnGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LocationActivity.class);
				// The result of request 21 is written into gpsTv and gpsItem in onActivityResult.
				startActivityForResult(intent, 21);
			}
		});
		return outerLayout;
	}

	/**
	 * Action 2 builds a photo row and action 3 an attachment row. Any other action returns null,
	 * which loadUI skips. The imagesLayout, addPhoto and btnFile fields end up pointing at the
	 * last such row built.
	 */
	public TableRow dealWithUpload(final Context context, final DataItem dataItem) {
		TableRow outerLayout = null;
		if (2 == dataItem.getAction()) {
			outerLayout = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_photo, null);
			imagesLayout = ((LinearLayout) outerLayout.findViewById(R.id.images_layout));
			if (!StringUtils.isEmpty(dataItem.getContent())) {
				Bitmap contentBitmap = StringUtils.base64ToBitmap(dataItem.getContent());
				if (null != contentBitmap) {
					// Thumbnails are 48dp square. At a density of 2.0 that is 96 pixels.
					int size = (int) (48 * getResources().getDisplayMetrics().density);
					ImageView contentImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.image_view, null).findViewById(R.id.image_item);
					contentImage.setImageBitmap(contentBitmap);
					// Index 0 places the server's existing image before the add button.
					imagesLayout.addView(contentImage, 0, new ViewGroup.LayoutParams(size, size));
				}
			}
			addPhoto = outerLayout.findViewById(R.id.photo_add);
			addPhoto.setOnClickListener(new ImgAddOnClickListener());
		} else if (3 == dataItem.getAction()) {
			outerLayout = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_attachment, null);
			TextView tv = (TextView) outerLayout.findViewById(R.id.tv);
			tv.setText(dataItem.getTitle());
			btnFile = (Button) outerLayout.findViewById(R.id.btn_attachment);
			btnFile.setOnClickListener(new FileAddOnclickListener());
		}
		return outerLayout;
	}

	/**
	 * Handles four request codes: 0 is the camera, 1 is the gallery or crop, 3 is the attached
	 * file and 21 is the location. Any exception in any branch is caught and only printed, so the
	 * screen stays as it was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				// The camera wrote into mCurrentPhotoFile through EXTRA_OUTPUT, so the returned
				// intent is not read here.
				if (null != mCurrentPhotoFile && mCurrentPhotoFile.exists()) {
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					Bitmap bitmap = SysPhotoUtils.getBitmapFromUri(FormsDetail.this, uri);
					if (null != bitmap) {
						if(cameraBitmaps==null){
							cameraBitmaps=new ArrayList<Bitmap>();
						}
						cameraBitmaps.add(bitmap);
						float density = getResources().getDisplayMetrics().density;
						int width = (int) (48 * density);
						int height = (int) (48 * density);
						ViewGroup.LayoutParams imgLp = new ViewGroup.LayoutParams(width, height);
						View imgLayout = LayoutInflater.from(FormsDetail.this).inflate(R.layout.image_view, null);
						final ImageView imageView = (ImageView) imgLayout.findViewById(R.id.image_item);
						imageView.setImageBitmap(bitmap);
						// Removing and re-adding addPhoto around the new thumbnail keeps the add
						// button last in the row.
						imagesLayout.removeView(addPhoto);
						imagesLayout.addView(imageView, imgLp);
						imagesLayout.addView(addPhoto);

						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping a thumbnail shows the bitmap it currently displays in a
								// larger view.
								Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
								ImageUtils.getBigPhoto(FormsDetail.this, bitmap);
							}
						});
					}
				}
			} else if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {

				// Gallery picks and crop results from startPhotoZoom both arrive under request 1,
				// and the picture is read from the returned intent's data URI.
				Uri uri = data.getData();
				Bitmap bitmap = SysPhotoUtils.getBitmapFromUri(FormsDetail.this, uri);
				if (null != bitmap) {
					if(cameraBitmaps==null){
						cameraBitmaps=new ArrayList<Bitmap>();
					}
					cameraBitmaps.add(bitmap);

					float density = getResources().getDisplayMetrics().density;
					int width = (int) (48 * density);
					int height = (int) (48 * density);
					ViewGroup.LayoutParams imgLp = new ViewGroup.LayoutParams(width, height);
					View imgLayout = LayoutInflater.from(FormsDetail.this).inflate(R.layout.image_view, null);
					final ImageView imageView = (ImageView) imgLayout.findViewById(R.id.image_item);
					imageView.setImageBitmap(bitmap);
					imagesLayout.removeView(addPhoto);
					imagesLayout.addView(imageView, imgLp);
					imagesLayout.addView(addPhoto);

					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
							ImageUtils.getBigPhoto(FormsDetail.this, bitmap);
						}
					});
				}
			} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				// Stored in the static field, so the file is uploaded on the next submit.
				filePath = StringUtils.decodeUriAsFilePath(FormsDetail.this, uri);
				btnFile.setText(getString(R.string.str_wenjianyitianjia));
			} else if (requestCode == 21) {
				// resultCode is not checked here. A null intent throws, the exception is caught,
				// and the field stays unchanged. Otherwise a missing extra becomes 0, and lon 10.5
				// with lat 20.25 is stored as "10.5,20.25".
				double lon = data.getDoubleExtra("lon", 0);
				double lat = data.getDoubleExtra("lat", 0);
				lonlatMap.put("lonlat", lon + "," + lat);
				gpsTv.setText(lonlatMap.get("lonlat"));
				gpsItem.setContent(lonlatMap.get("lonlat"));
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Opens a three-item dialog: index 0 is the camera, 1 is the gallery and 2 cancels.
	 */
	private class ImgAddOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(FormsDetail.this)
					.setTitle(getString(R.string.str_tupianxuanxiang))
					.setItems(new String[] { getString(R.string.str_shoujipaizhao), getString(R.string.str_shoujixiangce),getString(R.string.dialog_cancel) }, new OnMyOnClickListener()).show();
		}

		protected class OnMyOnClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					PHOTO_DIR.mkdirs();
					// The same file name is reused for each capture, so a new photo overwrites the
					// previous file after its bitmap has been read.
					mCurrentPhotoFile = new File(PHOTO_DIR, "temp_camera.jpg");
					final Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(it_camera, 0);
					break;
				case 1:
					// Below API 19, an openable image is requested with ACTION_GET_CONTENT. From
					// 19 on, ACTION_PICK is used on external images. Both return under request 1.
					if (Build.VERSION.SDK_INT < 19) {
						final Intent it_photo = new Intent(Intent.ACTION_GET_CONTENT);
						it_photo.addCategory(Intent.CATEGORY_OPENABLE);
						it_photo.setType("image/*");
						startActivityForResult(it_photo, 1);
					} else {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);
						intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 1);
					}
					break;
				case 2:
					dialog.dismiss();
					break;
				}

			}
		}
	}

	/**
	 * Opens a three-item dialog. Index 0 picks any file type through a chooser under request 3,
	 * index 1 has no case and starts nothing, and index 2 dismisses.
	 */
	private class FileAddOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(FormsDetail.this)
					.setTitle(getString(R.string.str_wenjianxuanxiang))
					.setItems(new String[] { getString(R.string.str_shangchuan), getString(R.string.str_xiazai),getString(R.string.dialog_cancel) }, new fileOnclickListner()).show();

		}

		protected class fileOnclickListner implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(Intent.createChooser(intent, getString(R.string.str_xuanzewenjian)), 3);
					break;
				case 2:
					dialog.dismiss();
					break;
				}
			}
		}
	}

	/**
	 * Asks the system crop activity to write the cropped image to imageTempUri. Request code 1
	 * sends its result through the gallery branch of onActivityResult.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("output", imageTempUri);

		startActivityForResult(intent, 1);
	}

	/**
	 * Decodes the stream at uri and passes the bitmap through ImageUtils.zoomImg with 512. If the
	 * stream cannot be opened, it returns null.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			bitmap = ImageUtils.zoomImg(bitmap, 512);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Runs ImageUtils.zoomImg with 1024 and then ImageUtils.compressImage, returning the second
	 * result.
	 */
	protected Bitmap compressImage(Bitmap image) {
		image = ImageUtils.zoomImg(image, 1024);
		return ImageUtils.compressImage(image);
	}

	/*
	 * 获取更新上传的Model
	 * @param model 从服务器端取得的model
	 * @return 更改后的JSONArray
	 */
	private JSONArray getNewDatas(Model model) throws JSONException {
        // Builds one object per data item, in list order. putOpt skips null values, so a null
        // content or title leaves its key out of that object.
        JSONArray d = new JSONArray();
        for (int i = 0; i < model.getDataItemList().size(); i++) {
            JSONObject obj = new JSONObject();
            obj.putOpt("e", model.getDataItemList().get(i).getExtra());// 扩展信息
            obj.putOpt("tl", model.getDataItemList().get(i).getTitle());// 显示标题
            obj.putOpt("c", model.getDataItemList().get(i).getContent());// 显示内容
            obj.putOpt("r", model.getDataItemList().get(i).getRquired());// 是否必填
            obj.putOpt("a", String.valueOf(model.getDataItemList().get(i).getAction()));// 数据项属于的可操作组
            obj.putOpt("tp", String.valueOf(model.getDataItemList().get(i).getType()));// 数据项类型
            obj.putOpt("ct", model.getDataItemList().get(i).getContentType());
            obj.putOpt("cd", model.getDataItemList().get(i).getCode());
            d.put(obj);
        }
        return d;
    }
	
	
	
	/**
	 * Maps flags 1 to 6 to the same service names loadData uses, and returns null for any other
	 * flag.
	 */
	private String getModelType(int flag){
		    String s=null;
		    switch (flag) {
			case 1:
				s="loadLandInfoService";
				break;
			case 2:
				s="questionaryService";
				break;
			case 3:
				s="appComplaintService";
				break;
			case 4:
				s="appRepireService";
				break;
			case 5:
				s="mutipleContactService";
				break;
			case 6:
				s="leaveMessageService";
				break;
			}
		    return s;
	}

}
