/*
 * Shows a dialog with a date picker and a 24-hour time picker, and reports the chosen moment as
 * epoch milliseconds. The Builder creates the dialog, adds the inflated layout and stores the
 * preset time and listener. It then calls initDateAndTime and initDateAndTimeZoomControler in that
 * order: the first looks up the pickers and seeds them, and the second resizes their inner
 * spinners. The year, month, day, hour and minute fields are shared state, written by the picker
 * listeners and read when OK is pressed.
 */
package com.belsalin.community.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.belsalin.community.utils.DateUtil;
import com.belsalin.community.utils.Utils;
import com.vallevel.life.R;

import java.util.Calendar;

public class DatePickerDialog extends Dialog {
	/**
	 * Preset or chosen time in milliseconds; -1 means none was given.
	 */
	private long timeInMills;
	private OnDateSetListener onDateSetListener;
	private int year;
	/**
	 * Zero-based, as both Calendar.MONTH and DatePicker use it, so no conversion is needed between
	 * them.
	 */
	private int month;
	private int day;
	private int hour;
	private int minute;
	private Context context;
	DatePicker datePicker;
	TimePicker timePicker;
	Calendar calendar;
	
	public interface OnDateSetListener{
		void onDateSet(long timeInMills);
	}

	public DatePickerDialog(Context context) {
		super(context);
		this.context=context;
	}

	public DatePickerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public DatePickerDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	public long getTimeInMills() {
		return timeInMills;
	}

	public void setTimeInMills(long timeInMills) {
		this.timeInMills = timeInMills;
	}

	public void setDateSetListener(OnDateSetListener dateSetListener){
		this.onDateSetListener=dateSetListener;
	}
	
	/**
	 * Needs the content view already added, since it finds the buttons and pickers by id. It also
	 * needs timeInMills set first, since it reads that value to seed the pickers.
	 */
	public void initDateAndTime(){
		this.findViewById(R.id.dialog_date_picker_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses the dialog before reporting. DateUtil.getDate's result for the five
				// fields is multiplied by 1000 to give the milliseconds passed to the listener.
				cancel();
				setTimeInMills(DateUtil.getDate(year, month, day, hour, minute)*1000L);
				onDateSetListener.onDateSet(getTimeInMills());
			}
		});
		
		this.findViewById(R.id.dialog_date_picker_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		datePicker=(DatePicker)this.findViewById(R.id.datePicker);
		
		timePicker=(TimePicker)this.findViewById(R.id.timePicker);
		
		calendar = Calendar.getInstance();
		// -1 means no preset time: use the current time
		if (timeInMills!=-1) {
			calendar.setTimeInMillis(timeInMills);
		}
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		
		// The change listener keeps the fields in step with the picker, so OK reports what is
		// shown rather than the initial value.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				month=monthOfYear;
				DatePickerDialog.this.year=year;
				day=dayOfMonth;
			}
		});
		
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				hour=hourOfDay;
				DatePickerDialog.this.minute=minute;
			}
		});
	}
	
	/**
	 * Reaches into the pickers' child views and sets each spinner to a sixth of the screen width.
	 * On a 1080 pixel screen that is 180 pixels, with date margins of 1080/42 = 25 and time
	 * margins of 1080/60 = 18 after integer division. Must run after initDateAndTime, which
	 * assigns datePicker and timePicker.
	 */
	public void initDateAndTimeZoomControler(){
		DisplayMetrics dm=Utils.getDisplayMetrics(context);
		LinearLayout dpContainer=(LinearLayout)datePicker.getChildAt(0);
		LinearLayout dpSpinner=(LinearLayout)dpContainer.getChildAt(0);
		for (int i = 0; i < dpSpinner.getChildCount(); i++) {
			NumberPicker numPicker=(NumberPicker)dpSpinner.getChildAt(i);
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(dm.widthPixels/6, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.rightMargin=dm.widthPixels/42;
			// Only the first spinner gets a left margin, so the gaps between neighbouring spinners
			// are not doubled.
			if(i==0) param.leftMargin=dm.widthPixels/42;
			numPicker.setLayoutParams(param);
		}
		
		
		LinearLayout tpContainer=(LinearLayout)timePicker.getChildAt(0);
		LinearLayout tpSpinner=(LinearLayout)tpContainer.getChildAt(0);
		
		// index 1 is the separator between hour and minute
		if(tpContainer.getChildCount()>2){
			for (int i = 0; i < tpContainer.getChildCount(); i++) {
				if(i==1) continue;
				View num=tpContainer.getChildAt(i);
				LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(dm.widthPixels/6, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.rightMargin=dm.widthPixels/60;
				if(i==2) param.leftMargin=dm.widthPixels/60;
				num.setLayoutParams(param);
			}
		}else{
			for (int i = 0; i < tpSpinner.getChildCount(); i++) {
				if(i==1) continue;
				View num=tpSpinner.getChildAt(i);
				LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(dm.widthPixels/6, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.rightMargin=dm.widthPixels/60;
				if(i==2) param.leftMargin=dm.widthPixels/60;
				num.setLayoutParams(param);
			}
		}
		
	}

	public static class Builder {
		private final Context context;
		/**
		 * Stays -1 unless timeInMills is called, which makes the dialog open at the current time.
		 */
		private long time=-1;
		private OnDateSetListener listener;

		public Builder(Context context) {
			this.context = context;
		}		
		
		public Builder timeInMills(long time) {
			this.time=time;
			return this;
		}
		
		public Builder setOnDateSetListener(OnDateSetListener listener){
			this.listener=listener;
			return this;
		}

		@SuppressLint("InflateParams")
		public DatePickerDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DatePickerDialog dialog = new DatePickerDialog(context,
					R.style.Dialog);
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			View layout = inflater.inflate(R.layout.dialog_date_picker, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			dialog.setTimeInMills(time);
			dialog.setDateSetListener(listener);
			dialog.initDateAndTime();
			dialog.initDateAndTimeZoomControler();
			return dialog;
		}
		
	}
}
