/*
 * Lists CityColumns entries by their ZCity text in single-label rows, using the city's Id as the
 * row id. The constructor takes no Context, so the inflater is created lazily from the parent's
 * context on the first getView call.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.CityColumns;

import java.util.List;

/**
 * Cities of the city picker.
 */
public class CityAdapter extends BaseAdapter {

	List<CityColumns> lists;
	LayoutInflater inflater;

	public CityAdapter(List<CityColumns> lists) {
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
		// Ids come from the record's Id field, so click handlers receive the city's Id rather than
		// its position.
		return lists.get(position).Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Built here because the constructor has no Context; the list always passes a parent, so
		// its context is available.
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_city, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(lists.get(position).ZCity);
		return convertView;
	}

	public class ViewHolder {
		TextView name;
	}
}
