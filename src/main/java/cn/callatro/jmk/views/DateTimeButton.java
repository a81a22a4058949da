/*
 * Keeps one Calendar as the chosen moment, starting at the current minute, and mirrors it in the
 * button text after every change. A tap chains two platform dialogs: once a date is set, it is
 * written and a 24-hour time dialog opens, seeded with the calendar's hour and minute.
 */
package cn.callatro.jmk.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A button that shows a date and time, now at first. A tap asks for a date and then a time;
 * getTimestamp gives the shown moment in milliseconds.
 */
public class DateTimeButton extends Button implements View.OnClickListener {
	private Calendar calendar = Calendar.getInstance();

	public DateTimeButton(Context context) {
		this(context, null);
	}

	public DateTimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Zeroing seconds and milliseconds keeps getTimestamp on a whole minute, matching the
		// minute-level text.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		show();
		setOnClickListener(this);
	}

	public long getTimestamp() {
		return calendar.getTimeInMillis();
	}

	private void show() {
		setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime()));
	}

	@Override
	public void onClick(View v) {
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker and Calendar both count months from 0, so month passes through
				// unchanged. The new date is shown at once, so cancelling the time dialog keeps it
				// with the earlier time.
				calendar.set(year, month, day);
				show();
				new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						show();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
