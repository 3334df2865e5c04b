/*
 * Collects a property form whose layout and submit path depend on a type read in onCreate, and
 * sends it through ApiClient. On start, OrgCallback loads the organization tree into cityInfos.
 * The area row opens a bottom popup with two lists, one for a city and one for its areas, and OK
 * copies the pending pick into OrgId and the area label. Types 1 and 2 also gather up to three
 * images into cameraBitmaps; submitData checks the form, uploads each bitmap on executor and
 * collects the returned ids in Id, then sends message 1 to handler, which checks again on the main
 * thread and submits. Types 3 and 4 skip images and submit straight from submitData.
 */
package com.renvelor.brc.ui.realty;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.SysPhotoUtils;
import com.renvelor.brc.adapter.PopMenuAdapter;
import com.renvelor.brc.adapter.SimpleAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.widget.SimpleCallback;
import com.vallevel.life.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitFindHouseinfoActivity extends BaseActivity {

	/**
	 * Layout mode 1 to 4, derived from sType in onCreate. It picks the title, which form section
	 * is visible, which text field is checked and whether images are uploaded. An unrecognised
	 * sType leaves it at 1.
	 */
	private int type = 1;
	// 类型 租房 卖房
	private String sType = "1";
	/**
	 * Sent as houseType only on the image path; radioGroup1 sets "2" for the recommend button and
	 * "1" for any other id.
	 */
	private String houseType = "1";
	
	private TextView tv_title;
	private LinearLayout select_layout;
	private RadioGroup radioGroup;
	private EditText et_name;
	private EditText et_mobile;
	private EditText et_price;
	private TextView area;
	private LinearLayout ll_area;
	private TextView rent_house;
	private TextView buy_house;
	private EditText leave_message;
	private LinearLayout leave_message_layout;
	private TableLayout table_detail;
	private LinearLayout ll_layout;
	private TextView area_text;
	private EditText message;
	private RadioGroup radioGroup1;
	private Button btn_send;

	/**
	 * Stays null until the first image arrives in onActivityResult. submitData uses null to skip
	 * the upload thread and post straight to handler, and uploadImageThread does nothing while it
	 * is null.
	 */
	private List<Bitmap> cameraBitmaps = null;
	/**
	 * Cap on images: once cameraBitmaps reaches this size, the add button is not put back into
	 * imagesLayout.
	 */
	private final int picNum = 3;
	/**
	 * Both this and imagesLayout are set by dealWithUpload, and onActivityResult needs them, so
	 * selectpic must have run first; initViews calls it at its end.
	 */
	private View addPhoto;
	private LinearLayout imagesLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sType comes from the value stored under key "0" through getVo. "1" to "4" map to the
		// same type; anything else, including null, keeps type 1 while sType keeps that value.
		sType = (String) getVo("0");
		if ("1".equals(sType)) {
			type = 1;
		} else if ("2".equals(sType)) {
			type = 2;
		}else if("3".equals(sType)){
			type = 3;
		}else if("4".equals(sType)){
			type = 4;
		}
		setContentView(R.layout.activity_house_find);
		initViews();
		// Loads the organization tree. Until OrgCallback succeeds, the area row only shows a
		// network-error toast.
		ApiClient.getInstance().queryHouseOrgList(activity, OrgCallback);

	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// shutdown refuses new tasks but lets a queued or running upload finish.
		executor.shutdown();
		super.onDestroy();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_price = (EditText) findViewById(R.id.et_price);
		area = (TextView) findViewById(R.id.area);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		leave_message = (EditText) findViewById(R.id.leave_message);
		leave_message_layout = (LinearLayout) findViewById(R.id.leave_message_layout);
		area_text = (TextView) findViewById(R.id.area_text);
		ll_layout = (LinearLayout) findViewById(R.id.ll_layout);
		message = (EditText) findViewById(R.id.message);
		table_detail = (TableLayout) findViewById(R.id.table_detail);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		btn_send = (Button) findViewById(R.id.btn_send);
		// Types 3 and 4 reveal leave_message_layout, whose leave_message field submitData checks
		// for them. Types 1 and 2 reveal ll_layout, holding the message field used on the image
		// path.
		if (type==3||type==4) {
			// 找房
			leave_message_layout.setVisibility(View.VISIBLE);
			if(type==3){
				tv_title.setText("我要租房");
			}else{
				tv_title.setText("我要买房");
			}
		} else if(type==1||type==2){
			// 出租 卖房
			if(type==1){
				tv_title.setText("我要出租");
			}else{
				tv_title.setText("我要卖房");
			}
			ll_layout.setVisibility(View.VISIBLE);
		}
		// Lets the user change sType after start: the sell button gives "2" and every other id
		// gives "1". type itself, and so the layout and submit path, stays as set in onCreate.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rent_checkbox){
					sType = "1";
				}else if(checkedId==R.id.sell_checkbox){
					sType = "2";
				}else{
					sType = "1";
				}
			}
		});

		radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.self) {
					houseType = "1";
				} else if (checkedId == R.id.recommend) {
					houseType = "2";
				} else {
					houseType = "1";
				}
			}
		});
		
		// commit_area and btn_send both lead to submitData, so either control submits.
		commit_area = findViewById(R.id.commit_area);
		commit_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});

		ll_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cityInfos is empty until OrgCallback succeeds; this guard also keeps init from
				// reading cityInfos.get(0) on an empty list.
				if (cityInfos.size()>0) {
					createAreaPopupWindow(activity).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					toast(getString(R.string.network_error_try_again));
				}
			}
		});
		
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				submitData();
			}
		});
		// Must come after table_detail is found, since selectpic appends the photo row to it.
		selectpic();
	}
	
	
	/**
	 * Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, where 15 may not be followed
	 * by 4. For example, 13812345678 passes, while 15412345678 and the ten-digit 1381234567 fail.
	 * The pattern is compiled on every call.
	 */
	private boolean isPhoneNum(String num){
		  Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(14[0-9]))\\d{8}$");
		  Matcher m = p.matcher(num);
		  return m.matches();
	}
	
	/**
	 * Checks fields in a fixed order (name, mobile, price, area, text) and stops at the first
	 * failure with a toast. Types 3 and 4 submit at once through submitHouseData. Other types with
	 * at least one image show the loader and upload on executor; with no image they hand straight
	 * to handler, which repeats the checks and submits.
	 */
	private void submitData(){
		// 点击提交
		if (type == 3 || type == 4) {
			// 找房
			String name = et_name.getText().toString();
			if (name.equals("")) {
				toast("姓名为空");
			} else {
				String mobile = et_mobile.getText().toString();
				if (mobile.equals("")) {
					toast("手机号为空");
				} else if (!isPhoneNum(mobile)) {
					toast(getString(R.string.str_shuruzhengquehaoma));
				} else {
					String price = et_price.getText().toString();
					if (price.equals("")) {
						toast("期望价格为空");
					} else {
						// The area label keeps its placeholder text until OK in the area popup
						// replaces it, so matching that text means no area was confirmed.
						if (area.getText().toString()
								.equals("点击选择（必填）")) {
							toast("期望区域为空");
						} else {
							String messageInfo = leave_message.getText().toString();
							if (messageInfo.equals("")) {
								if (type==3||type==4) {
									toast("个人需求不能为空");
								} else if (type==1||type==2) {
									toast("描述信息不能为空");
								}
							} else {
								// OrgId is the id confirmed in the area popup; sType is whatever
								// onCreate or radioGroup last set.
								showLoading();
								ApiClient.getInstance().submitHouseData(this, sType, name, mobile, price, OrgId, messageInfo,
										new AjaxCallback<JSONObject>() {
											@Override
											public void callback(String url, JSONObject object, AjaxStatus status) {
												hideLoading();
												if (HttpStatus.SC_OK == status.getCode()) {
													// Success needs both HTTP 200 and field r equal to
													// 0; a missing r defaults to 1 and counts as
													// failure.
													if (object.optInt("r", 1) == 0) {
														showCommitSuccessAlert(activity);
													} else {
														toast("提交失败");
													}
												} else {//网络错误
													toast(getString(R.string.network_error));
												}
											}
										});
							}
						}
					}
				}
			}
		} else {
			// Checking here, before the upload starts, rejects a bad form without network traffic;
			// handler checks the same fields again after uploading.
			if (cameraBitmaps != null) {

				if (et_name.getText().toString().equals("")) {
					toast("姓名为空");
				} else {
					String phone = et_mobile.getText().toString();
					if (phone.equals("")) {
						toast("手机号为空");
					} else if (!isPhoneNum(phone)) {
						toast(getString(R.string.str_shuruzhengquehaoma));
					} else {
						if (et_price.getText().toString().equals("")) {
							toast("期望价格为空");
						} else {
							if (area.getText().toString()
									.equals("点击选择（必填）")) {
								toast("期望区域为空");
							} else {
								if (message.getText().toString().equals("")) {
									if (type==3||type==4) {
										toast("个人需求不能为空");
									} else if (type==1||type==2) {
										toast("描述信息不能为空");
									}
								} else {
									// 图片按顺序上传图片服务器，生成id再上传到业务服务器

									showLoading();
									// Uploads run off the main thread; uploadImageThread ends by
									// sending message 1 to handler, which makes the business
									// submission.
									executor.execute(uploadImageThread);
								}
							}
						}
					}
				}
			} else {
				// No images: skip uploading and let handler check and submit with Id unchanged.
				handler.sendEmptyMessage(1);
			}

		}
	}

	/**
	 * 显示提交成功对话框
	 */
	public void showCommitSuccessAlert(Context context) {
		// Inflates with the given context but builds the dialog on activity.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View AlertView = inflater.inflate(R.layout.commit_info, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(AlertView);
		AlertDialog dialog = builder.create();
		// Zero spacing removes the dialog's default padding around the custom layout.
		dialog.setView(AlertView, 0, 0, 0, 0);
		dialog.show();
		// Any dismissal, by button, back or touch outside, finishes the activity, so a successful
		// submit ends the form.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				finish();
			}

		});
	}

	// 拍照图片的存储目录
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * File handed to the camera app. It is set in OnMyOnClickListener before the capture intent
	 * and read back in onActivityResult, where its existence decides whether a capture produced an
	 * image.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Output location for the crop intent in startPhotoZoom; static, so shared by all instances.
	 */
	static Uri imageTempUri = Uri.fromFile(new File(PHOTO_DIR, "temp_photo.jpg"));

	/**
	 * Request codes matched in onActivityResult; only CAPTURE and SELECTE lead to an image there.
	 */
	public static final int REQUEST_CODE_IMAGE_CAPTURE = 0;
	public static final int REQUEST_CODE_IMAGE_SELECTE = 1;
	public static final int REQUEST_CODE_IMAGE_CROP = 2;
	public static final int REQUEST_CODE_KITKAT_IMAGE_SELECTE = 3;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			Uri selectedImage = null;
			if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
				if (resultCode == RESULT_OK) {
					if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
						selectedImage = Uri.fromFile(mCurrentPhotoFile);
					}
				}
			} else if (requestCode == REQUEST_CODE_IMAGE_SELECTE) {
				if (resultCode == RESULT_OK && data != null) {
					selectedImage = data.getData();
				}
			}
			Bitmap bm=null;
			if (selectedImage != null) {
				// A null bitmap is ignored, so cameraBitmaps and the thumbnails stay in step.
				bm = SysPhotoUtils.getBitmapFromUri(this, selectedImage);
				if (bm != null) {
					//storage image to display imageView
					if (cameraBitmaps==null) {
						cameraBitmaps = new ArrayList<Bitmap>();
					}
					cameraBitmaps.add(bm);
					//设置布局
					Resources res = getResources();
					final float scale = res.getDisplayMetrics().density;
					// 48dp converted to pixels: at density 2.0 the thumbnail is 96 by 96 pixels.
					LayoutParams params=new LayoutParams((int)(48*scale),(int)(48*scale));
					LayoutInflater inflater= LayoutInflater.from(activity);
					final ImageView imageView=(ImageView) inflater.inflate(R.layout.image_view, null).findViewById(R.id.image_item);
					imageView.setImageBitmap(bm);
					// Removing and re-adding addPhoto keeps it last. With picNum 3, it comes back
					// after the first and second images but not after the third.
					imagesLayout.removeView(addPhoto);
					imagesLayout.addView(imageView, params);
					if (cameraBitmaps.size()<picNum) {
						imagesLayout.addView(addPhoto);
					}
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the bitmap back from the view's drawable, so the enlarged view
							// shows exactly what the thumbnail holds.
							ImageUtils.getBigPhoto(activity, ((BitmapDrawable) imageView.getDrawable()).getBitmap());
						}
					});
				}
			} 
		} catch (Exception error) {
			System.out.println(error.getMessage());
		}
	}

	/**
	 * 处理图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		intent.putExtra("output", imageTempUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 压缩图片
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Decodes the stream and passes it through ImageUtils.zoomImg with 512; a missing file
		// gives null.
		Bitmap bitmap = null;
		try {

			bitmap = ImageUtils.zoomImg(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)), 512);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	protected Bitmap compressImage(Bitmap image) {

		// Applies ImageUtils.zoomImg with 1024 before ImageUtils.compressImage.
		return ImageUtils.compressImage(ImageUtils.zoomImg(image, 1024));
	}

	public TableRow dealWithUpload(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; selectpic attaches the row to table_detail.
		TableRow tblr = (TableRow) inflater.inflate(R.layout.house_data_item_photo, null);

		imagesLayout = (LinearLayout) tblr.findViewById(R.id.images_layout);
		addPhoto=tblr.findViewById(R.id.photo_add);
		addPhoto.setOnClickListener(new ImgAddOnClickListener());
		return tblr;
	}

	private void selectpic() {
		TableRow tblr = dealWithUpload(activity);
		if (tblr != null) {
			table_detail.addView(tblr);
		}
	}

	private class ImgAddOnClickListener implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			// The item order defines the which values in OnMyOnClickListener: 0 camera, 1 gallery,
			// 2 cancel.
			AlertDialog dialog = new AlertDialog.Builder(activity, 3).setTitle(getString(R.string.str_tupianxuanxiang)).setItems(new String[] { getString(R.string.str_shoujipaizhao),getString(R.string.str_shoujixiangce),getString(R.string.dialog_cancel) }, new OnMyOnClickListener()).show();
		}
		
		protected class OnMyOnClickListener  implements DialogInterface.OnClickListener{
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 调用摄像头
					PHOTO_DIR.mkdirs();// 创建照片的存储目录
					// Every capture reuses the same file name, so each photo overwrites the last
					// on disk; earlier images are already held as bitmaps in cameraBitmaps.
					mCurrentPhotoFile = new File(PHOTO_DIR, "temp_camera" + ".jpg");
					Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(it_camera, REQUEST_CODE_IMAGE_CAPTURE);
					break;
				case 1:
					// 调用相册
					if (Build.VERSION.SDK_INT<19) {
						Intent it_photo = new Intent(Intent.ACTION_GET_CONTENT);
						it_photo.addCategory(Intent.CATEGORY_OPENABLE);
						it_photo.setType("image/*");
						startActivityForResult(it_photo, REQUEST_CODE_IMAGE_SELECTE);
					}else{
						Intent intent = new Intent();

			            /* 开启Pictures画面Type设定为image */
			            intent.setType("image/*");

			            /* 使用Intent.ACTION_PICK这个Action */
			            intent.setAction(Intent.ACTION_PICK);
			            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			            
			            /* 取得相片后返回本画面 */
			            startActivityForResult(intent, REQUEST_CODE_IMAGE_SELECTE);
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

	/**
	 * 提交控件
	 */
	private View commit_area;

	/**
	 * 用于上传图片的ID
	 */
	private String Id = new String();

	/**
	 * 城市列表
	 */
	private ListView pListView, pSubListView;
	/**
	 * 区域选择
	 */
	private PopMenuAdapter pAdapter, areaAdapter;
	/**
	 * 城市名
	 */
	private String[] hCity, hArea;
	
	/**
	 * Node of the organization tree: a city with its list of areas, built from JSON by parse.
	 */
	public class CityInfo implements Serializable {

		private static final long serialVersionUID = 21145965550L;
		private String cityId;
		private String cityName;
		public String getCityId() {
			return cityId;
		}
		public void setCityId(String cityId) {
			this.cityId = cityId;
		}
		public String getCityName() {
			return cityName;
		}
		public void setCityName(String cityName) {
			this.cityName = cityName;
		}
		public ArrayList<CityInfo> getChildrenList() {
			return childrenList;
		}
		private String print;
		private String parent;
		private ArrayList<CityInfo> childrenList;
		public CityInfo() {
		}

		/**
		 * Builds a new node rather than filling this one. It returns null for a null payload or
		 * when orgName equals the fixed name in the check, so those entries and their children are
		 * dropped. Children come recursively from the area array, and any non-null result has a
		 * non-null, possibly empty childrenList. Example: {id:7, orgName:X, area:[{id:8,
		 * orgName:Y}]} gives X with one child Y that has no children.
		 */
		public CityInfo parse(JSONObject payload) {
			CityInfo info = null;
			try {
				if (payload != null) {
					String name = payload.optString("orgName");
					if(!"不限".equals(name)){
						info = new CityInfo();
						info.cityId = payload.optString("id");
						info.cityName = payload.optString("orgName");
						JSONArray childrenListJson = payload.optJSONArray("area");
						info.childrenList = new ArrayList<CityInfo>();
						if (childrenListJson != null && childrenListJson.length() != 0) {
							for (int i = 0; i < childrenListJson.length(); i++) {
								CityInfo ci = new CityInfo();
								CityInfo ci2 = ci.parse(childrenListJson.optJSONObject(i));
								if (ci2 != null) {
									info.childrenList.add(ci2);
								}
							}
						}
					}
					
				}
			} catch (Exception e) {
				// The exception is printed, and the node built so far, or null, is returned.
				e.printStackTrace();				
			}
			return info;
		}
	}

	/**
	 * 小区请求Callback
	 */
	private AjaxCallback<JSONObject> OrgCallback = new SimpleCallback() {

		@Override
		public void doExtra(JSONObject payload) {
			hideLoading();
			// status is not declared here; it comes from SimpleCallback.
			if (HttpStatus.SC_OK == status.getCode()) {
				JSONArray list = payload.optJSONArray("data");
				if (list != null && list.length() != 0) {
					for (int i = 0; i < list.length(); i++) {
						CityInfo c = new CityInfo();
						CityInfo cInfo = c.parse(list.optJSONObject(i));
						if (cInfo != null) {
							cityInfos.add(cInfo);
						}
					}
				}
			}
		}
	};

	/**
	 * 线程池
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);

	/**
	 * Pending choice in the area popup. List taps update this id and CurrCityName; they reach
	 * OrgId and the area label only on OK.
	 */
	private String CurrOrgId;

	/**
	 * Confirmed organization id sent with every submission; null until OK is pressed after a
	 * choice.
	 */
	private String OrgId;

	private String CurrCityName;

	/**
	 * 城市数据
	 */
	List<CityInfo> cityInfos = new ArrayList<CityInfo>();
	
	  /**
	   * Shows each CityInfo's name in the R.id.city view. convertView is reused through a
	   * ViewHolder tag, so findViewById runs only when a row is first made.
	   */
	  public class CityAdapter extends SimpleAdapter<CityInfo>
	  {
		private class ViewHolder{  
		       TextView cityName;  
		    }
		
	    public CityAdapter(List<CityInfo> data, Activity activity, int layoutId)
	    {
	      super(data, activity, layoutId);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	ViewHolder holder; 
	    	if (convertView == null) 
	    	{ 
	    		holder= new ViewHolder(); 
	    		convertView = makeView(); 
	    		holder.cityName = (TextView) convertView.findViewById(R.id.city); 
	    		 convertView.setTag(holder); 
	    		}else{
	        	holder = (ViewHolder) convertView.getTag(); 
	    	}
			holder.cityName.setText(((CityInfo)getItem(position)).getCityName());
	      return convertView;
	    }
	  }
	
	  /**
	   * 创建区域选择弹窗
	   * 
	   * @param context
	   * @return
	   */
	  private PopupWindow createAreaPopupWindow(Context context){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View popupView = inflater.inflate(R.layout.area_popup_window, null);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			// Full width and half the screen height; the last argument makes it focusable.
			final PopupWindow mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, screenHeight / 2, true);
			mPopupWindow.setContentView(popupView);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.AnimBottom);
			ColorDrawable dw = new ColorDrawable(0);
			// A background drawable, here fully transparent, lets the popup close on back press
			// and outside touches.
			mPopupWindow.setBackgroundDrawable(dw);
			init(context, popupView);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
				}
			});
			
			TextView tv_ok= (TextView) popupView.findViewById(R.id.tv_ok);
			TextView tv_cancel= (TextView) popupView.findViewById(R.id.tv_cancel);
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					mPopupWindow.dismiss();
				}
			});
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// CurrCityName is null until a list tap, so OK before any tap only closes the
					// popup. The pending values are fields and persist between openings, so
					// reopening and pressing OK reapplies the last tap.
					if (CurrCityName != null) {
						OrgId = CurrOrgId;
						area.setText(CurrCityName);
					}
					mPopupWindow.dismiss();
				}
			});
			return mPopupWindow;
		}
		
		
		/**
		 * 初始化设置
		 */
		private void init(final Context context,View popupView) {
			// Fills the left list with city names and the right list with the areas of the tapped
			// city. It assumes cityInfos is non-empty, which the ll_area guard ensures; pAdapter
			// is created only in that case.
			pListView = (ListView) popupView.findViewById(R.id.listView);
			pSubListView = (ListView) popupView.findViewById(R.id.subListView);
			int num = cityInfos.size();
			if (num > 0) {
				hCity = new String[num];
				for (int i = 0; i < num; i++) {
					hCity[i] = cityInfos.get(i).getCityName();
				}
				pAdapter=new PopMenuAdapter(context, R.layout.popmenu_list_item, hCity, null);
			}
			pListView.setAdapter(pAdapter);
			pListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					pAdapter.setSelectedPosition(position);
					pAdapter.notifyDataSetInvalidated();
					// Picking a city selects its id and name. Picking an area afterwards overrides
					// them with the area's id and name.
					CurrOrgId = cityInfos.get(position).getCityId();
					CurrCityName = cityInfos.get(position).getCityName();
				    final ArrayList<CityInfo> childrenList = cityInfos.get(position).getChildrenList();
				    // Entries in cityInfos come only from parse, so childrenList is non-null here.
				    // A city without areas clears the right list.
				    int areaNum=childrenList.size();
				    if (areaNum > 0) {
						hArea = new String[areaNum];
						for (int i = 0; i < areaNum; i++) {
							hArea[i] = childrenList.get(i).getCityName();
						}
						areaAdapter = new PopMenuAdapter(context, R.layout.popmenu_list_item, hArea, null);
						pSubListView.setAdapter(areaAdapter);
						pSubListView.setOnItemClickListener(new OnItemClickListener() {
					            // This position indexes childrenList, the areas of the city
					            // tapped, captured as a final local.
					            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					            	areaAdapter.setSelectedPosition(position);
					            	areaAdapter.notifyDataSetInvalidated();
					            	CurrOrgId = childrenList.get(position).getCityId();
					            	CurrCityName = childrenList.get(position).getCityName();
					            	Toast.makeText(getApplicationContext(),
									  childrenList.get(position).getCityName(),Toast.LENGTH_SHORT).show();
					            }
					        });
					} else {
						pSubListView.setAdapter(null);
					}
				}
			});
			// Highlights the first city and lists its areas on opening but sets neither CurrOrgId
			// nor CurrCityName, so the highlight alone is not a choice.
			pAdapter.setSelectedPosition(0);
			pAdapter.notifyDataSetInvalidated();
			final ArrayList<CityInfo> childrenList = cityInfos.get(0).getChildrenList();
			if (childrenList != null) {
				int areaNum=childrenList.size();
				 if (childrenList.size() > 0) {
						hArea = new String[areaNum];
						for (int i = 0; i < areaNum; i++) {
							hArea[i] = childrenList.get(i).getCityName();
						}
						areaAdapter = new PopMenuAdapter(context, R.layout.popmenu_list_item, hArea, null);
						pSubListView.setAdapter(areaAdapter);
						pSubListView.setOnItemClickListener(new OnItemClickListener() {
					            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					            	areaAdapter.setSelectedPosition(position);
					            	areaAdapter.notifyDataSetInvalidated();
					            	CurrOrgId = childrenList.get(position).getCityId();
					            	CurrCityName = childrenList.get(position).getCityName();
					            	Toast.makeText(getApplicationContext(),
									  childrenList.get(position).getCityName(),Toast.LENGTH_SHORT).show();
					            }
					        });
					}
			}
		}
	/**
	 * 上传图片线程
	 */
	Thread uploadImageThread=new Thread(new Runnable() {
		@Override
		public void run() {
			if (cameraBitmaps != null) {
				// Reset so a repeated submit keeps no ids from an earlier round. Uploads run one
				// after another in list order, so ids follow the order the images were added.
				Id = "";
				for (Bitmap b : cameraBitmaps) {
					uploadImage("http://api.housing.example/attachment/publishPicUpload.json", "fileInfo", b);
				}
				// Sent after every round whether uploads succeeded or not; a failed upload simply
				// adds no id.
				handler.sendEmptyMessage(1);
			}
		}
	});
	
	/**
	 * 处理上传图片之后的handler
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message paramMessage) {
			if (paramMessage.what == 1) {
				String name = et_name.getText().toString();
				if (name.equals("")) {
					toast("姓名为空");
				} else {
					String phone = et_mobile.getText().toString();
					if (phone.equals("")) {
						toast("手机号为空");
					} else if (!isPhoneNum(phone)) {
						toast(getString(R.string.str_shuruzhengquehaoma));
					} else {
						String price = et_price.getText().toString();
						if (price.equals("")) {
							toast("期望价格为空");
						} else {
							if (area.getText().toString().equals("点击选择（必填）")) {
								toast("期望区域为空");
							} else {
								String messageInfo = message.getText().toString();
								if (messageInfo.equals("")) {
									if (type==3||type==4) {
										toast("个人需求不能为空");
									} else if (type==1||type==2) {
										toast("描述信息不能为空");
									}
								} else {
									// With images, submitData already showed the loader before the
									// upload; without, it is shown here.
									if (cameraBitmaps==null) {
										showLoading();
									}
									ApiClient.getInstance().submitHouseImageData(activity, sType, name, phone, price, OrgId, messageInfo,
											houseType, Id, new AjaxCallback<JSONObject>() {
												@Override
												public void callback(String url, JSONObject object, AjaxStatus status) {
													hideLoading();
													if (HttpStatus.SC_OK == status.getCode()) {
														if (object.optInt("r", 1) == 0) {
															showCommitSuccessAlert(activity);
														} else {
															toast("提交失败");
														}
													}else {//网络错误
														toast(getString(R.string.network_error));
													}
												}
											});
								}
							}
						}
					}
				}
			}
			super.handleMessage(paramMessage);
		};
	};

	/**
	 * Posts one bitmap as a multipart form: the JPEG at quality 80 under fileName, plus childType
	 * set to "1". On HTTP 200 with r equal to "0" and a non-empty id, it appends the id and "&" to
	 * Id; ids 11 then 12 give "11&12&". Errors are printed and skipped, and the return value is
	 * always null.
	 */
	protected String uploadImage(String url, String fileName, Bitmap bitmap) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
		// If compress returns false, no request is made and no id is added.
		boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, photoBao);

		if (b) {
			ByteArrayBody photobody = new ByteArrayBody(photoBao.toByteArray(), "android.jpg");
			mpe.addPart(fileName, photobody);

			try {
				StringBody childType = null;
				childType = new StringBody("1");
				mpe.addPart("childType", childType);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			httppost.setEntity(mpe);
			HttpResponse response;
			try {
				response = httpclient.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

				// 请求结束
				if (statusCode == HttpStatus.SC_OK) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if ("0".equals(jsonObj.optString("r"))) {
							String id = jsonObj.optString("id");
							if (!id.equals("")) {
								Id = Id + id + "&";
							}
							Log.d("uploadImage", jsonObj.optString("id"));
						} else {
							Log.d("uploadImage", jsonObj.optString("id"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (null != httpclient) {
					// Each call makes its own DefaultHttpClient, so its connection manager is shut
					// down after every request.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}

		return null;
	}

}
