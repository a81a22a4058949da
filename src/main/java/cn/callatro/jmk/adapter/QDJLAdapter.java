/*
 * Lists QDJLColumns records with name, formatted time, specification, quantity prefixed by "x",
 * and a state label. The state is mapped from one of four QDJLColumns constants to a fixed label,
 * and any other value clears it. Rows are recycled through a ViewHolder in the view's tag, and the
 * inflater is created lazily from the parent's context.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.QDJLColumns;
import cn.callatro.jmk.utils.DateUtils;

import java.util.List;

/**
 * Rows of "抢单记录": one row per flash-sale order.
 */
public class QDJLAdapter extends BaseAdapter {

	List<QDJLColumns> lists;
	LayoutInflater inflater;

	public QDJLAdapter(List<QDJLColumns> lists) {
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
		// The row id comes from the record's Id field.
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_qdjl, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.guige = (TextView) convertView.findViewById(R.id.guige);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		QDJLColumns item = lists.get(position);
		holder.name.setText(item.name);
		holder.time.setText(DateUtils.getDotAllTime(item.time));
		holder.guige.setText(item.guige);
		// Example: a number of 3 shows as "x3".
		holder.number.setText("x" + item.number);
		// Each case label must be a compile-time constant in QDJLColumns for this switch to
		// compile.
		switch (item.state) {
		case QDJLColumns.WQR:
			holder.state.setText("待确认");
			break;
		case QDJLColumns.YQR:
			holder.state.setText("已确认");
			break;
		case QDJLColumns.WC:
			holder.state.setText("已完成");
			break;
		case QDJLColumns.YQX:
			holder.state.setText("已取消");
			break;
		// Clearing the text matters for recycled rows, which would otherwise keep the previous
		// record's state label.
		default:
			holder.state.setText("");
			break;
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name, time, guige, number, state;
	}
}
