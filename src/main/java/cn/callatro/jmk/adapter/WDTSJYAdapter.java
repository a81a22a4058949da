/*
 * Shows complaints and suggestions as list rows, inflating each row once and keeping its TextViews
 * in a ViewHolder held in the row's tag for reuse. getView labels the record by its Type constant,
 * formats AddTime with DateUtils.getDotAllTime and copies the content and phone unchanged. The
 * inflater is made from the first parent's context because the constructor receives none.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.WDTSJYColumns;
import cn.callatro.jmk.utils.DateUtils;

import java.util.List;

/**
 * Rows of "我的投诉建议": one row per complaint or suggestion.
 */
public class WDTSJYAdapter extends BaseAdapter {

	List<WDTSJYColumns> lists;
	LayoutInflater inflater;

	public WDTSJYAdapter(List<WDTSJYColumns> lists) {
		this.lists = lists;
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
		// Row ids are the records' Id values, not positions.
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its views; a recycled one gives back its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_wdtsjy, parent, false);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WDTSJYColumns item = lists.get(position);
		// TS is labelled 投诉 and JY 建议. Any other value sets an empty label, so a recycled row does
		// not keep the previous record's label.
		switch (item.Type) {
		case WDTSJYColumns.TS:
			holder.type.setText("投诉");
			break;
		case WDTSJYColumns.JY:
			holder.type.setText("建议");
			break;
		default:
			holder.type.setText("");
			break;
		}
		holder.time.setText(DateUtils.getDotAllTime(item.AddTime));
		holder.content.setText(item.Content);
		holder.phone.setText(item.Phone);
		return convertView;
	}

	public class ViewHolder {
		public TextView type, time, content, phone;
	}
}
