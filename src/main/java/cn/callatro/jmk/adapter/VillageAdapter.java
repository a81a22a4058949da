/*
 * Lists VillageColumns entries with VName and Address, using Id as the row id. Rows are recycled
 * through a ViewHolder in the view's tag. The constructor has no Context, so the inflater is
 * created from the parent's context on the first getView.
 */
package cn.callatro.jmk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.VillageColumns;

import java.util.List;

/**
 * Villages of a city: name and address.
 */
public class VillageAdapter extends BaseAdapter {

	List<VillageColumns> lists;
	LayoutInflater inflater;

	public VillageAdapter(List<VillageColumns> lists) {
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
		// The row id comes from the village's Id field, so click handlers receive it instead of
		// the position.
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
			convertView = inflater.inflate(R.layout.adapter_village, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are overwritten on every bind, so a recycled row shows only the current
		// village.
		VillageColumns item = lists.get(position);
		holder.name.setText(item.VName);
		holder.address.setText(item.Address);
		return convertView;
	}

	public class ViewHolder {
		public TextView name, address;
	}
}
