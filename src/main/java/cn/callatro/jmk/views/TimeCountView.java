/*
 * Countdown display that splits a millisecond duration into hours, minutes and seconds and shows
 * each digit in its own text view from the view_timecount layout. A zero or negative time shows
 * all zeros, and 100 hours or more clamps to 99:59:59.
 */
package cn.callatro.jmk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callatro.jmk.R;

public class TimeCountView extends LinearLayout {

	private TextView hour_1, hour_2;
	private TextView min_1, min_2;
	private TextView sec_1, sec_2;

	public TimeCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.addView(LayoutInflater.from(context).inflate(R.layout.view_timecount, null));
		hour_1 = (TextView) findViewById(R.id.hour_1);
		hour_2 = (TextView) findViewById(R.id.hour_2);
		min_1 = (TextView) findViewById(R.id.min_1);
		min_2 = (TextView) findViewById(R.id.min_2);
		sec_1 = (TextView) findViewById(R.id.sec_1);
		sec_2 = (TextView) findViewById(R.id.sec_2);
	}

	// 100 hours in milliseconds
	public static final int TIME_MAX = 360000000;

	public void showTimeCount(long time) {
		if (time <= 0) {
			hour_1.setText("0");
			hour_2.setText("0");
			min_1.setText("0");
			min_2.setText("0");
			sec_1.setText("0");
			sec_2.setText("0");
		} else if (time >= TIME_MAX) {
			hour_1.setText("9");
			hour_2.setText("9");
			min_1.setText("5");
			min_2.setText("9");
			sec_1.setText("5");
			sec_2.setText("9");
		} else {
			// Worked case: 3,723,500 ms gives 1 hour. The 123,500 ms left gives 2 minutes, and the
			// 3,500 ms after that gives 3 seconds, with the spare milliseconds dropped. The result
			// shows 01:02:03.
			long hourc = time / (3600 * 1000);
			String hour = "0" + hourc;
			// Prefixing "0" and keeping the last two characters pads one-digit values, so 7
			// becomes "07" and 42 stays "42". The clamp above keeps hours below 100.
			hour = hour.substring(hour.length() - 2, hour.length());
			hour_1.setText(hour.substring(0, 1));
			hour_2.setText(hour.substring(1, 2));

			long minuec = (time - hourc * 3600 * 1000) / (60 * 1000);
			String minue = "0" + minuec;
			minue = minue.substring(minue.length() - 2, minue.length());
			min_1.setText(minue.substring(0, 1));
			min_2.setText(minue.substring(1, 2));

			long secc = (time - hourc * 3600 * 1000 - minuec * 60 * 1000) / 1000;
			String sec = "0" + secc;
			sec = sec.substring(sec.length() - 2, sec.length());
			sec_1.setText(sec.substring(0, 1));
			sec_2.setText(sec.substring(1, 2));
		}
	}
}
