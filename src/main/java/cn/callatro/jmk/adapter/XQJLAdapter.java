/*
 * Shows a list of VillageColumns entries, one row each with city and name, and keeps one
 * highlighted position. getView reuses recycled rows through a ViewHolder stored as the view tag.
 * It shows a second label where the flag value changes from the row above. setSelected stores a
 * new index and redraws the list.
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

public class XQJLAdapter extends BaseAdapter {

	List<VillageColumns> lists;
	LayoutInflater inflater;

	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setSelected is called.
	 */
	int select = 0;

	public XQJLAdapter(List<VillageColumns> lists) {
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
		return (long) lists.get(position).Id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final VillageColumns item = lists.get(position);

		// Built lazily from the parent's context because the constructor takes no Context.
		if (inflater == null) {
			inflater = LayoutInflater.from(parent.getContext());
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_xqjl, parent, false);
			holder.xq = (TextView) convertView.findViewById(R.id.xqname);
			holder.jl = (TextView) convertView.findViewById(R.id.lljl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.xq.setText(item.ZCity + "  " + item.VName);
		// The first row shows the label only when its flag is 1; later rows show it when their
		// flag differs from the row above. For example, flags 0,0,1,1,0 show it at positions 2 and
		// 4.
		if (position == 0 && item.flag == 1) {
			holder.jl.setVisibility(View.VISIBLE);
		} else if (position > 0 && lists.get(position - 1).flag != item.flag) {
			holder.jl.setVisibility(View.VISIBLE);
		} else {
			holder.jl.setVisibility(View.GONE);
		}

		// Both branches set the state, because a recycled row may still be marked selected from
		// another position.
		if (position == select) {
			holder.xq.setSelected(true);
		} else {
			holder.xq.setSelected(false);
		}
		return convertView;
	}

	public void setSelected(int p) {
		select = p;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return select;
	}

	public class ViewHolder {
		public TextView xq;
		public TextView jl;
	}
}
