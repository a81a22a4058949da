/*
 * Fills a grid with LHCX entries: a picture from a drawable resource id, a name and a description.
 * Cells are recycled through a ViewHolder tag. Every field is reset for the new position, so
 * recycled cells show no stale content.
 */
package cn.callatro.jmk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.LHCX;

import java.util.List;

/**
 * LeHuo goods grid: picture, name and description.
 */
public class LHGrid1Adapter extends BaseAdapter {

	List<LHCX> lists;
	LayoutInflater inflater;

	public LHGrid1Adapter(Context context, List<LHCX> lists) {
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
		// The cell id comes from the entry's id field.
		return lists.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_lh_grid1, parent, false);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.des = (TextView) convertView.findViewById(R.id.des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LHCX item = lists.get(position);
		// item.pic is a drawable resource id, not a bitmap or URL, so these pictures must be
		// packaged with the app.
		holder.pic.setImageResource(item.pic);
		holder.name.setText(item.name);
		holder.des.setText(item.des);
		return convertView;
	}

	public class ViewHolder {
		ImageView pic;
		TextView name;
		TextView des;
	}
}
