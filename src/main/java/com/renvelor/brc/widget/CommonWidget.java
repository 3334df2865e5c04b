/*
 * Builds the table rows of a data-entry form, with one static factory for each kind of field. Each
 * factory inflates a row layout and shows a DataItem's title and content. Where the field can be
 * edited, the factory writes the user's choice back into that same DataItem through setContent.
 * Picker rows open date or time dialogs and format the result with a pattern taken from the item's
 * extra text or a default. Choice rows fill a popup list either from comma-separated extra text or
 * from a server reply, and network-backed rows get their click handler only after that reply
 * arrives. The DataItem is the state shared between a row and its caller, and several rows also
 * carry it as their tag.
 */
package com.renvelor.brc.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.DictItemAdapter;
import com.renvelor.brc.api.ApiClient;
import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.category.LocationActivity;
import com.renvelor.brc.util.SpUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static factories and no state of its own. Every row is inflated with a null parent,
 * so it has no parent until the caller adds it to a table.
 */
public class CommonWidget {
	/**
	 * 处理日期时间组件
	 */
	public static TableRow dealWithDatetime(final Context context,
			final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_datetime, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final Button btn = (Button) row.findViewById(R.id.datetime);
		btn.setText(dataItem.getContent());
		// A type of 0 marks the field read-only: the button shows the value but cannot open the
		// picker.
		if (dataItem.getType() == 0) {
			btn.setEnabled(false);
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 创建一个表示显示时间格式的对象
				final SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// 获取当前的时间
				final Calendar time = Calendar.getInstance(Locale.CHINA);
				// The picker opens at the current time, not at the stored content. This one
				// Calendar is shared by the change listeners below and by the OK handler.
				final LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater
						.from(context).inflate(R.layout.date_time_picker, null);
				final DatePicker datePicker = (DatePicker) dateTimeLayout
						.findViewById(R.id.DatePicker);
				final TimePicker timePicker = (TimePicker) dateTimeLayout
						.findViewById(R.id.TimePicker);
				timePicker.setIs24HourView(true);

				// The change listeners keep time in step while the user scrolls. The OK handler
				// still re-reads both pickers, so the saved value does not depend on these
				// listeners having fired.
				TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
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
						// DatePicker and Calendar both count months from zero, so the value is
						// copied unchanged.
						time.set(Calendar.MONTH, monthOfYear);
						time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				};
				datePicker.init(time.get(Calendar.YEAR),
						time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH),
						dateListener);

				// 获取当前小时与分钟
				timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(time.get(Calendar.MINUTE));

				// 显示对话框
				new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.str_shezhishijianriqi))
						.setView(dateTimeLayout)
						.setPositiveButton(context.getString(R.string.dialog_ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Clearing focus commits any number typed into a picker
										// field before its value is read. Without it, a typed but
										// unconfirmed entry could be lost.
										datePicker.clearFocus();
										timePicker.clearFocus();
										time.set(Calendar.YEAR,
												datePicker.getYear());
										time.set(Calendar.MONTH,
												datePicker.getMonth());
										time.set(Calendar.DAY_OF_MONTH,
												datePicker.getDayOfMonth());
										time.set(Calendar.HOUR_OF_DAY,
												timePicker.getCurrentHour());
										time.set(Calendar.MINUTE,
												timePicker.getCurrentMinute());
										// Seconds are never set, so they keep the value from when
										// the dialog opened. For example, picking 9 and 5 yields
										// text ending in 09:05 followed by those seconds. The same
										// string goes to dataItem and to the button.
										dataItem.setContent(format.format(time.getTime()));
										btn.setText(format.format(time.getTime()));
									}
								})
						.setNegativeButton(context.getString(R.string.dialog_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancel only closes the dialog, and dataItem and the
										// button keep their old text.
										dialog.dismiss();
									}
								}).show();
			}
			
		});
		return row;
	}

	/**
	 * 处理时间组件
	 */
	public static TableRow dealWithTime(final Context context,
			final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_time, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final Button btn = (Button) row.findViewById(R.id.time);
		btn.setText(dataItem.getContent());
		if (dataItem.getType() == 0) {
			btn.setEnabled(false);
		}
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts at now and is replaced below by the stored time when that time parses.
				final Calendar calendar = Calendar.getInstance();
				
				String time = dataItem.getContent();
				if (!StringUtils.isEmpty(time)){
					try {
						// The item's extra text, when present, is the pattern for both parsing and
						// writing back; otherwise the pattern is HH:mm:ss. A parse failure is only
						// logged, and the dialog then opens at the current time.
						SimpleDateFormat sf = new SimpleDateFormat(StringUtils.isEmpty(dataItem.getExtra())?"HH:mm:ss": dataItem.getExtra());
						Date d = sf.parse(time);
						calendar.setTime(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The final true opens the dialog in 24-hour mode, matching the default HH
				// pattern.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Only hour and minute change, and seconds keep their parsed or current
						// values. With the default pattern, content 08:15:00 re-picked as 9:40
						// becomes 09:40:00.
						dataItem.setContent(new SimpleDateFormat(StringUtils.isEmpty(dataItem.getExtra())?"HH:mm:ss": dataItem.getExtra()).format(calendar.getTime()));
						btn.setText(dataItem.getContent());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		});
		return row;
	}

	/**
	 * 处理日期组件
	 */
	public static TableRow dealWithDate(final Context context, final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_date, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final Button btn = (Button) row.findViewById(R.id.date);
		btn.setText(dataItem.getContent());
		if (dataItem.getType() == 0) {
			btn.setEnabled(false);
		}

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Calendar calendar = Calendar.getInstance();
				String time = dataItem.getContent();
				if (!StringUtils.isEmpty(time)){
					try {
						// Uses the same scheme as the time row, with yyyy-MM-dd as the default
						// pattern. An unparsable value leaves the dialog on today's date.
						SimpleDateFormat sf = new SimpleDateFormat(StringUtils.isEmpty(dataItem.getExtra())?"yyyy-MM-dd": dataItem.getExtra());
						Date d = sf.parse(time);
						calendar.setTime(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Hours and minutes are left as parsed or as the current time. They only
						// appear in the text if the extra pattern includes them.
						dataItem.setContent(new SimpleDateFormat(StringUtils.isEmpty(dataItem.getExtra())?"yyyy-MM-dd": dataItem.getExtra()).format(calendar.getTime()));
						btn.setText(dataItem.getContent());

					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		return row;
	}

	/**
	 * 处理GPS组件
	 */
	public static TableRow dealWithGPS(final Context context, DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_gps, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final TextView gps = (TextView) row.findViewById(R.id.gps);
		gps.setText(dataItem.getContent());
		// Unlike the other picker rows, this button ignores the item's type and is always
		// clickable.
		Button btn = (Button) row.findViewById(R.id.btn_location);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The context must be a FragmentActivity, or the cast throws. The result goes to
				// that activity under request code 21. The listener holds no reference to
				// dataItem, so this row's shown text is not updated here.
				Intent intent = new Intent(context, LocationActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, 21);
			}
		});
		return row;
	}

	/**
	 * 处理多选组件
	 */
	public static TableRow dealWithMultipleChoice(Context context,
			final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_multiplechoice, null);
		TextView tv = (TextView) row.findViewById(R.id.tv);
		// No click handler is attached, so this row only displays the stored content.
		Button btn = (Button) row.findViewById(R.id.choice);
		tv.setText(dataItem.getTitle());
		btn.setText(dataItem.getContent());
		return row;
	}

	/**
	 * 处理特殊单选组件
	 */
	public static TableRow dealWithSingleChoice(final Context context, final DataItem dataItem,
			String token) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_singlechoice, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final Button btn = (Button) row.findViewById(R.id.choice);
		
		// Content 1 or 2 is shown as one of two gender labels. Any other content leaves the
		// layout's default text until a server reply below sets it.
		if ("1".equals(dataItem.getContent())) {
			btn.setText(context.getString(R.string.male));
		} else if ("2".equals(dataItem.getContent())) {
			btn.setText(context.getString(R.string.female));
		}

		// Type 5 loads a dictionary list and type 6 loads a contact resource list, and both pass
		// the extra text as the list kind. Any other type leaves the button without a click
		// handler.
		if (5 == dataItem.getType()) {
			getDictDataAndInit(context, btn, dataItem, dataItem.getExtra(), token);
		} else if (6 == dataItem.getType()) {
			// 联系人充值资源
			getContactChargeResource(context, btn, dataItem, dataItem.getExtra(), token);
		}
		
		// The tag lets the row's owner get back the DataItem that the popup choice writes into.
		row.setTag(dataItem);
		return row;
	}

	/**
	 * 处理单选组件
	 */
	public static TableRow dealWithSingleChoice(final Context context, final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_singlechoice, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final Button btn = (Button) row.findViewById(R.id.choice);
		btn.setText(dataItem.getContent());
		row.setTag(dataItem);
		
		// Extra must be non-null, comma-separated option text. The popup is built once, here, so
		// later changes to extra do not reach it.
		String[] array = dataItem.getExtra().split(",");
		final PopupWindow popupWindow = createPopupWindow(btn, context, array, dataItem);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.showAsDropDown(btn);;
			}
		});

		return row;
	}

	/**
	 * 处理单行文本组件
	 */
	public static TableRow dealWithSingleText(Context context,
			final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_singletext, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final EditText et = (EditText) row.findViewById(R.id.et);
		et.setText(dataItem.getContent());
		// The watcher is added after setText, so the initial fill does not write back. Each later
		// edit copies the full current text into dataItem.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				dataItem.setContent(s.toString());
			}
		});
		return row;
	}

	/**
	 * 处理多行文本组件
	 */
	public static TableRow dealWithMultipleText(Context context,
			final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_multipletext, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final EditText et = (EditText) row.findViewById(R.id.et);
		et.setText(dataItem.getContent());
		// Writes back the same way as the single-line row: after each edit, the whole text goes
		// into dataItem.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				dataItem.setContent(s.toString());

			}
		});
		return row;
	}

	/**
	 * 处理只读文本组件
	 */
	public static TableRow dealWithReadText(final Context context,
			final DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_readtext, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		final TextView tv = (TextView) row.findViewById(R.id.tv2);
		tv.setText(dataItem.getContent());
		// The item's code decides what a tap on the value does. Any other code leaves the value
		// inert.
		String code = dataItem.getCode();
		if ("mobileNo".equals(code) || "freeNo".equals(code)) {
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_DIAL opens the dialer with the number filled in and leaves placing
					// the call to the user. Content is read at tap time, so later changes to
					// dataItem are used.
					Uri uri = Uri.parse("tel:" + dataItem.getContent());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					context.startActivity(intent);
				}
			});
		} else if ("email".equals(code)) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+dataItem.getContent()));
					Intent chooser = Intent.createChooser(i,
							context.getText(R.string.send_email_cutom));
					// The new-task flag allows the chooser to start even when the context is not
					// an activity.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(chooser);
				}
			});
		} else if ("address".equals(code)) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copying is confirmed first. Cancel closes the dialog without touching the
					// clipboard.
					new AlertDialog.Builder(context)
							.setTitle(R.string.dialog_title_copy)
							.setMessage(R.string.dialog_message_copy)
							.setCancelable(true)
							.setNegativeButton(R.string.dialog_cancel, null)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ClipboardManager cmb = (ClipboardManager) context
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cmb.setText(dataItem.getContent());
										}
									}).create().show();
				}
			});
		}

		return row;
	}

	public static TableRow infoRow(Context context, DataItem dataItem,boolean editAble) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_info_update, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		((EditText) row.findViewById(R.id.tv2)).setText(dataItem.getContent());
		((EditText) row.findViewById(R.id.tv2)).setEnabled(editAble);
		// The colour only signals whether the field can be edited; the setEnabled call above
		// decides whether it really can.
		if (editAble) {
			((EditText) row.findViewById(R.id.tv2))
					.setTextColor(context.getResources()
							.getColor(R.color.text_edit));
		} else {
			((EditText) row.findViewById(R.id.tv2))
					.setTextColor(context.getResources().getColor(
							R.color.text_unedit));
		}
		// The tag gives the row's owner the DataItem. The edited text is not written back into it
		// here.
		row.setTag(dataItem);
		return row;
	}

	public static TableRow leftRightRow(Context context, DataItem dataItem) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_leftright, null);
		((TextView) row.findViewById(R.id.tv)).setText(dataItem.getTitle());
		((TextView) row.findViewById(R.id.tv2)).setText(dataItem.getContent());
		return row;
	}
	
	/**
	 * Needs a list of at least two items. The second item's content is shown, and the first item's
	 * content becomes the tag, so the row carries that value rather than a DataItem.
	 */
	public static TableRow leftRightRow(Context context, List<DataItem> datas, boolean checked) {
		TableRow row = (TableRow) LayoutInflater.from(context).inflate(
				R.layout.data_item_dialog, null);
		DataItem item1 = datas.get(0);
		DataItem item2 = datas.get(1);
		((TextView) row.findViewById(R.id.tv)).setText(item2.getContent());
		// The checked flag chooses between the two icons.
		if (checked) {			
			((ImageView) row.findViewById(R.id.tv3)).setImageResource(R.drawable.me_p);
		} else {
			((ImageView) row.findViewById(R.id.tv3)).setImageResource(R.drawable.me_n);
		}
		row.setTag(item1.getContent());
		return row;
	}
	
	/**
	 * Asks the API for dictionary entries of the given kind. Once the reply arrives, it picks a
	 * default entry and attaches the popup list to the button. Any status other than 200 does
	 * nothing, so the button stays without a click handler.
	 */
	private static void getDictDataAndInit(final Context context,
			final Button btn, final DataItem dataItem, String type, String token) {
		ApiClient.getInstance().tutouDictData(token,type,
						new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								if (200 == status.getCode()) {
									try {
										JSONArray ma = object
												.optJSONArray("ma");
										// A missing ma array yields an empty list. Null entries,
										// and entries that Model.parse turns into null, are
										// skipped.
										int len = 0;
										if (ma != null) {
											len = ma.length();
										}
										final ArrayList<Model> models = new ArrayList<Model>();
										for (int i = 0; i < len; i++) {
											JSONObject json = ma.optJSONObject(i);
											if (json != null) {
												Model m = Model.parse(json);
												if (m != null)
													models.add(m);
											}
										}
										if (models != null&&models.size()!=0) {
											try {
												// The context must be a BaseActivity. Otherwise the
												// cast throws, the exception is caught below, and no
												// default is chosen.
												String resource = ((BaseActivity)context).getResourceId();
												if (!StringUtils.isEmpty(resource)) {
													// Each non-matching entry before a match sets the
													// first entry again, and a match overrides it and
													// stops the loop. So the result is the match, or
													// else the first entry. With IDs a, b, c and
													// resource b the result is b; with resource z it is
													// a.
													for (int i = 0; i < models.size(); i++) {
														if (resource.equals(models.get(i).getModelID())) {
															btn.setText(models.get(i).getModelName());
															dataItem.setContent(models.get(i).getModelID());
															break;
														} else {
															btn.setText(models
																	.get(0).getModelName());
															dataItem.setContent(models
																	.get(0).getModelID());

														}
													}
												} else {
													btn.setText(models.get(0)
															.getModelName());
													dataItem.setContent(models
															.get(0).getModelID());
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// The popup is built even from an empty list here, so the
										// button still becomes clickable.
										final PopupWindow mPopupWindow = createPopupWindow(
												btn, context, models, dataItem);
										btn.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														mPopupWindow
																.showAsDropDown(btn);
													}
												});
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	// 联系人充值资源
	private static void getContactChargeResource(final Context context,
			final Button btn, final DataItem dataItem, String type, String token) {
		// The contact id is read from SpUtil storage under contactId. It is sent with the token
		// and the list kind, and newQuery is always 1.
		String contactId = new SpUtil(context).getStringValue("contactId");
		JSONObject input = new JSONObject();
		try {
			input.putOpt("T", token);
			input.putOpt("tp", type);
			input.putOpt("contactId", contactId);
			input.putOpt("newQuery", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Posts the JSON body directly to a fixed endpoint instead of going through ApiClient. The
		// reply is parsed the same way as the dictionary reply.
		AppContext.aq.post("http://pm.property.example:8098/xt/app/query.app", input,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						if (200 == status.getCode()) {
							try {
								JSONArray ma = object.optJSONArray("ma");
								// Unlike the dictionary call, a missing or empty ma array leaves
								// the button without a popup or a click handler.
								if (ma != null&&ma.length()!=0) {
									final ArrayList<Model> models = new ArrayList<Model>();
									for (int i = 0; i < ma.length(); i++) {
										JSONObject json = ma.optJSONObject(i);
										if (json != null) {
											Model m = Model.parse(json);
											if (m != null)
												models.add(m);
										}
									}

									if (models != null&&models.size()!=0) {
										try {
											String resource = ((BaseActivity)context).getResourceId();
											if (!StringUtils.isEmpty(resource)) {
												// The default is chosen as in the dictionary call:
												// the entry whose ID matches the activity's resource
												// id, or else the first entry.
												for (int i = 0; i < models.size(); i++) {
													if (resource.equals(models.get(i).getModelID())) {
														btn.setText(models.get(i).getModelName());
														dataItem.setContent(models.get(i).getModelID());
														break;
													} else {
														btn.setText(models
																.get(0).getModelName());
														dataItem.setContent(models
																.get(0).getModelID());

													}
												} 
											} else {
												btn.setText(models.get(0)
														.getModelName());
												dataItem.setContent(models
														.get(0).getModelID());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									final PopupWindow mPopupWindow = createPopupWindow(
											btn, context, models, dataItem);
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

	/**
	 * 得到popupwindow的数据，创建popupwindow
	 */
	private static PopupWindow createPopupWindow(
			final Button parent, final Context context,
			final ArrayList<Model> models, final DataItem dataItem) {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_window, null);

		// 下面的是两个参数，是窗口的宽度和高度
		final PopupWindow mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Setting a background drawable, even a transparent one, lets outside touches and the back
		// key dismiss the window on older platform versions.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		ListView list = (ListView) popupView.findViewById(R.id.popwindow_lv);
		// The adapter wraps the same list the default was chosen from, so the popup's positions
		// line up with models.
		final DictItemAdapter adapter = new DictItemAdapter(context, models);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// A pick shows the model's name on the button but stores its ID, so dataItem holds
				// the ID while the user sees the name.
				parent.setText(adapter.getItem(position).getModelName());
				dataItem.setContent(adapter.getItem(position).getModelID());
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}

	/**
	 * 得到popupwindow的数据，创建popupwindow
	 */
	private static PopupWindow createPopupWindow(
			final Button parent, final Context context, final String[] array,
			final DataItem dataItem) {
		// 利用layoutInflater获得View
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_window, null);

		// 下面的是两个参数，是窗口的宽度和高度
		final PopupWindow mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		ColorDrawable dw = new ColorDrawable(0x00000000);
		mPopupWindow.setBackgroundDrawable(dw);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);

		ListView list = (ListView) popupView.findViewById(R.id.popwindow_lv);
		// Options are shown with the app's own simple item layout, one string per row, in the
		// order they had in the extra text.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.simple_data_item, array);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				parent.setText(adapter.getItem(position));
				// Only the first character of the chosen option is stored. Picking 'A-first' shows
				// that text but stores 'A'. An empty option would make substring throw.
				dataItem.setContent(adapter.getItem(position).substring(0, 1));
				mPopupWindow.dismiss();
			}
		});
		return mPopupWindow;
	}
}
