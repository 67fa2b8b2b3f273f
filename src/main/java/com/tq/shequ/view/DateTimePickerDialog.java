/*
 * Wraps a DialogBuilder dialog that holds a DatePicker and a TimePicker. create builds it with
 * confirm and cancel buttons, and setCalendar loads a Calendar into the pickers. The confirm
 * listener passed to create can call applyToCalendar to copy the chosen date and time back.
 */
package com.tq.shequ.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.tq.shequ.R;

import java.util.Calendar;

public class DateTimePickerDialog {
	private Dialog dialog;
	
	private DatePicker datePicker;
	private TimePicker timePicker;
	
	public static DateTimePickerDialog create(Context context, DialogInterface.OnClickListener confirmListener) {
		DateTimePickerDialog pickerDialog = new DateTimePickerDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_picker, null);
		
		pickerDialog.datePicker = (DatePicker)view.findViewById(R.id.date_picker);
		pickerDialog.timePicker = (TimePicker)view.findViewById(R.id.time_picker);
		
		DialogBuilder builder = new DialogBuilder(context);
		builder.setCustomView(view);
		builder.setPositiveButton(R.string.confirm, confirmListener);
		builder.setNegativeButton(R.string.cancel, null);
		
		pickerDialog.dialog = builder.create();
		
		return pickerDialog;
	}
	
	public void show() {
		dialog.show();
	}
	
	public void applyToCalendar(Calendar dest) {
		// Clearing focus first lets a value still being typed into a picker field be committed
		// before it is read.
		timePicker.clearFocus();
		datePicker.clearFocus();

		// Month is zero-based in both DatePicker and Calendar, so it passes through unchanged.
		// Seconds and milliseconds in dest keep their old values.
		dest.set(datePicker.getYear(),
			   datePicker.getMonth(),
			   datePicker.getDayOfMonth(),
			   timePicker.getCurrentHour(),
			   timePicker.getCurrentMinute());
	}
	
	public void setCalendar(Calendar calendar) {
		// The null listener means date changes are not reported. The time picker is switched to
		// 24-hour display before the hour from HOUR_OF_DAY (0 to 23) is set.
		datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					null);
		
		timePicker.setIs24HourView(true);
		
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
}
