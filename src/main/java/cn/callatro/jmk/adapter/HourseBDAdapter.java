/*
 * Lists HourseBD entries, each as one address line plus a role line. The address joins city,
 * xiaoqu, unit and hourse with no separator, so any spacing must already be inside those strings.
 * Views are recycled through a ViewHolder tag.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.HourseBD;

import java.util.List;

/**
 * Rows of "绑定房屋": the house's address and my role in it.
 */
public class HourseBDAdapter extends BaseAdapter {

	List<HourseBD> lists;
	LayoutInflater inflater;

	public HourseBDAdapter(Context context, List<HourseBD> lists) {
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
			convertView = inflater.inflate(R.layout.adapter_hourse_bd, parent, false);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.shenfen = (TextView) convertView.findViewById(R.id.shenfen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HourseBD item = lists.get(position);
		// Plain string concatenation: a null part appears as the text "null" instead of being
		// skipped. Example: "X", "Y", "1" and "2" give "XY12".
		holder.address.setText(item.city + item.xiaoqu + item.unit + item.hourse);
		holder.shenfen.setText(item.shenfen);
		return convertView;
	}

	public class ViewHolder {
		TextView address;
		TextView shenfen;
	}
}
