/*
 * Shows the consumables of a WYBXDetail as rows of name, specification, unit price, count and a
 * formatted line total. ArrayAdapter keeps the list, and its getItem supplies each row's
 * Consumable. Rows are recycled through a static ViewHolder kept in the view's tag.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.WYBXDetail;
import cn.callatro.jmk.utils.Utils;

import java.util.List;

/**
 * Rows of "维修清单": one row per consumable of a repair request.
 */
public class QDAdapter extends ArrayAdapter<WYBXDetail.Consumable>
{

	LayoutInflater inflater;

	public QDAdapter(Context context, int resource,
			List<WYBXDetail.Consumable> objects)
	{
		// The resource given to super is not used for inflation; getView inflates adapter_qd.
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_qd, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.guige = (TextView) convertView.findViewById(R.id.guige);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		WYBXDetail.Consumable item = getItem(position);
		holder.name.setText(item.name);
		holder.guige.setText(item.specification);
		holder.price.setText(item.price);
		holder.count.setText(item.count);
		// Only the total goes through the shared Utils.format formatter; price and count are shown
		// as stored.
		holder.total.setText(Utils.format.format(item.totalPrice));
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	public static class ViewHolder
	{
		public TextView name;
		public TextView guige;// 规格
		public TextView price;// 单价
		public TextView count;
		public TextView total;// 小计
	}
}
