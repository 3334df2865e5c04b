/*
 * DatePickerDialog with no changes; monthOfYear is zero-based as in the platform dialog, and the
 * listener receives the chosen date.
 */
package com.renvelor.brc.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择框
 */
public class MyDatePicker extends DatePickerDialog {

	public MyDatePicker(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
