/*
 * Turns a list of repair records into list rows, and keeps each row's TextViews in a ViewHolder
 * stored in the row's tag so a recycled row is rebound without searching its views again. getView
 * maps the record's Type constant to a role label, formats AddTime with DateUtils.getDotAllTime
 * and copies the content, creator name and phone as they are. The list is held by reference, so
 * after the list changes, notifyDataSetChanged must be called before the rows show the change.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.WDBXColumns;
import cn.callatro.jmk.utils.DateUtils;

import java.util.List;

/**
 * Rows of "我的报修": one row per repair request sent through the SQ API.
 */
public class WDBXAdapter extends BaseAdapter {

	List<WDBXColumns> lists;
	/**
	 * Created on the first getView call from the parent's context, because the constructor is
	 * given no Context.
	 */
	LayoutInflater inflater;

	public WDBXAdapter(List<WDBXColumns> lists) {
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
		// The record's Id becomes the row id, so a row is identified by its record rather than by
		// its position.
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		ViewHolder holder;
		// A null convertView means there is no row to recycle. The layout is inflated with
		// attachToRoot false so that the ListView attaches it, and the holder goes into the tag
		// for later binds.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_wdbx, parent, false);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WDBXColumns item = lists.get(position);
		// Any value other than the three constants clears the label; without the default branch a
		// recycled row would keep the label of the record it showed before.
		switch (item.Type) {
		case WDBXColumns.YZ:
			holder.type.setText("业主");
			break;
		case WDBXColumns.ZK:
			holder.type.setText("租户");
			break;
		case WDBXColumns.JS:
			holder.type.setText("家人");
			break;
		default:
			holder.type.setText("");
			break;
		}
		holder.time.setText(DateUtils.getDotAllTime(item.AddTime));
		holder.content.setText(item.Content);
		holder.name.setText(item.CreateName);
		holder.phone.setText(item.Phone);
		return convertView;
	}

	public class ViewHolder {
		public TextView type, time, content, name, phone;
	}
}
