/*
 * Shows the lines of a repair bill: material, unit price, count and subtotal. The views are kept
 * in a ViewHolder in each row's tag, so recycled rows skip findViewById. Row ids come from each
 * item's id field. The inflater is made once from the constructor's context.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.WXQD_item;

import java.util.List;

/**
 * Rows of "维修清单": material, unit price, count and subtotal per row.
 */
public class WeiXiuQingDanadapter extends BaseAdapter {

	List<WXQD_item> lists;
	LayoutInflater inflater;

	public WeiXiuQingDanadapter(Context context, List<WXQD_item> lists) {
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
		return lists.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_wxqd, parent, false);
			holder.haocai = (TextView) convertView.findViewById(R.id.haocai);
			holder.danjia = (TextView) convertView.findViewById(R.id.danjia);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WXQD_item item = lists.get(position);
		holder.haocai.setText(item.haocai);
		holder.danjia.setText(item.danjia);
		// Joining with an empty string turns the count into text before setText; for example, a
		// count of 3 shows as "3".
		holder.count.setText("" + item.count);
		// The subtotal is followed by 元; for example, a total of 30 shows as "30元".
		holder.total.setText(item.total + "元");
		return convertView;
	}

	public class ViewHolder {
		TextView haocai;
		TextView danjia;
		TextView count;
		TextView total;
	}
}
