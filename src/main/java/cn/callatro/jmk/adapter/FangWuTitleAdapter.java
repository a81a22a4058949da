/*
 * Renders one tab per HouseColumns entry labelled by HouseNum and marks the tab whose position
 * equals select. setSelection stores the index and calls notifyDataSetChanged. That redraws every
 * visible tab, so the old tab loses its selected state and the new one gains it. getSelect reports
 * the stored index.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.HouseColumns;

import java.util.ArrayList;

/**
 * House tabs (one per house, by house number); the selected tab is underlined.
 */
public class FangWuTitleAdapter extends BaseAdapter {

	ArrayList<HouseColumns> lists;
	LayoutInflater inflater;
	/**
	 * Starts at 0 so the first house is selected at first; an index outside the list leaves no tab
	 * selected.
	 */
	int select = 0;

	public FangWuTitleAdapter(Context context, ArrayList<HouseColumns> lists) {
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
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_fangwu_title, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(lists.get(position).HouseNum);
		// Both the label and the underline are set to true or false on every bind, because a
		// recycled view would otherwise keep the selected state of its previous position.
		holder.name.setSelected(position == select);
		holder.line.setSelected(position == select);
		return convertView;
	}

	public void setSelection(int position) {
		select = position;
		notifyDataSetChanged();
	}

	public int getSelect() {
		return select;
	}

	public class ViewHolder {
		TextView name;
		View line;
	}
}
