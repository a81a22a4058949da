/*
 * Shows each WYTime slot as an "HH:mm - HH:mm" range in the default time zone, e.g. a slot from
 * 09:00 to 09:30 reads "09:00 - 09:30", except for the slot that starts exactly at nowtime.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.WYTime;

import java.text.SimpleDateFormat;
import java.util.List;

public class TimeAdapter extends ArrayAdapter<WYTime>
{

	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Defaults to construction time; a slot whose start equals this value to the millisecond gets
	 * the immediate-visit label, so setNowTime must receive that slot's exact start.
	 */
	long nowtime = System.currentTimeMillis();
	LayoutInflater inflater;

	public TimeAdapter(Context context, int resource, List<WYTime> objects)
	{
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	public void setNowTime(long nowtime)
	{
		this.nowtime = nowtime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater
					.inflate(R.layout.adapter_time, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.textview);
		WYTime item = getItem(position);
		if (nowtime == item.start)
		{
			tv.setText("立刻上门(30分钟之内到)");
		} else
		{
		tv.setText(format.format(item.start) + " - "
				+ format.format(item.end));
		}
		return convertView;
	}

}
