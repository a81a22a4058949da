/*
 * Reuses SSPTypeAdapter's rows and marks the name view of one position as selected. select starts
 * at 0, so the first row is marked until setSelect is called.
 */
package cn.callatro.jmk.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.callatro.jmk.R;
import cn.callatro.jmk.data.columns.SSPTypeColumns;

import java.util.List;

/**
 * Type filter of "我发布的": the SSPTypeAdapter rows with the chosen one marked selected.
 */
public class WFBDTypeAdapter extends SSPTypeAdapter {

	int select = 0;

	public WFBDTypeAdapter(List<SSPTypeColumns> lists) {
		super(lists);
	}

	public void setSelect(int p) {
		select = p;
		// Rebinds the visible rows, so the old row loses its mark and the new one gains it.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// This is set on every bind, to false as well, because a recycled row could otherwise keep
		// an earlier selected state.
		convertView.findViewById(R.id.name).setSelected(position == select);
		return convertView;
	}
}
