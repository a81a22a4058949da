/*
 * Lists consumables with their name, unit and price. Each row is inflated once and reused through
 * a ViewHolder stored in its tag. The inflater comes from the constructor's context, and row ids
 * are positions, not values taken from the items.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.WuYeJMBItem;

import java.util.List;

/**
 * Rows of "耗材价目": name, unit and price of each consumable.
 */
public class WY_JMB_adapter extends BaseAdapter {

	LayoutInflater inflater;
	List<WuYeJMBItem> lists;

	public WY_JMB_adapter(Context context, List<WuYeJMBItem> lists) {
		inflater = LayoutInflater.from(context);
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
		// Because the position is the id, the ids move with the rows when the list is reordered or
		// changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its three TextViews are found once; a recycled row gives
		// back its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_wy_jmb, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.unit = (TextView) convertView.findViewById(R.id.unit);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WuYeJMBItem item = lists.get(position);
		holder.name.setText(item.name);
		holder.unit.setText(item.unit);
		// The price is appended after the yuan sign as it is, with no number formatting.
		holder.price.setText("￥" + item.price);
		return convertView;
	}

	public class ViewHolder {
		public TextView name, unit, price;
	}
}
