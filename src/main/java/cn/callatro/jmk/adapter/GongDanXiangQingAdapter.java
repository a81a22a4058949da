/*
 * Shows each GongDan entry as a description line with its time, formatted by
 * DateUtils.getDotAllTime. Rows appear in the list's given order, so any newest-first ordering
 * must come from the caller. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.GongDan;
import cn.callatro.jmk.utils.DateUtils;

import java.util.List;

/**
 * Rows of "工单详情": the steps of a work order, newest first, with their time.
 */
public class GongDanXiangQingAdapter extends BaseAdapter {

	List<GongDan> lists;
	LayoutInflater inflater;

	public GongDanXiangQingAdapter(Context context, List<GongDan> lists) {
		this.lists = lists;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id comes from the entry's id field.
		return lists.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_gongdan, parent, false);
			holder.xq = (TextView) convertView.findViewById(R.id.xq);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GongDan item = lists.get(position);
		holder.xq.setText(item.xq);
		// The raw time value is turned into display text here, so the list keeps it unformatted.
		holder.time.setText(DateUtils.getDotAllTime(item.time));
		return convertView;
	}

	public class ViewHolder {
		TextView xq;
		TextView time;
	}
}
