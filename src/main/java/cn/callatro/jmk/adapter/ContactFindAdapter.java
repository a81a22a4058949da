/*
 * Shows each ContactFind as a row with its name and des texts, keyed by the item's id. Rows are
 * recycled through a ViewHolder kept in the view's tag. Both text fields are overwritten on every
 * bind, so a recycled row never keeps an earlier position's text.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.ContactFind;

import java.util.List;

/**
 * "New friends" rows: who asks and what.
 */
public class ContactFindAdapter extends BaseAdapter {

	List<ContactFind> lists;
	LayoutInflater inflater;

	public ContactFindAdapter(Context context, List<ContactFind> lists) {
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
		// The row id is the entry's id, which the list passes to item click listeners.
		return lists.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_contact_find, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.des = (TextView) convertView.findViewById(R.id.des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Read fresh on every call so a recycled row takes the current entry's values.
		ContactFind item = lists.get(position);
		holder.name.setText(item.name);
		holder.des.setText(item.des);
		return convertView;
	}

	public class ViewHolder {
		TextView name;
		TextView des;
	}
}
