/*
 * Builds a report-query form from a definition the server sends. onCreate reads the saved token,
 * then requests the query condition; the callback parses the first "ma" entry into the shared
 * model field and posts LOAD_UI to mHandler, which runs loadUI on the handler's thread to add one
 * table row per supported data item and one button per operation. loadUI must only run after model
 * is set. For execute type 3, a submit button turns every item's code and content into a query
 * string and opens the result in EmptyWebView.
 */
package com.renvelor.brc.ui.category;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.bean.Operation;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.widget.CommonWidget;
import com.vallevel.life.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图投报表查询界面
 * 
 */
public class TutouChartSearchActivity extends BaseActivity {
	/**
	 * Message code mHandler uses to run loadUI once the model has been parsed.
	 */
	private static final int LOAD_UI = 10001;

	private View btnBack;
	private TableLayout table;
	private TextView tvTitle;

	/**
	 * Read from the "Token" preferences and defaulting to an empty string; sent with the condition
	 * request and passed to single-choice rows.
	 */
	private String token;

	/**
	 * Null until the first successful response; loadUI and the submit button both dereference it.
	 */
	private Model model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutou_chart_search_activity);

		SharedPreferences sp = getSharedPreferences("Token", MODE_PRIVATE);
		token = sp.getString("token", "");

		initViews();
		// Runs after initViews because the response ends up filling tvTitle and table.
		loadQueryCondition();
	}

	private void initViews() {
		btnBack = findViewById(R.id.return_btn);
		table = (TableLayout) findViewById(R.id.table);
		tvTitle = (TextView) findViewById(R.id.tutou_search_title);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadQueryCondition() {

		ApiClient.getInstance().tutouChartQueryCondition(TutouChartSearchActivity.this, token,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, final JSONObject object,
							final AjaxStatus status) {
						// Success needs both HTTP 200 and r equal to 0; a missing r defaults to 1,
						// so it is treated as failure and the "m" message is shown.
						if (200 == status.getCode()) {

							if (object.optInt("r", 1) == 0) {
								// Only the first element of "ma" is used; a missing or empty
								// array, or a non-object first element, ends silently with no
								// toast and no UI.
								JSONArray arr = object.optJSONArray("ma");
								if (arr != null) {
									int len = arr.length();
									if (len > 0) {
										JSONObject json = arr.optJSONObject(0);
										if (json != null) {
											model = Model.parse(json);
											// The view work is handed to mHandler rather than done
											// inside the network callback.
											mHandler.sendEmptyMessage(LOAD_UI);
										}
									}
								}
							} else {
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										toast(object.optString("m"));
									}
								});

							}

						} else {
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// object may be null on a non-200 response, so the status
									// message is used instead.
									toast(object != null ? object.optString("m") : status.getMessage());
								}
							});
						}
					}
				});
	}

	private void loadUI() {
		tvTitle.setText(model.getModelName());

		// Rows are built only for execute types 1 and 3; other types show just the title and any
		// operation buttons.
		if (1 == model.getExecuteType() || 3 == model.getExecuteType()) {
			for (DataItem dataItem : model.getDataItemList()) {
				TableRow row = null;
				// Dispatch is by type, then content type: type 0 is read-only text, type 1 is
				// text, date or time input, type 2 is GPS or upload, type 5 is single or multiple
				// choice. Any other pair leaves row null and the item is skipped; for example,
				// type 1 with content type 6 gives a date row.
				switch (dataItem.getType()) {
				case 0:
					row = CommonWidget.dealWithReadText(this, dataItem);
					break;
				case 1:
					switch (dataItem.getContentType()) {
					case 0:
						row = CommonWidget.dealWithMultipleText(this, dataItem);
						break;
					case 1:
						row = CommonWidget.dealWithSingleText(this, dataItem);
						break;
					case 6:
						row = CommonWidget.dealWithDate(this, dataItem);
						break;
					case 7:
						row = CommonWidget.dealWithTime(this, dataItem);
						break;
					case 8:
						row = CommonWidget.dealWithDatetime(this, dataItem);
						break;
					}
					break;
				case 2:
					switch (dataItem.getContentType()) {
					case 4:
						row = dealWithGPS(dataItem);
						break;
					case 5:
						row = dealWithUpload(dataItem);
						break;
					}
					break;
				case 5:
					switch (dataItem.getContentType()) {
					case 2:
						row = CommonWidget.dealWithSingleChoice(this, dataItem,
								token);
						break;
					case 3:
						row = CommonWidget.dealWithMultipleChoice(this,
								dataItem);
						break;
					}
					break;
				default:
					break;
				}
				if (row != null) {
					table.addView(row);
				}
			}
		}

		// Each operation becomes a full-width button 50dp tall with 15dp margins on every side.
		if (model.getSupportOperation() != null) {

			for (final Operation op : model.getSupportOperation()) {
				Button button = new Button(this);
				button.setText(op.getName());
				TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						DesityUtils.dip2px(this, 50));
				int margin = DesityUtils.dip2px(this, 15);
				lp.setMargins(margin, margin, margin, margin);
				button.setLayoutParams(lp);
				button.setTextColor(getResources().getColor(R.color.graywhite));
				button.setBackgroundResource(R.drawable.login_button);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// TODO 点击业务按钮动作
					}
				});
				table.addView(button);
			}

		}

		// Only execute type 3 gets the submit button, with a 15dp top margin only.
		if (3 == model.getExecuteType()) {
			Button button = new Button(this);
			button.setText(getString(R.string.str_tijiaochaxun));
			TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					DesityUtils.dip2px(this, 50));
			int margin = DesityUtils.dip2px(this, 15);
			lp.setMargins(0, margin, 0, 0);
			button.setLayoutParams(lp);
			button.setBackgroundResource(R.drawable.login_button);
			button.setTextColor(getResources().getColor(R.color.graywhite));
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = null;
					if (model.getReportQueryUrl().startsWith("https://")
							|| model.getReportQueryUrl().startsWith("http://")) {
						url = model.getReportQueryUrl();
					}

					url = url + "?";

					String value = null;
					// Each item is appended as code=value&, which leaves a trailing "&". For
					// example, items a="x y" and b empty give "?a=x+y&b=&", because URLEncoder
					// writes a space as "+".
					for (DataItem item : model.getDataItemList()) {
						value = item.getContent();
						try {
							// Content that StringUtils.isEmpty reports as empty becomes "" before
							// encoding.
							value = StringUtils.isEmpty(item.getContent()) ? ""
									: item.getContent();
							value = URLEncoder.encode(value, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						url = url + item.getCode() + "=" + value + "&";
					}

					// The built URL and the result title go to EmptyWebView.
					Intent intent = new Intent(TutouChartSearchActivity.this,
							EmptyWebView.class);
					intent.putExtra("title",
							getString(R.string.str_baobiaochaxunjieguo));
					intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			table.addView(button);
		}
	}

	private TableRow dealWithUpload(DataItem dataItem) {
		TableRow row = null;
		Button button = null;
		// Action 2 uses the photo layout, with upload and add-photo buttons; any other action uses
		// the attachment layout, with upload and add-file buttons.
		if (2 == dataItem.getAction()) {
			row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.data_item_photo, null);
			((TextView) row.findViewById(R.id.tv))
					.setText(dataItem.getTitle());

			button = (Button) row.findViewById(R.id.btn_upload);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// TODO 上传图片
				}
			});

			row.findViewById(R.id.photo_add).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// TODO 添加图片
						}
					});
		} else {
			row = (TableRow) LayoutInflater.from(this).inflate(
					R.layout.data_item_attachment, null);
			((TextView) row.findViewById(R.id.tv))
					.setText(dataItem.getTitle());

			button = (Button) row.findViewById(R.id.btn_upload);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// TODO 上传文件
				}
			});

			// The button variable is reused for the attachment row's second button.
			button = (Button) row.findViewById(R.id.btn_attachment);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// TODO 添加文件
				}
			});

		}

		return row;
	}

	/**
	 * The item's content is shown twice: in the gps text view and as the location button's label.
	 */
	private TableRow dealWithGPS(DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(this).inflate(
				R.layout.data_item_gps, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		TextView gps = (TextView) row.findViewById(R.id.gps);
		gps.setText(dataItem.getContent());
		Button button = (Button) row.findViewById(R.id.btn_location);
		button.setText(dataItem.getContent());
		return row;
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * activity; only LOAD_UI is handled, and any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_UI:
				loadUI();
				break;
			default:
				break;
			}
		}
	};
}
