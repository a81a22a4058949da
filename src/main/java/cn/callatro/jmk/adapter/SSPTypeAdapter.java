/*
 * Lists SSPTypeColumns entries by ShowName in single-label rows, with the entry's Id as the row
 * id. No ViewHolder is used, so findViewById runs on every bind. The inflater is created lazily
 * from the parent's context on the first call.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.SSPTypeColumns;

import java.util.List;

/**
 * List of postable function types (the "随手拍" types), showing each ShowName.
 */
public class SSPTypeAdapter extends BaseAdapter {

	List<SSPTypeColumns> lists;
	LayoutInflater inflater;

	public SSPTypeAdapter(List<SSPTypeColumns> lists) {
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
		// This Id is what item click listeners receive as the id.
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_ssp_type, parent, false);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(lists.get(position).ShowName);
		return convertView;
	}
}
