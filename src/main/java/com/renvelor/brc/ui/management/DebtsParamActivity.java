/*
 * Builds the search form for paid bills: a resource chosen from the cached list, and a start and
 * end date that default to one year ago and today. The resource selector is a popup list that is
 * created on first use and toggled after that, and each date button opens a picker set to the date
 * shown on it. On submit, the chosen resource id, its display name and both date strings go to
 * PaiedActivity, unless no resource has been chosen.
 */
package com.renvelor.brc.ui.management;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renvelor.brc.AppContext;
import com.renvelor.brc.adapter.SpinnerAdapter;
import com.renvelor.brc.bean.Model;
import com.renvelor.brc.bean.Resource;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.util.AppUtils;
import com.renvelor.brc.util.StringUtils;
import com.renvelor.brc.util.Utils;
import com.renvelor.brc.widget.MyDatePicker;
import com.vallevel.life.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DebtsParamActivity extends BaseActivity {

	final List<Model> mds = new ArrayList<Model>();
	@ViewInject(R.id.sp)
	private Button sp;

	@ViewInject(R.id.submit)
	private Button submit;

	private List<Resource> resList;

	@ViewInject(R.id.return_btn)
	private View back;

	@ViewInject(R.id.container)
	private RelativeLayout container;

	/**
	 * Holds the id of the chosen resource. It is filled in from getResourceId on start or from the
	 * popup, and an empty value blocks submission.
	 */
	private String value = "";

	private String selectedTime;

	private PopupWindow popup;

	private ListView popupList;

	SpinnerAdapter spAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.management_debts_param_activity);
		ViewUtils.inject(this);

		// Preselects the cached resource whose value matches the current resource id. If none
		// matches, value stays empty and the selector keeps its layout text.
		resList = getData();
		String resourceId = getResourceId();
		if (resList != null) {
			for (int i = 0; i < resList.size(); i++) {
				if (resourceId.equals(resList.get(i).getValue())) {
					sp.setText(resList.get(i).getContent());
					value = resList.get(i).getValue();
				}
			}
		}

		final Button start = (Button) findViewById(R.id.start_time);
		final Button end = (Button) findViewById(R.id.end_time);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (StringUtils.isEmpty(value)) {
					DebtsParamActivity.this.toast(DebtsParamActivity.this
							.getString(R.string.str_xuanzewuye));
				} else {
					// The house name is the selector's text; start and end are passed as the text
					// shown on the buttons, in yyyy-MM-dd form.
					skip(PaiedActivity.class, value, sp.getText().toString(),
							start.getText().toString(), end.getText()
									.toString());
				}
			}
		});

		sp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupwindow();
			}
		});

		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(start, convertDate(start.getText().toString()));
			}
		});

		end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker(end, convertDate(end.getText().toString()));
			}
		});

		// One year before now, so the default range covers the last year up to today.
		Calendar current = getLastYear(-1);
		start.setText(Utils.formatTime(current.getTimeInMillis(), "yyyy-MM-dd"));

		end.setText(Utils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"));
	}

	@SuppressWarnings("unchecked")
	private List<Resource> getData() {
		// Returns the list stored in the app cache under "resource_file", or whatever readObject
		// gives when nothing is stored.
		return (List<Resource>) AppContext.getInstance().readObject("resource_file");
	}

	private void showDatePicker(final Button v, final Calendar calendar) {
		MyDatePicker picker = new MyDatePicker(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Picker months are zero-based like Calendar.MONTH, so they are copied
						// without adjustment. The calendar passed in is changed directly and then
						// shown again as yyyy-MM-dd.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DATE, dayOfMonth);
						selectedTime = Utils.formatTime(
								calendar.getTimeInMillis(), "yyyy-MM-dd");
						v.setText(selectedTime);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DATE));
		picker.show();
	}

	private void showPopupwindow() {
		View view = activity.makeView(R.layout.fragment_around_popup);
		// Built only once. Later calls reuse the same window, adapter and list, and just show it
		// or hide it.
		if (popup == null) {
			popup = new PopupWindow(view, AppUtils.getWidth(activity) - 10,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			spAdapter = new SpinnerAdapter(resList, activity,
					R.layout.item_spinner);
			popupList = (ListView) view.findViewById(R.id.fragment_arount_popup);
			popupList.setAdapter(spAdapter);
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popup.dismiss();
					// Saves the chosen id and updates the visible name at the same time, so submit
					// sends a matching pair.
					value = spAdapter.getItem(position).getValue();
					sp.setText(spAdapter.getItem(position).getContent());
				}
			});

			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			// A background drawable combined with outside-touchable lets a tap outside the popup
			// close it.
			popup.setBackgroundDrawable(new BitmapDrawable());
		}

		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(sp);
		}
	}

	/**
	 * Parses the button text as yyyy-MM-dd. It returns null when the text doesn't parse, after
	 * printing the stack trace.
	 */
	private Calendar convertDate(String date) {
		SimpleDateFormat fomat = null;
		Calendar cal = null;
		try {
			fomat = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = fomat.parse(date);
			cal = Calendar.getInstance();
			cal.setTime(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return cal;
	}

	/**
	 * Moves the current time by the given number of years. Calendar.add keeps the date valid, so a
	 * negative count from 29 February lands on 28 February.
	 */
	private Calendar getLastYear(int year) {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, year);
		return cal;
	}
}
