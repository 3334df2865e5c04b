/*
 * Builds and submits a complaint form. onCreate reads the token and intent extras, then initViews
 * stacks rows into the table layout in this order: complaint type, content text, project, photos
 * and a submit button. The two choice rows fill themselves asynchronously. The complaint-type list
 * comes from a JSON POST and the project list from ApiClient; each preselects an entry, writes
 * modelId or projectId, and wires a dropdown PopupWindow that rewrites the same field on a pick.
 * Photos taken with the camera or picked from the gallery come back through onActivityResult, are
 * kept in cameraBitmaps and shown as thumbnails, up to picNum of them. On submit the form text is
 * sent first, and only once the server returns a bizId are the stored bitmaps uploaded one by one
 * against it.
 */
package com.renvelor.brc.ui.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.belsalin.community.utils.SysPhotoUtils;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.util.ImageUtils;
import com.renvelor.brc.util.OkHttpJsonCallback;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;
import com.lzy.okhttputils.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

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

public class CommitComplaintInfo extends BaseActivity {
	private Button sendSms;
	private TableLayout tableChoose;
	private TextView detaiTitle;
	private View returnBtn; // 返回按钮
	private TextView gpsTv;
	private LinearLayout imagesLayout;
	/**
	 * Directory for camera captures and parent of imageTempUri; it is created with mkdirs only
	 * when the camera option is chosen.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Reassigned by both single-choice rows. Since initViews builds the project row after the type
	 * row, this ends up holding the project row's button, which the submit handler reads.
	 */
	private Button btn;// 投诉类型单选btn；
	
	private EditText et;

	private int flag;
	private Model model;

	/**
	 * Output target handed to the crop intent in startPhotoZoom; static, so every instance shares
	 * the same path.
	 */
	static Uri imageTempUri = Uri.fromFile(new File(PHOTO_DIR, "temp_photo.jpg"));
	/**
	 * Set just before the camera intent starts. onActivityResult reads it for request code 0
	 * because the camera writes into this file rather than returning the image in the Intent.
	 */
	private File mCurrentPhotoFile;
	/**
	 * The add tile inside imagesLayout; onActivityResult moves it behind each new thumbnail and
	 * leaves it out once picNum images are stored.
	 */
	private View addPhoto; // 添加图片控件
	/**
	 * Cap on stored photos, checked after each add: with 3, the add tile disappears once the third
	 * bitmap is in cameraBitmaps.
	 */
	private final int picNum = 3; // 设置最多图片上传数量
	private String tokenStr;
	private Button btnFile;// 附件上传按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_item_detail);
		// Read once here and reused by the type query and the submit call, so it must be available
		// before initViews runs.
		tokenStr = getTokenString();
		// Field initializers run at construction, before onCreate, so this extra replaces the
		// empty default. getStringExtra yields null when the extra is absent, and the
		// complaint-type response overwrites the value when the type list loads.
		modelId = getIntent().getStringExtra("modelId");
		flag = getIntent().getIntExtra("flag",0);
		initViews();
	}
	
	/**
	 * Stays null until the first image arrives; the submit handler treats null as having no
	 * photos.
	 */
	private List<Bitmap> cameraBitmaps = null;
	
	private Map<String, String> lonlatMap = new HashMap<>();
	
	private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
	
	private static String filePath = null;
	
	
	/**
	 * Complaint type code sent on submit. It is set from the intent first, then from the loaded
	 * type list or a popup pick.
	 */
	private String modelId = "";
	
	/**
	 * Empty until a project is loaded or picked; the submit handler refuses to send while it is
	 * empty.
	 */
	private String projectId = "";
	
	private final int LOAD_UI = 122;
	
	/**
	 * Adds the complaint-type row. The button gets its label and popup only when
	 * getComplaintTypeInfo's response arrives, so until then tapping it opens nothing.
	 */
	public void dealTypeWithSingleChoice() {
		TableRow row = (TableRow) LayoutInflater.from(CommitComplaintInfo.this).inflate(R.layout.data_item_singlechoice,
				null);
		TextView tv = (TextView) row.findViewById(R.id.tv);
		tv.setText("投诉类型");
		btn =  (Button) row.findViewById(R.id.choice);
		// The local button is passed in, not the field, so the async callback keeps writing to
		// this row even after the btn field is reassigned.
		getComplaintTypeInfo(CommitComplaintInfo.this, btn, "queryContactHouse",tokenStr);
		
		tableChoose.addView(row);		
	}
	
	/**
	 * Adds the project row. It runs after the type row in initViews, so the shared btn field ends
	 * up pointing here.
	 */
	public void dealWithSingleChoice() {
		TableRow row = (TableRow) LayoutInflater.from(CommitComplaintInfo.this).inflate(R.layout.data_item_singlechoice,
				null);
		TextView tv = (TextView) row.findViewById(R.id.tv);
		tv.setText("项目");
		btn =  (Button) row.findViewById(R.id.choice);
		getProjectInfo(CommitComplaintInfo.this, btn, "queryContactHouse",tokenStr);
		tableChoose.addView(row);
	}

	public void dealWithMultipleText() {
		TableRow row = (TableRow) LayoutInflater.from(CommitComplaintInfo.this).inflate(R.layout.data_item_multipletext,
				null);
		TextView tv = (TextView) row.findViewById(R.id.tv);
		tv.setText("意见内容");
		et = (EditText) row.findViewById(R.id.et);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tableChoose.addView(row);
	}

	
	/**
	 * Adds the photo row; onActivityResult later inserts thumbnails into imagesLayout around the
	 * addPhoto tile.
	 */
	public void dealWithUpload() {
		TableRow row = (TableRow) LayoutInflater.from(CommitComplaintInfo.this).inflate(R.layout.data_item_photo, null);
		imagesLayout = (LinearLayout) row.findViewById(R.id.images_layout);
		addPhoto = row.findViewById(R.id.photo_add);
		addPhoto.setOnClickListener(new ImgAddOnClickListener());
		tableChoose.addView(row);
	}
	
	/**
	 * Adds a 50dp-high submit button with 15dp side and top margins. Its handler validates the
	 * form, sends it, then uploads the photos.
	 */
	public void dealWithButton() {
		Button submit = new Button(this);
		submit.setText("提交");
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, DesityUtils.dip2px(this, 50));
		int leftR = DesityUtils.dip2px(this, 15);
		lp.setMargins(leftR, leftR, leftR, 0);
		submit.setLayoutParams(lp);
		submit.setTextColor(getResources().getColor(R.color.graywhite));
		submit.setBackgroundResource(R.drawable.common_blue_round_button);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing project is reported before empty content, and either one stops the
				// request before the loading indicator shows.
				if (StringUtils.isEmpty(projectId)) {
					toast("项目信息为空");
					return;
				} else if (StringUtils.isEmpty(et.getText().toString())) {
					toast("意见内容为空");
					return;
				}
				showLoading();
				// 投诉为dataType 1；单子生成后再按bizId逐张上传图片
				ApiClient.getInstance().dataForUpdateUoin(activity, tokenStr, et.getText().toString(), projectId, modelId, "1", btn.getText().toString(), new OkHttpJsonCallback() {
					@Override
					public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
						hideLoading();
						toast(getString(R.string.str_tijiaoshibai));
					}

					@Override
					public void onJsonResponse(boolean isFromCache, JSONObject object, Request request, Response response) {
						hideLoading();
						// Success needs HTTP 200 and a status equal to the string "1". Anything
						// else, including a null body, is shown as a failure, and the form stays
						// open for a retry.
						if (response.code() == 200 && object != null && "1".equals(object.optString("status"))) {
							JSONArray array = object.optJSONObject("data").optJSONArray("result");
							if (array != null && array.length() > 0) {
								// Only the first result's bizId is used. If the array is missing
								// or empty, bizId keeps its previous value, which is empty on a
								// first submit.
								bizId = array.optJSONObject(0).optString("bizId");
							}
							// Each stored bitmap becomes its own Base64 request tagged with bizId
							// and "6". These requests run concurrently, and a failed one is
							// reported only by a toast.
							if (cameraBitmaps != null) {
								for (Bitmap bitmap : cameraBitmaps) {
									String photoBase64 = StringUtils.bitmapToBase64(bitmap);
									if (photoBase64 != null) {
										ApiClient.getInstance().commitComplaintPic(activity, bizId, "6", photoBase64, new AjaxCallback<JSONObject>() {
											@Override
											public void callback(String url, JSONObject obj, AjaxStatus status) {
												if (200 != status.getCode() || obj == null || obj.optInt("status") != 1) {
													toast("图片上传失败");
												}
											}
										});
									}
								}
							}
							// Success, RESULT_OK and finish happen as soon as the picture requests
							// are started, without waiting for them to complete.
							toast(getString(R.string.str_tijiaochenggong));
							setResult(RESULT_OK);
							finish();
						} else {
							toast(getString(R.string.str_tijiaoshibai));
						}
					}
				});
			}
		});
		tableChoose.addView(submit);
	}
	
	/**
	 * The order of the deal calls fixes both the row order in the table and which button the btn
	 * field holds afterwards.
	 */
	private void initViews() {
		detaiTitle = (TextView) findViewById(R.id.form_title_tv);
		detaiTitle.setText("我要投诉");
		returnBtn = findViewById(R.id.return_btn);
		sendSms = (Button) findViewById(R.id.send_sms);
		tableChoose = (TableLayout) findViewById(R.id.table_detail);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
			dealTypeWithSingleChoice();
			dealWithMultipleText();	
			dealWithSingleChoice();
			dealWithUpload();
			dealWithButton();
	}
	
	
	/**
	 * 获取项目
	 * @param context
	 */
	private void getProjectInfo(final Context context,final Button btn,String code,String token) {
		// Asks ApiClient for the project list. On success each non-null entry is parsed, the first
		// becomes the default, and a popup lists all of them for later picks.
		ApiClient.getInstance().getProjectInfo(context, new OkHttpJsonCallback() {

			@Override
			public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
				Toast.makeText(CommitComplaintInfo.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onJsonResponse(boolean isFromCache, JSONObject jsonObj, Request request, Response response) {
				if (response.code() == 200 && jsonObj != null && 1 == jsonObj.optInt("status")) {
					try {
						JSONObject ma = jsonObj.optJSONObject("data");
						if (ma != null) {
							JSONArray result = ma.optJSONArray("result");
							
							int len = result.length();
							final ArrayList<ProjectInfo> models = new ArrayList<ProjectInfo>();
							for (int i = 0; i < len; i++) {
								JSONObject json = result.optJSONObject(i);
								if (json != null) {
									ProjectInfo m = ProjectInfo.parse(json);
									if (m != null)
										models.add(m);
								}
							}
							// With no projects, the label and projectId stay untouched, so submit
							// stops on the empty projectId.
							if(models != null && models.size() != 0){
								btn.setText(models.get(0).getProjectName());
								projectId = models.get(0).getProjectId();
							}
							// The popup is built once per response. Its item clicks update
							// projectId, so the field matches the button label after a pick.
							final PopupWindow mPopupWindow  = createProjectInfoPopupWindow(btn,context, models);						
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mPopupWindow.showAsDropDown(btn);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	
	}
	
	
	/* 投诉类型 */
	
	private void getComplaintTypeInfo(final Context context,final Button btn,String code,String token) {
		new SpUtil(context);
		try {
			// The request body has the shape {params:{type:complaintType}, token}. A JSONException
			// while building it lands in the outer catch and sends nothing.
			JSONObject paramsObject = new JSONObject();
			JSONObject Param = new JSONObject();
			Param.putOpt("type", "complaintType");
			paramsObject.put("params", Param);
			paramsObject.put("token", token);
			
			
			// Tagged with the context, so onDestroy's cancelTag(this) drops the request when that
			// context is this activity, as it is when called from dealTypeWithSingleChoice.
			OkHttpUtils.post("https://portal.service.example/api/type/app/query/list")
			.tag(context).postJson(paramsObject.toString())
			.execute(new OkHttpJsonCallback() {
				@Override
				public void onJsonResponse(boolean isFromCache, JSONObject jsonObj, Request request, Response response) {
					if (response.code() == 200 && jsonObj != null && 1 == jsonObj.optInt("status")) {
						try {
							// Unlike the project response, here data is itself the array of types,
							// each holding a code and a text.
							JSONArray ma = jsonObj.optJSONArray("data");
							if (ma != null && ma.length() != 0) {
								int len = ma.length();
								final ArrayList<ComplaintTypeInfo> models = new ArrayList<ComplaintTypeInfo>();
								for (int i = 0; i < len; i++) {
									JSONObject json = ma.optJSONObject(i);
									if (json != null) {
										ComplaintTypeInfo m = ComplaintTypeInfo.parse(json);
										if (m != null)
											models.add(m);
									}
								}
								if(models != null && models.size() != 0){
									try{
										 	// The default type comes from BaseActivity's
										 	// getResourceId, so context must be a BaseActivity.
										 	// Any exception in this block is logged and skips the
										 	// rest of the preselection.
										 	String resource = ((BaseActivity) context).getResourceId();
								            if (!StringUtils.isEmpty(resource)) {
								                // Picks the entry whose text equals resource,
								                // otherwise the first one. With texts [A, B, C] and
								                // resource B, i=0 sets A, then i=1 sets B and
								                // breaks; with resource D the loop ends leaving A.
								                for (int i = 0; i < models.size(); i++) {
								                    if (resource.equals(models.get(i).getText())) {
								                        btn.setText(models.get(i).getText());
								                        modelId = models.get(i).getCode();
								                        break;
								                    } else {
								                        btn.setText(models.get(0).getText());
								                        modelId = models.get(0).getCode();
								                    }
								                }
								            } else {
								                btn.setText(models.get(0).getText());
								                modelId = models.get(0).getCode();
								            }
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								// Built even when no preselection happened; each popup pick
								// overwrites modelId with the picked code.
								final PopupWindow mPopupWindow  = createComplaintTypeInfoPopupWindow(btn,context, models);						
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										mPopupWindow.showAsDropDown(btn);
									}
								});
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onJsonError(boolean isFromCache, Call call, Response response, Exception e) {
					Toast.makeText(CommitComplaintInfo.this, "网络错误，稍后重试!", Toast.LENGTH_SHORT).show();
				}
			});
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 项目选择
	 * @param parent
	 * @param context
	 * @param models
	 * @return
	 */
	private PopupWindow  createProjectInfoPopupWindow(final Button parent,Context context,ArrayList<ProjectInfo> models ) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_window, null);
		// Focusable popup sized to its content. With a background drawable set and outside touch
		// enabled, a tap outside the popup dismisses it.
		final PopupWindow mPopupWindow  = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
        ListView list = (ListView) popupView.findViewById(R.id.popwindow_lv);
        final ProjectInfoItemAdapter adapter = new ProjectInfoItemAdapter(context, models);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The label and projectId are set from the same item, so the shown name and the
				// sent id stay in step.
				parent.setText(adapter.getItem(position).getProjectName());
				projectId = adapter.getItem(position).getProjectId();
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}
	
	/**
	 * 投诉类型
	 * @param parent
	 * @param context
	 * @param models
	 * @return
	 */
	private PopupWindow  createComplaintTypeInfoPopupWindow(final Button parent,Context context,ArrayList<ComplaintTypeInfo> models ) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_window, null);
		final PopupWindow mPopupWindow  = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
        ListView list = (ListView) popupView.findViewById(R.id.popwindow_lv);
        final ComplaintTypeInfoItemAdapter adapter = new ComplaintTypeInfoItemAdapter(context, models);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Mirror of the project popup: the shown text and modelId come from the same
				// ComplaintTypeInfo.
				parent.setText(adapter.getItem(position).getText());
				modelId = adapter.getItem(position).getCode();
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}
	
	
	/**
	 * Adapter over the parsed project list; a null list counts as empty.
	 */
	public class ProjectInfoItemAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ProjectInfo> models;

		public ProjectInfoItemAdapter(Context context, ArrayList<ProjectInfo> models) {
			this.context = context;
			this.models = models;
		}

		@Override
		public int getCount() {
			return models == null ? 0 : models.size();
		}

		@Override
		public ProjectInfo getItem(int position) {
			// No bounds check is done here; the ListView only requests positions below getCount.
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and a new 40dp row is inflated only when no convertView is given.
			// Its root is cast to TextView, so the root of simple_data_item must be a TextView.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_data_item, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DesityUtils.dip2px(context, 40));
				convertView.setLayoutParams(lp);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(getItem(position).getProjectName());
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}
	
	
	
	/**
	 * Same recycling adapter as the project one, showing each type's text instead.
	 */
	public class ComplaintTypeInfoItemAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ComplaintTypeInfo> models;

		public ComplaintTypeInfoItemAdapter(Context context, ArrayList<ComplaintTypeInfo> models) {
			this.context = context;
			this.models = models;
		}

		@Override
		public int getCount() {
			return models == null ? 0 : models.size();
		}

		@Override
		public ComplaintTypeInfo getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.simple_data_item, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DesityUtils.dip2px(context, 40));
				convertView.setLayoutParams(lp);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(getItem(position).getText());
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}
	
	


	/**
	 * Builds a location row from a DataItem. It shows the item's content unless that is empty or
	 * the literal string "null", and its button starts LocationActivity with request code 21,
	 * which onActivityResult returns on without change.
	 */
	public TableRow dealWithGPS(Context context, DataItem dataItem) {
		
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_gps, null);
		
		TextView tv = (TextView) row.findViewById(R.id.tv);
		tv.setText(dataItem.getTitle());
		gpsTv = (TextView) row.findViewById(R.id.gps);
		
		gpsTv.setText(!StringUtils.isEmpty(dataItem.getContent()) && !"null".equals(dataItem.getContent())  ? dataItem.getContent() : "");
		Button btnGps = (Button) row.findViewById(R.id.btn_location);
		btnGps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context , LocationActivity.class);
				startActivityForResult(intent, 21);
			}
		});
		
		return row;
	}

	/**
	 * Returns a photo row for action 2 and an attachment row for action 3. Any other action
	 * returns null, so callers must check the result before adding it to a layout.
	 */
	public TableRow dealWithUpload(Context context, DataItem dataItem) {
		TableRow row = null;

		TextView tv = null;
		// 2: 图片, 3: 附件
		if (2 == dataItem.getAction()) {
			row = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_photo, null);
			imagesLayout = (LinearLayout) row.findViewById(R.id.images_layout);
			

			// A stored Base64 image is decoded and placed first in imagesLayout at 48dp square; at
			// density 2.0 that is 96 by 96 pixels. A string that does not decode is skipped.
			if (!StringUtils.isEmpty(dataItem.getContent())) {
				Bitmap contentBitmap = StringUtils.base64ToBitmap(dataItem.getContent());
				if (null != contentBitmap) {
					int size = (int) (48 * getResources().getDisplayMetrics().density);
					ImageView contentImage = (ImageView) LayoutInflater.from(context).inflate(R.layout.image_view, null).findViewById(R.id.image_item);
					contentImage.setImageBitmap(contentBitmap);
					imagesLayout.addView(contentImage, 0, new ViewGroup.LayoutParams(size, size));
				}
			}
			addPhoto = row.findViewById(R.id.photo_add);
			// The preloaded image is not added to cameraBitmaps, so it neither counts toward
			// picNum nor gets uploaded on submit.
			addPhoto.setOnClickListener(new ImgAddOnClickListener());
		} else if (3 == dataItem.getAction()) {
			row = (TableRow) LayoutInflater.from(context).inflate(R.layout.data_item_attachment, null);
			tv = (TextView) row.findViewById(R.id.tv);
			tv.setText(dataItem.getTitle());
			btnFile = (Button) row.findViewById(R.id.btn_attachment);
			// The file dialog's pick returns with request code 3, which onActivityResult returns
			// on without change.
			btnFile.setOnClickListener(new FileAddOnclickListener());
		}
		return row;
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);
			Uri uri = null;
			// Request 0 is the camera. The image sits in mCurrentPhotoFile, so the returned Intent
			// is not consulted.
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists()) {
					uri = Uri.fromFile(mCurrentPhotoFile);
				}
			} else if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
				uri = data.getData();
			} else {
				return;
			}

			if (uri == null) {
				return;
			}
			// A null bitmap stops here, before anything is stored or shown.
			Bitmap bitmap = SysPhotoUtils.getBitmapFromUri(this, uri);
			if (bitmap == null)
				return;
			if (cameraBitmaps == null) {
				cameraBitmaps = new ArrayList<Bitmap>();
			}
			cameraBitmaps.add(bitmap);
			int wid = 48;
			float density = getResources().getDisplayMetrics().density;
			// The thumbnail is 48dp square converted to pixels; at density 3.0 that is 144 by 144.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (wid * density), (int) (wid * density));
			View inflate = LayoutInflater.from(this).inflate(R.layout.image_view, null);
			final ImageView iv = (ImageView) inflate.findViewById(R.id.image_item);
			iv.setImageBitmap(bitmap);

			imagesLayout.removeView(addPhoto);// 先移除，然后在添加到末位置
			imagesLayout.addView(iv, layoutParams);
			// The count is checked after the add. With picNum 3, the tile comes back after the
			// first and second image, and after the third it stays removed.
			if (cameraBitmaps.size() < picNum)
				imagesLayout.addView(addPhoto);
			
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The thumbnail's own drawable bitmap is enlarged, so no index into
					// cameraBitmaps is needed.
					ImageUtils.getBigPhoto(CommitComplaintInfo.this, ((BitmapDrawable) iv.getDrawable()).getBitmap());
				}
				
			});
			
		} catch (Exception e) {
			// Any failure from decoding to layout ends in one toast. If the failure came after the
			// add, the bitmap is already in cameraBitmaps.
			System.out.println(e.getMessage());
			toast("图片添加失败");
		}

	}

	/**
	 * Sends the URI to the system crop action with request code 1, so its result takes the same
	 * branch as a gallery pick. The crop output goes to imageTempUri.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("output", imageTempUri);
		startActivityForResult(intent, 1);
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			// Decodes the stream and scales it with zoomImg at 512; a missing file logs and
			// returns null.
			bitmap = ImageUtils.zoomImg(
					BitmapFactory.decodeStream(getContentResolver().openInputStream(uri)), 512);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	protected Bitmap compressImage(Bitmap image) {
		// Scales to 512 first, then hands the result to ImageUtils.compressImage.
		return ImageUtils.compressImage(ImageUtils.zoomImg(image, 512));
	}
	
	
	/**
	 * Server id of the submitted complaint. The submit response sets it, and both the Base64
	 * uploads and uploadImage's problemId field use it.
	 */
	private String bizId = "";
	/**
	 * 上传图片
	 * @param url
	 * @param tableName
	 * @param value
	 * @return
	 */
	protected String uploadImage(String url, String tableName, Bitmap value) {
		// Blocking multipart POST that sends the bitmap as JPEG quality 80 under the tableName
		// field, plus the token T and problemId from bizId. It does network I/O on the calling
		// thread, so it must run off the UI thread, and every path returns null.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		ByteArrayOutputStream photoBao = new ByteArrayOutputStream();
		boolean successCompress = value.compress(Bitmap.CompressFormat.JPEG, 80, photoBao);
		// If JPEG compression fails, nothing is sent.
		if (successCompress) {
			ByteArrayBody byteArrayBody = new ByteArrayBody(photoBao.toByteArray(), "android.jpg");

			multipartEntity.addPart(tableName, byteArrayBody);
			try {
				
				// This token comes from SpUtil under "token", not from tokenStr.
				SpUtil sp = new SpUtil(this);
				String token = sp.getStringValue("token");
				StringBody T = new StringBody(token);
				multipartEntity.addPart("T", T);
				
				StringBody problemId = new StringBody(bizId);
				multipartEntity.addPart("problemId", problemId);
				
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httppost.setEntity(multipartEntity);
			try {
				HttpResponse httpResponse = httpclient.execute(httppost);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// At 200 the body is only parsed to check that it is JSON; parse and network
				// errors are just logged.
				if (statusCode == 200) {
					try {
						// 只校验返回内容是否为JSON
						new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpclient != null) {
					// Shutting down the connection manager in finally releases this client after
					// each single upload, so every call starts with a fresh client.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		return null;
	}
	
	
		/**
		 * Project entry from the project list response. parse returns null only for a null object,
		 * and missing keys become empty strings through optString.
		 */
		private static class ProjectInfo implements Serializable {

		private static final long serialVersionUID = 14814L;

		private String projectId;

		private String projectName;

		public String getProjectId() {
			return projectId;
		}

		public void setProjectId(String modelID) {
			this.projectId = modelID;
		}

		public String getProjectName() {
			return projectName;
		}

		public void setProjectName(String modelType) {
			this.projectName = modelType;
		}

		public static ProjectInfo parse(JSONObject json) {
			ProjectInfo model = null;
			if (json == null) {
				model = null;
			} else {
				model = new ProjectInfo();
				model.setProjectId(json.optString("projectId"));
				model.setProjectName(json.optString("projectName"));

			}
			return model;
		}

	}
		
		
		/**
		 * Complaint type entry: code is what gets sent as modelId, and text is what the button
		 * shows and what getResourceId is matched against.
		 */
		private static class ComplaintTypeInfo implements Serializable {

		private static final long serialVersionUID = 148148L;

		private String code;

		private String text;

		public String getCode() {
			return code;
		}

		public void setCode(String modelID) {
			this.code = modelID;
		}

		public String getText() {
			return text;
		}

		public void setText(String modelType) {
			this.text = modelType;
		}

		public static ComplaintTypeInfo parse(JSONObject json) {
			ComplaintTypeInfo model = null;
			if (json == null) {
				model = null;
			} else {
				model = new ComplaintTypeInfo();
				model.setCode(json.optString("code"));
				model.setText(json.optString("text"));
			}
			return model;
		}

	}
		
	/**
	 * Shows a three-item dialog whose clicked index follows the array order in onClick: 0 is the
	 * camera, 1 the album, 2 cancel.
	 */
	private class ImgAddOnClickListener implements View.OnClickListener {
		protected class OnMyOnClickListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				switch (whichButton) {
				case 0:
					// mkdirs ensures the camera's output folder exists. The file name is fixed, so
					// each capture overwrites the previous temp file after its bitmap has been
					// decoded.
					PHOTO_DIR.mkdirs();
					mCurrentPhotoFile = new File(PHOTO_DIR, "temp_camera.jpg");
					Intent it_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					it_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(it_camera, 0);
					break;
				case 1:
					// Before KitKat a generic openable content pick is used; from KitKat on, the
					// external images collection is picked directly. Both report back with request
					// code 1.
					if (Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT){
						// 照片
					Intent it_photo = new Intent(Intent.ACTION_GET_CONTENT);
					it_photo.addCategory(Intent.CATEGORY_OPENABLE);
					it_photo.setType("image/*");
					startActivityForResult(it_photo, 1);
					}else {
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_PICK);
						
						intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						/* 取得相片后返回本画面 */
						startActivityForResult(intent, 1);
					}
					break;
				case 2:
					dlg.dismiss();
					break;
				default:
					break;
				}

			}
		}

		@Override
		public void onClick(View view) {
			new AlertDialog.Builder(CommitComplaintInfo.this).setTitle(getString(R.string.str_tupianxuanxiang))
					.setItems(new String[] { getString(R.string.str_shoujipaizhao), getString(R.string.str_shoujixiangce), getString(R.string.dialog_cancel) }, new OnMyOnClickListener())
					.show();
		}
	}

	private class FileAddOnclickListener implements View.OnClickListener {
		/**
		 * Index 0 starts a chooser for any file type with request code 3, and index 2 dismisses
		 * the dialog.
		 */
		protected class fileOnclickListner implements DialogInterface.OnClickListener {
			
			@Override
			public void onClick(DialogInterface dlg, int whichButton) {
				switch (whichButton) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					startActivityForResult(Intent.createChooser(intent, getString(R.string.str_xuanzewenjian)), 3);

					break;
				case 2:
					dlg.dismiss();
					break;
				default:
					break;
				}

			}
		}

		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(CommitComplaintInfo.this).setTitle(getString(R.string.str_wenjianxuanxiang))
					.setItems(new String[] { getString(R.string.str_shangchuan), getString(R.string.str_xiazai), getString(R.string.dialog_cancel) }, new fileOnclickListner())
					.show();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending OkHttpUtils requests tagged with this activity, such as the
		// complaint-type query, so their callbacks do not reach views after destroy.
		OkHttpUtils.getInstance().cancelTag(this);
	}

	
	/**
	 * Uploads every stored bitmap through uploadImage in order. It reads cameraBitmaps and bizId
	 * when it runs, so bizId must already be set by a successful submit.
	 */
	Thread uploadImageThread =new Thread(new Runnable() {

		@Override
		public void run() {
			if(cameraBitmaps != null){
				for(Bitmap value : cameraBitmaps){
					uploadImage("https://api.service.example/per/getProblemPic.app", "picStream", value);
				}
			}
			
		}
	});
	
	private ExecutorService executor=Executors.newFixedThreadPool(5);

}
